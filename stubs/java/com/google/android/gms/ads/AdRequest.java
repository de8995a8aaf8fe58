// Stand-in for Google Mobile Ads' AdRequest (play-services-ads is not served by any registry).
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    /**
     * The gender and birthday are stored but cannot be read back in this stub, unlike Google
     * Mobile Ads' AdRequest, which has getGender and getBirthday.
     */
    private final int gender;
    private final Date birthday;

    private AdRequest(Builder builder) {
        gender = builder.gender;
        birthday = builder.birthday;
    }

    public static class Builder {
        private int gender;
        private Date birthday;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public Builder setBirthday(Date birthday) {
            this.birthday = birthday;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
