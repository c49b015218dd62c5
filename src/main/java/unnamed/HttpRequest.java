package unnamed;

import java.net.URI;
import org.springframework.http.HttpMethod;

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
  URI getURI();
}
