/*
 * The example: does the part of the viewer, which is not here, for the
 * modules. Plays the RasMol script of the first argument, then runs each
 * further argument "js:<script>" in the page.
 */
package beldetia.marvin.view;

import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The scripter module given this object calls back by name through callback, which keeps and
 * reports the cell's molecules and centre; repaint reads the painter handed over in play.
 */
public class ViewerExample implements CallbackIface {

	// the state of the viewer's one cell, of index 0
	Molecule[] molecules = null;
	/**
	 * Starts at the origin; rasmol_setCenter replaces the point and rasmol_getCenter copies it
	 * out.
	 */
	DPoint3 center = new DPoint3();
	MolPainter painter = new MolPainter();

	public static void main(String[] args) throws IOException {
		ViewerExample viewer = new ViewerExample();
		// The returned error is printed and nothing further runs, so the JavaScript part only runs
		// after a script that parsed.
		Object error = viewer.play(new File(args[0]));

		if (error != null) {
			System.out.println(error);
			return;
		}

		MarvinModule js = MarvinModule.load("view.JavaScripter", null);
		// The cast gives the lambda its target type, since modfunc takes a plain Object.
		js.modfunc((ErrorDisplay)(message, cause) ->
				   System.err.println(message + "\n" + cause));
		// JSObject.getWindow ignores its applet and returns the one shared window, so this
		// unattached applet suffices.
		js.modfunc(new Applet());

		// Each argument is passed as is, prefix included, e.g. "js:alert(1)".
		for (int i = 1; i < args.length; i++)
			js.modfunc(args[i]);
	}

	/** Starts playing the script; returns its parse error, if any. */
	Object play(File script) throws IOException {
		MarvinModule scripter = MarvinModule.load("view.RasMolScripter", null);
		// The script's directory as a URL, so a relative name such as "two.sdf" in a load command
		// resolves beside the script.
		scripter.modfunc(script.getAbsoluteFile().getParentFile().toURI().
						 toURL());

		InputStream is = new FileInputStream(script);
		Object error = scripter.modfunc(is);
		is.close();

		// On a parse error the cell, callback and painter are never handed over, so nothing plays.
		if (error != null)
			return error;

		// The cell index, then this callback, then the painter; after these the script may call
		// back at any time.
		scripter.modfunc(Integer.valueOf(0));
		scripter.modfunc(this);
		scripter.modfunc(painter);
		return null;
	}

	public Object callback(String name, Object arg) {
		// The payload of each callback is element 1; names not listed fall through and return
		// null.
		Object[] args = (Object[])arg;

		if (name.equals("rasmol_load"))
			molecules = (Molecule[])args[1];

		else if (name.equals("rasmol_getM"))
			return molecules[0];

		else if (name.equals("rasmol_getCenter")) {
			DPoint3 p = (DPoint3)args[1];
			p.x = center.x;
			p.y = center.y;
			p.z = center.z;
		}

		else if (name.equals("rasmol_setCenter")) {
			DPoint3 p = (DPoint3)args[1];
			// A fresh point, so later changes to the caller's p do not move the centre.
			center = new DPoint3(p.x, p.y, p.z);
		}

		else if (name.equals("rasmol_zap"))
			molecules = null;

		else if (name.equals("rasmol_repaint"))
			repaint();

		return null;
	}

	private void repaint() {
		// Bits 17 to 19 hold the style index: after cpk the options are 4 << 17, and (4 << 17 >>
		// 17) & 7 = 4 selects "spacefill".
		int style = (painter.getCommon().getDispopts() >> 17) & 7;
		// A copy, so transforming points with it leaves the painter unchanged.
		CTransform3D t = painter.getRTransform();
		System.out.println("repaint: " + DispOptConsts.RENDERING_STYLES[style]);

		for (int i = 0; molecules != null && i < molecules.length; i++)
			for (int j = 0; j < molecules[i].getAtomCount(); j++) {
				// getLocation returns a new point, so transforming it in place does not move the
				// atom.
				DPoint3 p = molecules[i].getAtom(j).getLocation();
				t.transform(p);
				System.out.println("  molecule " + (i + 1) + " atom " + (j + 1) +
					String.format(": %.3f %.3f %.3f", p.x, p.y, p.z));
			}
	}
}
