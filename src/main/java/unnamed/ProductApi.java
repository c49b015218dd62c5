package unnamed;

import com.fleeber.api.domain.store.ProductCategoryData;
import com.fleeber.api.domain.store.StoreProductData;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client for the marketplace products the current profile sells: it saves a product with its
 * first media file, adds media to a saved product, asks whether a product is ready and lists the
 * categories. On a RestClientException, each call passes the exception to the error handler and
 * returns null, or rethrows it when no handler is set.
 */
public final class ProductApi implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/products/");

    private RestErrorHandler errorHandler;

    /**
     * Headers added by the caller, sent with every request. The media service adds its own here,
     * because its long timeouts leave the client without the header interceptor.
     */
    private final Map<String, String> headers = new HashMap<>();

    public ProductApi() {
        // Forms are written by the form converter: byte arrays and files go as multipart parts.
        client.getMessageConverters().clear();
        client.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        client.getMessageConverters().add(new StringHttpMessageConverter());
        client.getMessageConverters().add(new FormHttpMessageConverter());
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The JSON Accept header plus the headers added by the caller.
     */
    private HttpHeaders requestHeaders() {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestHeaders.set(header.getKey(), header.getValue());
        }
        return requestHeaders;
    }

    /**
     * Saves a product: a new one when its id is null, else the one with that id. The form holds
     * "product" (JSON), "file" (bytes or a file, empty without one) and "fileExtension". Returns
     * the saved product with its id.
     */
    public StoreProductData createProduct(MultiValueMap<String, Object> formData) {
        try {
            HttpHeaders requestHeaders = requestHeaders();
            requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
            HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(formData, requestHeaders);
            return client.exchange(baseUrl + "save", HttpMethod.POST, entity, StoreProductData.class).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Adds a media file to a saved product. The form holds "mediaType", "file" and
     * "fileExtension". Returns the product as it is now.
     */
    public StoreProductData updateMedia(MultiValueMap<String, Object> formData, Long productId) {
        try {
            HttpHeaders requestHeaders = requestHeaders();
            requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
            HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(formData, requestHeaders);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("productId", productId);
            return client.exchange(baseUrl + "{productId}/media", HttpMethod.POST, entity, StoreProductData.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * True when the product exists and has at least one media.
     */
    public Boolean checkProduct(Long productId) {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders());
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("productId", productId);
            return client.exchange(baseUrl + "{productId}/ready", HttpMethod.GET, entity, Boolean.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * The categories a product can be sold under.
     */
    public List<ProductCategoryData> getCategories() {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders());
            return Arrays.asList(client.exchange(baseUrl + "categories", HttpMethod.GET, entity,
                    ProductCategoryData[].class).getBody());
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Exposes the client so callers can set its timeouts and interceptors.
     */
    public RestTemplate getHttpClient() {
        return client;
    }
}
