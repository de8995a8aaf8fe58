/*
 * Holds one profile photo's id, URL, thumbnail URL and represent flag. All four values come from
 * the single four-argument constructor and can later be replaced by plain setters that do no
 * checks.
 */
package com.jalribex.achat.model;

public class ProfilePhotoModel {
    private int profileId = 0;
    private String profileUrl;
    private String thumbnailUrl;
    /**
     * Kept as a String rather than a boolean, and nothing here restricts it to particular values.
     */
    private String isRepresent = "N";

    public ProfilePhotoModel(int profileId, String profile_url,String thumbnailUrl , String isRepresent){
        this.profileId = profileId;
        this.profileUrl = profile_url;
        this.thumbnailUrl = thumbnailUrl;
        this.isRepresent = isRepresent;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    /**
     * Reads the profileUrl field. The underscore in the accessor name follows the constructor
     * parameter, not the field.
     */
    public String getProfile_url() {
        return profileUrl;
    }

    public void setProfile_url(String profile_url) {
        this.profileUrl = profile_url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getIsRepresent() {
        return isRepresent;
    }

    public void setIsRepresent(String isRepresent) {
        this.isRepresent = isRepresent;
    }
}
