package unnamed;

import org.springframework.util.MultiValueMap;

/**
 * The parts of a multipart form, as the publication and product uploads send them.
 */
public interface FormData extends MultiValueMap<String, Object> {
}
