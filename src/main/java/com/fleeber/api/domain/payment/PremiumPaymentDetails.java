package com.fleeber.api.domain.payment;

import java.util.Date;

/**
 * The premium state the server records after a payment.
 */
public class PremiumPaymentDetails {
    private UserData userData;
    private Date validUntil;

    public UserData getUserData() {
        return userData;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    /**
     * The paying user's premium code.
     */
    public static class UserData {
        private String premiumCode;

        public String getPremiumCode() {
            return premiumCode;
        }
    }
}
