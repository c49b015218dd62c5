/*
 * Pairs the end of the premium period with the paying user's premium code, which sits nested in
 * UserData; both levels are mutable and start empty.
 */
package com.fleeber.api.domain.payment;

import java.util.Date;

/**
 * The premium state the server records after a payment.
 */
public class PremiumPaymentDetails {
    /**
     * Null until set, so reading getUserData().getPremiumCode() needs a null check first.
     */
    private UserData userData;
    /**
     * Null when unset.
     */
    private Date validUntil;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    /**
     * The paying user's premium code.
     */
    public static class UserData {
        private String premiumCode;

        public String getPremiumCode() {
            return premiumCode;
        }

        public void setPremiumCode(String premiumCode) {
            this.premiumCode = premiumCode;
        }
    }
}
