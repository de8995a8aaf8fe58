/*
 * Holder for six text fields describing the device and SDK, set one by one and read back as
 * stored.
 */
package com.weldano.playrtc;

/**
 * <p>connect/reconnect 요청에 실어 보내는 단말 환경 정보.</p>
 */
public final class SDKEnvInfo {
    /**
     * Fields start as empty strings, so a getter returns "" rather than null until its setter
     * runs; a setter can still store null.
     */
    private String platformType = "";
    private String browserType = "";
    private String browserVersion = "";
    /**
     * A separate copy from the network type in PlayRTCClient; nothing here keeps the two in step.
     */
    private String networkType = "";
    private String sdkType = "";
    private String sdkVersion = "";

    public String getPlatformType() {
        return platformType;
    }

    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getSdkType() {
        return sdkType;
    }

    public void setSdkType(String sdkType) {
        this.sdkType = sdkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
