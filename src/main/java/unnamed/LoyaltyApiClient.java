/*
 * Calls the loyalty REST endpoints through one RestTemplate whose message converters are replaced
 * in the constructor. Each call method appends a path template to baseUrl, fills any placeholders
 * from a map, and returns the response body cast to the expected type. On a RestClientException, a
 * method rethrows the exception when no error handler has been set. Otherwise it passes the
 * exception to the handler and returns null, so setRestErrorHandler changes how every later call
 * fails.
 */
package unnamed;

import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.fleeber.api.domain.enumx.PaymentTypeRaw;
import com.fleeber.api.domain.payment.PaymentData;
import com.fleeber.api.domain.payment.PremiumPaymentDetails;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class LoyaltyApiClient implements RestClientErrorHandling {
    private RestTemplate restClient;
    /**
     * Endpoint paths are joined to this with concat, which adds no separator, so the value ends
     * with a slash.
     */
    private String baseUrl = ServerUrls.of("https://api.lumo.example/rest/j/loyalty/");
    /**
     * Null until setRestErrorHandler is called; while null, the call methods let exceptions
     * propagate.
     */
    private RestErrorHandler errorListener;


    public LoyaltyApiClient() {
        super();
        restClient = new RestTemplate();
        // The converter list is cleared first, so only the entries Strings.addConverters
        // adds remain.
        restClient.getMessageConverters().clear();
        Strings.addConverters(restClient.getMessageConverters());
    }

    /**
     * Returns the same template that every call method uses, so changes made to it, such as added
     * interceptors, apply to all of them.
     */
    public RestTemplate getRestClient() {
        return restClient;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler errorListener) {
        this.errorListener = errorListener;
    }

    public PremiumPaymentDetails becomePremium(PaymentSupplier paymentSupplier, Long paymentID, String payerID, String payload, String paymentCode, String currencyCode, Double value) {
        try {
            final HttpHeaders headers = new HttpHeaders();
            // Asks for the vendor JSON media type; whichever installed converter matches it
            // decodes the response.
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.brixel.media-v2+json;charset=utf-8")));
            // An empty form map is sent as the POST body; all the inputs travel in the URL.
            LinkedMultiValueMap data = new LinkedMultiValueMap<>();
            HttpEntity<LinkedMultiValueMap> request = new HttpEntity<>(data, headers);

            // Keys match the {name} placeholders in the URL template, and RestTemplate expands
            // each from its value's string form, URL-encoding it.
            HashMap<String, Object> params = new HashMap<>();

            params.put("paymentCode", paymentCode);
            params.put("payload", payload);
            params.put("paymentID", paymentID);
            params.put("payerID", payerID);
            params.put("paymentSupplier", paymentSupplier);
            params.put("currencyCode", currencyCode);
            params.put("value", value);

            // Example: paymentID 7 and value 9.99 produce a path after baseUrl that starts with
            // becomePremium/, has the supplier's string form and then /7, and ends with
            // value=9.99.
            return (PremiumPaymentDetails) restClient.exchange(baseUrl.concat("becomePremium/{paymentSupplier}/{paymentID}?payerID={payerID}&payload={payload}&paymentCode={paymentCode}&currencyCode={currencyCode}&value={value}"), HttpMethod.POST, request, PremiumPaymentDetails.class, params).getBody();
        } catch (RestClientException e) {
            if (errorListener == null)
                throw e;
            else
                errorListener.onRestClientExceptionThrown(e);
            // Reached only when the handler returns without throwing, so callers must be ready for
            // null.
            return null;
        }
    }

    public PaymentData checkout(PaymentTypeRaw paymentjavatype, PaymentSupplier paymentSupplier, String base, String nextUrl, String currencyCode, Double value) {
        try {
            final HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.brixel.media-v2+json;charset=utf-8")));
            LinkedMultiValueMap data = new LinkedMultiValueMap<>();
            HttpEntity<LinkedMultiValueMap> request = new HttpEntity<>(data, headers);

            HashMap<String, Object> params = new HashMap<>();
            params.put("paymentSupplier", paymentSupplier);
            params.put("nextUrl", nextUrl);
            params.put("currencyCode", currencyCode);
            params.put("value", value);
            // The paymentjavatype argument fills the {paymentType} path segment.
            params.put("paymentType", paymentjavatype);
            params.put("base", base);

            return (PaymentData) restClient.exchange(baseUrl.concat("checkout/{paymentType}/{paymentSupplier}?base={base}&nextUrl={nextUrl}&currencyCode={currencyCode}&value={value}"), HttpMethod.POST, request, PaymentData.class, params).getBody();
        } catch (RestClientException e) {
            if (errorListener == null)
                throw e;
            else
                errorListener.onRestClientExceptionThrown(e);
            return null;
        }
    }

    public PremiumPaymentDetails fetchPremium() {
        try {
            // A null entity sends no body and none of the headers set by the POST methods,
            // including their Accept header.
            return (PremiumPaymentDetails) restClient.exchange(baseUrl.concat("getPremium"), HttpMethod.GET, null, PremiumPaymentDetails.class).getBody();
        } catch (RestClientException e) {
            if (errorListener == null)
                throw e;
            else
                errorListener.onRestClientExceptionThrown(e);
            // The same null result as the other methods when a handler has taken the exception.
            return null;
        }
    }
}
