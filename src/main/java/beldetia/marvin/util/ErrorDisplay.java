package beldetia.marvin.util;

/** Shows the user an error of a module. */
public interface ErrorDisplay {

	/**
	 * JavaScripter passes its message and the exception, for example a JSException.
	 */
	void error(String message, Throwable cause);
}
