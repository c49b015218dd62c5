package network.amy.rest.common.data;

/**
 * Server answer to a toggle request.
 */
public class ApiResponseWithException {
    // The result, or null when the server failed.
    private Boolean response;
    // Message for the user when response is null or false.
    private String message;

    public Boolean getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public void setResponse(Boolean response) {
        this.response = response;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
