package unnamed;

import org.springframework.http.HttpHeaders;

/**
 * Lets callers reach the HTTP headers without knowing the concrete class that holds them.
 */
public interface ComponentProvider {

    HttpHeaders getHeaders();
}
