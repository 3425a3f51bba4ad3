package app.java.ang.api.repository;

/**
 * Data source handed to the V2Ray view models through ViewModelProviderFactory. The view models
 * read the service's messages and MmkvManager directly, so it holds nothing yet.
 */
public class AppRepository {
}
