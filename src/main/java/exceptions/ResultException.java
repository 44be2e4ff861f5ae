/*
 * Checked exception that does not extend IOException and carries only a message.
 */
package exceptions;

public class ResultException extends Exception {
    public ResultException(String message) {
        super(message);
    }

}
