/*
 * Holds the fields of a user check: isWork, workMsg, authJoin, removeDate and a user id. With no
 * explicit constructor, the ints start at 0 and the strings at null until their setters run.
 */
package com.jalribex.achat.model;

public class UserCheckModel {
    private int isWork;
    private String workMsg;
    private int authJoin;
    private String removeDate;
    private String UserId;
    public String getRemoveDate() {
        return removeDate;
    }

    public void setRemoveDate(String removeDate) {
        this.removeDate = removeDate;
    }

    public int getAuthJoin() {
        return authJoin;
    }

    public void setAuthJoin(int authJoin) {
        this.authJoin = authJoin;
    }

    public int getIsWork() {
        return isWork;
    }

    public void setIsWork(int isWork) {
        this.isWork = isWork;
    }

    public String getWorkMsg() {
        return workMsg;
    }

    public void setWorkMsg(String workMsg) {
        this.workMsg = workMsg;
    }

    public String getUserId() {
        return UserId;
    }

    /**
     * The parameter is userId and the field is UserId. Java names are case-sensitive, so the
     * unqualified assignment writes the field and nothing is shadowed.
     */
    public void setUserId(String userId) {
        UserId = userId;
    }
}
