// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.fleeber.api.domain.enumx.PaymentTypeRaw;
import com.fleeber.api.domain.payment.PaymentData;
import com.fleeber.api.domain.payment.PremiumPaymentDetails;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Premium: checkout starts a payment, becomePremium turns a paid one into premium time, and
 * getPremium tells the state. No payment supplier is reachable here, so a payment stays unpaid
 * unless a test marks it paid (ServerData.markPaid).
 */
final class LoyaltyEndpoints {

    // Plan prices by ordinal, as the payment page shows them: monthly 7.50, yearly 30.
    private static final BigDecimal[] PRICES = {new BigDecimal("7.50"), new BigDecimal("30.00")};
    private static final int[] DAYS = {30, 365};

    private LoyaltyEndpoints() {
    }

    /**
     * POST checkout/{paymentType}/{paymentSupplier}?base&nextUrl&currencyCode&value.
     */
    static Reply checkout(Call call) {
        ServerData.Account caller = call.caller();
        PaymentTypeRaw type = enumValue(PaymentTypeRaw.class, call.path("paymentType"));
        PaymentSupplier supplier = enumValue(PaymentSupplier.class, call.path("paymentSupplier"));
        BigDecimal value = BigDecimal.valueOf(call.number(call.required("value"), "value"));
        if (value.compareTo(PRICES[type.ordinal()]) != 0) {
            throw new Reply.Refused(400, type + " costs " + PRICES[type.ordinal()]);
        }
        ServerData.Payment payment = new ServerData.Payment();
        payment.id = call.data.newId();
        payment.userId = caller.userId;
        payment.type = type;
        payment.supplier = supplier;
        payment.currencyCode = currency(call.required("currencyCode"));
        payment.value = PRICES[type.ordinal()];
        payment.payload = ServerData.newToken();
        payment.paymentCode = ServerData.newToken();
        payment.base = call.query("base");
        payment.nextUrl = call.query("nextUrl");
        call.data.payments.put(payment.id, payment);

        PaymentData answer = new PaymentData();
        answer.setId(payment.id);
        answer.setPaymentSupplier(supplier);
        answer.setPayload(payment.payload);
        answer.setPaymentCode(payment.paymentCode);
        answer.setCurrencyCode(payment.currencyCode);
        answer.setFee(payment.value);
        return Reply.json(answer);
    }

    /**
     * POST becomePremium/{paymentSupplier}/{paymentID}?payerID&payload&paymentCode&currencyCode
     * &value: a paid, unused payment of the caller adds its plan's days to the premium time.
     */
    static Reply becomePremium(Call call) {
        ServerData.Account caller = call.caller();
        ServerData.Payment payment = call.data.payments.get(call.id(call.path("paymentID"), "paymentID"));
        if (payment == null || payment.userId != caller.userId
                || payment.supplier != enumValue(PaymentSupplier.class, call.path("paymentSupplier"))
                || !payment.payload.equals(call.query("payload"))
                || !payment.paymentCode.equals(call.query("paymentCode"))) {
            throw new Reply.Refused(404, "No such payment");
        }
        if (payment.payer == null) {
            throw new Reply.Refused(402, "Payment " + payment.id + " is not paid");
        }
        if (payment.used) {
            throw new Reply.Refused(409, "Payment " + payment.id + " was already used");
        }
        payment.used = true;
        long from = Math.max(System.currentTimeMillis(),
                caller.premiumUntil == null ? 0 : caller.premiumUntil.getTime());
        caller.premiumUntil = new Date(from + TimeUnit.DAYS.toMillis(DAYS[payment.type.ordinal()]));
        if (caller.premiumCode == null) {
            caller.premiumCode = ServerData.newToken();
        }
        return Reply.json(premium(caller));
    }

    /**
     * GET getPremium: the caller's premium code and end of premium time, when there is one.
     */
    static Reply getPremium(Call call) {
        return Reply.json(premium(call.caller()));
    }

    private static PremiumPaymentDetails premium(ServerData.Account account) {
        PremiumPaymentDetails details = new PremiumPaymentDetails();
        PremiumPaymentDetails.UserData userData = new PremiumPaymentDetails.UserData();
        userData.setPremiumCode(account.premiumCode);
        details.setUserData(userData);
        details.setValidUntil(account.premiumUntil);
        return details;
    }

    private static String currency(String code) {
        try {
            return Currency.getInstance(code).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            throw new Reply.Refused(400, "No currency " + code);
        }
    }

    private static <E extends Enum<E>> E enumValue(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException | NullPointerException e) {
            throw new Reply.Refused(404, "No " + type.getSimpleName() + " " + name);
        }
    }
}
