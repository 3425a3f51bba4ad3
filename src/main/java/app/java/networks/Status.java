/*
 * Outcome of an ApiResponse: SUCCESS for any HTTP reply, ERROR without one.
 */
package app.java.networks;

public enum Status {
    SUCCESS,
    ERROR
}
