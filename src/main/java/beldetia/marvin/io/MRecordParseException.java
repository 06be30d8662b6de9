package beldetia.marvin.io;

/** A record of a molecule file that cannot be read. */
public class MRecordParseException extends Exception {

	/**
	 * A checked exception, so callers of readMol must handle it beside IOException.
	 */
	public MRecordParseException(String message) {
		super(message);
	}
}
