/*
 * Carries two boolean flags, isNew and isRequest, each false until its setter runs.
 */
package com.jalribex.achat.model;

public class NewInfoModel {
    private boolean isRequest;
    private boolean isNew;

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isRequest() {
        return isRequest;
    }

    public void setIsRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }
}
