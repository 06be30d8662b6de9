package beldetia.formats;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The stream of a molecule file. */
public class MolInputStream extends FilterInputStream {

	/**
	 * Adds nothing to the wrapped stream: reads and close pass through to it.
	 */
	public MolInputStream(InputStream is) {
		super(is);
	}
}
