/*
 * Mutable record of one premium payment: the supplier, the ids and codes it carries, the currency
 * and the fee. Most fields have both accessors, but payerCode has only a getter, so nothing in
 * this class's API sets it.
 */
package com.fleeber.api.domain.payment;

import com.fleeber.api.domain.enumx.PaymentSupplier;

import java.math.BigDecimal;

/**
 * A premium payment started at checkout and confirmed with becomePremium.
 */
public class PaymentData {
    private PaymentSupplier paymentSupplier;
    private Long id;
    private String payerCode;
    private String payload;
    private String paymentCode;
    private String currencyCode;
    /**
     * BigDecimal keeps a decimal price such as 7.50 exact, with its scale, where a double would
     * round. Compare fees with compareTo, because equals also checks scale (7.5 vs 7.50).
     */
    private BigDecimal fee;

    public PaymentSupplier getPaymentSupplier() {
        return paymentSupplier;
    }

    public Long getId() {
        return id;
    }

    public String getPayerCode() {
        return payerCode;
    }

    public String getPayload() {
        return payload;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public void setPaymentSupplier(PaymentSupplier paymentSupplier) {
        this.paymentSupplier = paymentSupplier;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
