/*
 * Holder for the two values the join reply carries, read back as set.
 */
package com.jalribex.achat.model;

/**
 * Reply of the join request: isSecede, and the access token when isSecede is 0.
 */
public class UserDeviceModel {
    /**
     * The raw integer flag; it is not turned into a boolean here.
     */
    private int isSecede;
    private String token;

    public int getIsSecede() {
        return isSecede;
    }

    public void setIsSecede(int isSecede) {
        this.isSecede = isSecede;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
