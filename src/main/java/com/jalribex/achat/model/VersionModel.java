/*
 * Holder for the version reply: a version number and an integer update flag, read back exactly as
 * set.
 */
package com.jalribex.achat.model;

/**
 * The service's current app version; isForce 0 means the update is forced.
 */
public class VersionModel {
    private int versionCode;
    /**
     * Stored as the raw integer; the rule in the class comment is applied by the caller, not here.
     */
    private int isForce;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }
}
