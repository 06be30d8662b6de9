package beldetia.marvin.util;

/** The viewer's side of a module: a module calls it by name. */
public interface CallbackIface {

	/**
	 * In ViewerExample, arg is an Object[] whose index 1 holds the payload.
	 */
	Object callback(String name, Object arg);
}
