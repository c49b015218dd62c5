package com.fleeber.api.domain.enumx;

/**
 * Who takes a premium payment. The payment page passes the name.
 */
public enum PaymentSupplier {
    GOOGLE,
    PAYPAL
}
