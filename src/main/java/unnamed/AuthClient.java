package unnamed;

import network.amy.rest.login.data.AuthRequestObject;

public final class AuthClient implements LoyaltyApi {

    private ErrorHandler errorHandler;

    private RestClient restClient = null;

    private String baseUrl = "https://auth.service.example/";

    public AuthClient () {
        restClient = new RestClient();
        // The list is cleared first, so only these three converters come before whatever
        // Strings.addConverters adds, in this order.
        restClient.getMessageConverters().clear();
        restClient.getMessageConverters().add(new ByteArrayConverter());
        restClient.getMessageConverters().add(new FormConverter());
        restClient.getMessageConverters().add(new StringConverter());
        Strings.addConverters(restClient.getMessageConverters());
    }

    @Override
    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Returns null when an error handler is set and has taken the ApiException2. Without a handler
     * the exception propagates. Other exceptions always propagate.
     */
    public String requestToken(AuthRequestObject authRequest) {
        try {
            HttpEntity<AuthRequestObject> body =
                    new HttpEntity<>(authRequest, null);
            return restClient.exchange(baseUrl + "oauth/token", HttpMethod.POST,
                    body, String.class).getBody();
        } catch (ApiException2 e) {
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onError(e);
        }
        return null;
    }

    public RestClient getRequestQueue() {
        return restClient;
    }

}
