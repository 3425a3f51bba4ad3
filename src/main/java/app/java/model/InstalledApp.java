package app.java.model;

/**
 * One app in the split tunnelling list. selected is the user's choice, adminSelected what the
 * backend's policy allows, userInteracted whether the user changed the row.
 */
public class InstalledApp {

    private String packageName;
    private String appName;
    private boolean selected;
    private boolean adminSelected;
    private boolean userInteracted;

    public InstalledApp(String packageName, String appName, boolean selected, boolean adminSelected, boolean userInteracted) {
        this.packageName = packageName;
        this.appName = appName;
        this.selected = selected;
        this.adminSelected = adminSelected;
        this.userInteracted = userInteracted;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getAdminSelected() {
        return adminSelected;
    }

    public boolean getUserInteracted() {
        return userInteracted;
    }

    public void setUserInteracted(boolean userInteracted) {
        this.userInteracted = userInteracted;
    }
}
