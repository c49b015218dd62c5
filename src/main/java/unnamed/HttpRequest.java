package unnamed;

import java.net.URI;

/**
 * An HTTP request, described by its method and URI.
 */
public interface HttpRequest extends ComponentProvider {
  /**
   * @return the HTTP method of this request.
   */
  HttpMethod getMethod();

  /**
   * @return the URI of this request.
   */
  URI getUri();
}
