// Stand-in for the Baidu game SDK's init settings (sign-in and billing service, not served by any registry):
// it keeps the app id and key; mode, ads, domain and orientation have no effect here.
package com.baidu.gamesdk;

public class BDGameSDKSetting {

    public enum SDKMode { ONLINE }

    public enum Domain { RELEASE }

    public enum Orientation { LANDSCAPE }

    private long appID;
    private String appKey;

    public void setAppID(long appID) { this.appID = appID; }

    public long getAppID() { return appID; }

    public void setAppKey(String appKey) { this.appKey = appKey; }

    public String getAppKey() { return appKey; }

    public void setMode(SDKMode mode) { }

    public void setEnableAds(boolean enableAds) { }

    public void setDomain(Domain domain) { }

    public void setOrientation(Orientation orientation) { }
}
