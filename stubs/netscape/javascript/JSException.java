/*
 * Stand-in for the web browser's netscape.javascript.JSException:
 * a script that failed in the page.
 */
package netscape.javascript;

public class JSException extends RuntimeException {

	public JSException(String message) {
		super(message);
	}
}
