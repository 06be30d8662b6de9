package beldetia.formats;

import java.io.IOException;

/** A molecule file that cannot be read. */
public class MolFormatException extends IOException {

	/**
	 * The message becomes cause.toString(), which is the cause's class name and its message.
	 */
	public MolFormatException(Throwable cause) {
		super(cause);
	}
}
