package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the records of an MDL molfile or SD file (V2000): three header
 * lines, the counts line, one line per atom, the rest up to "M  END",
 * then in an SD file any data fields and "$$$$".
 */
public class MRecordImporter {

	private BufferedReader reader;
	private int lineNumber = 0;

	public MRecordImporter(MolInputStream mis) {
		reader = new BufferedReader(new InputStreamReader(mis));
	}

	/**
	 * Reads the next molecule.
	 * @param mol null: the molecule read is a new one
	 * @return the molecule, or null at the end of the stream
	 */
	public Molecule readMol(Molecule mol)
		throws IOException, MRecordParseException
	{
		// Only a null first header line ends the stream. A blank line does not.
		if (nextLine() == null)
			return null;

		nextLine();
		nextLine();

		String line = nextLine();
		// The atom count is columns 1 to 3 of the counts line. For example, "  2  1 ..." gives 2.
		int count = (int)field(line, 0, 3);
		Molecule m = new Molecule();

		for (int i = 0; i < count; i++) {
			line = nextLine();
			m.addAtom(new MolAtom(field(line, 0, 10), field(line, 10, 20),
								  field(line, 20, 30)));
		}

		// Skips bonds, properties and SD data fields up to "$$$$". A molfile without "$$$$"
		// consumes the rest of the stream.
		while ((line = nextLine()) != null && !line.startsWith("$$$$"))
			;

		return m;
	}

	private String nextLine() throws IOException {
		lineNumber++;
		return reader.readLine();
	}

	private double field(String line, int begin, int end)
		throws MRecordParseException
	{
		try {
			// Fields past the end of a short line are cut off. A null line, a line shorter than
			// begin, or a blank or non-numeric field throws.
			return Double.parseDouble(line.substring(begin,
				Math.min(end, line.length())).trim());

		} catch (RuntimeException ex) {
			// lineNumber counts every line read from the stream, so for a second record it
			// continues from the first.
			throw new MRecordParseException("Line " + lineNumber +
				" cannot be read: " + line);
		}
	}
}
