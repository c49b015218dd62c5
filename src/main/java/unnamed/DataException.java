/*
 * Unchecked exception that always carries a message and an underlying cause.
 */
package unnamed;

public class DataException extends RuntimeException {

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }

}
