/*
 * Plays RasMol scripts through ViewerExample.play against files in a temporary folder, then checks
 * the viewer's molecules, centre and painter. The viewer subclass records in player the thread of
 * each callback. play waits until either an error returns or a callback names that thread, then
 * joins it, so every command has run before the asserts. The error cases check that player stays
 * null, that is, that nothing played.
 */
package beldetia.marvin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.struc.DPoint3;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RasMolScripterTest {

	/**
	 * The first record has two atoms, O at the origin and C at (0, 1, 0), a bond line and a data
	 * field; the second has one atom, N at (1.5, -2, 3.25).
	 */
	private static final String TWO_RECORDS =
		"a\n\n\n  2  1  0  0  0  0  0  0  0  0999 V2000\n" +
		"    0.0000    0.0000    0.0000 O   0  0\n" +
		"    0.0000    1.0000    0.0000 C   0  0\n  1  2  1  0\nM  END\n" +
		">  <NAME>\na\n\n$$$$\n" +
		"b\n\n\n  1  0  0  0  0  0  0  0  0  0999 V2000\n" +
		"    1.5000   -2.0000    3.2500 N   0  0\nM  END\n$$$$\n";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Written on the script's thread and read on the test's, hence volatile.
	 */
	private volatile Thread player = null;

	private ViewerExample viewer = new ViewerExample() {
		public Object callback(String name, Object arg) {
			player = Thread.currentThread();
			return super.callback(name, arg);
		}
	};

	private void write(String name, String text) throws IOException {
		FileWriter w = new FileWriter(new File(dir.getRoot(), name));
		w.write(text);
		w.close();
	}

	/** Plays the script to its end; returns its parse error, if any. */
	private Object play(String script) throws Exception {
		write("two.sdf", TWO_RECORDS);
		write("main.spt", script);
		Object error = viewer.play(new File(dir.getRoot(), "main.spt"));

		// A script that neither fails nor calls back would loop here until the test's timeout.
		while (error == null && player == null)
			Thread.sleep(10);

		if (player != null)
			player.join();

		return error;
	}

	private static void assertPoint(double x, double y, double z, DPoint3 p) {
		assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
		assertEquals(z, p.z, 1e-9);
	}

	@Test(timeout = 10000)
	public void loadsEveryRecordOfAnSdFile() throws Exception {
		assertNull(play("load \"two.sdf\"\n"));

		assertEquals(2, viewer.molecules.length);
		assertEquals(2, viewer.molecules[0].getAtomCount());
		// Atom index 1, the carbon, is the second atom line.
		assertPoint(0, 1, 0, viewer.molecules[0].getAtom(1).getLocation());
		assertPoint(1.5, -2, 3.25, viewer.molecules[1].getAtom(0).getLocation());
	}

	@Test(timeout = 10000)
	public void playsStyleCenterRotateAndZoom() throws Exception {
		assertNull(play("load \"two.sdf\"\ncpk\ncenter 2\nrotate x 90\n" +
						"zoom 200\n"));

		// cpk selects style index 4, so the options are 4 << 17 = 524288.
		assertEquals(4 << 17, viewer.painter.getCommon().getDispopts());
		// The centre is the location of atom 2, the carbon.
		assertPoint(0, 1, 0, viewer.center);

		// atom 1, (0, -1, 0) from the centre, turns to (0, 0, -1) and doubles
		DPoint3 p = viewer.molecules[0].getAtom(0).getLocation();
		viewer.painter.getRTransform().transform(p);
		// Adding back the centre (0, 1, 0) to (0, 0, -2) gives (0, 1, -2).
		assertPoint(0, 1, -2, p);
	}

	@Test(timeout = 10000)
	public void reportsWhatCannotBeParsed() throws Exception {
		write("self.spt", "source \"self.spt\"\n");
		write("bad.sdf", "c\n\n\n  1  0\n    x    y    z\nM  END\n");
		String[][] cases = {
			{ "rotate 90", "Axis not specified in rotate" },
			{ "rotate x", "Angle missing in rotate" },
			{ "zoom", "Zoom value (percentage) missing" },
			{ "source \"self.spt\"", "Recursive nesting of scripts (\"self.spt\")" },
			{ "load \"bad.sdf\"", "MolFormatException: " +
			  "beldetia.marvin.io.MRecordParseException: Line 5 cannot be read" },
			{ "load \"none.sdf\"", "FileNotFoundException" }
		};

		for (int i = 0; i < cases.length; i++) {
			// String.valueOf turns a null result into "null", which then fails the check with that
			// text as its message.
			String error = String.valueOf(play(cases[i][0] + "\n"));
			assertTrue(error, error.contains(cases[i][1]));
		}

		assertNull(player);
	}
}
