/*
 * Turns a RasMol-style script into a flat list of command keywords and arguments, then replays it
 * on a background thread that builds up a view transform and calls back to the host to load,
 * center and repaint molecules. modfunc must get the base URL before the script stream, since
 * source and load files resolve against it. The molecule index and callback must come before the
 * MolPainter, which starts replay. A newer painter replaces renderThread, so an older replay stops
 * at its next command.
 */
package beldetia.marvin.view.modules;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MRecordImporter;
import beldetia.marvin.io.MRecordParseException;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.MolLoader;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RasMolScripter extends MarvinModule implements DispOptConsts, Runnable
{
	public RasMolScripter() {
	}

	private URL baseUrl = null;
	/**
	 * Maps each rendering-style name to its index in RENDERING_STYLES, with cpk reusing the
	 * spacefill index.
	 */
	private static Hashtable styleCodes;

	/**
	 * Flat command list: each keyword string is followed by its arguments, for example "zoom" then
	 * a Double fraction; the parser and the replay must agree on this layout.
	 */
	private Vector commands = new Vector();

	private Vector scriptStack = new Vector();
	
	private Integer moleculeIndex = null;
	private CallbackIface callback;
	private MolPainter painter = null;
	private Thread renderThread = null;

	
	static {
		styleCodes = new Hashtable();

		for (int i = 0; i < RENDERING_STYLES.length; i++)
			styleCodes.put(RENDERING_STYLES[i], Integer.valueOf(i));

		styleCodes.put("cpk", styleCodes.get("spacefill"));
	}
	
	
	public Object modfunc(Object obj) {
		if (obj instanceof URL)
			baseUrl = (URL)obj;

		else if (obj instanceof Vector)
			commands = (Vector)obj;

		else if (obj instanceof InputStream) {
			commands.removeAllElements();
			scriptStack.removeAllElements();

			try {
				parseScript((InputStream)obj);

			} catch (Exception ex) {
				commands.removeAllElements();
				return ex;
			}
		}

		else if (obj instanceof Integer)
			moleculeIndex = (Integer)obj;

		else if (obj instanceof CallbackIface)
			callback = (CallbackIface)obj;

		else if (obj instanceof MolPainter) {
			painter = (MolPainter)obj;




			// Overwriting renderThread makes any earlier replay exit at its next loop check.
			renderThread = new Thread(this);
			renderThread.start();
		}

		return null;
	}
	
	public void run() {
		runCommands();
	}

	private void runCommands() {
		Thread myThread = Thread.currentThread();
		
		// oldTransRot accumulates rotations and zooms; trans is scratch space, and scale is the
		// scale of an identity transform, used as the zoom baseline.
		CTransform3D oldTransRot = painter.getRTransform();
		CTransform3D trans = new CTransform3D();
		double scale = trans.getScale();
		Enumeration elements = commands.elements();
		DPoint3 center = new DPoint3();

		// args is reused by every callback: slot 0 holds the molecule index, slot 1 whatever the
		// current command needs.
		Object[] args = { moleculeIndex, center };
		callback.callback("rasmol_getCenter", args);
		oldTransRot.transform(center);

		while (elements.hasMoreElements() && renderThread == myThread) {
			String key = (String)elements.nextElement();

			if (key.equals("echo")) {
				System.out.println(elements.nextElement());
			}
			
			else if (key.equals("load")) {
				args[1] = elements.nextElement();
				callback.callback("rasmol_load", args);
			}

			else if (key.equals("delay")) {
				int ms = ((Integer)elements.nextElement()).intValue();

				// Pending rotations and zooms are applied and drawn before sleeping, so each delay
				// shows a frame; an interrupt just ends the wait early.
				painter.setRTransform(oldTransRot);
				callback.callback("rasmol_repaint", args);
				
				try {
					Thread.sleep(ms);

				} catch (InterruptedException ex) {

				}
			}

			else if (key.equals("zap")) {
				oldTransRot.setIdentity();
				callback.callback("rasmol_zap", args);
			}

			else if (key.equals("reset")) {
				oldTransRot.setIdentity();
			}

			else if (key.equals("refresh")) {
				painter.setRTransform(oldTransRot);
				callback.callback("rasmol_repaint", args);
			}

			else if (styleCodes.get(key) != null) {
				// Example: style index 2 becomes 2<<17 = 262144; 917504 equals 7<<17, so the mask
				// covers the three bits that hold the shifted index.
				int prop = ((Integer)styleCodes.get(key)).intValue();
				Object val = elements.nextElement();

				if (val instanceof Boolean &&
					((Boolean)val).booleanValue() == true
				   )
					painter.getCommon().setDispopts(prop<<17, 917504);
			}

			else if (key.equals("rotate")) {
				double axis[] = (double[])elements.nextElement();
				double angle = ((Double)elements.nextElement()).doubleValue();

				// Builds a rotation about the axis through the current center, combines it with
				// the accumulated transform and stores the result back.
				trans.setIdentity();
				trans.setRotation(axis[0], axis[1], axis[2], angle);
				trans.setRotationCenter(center);
				trans.mul(oldTransRot);
				oldTransRot.set(trans);
			}

			else if (key.equals("zoom")) {
				double fraction = ((Double)elements.nextElement()).doubleValue();
				trans.setIdentity();
				// The factor is relative to the current scale: with base scale 1, current scale 3
				// and fraction 1.5, it is 0.5.
				trans.setScale(fraction*scale/oldTransRot.getScale());
				trans.setRotationCenter(center);
				trans.mul(oldTransRot);
				oldTransRot.set(trans);
			}

			else if (key.equals("center")) {
				Molecule m = (Molecule)callback.callback(
					"rasmol_getM", args);

				Object obj = elements.nextElement();

				if (obj instanceof Integer) {
					center = m.getAtom(((Integer)obj).intValue()-1).
						getLocation();
				}

				else {
					// A DPoint3 argument is an offset added to the molecule center; a Boolean uses
					// the plain center.
					center = m.calcCenter();
					
					if (obj instanceof DPoint3) {
						DPoint3 delta = (DPoint3)obj;
						center.x += delta.x;
						center.y += delta.y;
						center.z += delta.z;
					}
				}

				args[1] = center;
				// The accumulated transform is applied before rasmol_setCenter, then the new
				// center is mapped through it for later rotations.
				painter.setRTransform(oldTransRot);

				callback.callback("rasmol_setCenter", args);

				oldTransRot.transform(center);
			}
		}

		// Runs whether the list ended or the thread was superseded.
		painter.setRTransform(oldTransRot);
		callback.callback("rasmol_repaint", args);
	}
	
	
	/**
	 * Returns false on quit, and nested calls pass that up, so quit ends every enclosing script
	 * while exit ends only the current file. Tokens without a string value are skipped.
	 */
	private boolean parseScript(InputStream is) throws IOException {
		StreamTokenizer st = new StreamTokenizer(is);
		st.eolIsSignificant(true);
		st.commentChar('#');


		int tok;

		while ((tok = st.nextToken()) != StreamTokenizer.TT_EOF) {
			String word = st.sval;

			if (word == null) {
				continue;
			}

			word = word.toLowerCase();

			if (word.equals("quit"))
				return false;

			if (word.equals("exit"))
				break;


			else if (word.equals("reset") ||
					 word.equals("zap") || word.equals("refresh")) {
				commands.addElement(word);
			}

			else if (word.equals("source") || word.equals("script")) {
				st.nextToken();
				String filename = st.sval;

				if (scriptStack.contains(filename))
					throw new IOException("Recursive nesting of scripts (\"" +
										  filename + "\")");

				scriptStack.addElement(filename);

				if (!parseScript((new URL(baseUrl, filename)).openConnection().
					   getInputStream())
					)
					return false;
			}

			else if (word.equals("load")) {
				
				st.nextToken();
				String filename = st.sval;

				// Molecules are read at parse time; replay only hands the stored array to the
				// host.
				InputStream iStream =
					(new URL(baseUrl, filename)).openConnection().
					getInputStream();
				MolInputStream mis = new MolInputStream(iStream);

				Vector mList = new Vector();
				Molecule mol = null;
				MRecordImporter imp = MolLoader.createImporter(mis, null);

				try {
					// Reads every record until readMol returns null; a record parse error is
					// rethrown as MolFormatException.
					while ((mol = imp.readMol(null)) != null)
						mList.addElement(mol);
				}
				catch (MRecordParseException ex) {
					throw new MolFormatException(ex);
				}

				Molecule molSet[] = new Molecule[mList.size()];
				mList.copyInto(molSet);
				
				commands.addElement(word);
				commands.addElement(molSet);
			}

			else if (word.equals("delay")) {
				commands.addElement(word);
				int wait;
				
				// The seconds argument is optional: without a number the token is pushed back and
				// 1000 ms is used; 1.2 gives 1200.5, truncated to 1200.
				if ((tok = st.nextToken()) != StreamTokenizer.TT_NUMBER) {
					st.pushBack();
					wait = 1000;
				}
				else
					wait = (int)(1e3*st.nval+0.5);

				commands.addElement(Integer.valueOf(wait));
			}

			else if (word.equals("echo")) {
				// Space, dot, minus and digits become ordinary so the message keeps its text
				// character by character; the settings are restored after the loop.
				st.ordinaryChar(' ');
				st.ordinaryChar('.');
				st.ordinaryChar('-');
				st.ordinaryChars('0','9');

				boolean headSpace = true;
				StringBuffer message = new StringBuffer();

				// Only the first chunk beginning with a space loses it: "echo  hi" with two spaces
				// stores " hi".
				while ((tok = st.nextToken()) != StreamTokenizer.TT_EOF &&
					   (tok != '\n') && (tok != ';') &&
					   (tok != StreamTokenizer.TT_EOL)) {
					String chunk =
						(st.sval == null) ? String.valueOf((char)tok) : st.sval;

					if (headSpace && chunk.startsWith(" ")) {
						chunk = chunk.substring(1);
						headSpace = false;
					}

					message.append(chunk);
				}

				st.whitespaceChars(' ', ' ');
				st.parseNumbers();

				commands.addElement("echo");
				commands.addElement(message.toString());
			}

			else if (styleCodes.get(word) != null) {
				tok = st.nextToken();

				// A bare style name enables the style; on, true or any number also enable it, off
				// or false emit nothing, and another word is pushed back.
				boolean flag = true;
				
				if (tok == StreamTokenizer.TT_WORD) {
					String value = st.sval.toLowerCase();

					if (value.equals("on") || value.equals("true"))
						flag = true;

					else if ((word.equals("cpk") || word.equals("spacefill")) &&
							 (value.equals("temperature") || value.equals("user")))
						flag = true;

					else if (value.equals("off") || value.equals("false"))
						flag = false;

					else
						st.pushBack();
				}

				else if (tok == StreamTokenizer.TT_NUMBER)
					flag = true;

				else
					st.pushBack();

				if (flag == true) {
					commands.addElement(word);
					commands.addElement(Boolean.valueOf(true));
				}
			}

			else if (word.equals("rotate")) {
				double[] axis = parseAxis(st);

				if (axis == null)
					throw new IOException("Axis not specified in rotate " +
										  "<axis> <angle>");

				if ((tok = st.nextToken()) != StreamTokenizer.TT_NUMBER)
					throw new IOException("Angle missing in rotate <axis> " +
										  "<angle>");

				commands.addElement("rotate");
				commands.addElement(axis);
				commands.addElement(Double.valueOf(st.nval*Math.
												   PI/180.));
			}

			else if (word.equals("zoom")) {
				if ((tok = st.nextToken()) != StreamTokenizer.TT_NUMBER)
					throw new IOException("Zoom value (percentage) missing in " +
										  "zoom <value>");

				commands.addElement("zoom");
				commands.addElement(Double.valueOf(0.01*st.nval));
			}

			else if (word.equals("center") || word.equals("centre")) {
				if ((tok = st.nextToken()) == StreamTokenizer.TT_NUMBER) {
					commands.addElement("center");
					commands.addElement(Integer.valueOf((int)(st.nval+0.5)));
				}

				else if (tok == '[') {
					IOException parseError = new IOException("Syntax error in "
						+ word + " [x, y, z]");

					if ((tok = st.nextToken()) != StreamTokenizer.TT_NUMBER)
						throw parseError;

					DPoint3 p = new DPoint3();
					// Bracketed coordinates are divided by 250, so [500, 0, -250] gives an offset
					// of (2, 0, -1).
					p.x = st.nval/250.;

					if ((tok = st.nextToken()) != ',')
						throw parseError;

					if ((tok = st.nextToken()) != StreamTokenizer.TT_NUMBER)
						throw parseError;

					p.y = st.nval/250.;

					if ((tok = st.nextToken()) != ',')
						throw parseError;

					if ((tok = st.nextToken()) != StreamTokenizer.TT_NUMBER)
						throw parseError;

					p.z = st.nval/250.;

					if ((tok = st.nextToken()) != ']')
						throw parseError;

					commands.addElement("center");
					commands.addElement(p);
				}

				else {
					st.pushBack();
					commands.addElement("center");
					commands.addElement(Boolean.valueOf(true));
				}

			}
		}
		
		return true;
	}


	private static double[] parseAxis(StreamTokenizer st) throws IOException {
		int tok;

		// Only the words x, y and z give unit axes; any other token yields null and is consumed.
		if ((tok = st.nextToken()) == StreamTokenizer.TT_WORD) {
			String str = st.sval.toLowerCase();
			double[] axis = new double[3];
			axis[0] = axis[1] = axis[2] = 0.;

			if (str.equals("x")) {
				axis[0] = 1.;
				return axis;
			}

			else if (str.equals("y")) {
				axis[1] = 1.;
				return axis;
			}

			else if (str.equals("z")) {
				axis[2] = 1.;
				return axis;
			}
		}

		return null;
	}
}
