package com.fleeber.api.domain.enumx;

/**
 * Premium plan being paid. The price is picked by ordinal: 0 costs 7.50 and 1 costs 30.
 */
public enum PaymentTypeRaw {
    MONTHLY,
    YEARLY
}
