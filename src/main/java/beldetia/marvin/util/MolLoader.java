package beldetia.marvin.util;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;

/** Finds the importer for a molecule file. */
public class MolLoader {

	/**
	 * Creates the importer for the stream.
	 * @param format the format's name; null takes it from the file,
	 *        an MDL molfile or SD file
	 */
	public static MRecordImporter createImporter(MolInputStream mis,
												 String format) {
		// format is ignored: every stream gets the MDL molfile and SD importer.
		return new MRecordImporter(mis);
	}
}
