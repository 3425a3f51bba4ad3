/*
 * Holds one backend request. Its fields are filled through setters and then written out by Gson
 * when ApiUtils.post sends the body. With no getters, serialization is the only thing that reads
 * them.
 */
package app.java.model;

/**
 * Body of every backend request, sent as JSON. action names the call (init,
 * getStandardUserpass, getPremiumUserpass, getSSNode, reportissue). Fields never set are left
 * out of the JSON.
 */
public class CommonRequestModel {

    /**
     * Tells the backend which call this is, since ApiService posts every request to the same URL.
     */
    private String action;
    private String requestKey;
    private String deviceID;
    private String brandName;
    private String deviceType;
    private String devicePlatform;
    private String deviceVersion;
    private String appVersion;
    /**
     * Boxed, like rewardButtonClicked, so it stays null and is left out of the JSON until its
     * setter runs. A plain int would always send 0.
     */
    private Integer intPkBrandsStatusID;
    private String versionCode;
    private String brandCode;
    private String reportIssueString;
    private Boolean rewardButtonClicked;
    private Server userSelectedPoolObj;

    public void setAction(String action) {
        this.action = action;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Takes a primitive, so once this has been called the field cannot go back to null.
     */
    public void setIntPkBrandsStatusID(int intPkBrandsStatusID) {
        this.intPkBrandsStatusID = intPkBrandsStatusID;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public void setReportIssueString(String reportIssueString) {
        this.reportIssueString = reportIssueString;
    }

    public void setRewardButtonClicked(boolean rewardButtonClicked) {
        this.rewardButtonClicked = rewardButtonClicked;
    }

    /**
     * Passing null here drops the pool from the JSON again.
     */
    public void setUserSelectedPoolObj(Server userSelectedPoolObj) {
        this.userSelectedPoolObj = userSelectedPoolObj;
    }
}
