/*
 * Checked IOException subtype with only the default constructor and no message or cause.
 */
package exceptions;

import java.io.IOException;

public class AuthException extends IOException {
}
