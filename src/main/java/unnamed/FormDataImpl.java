package unnamed;

import org.springframework.util.LinkedMultiValueMap;

/**
 * A form whose parts keep the order they were added in.
 */
public class FormDataImpl<T> extends LinkedMultiValueMap<String, Object> implements FormData {
}
