/*
 * Checked exception that carries only a message and no cause.
 */
package unnamed;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
