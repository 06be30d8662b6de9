/*
 * Stand-in for the web browser's netscape.javascript.JSObject: the page's
 * one window, whose scripts Rhino runs. alert(message) prints
 * "alert: " and the message on standard output.
 */
package netscape.javascript;

import java.applet.Applet;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSObject {

	private static JSObject window = null;
	private Scriptable scope;

	private JSObject() {
		Context cx = Context.enter();

		try {
			scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "alert", new BaseFunction() {
				public Object call(Context cx, Scriptable scope,
								   Scriptable thisObj, Object[] args) {
					System.out.println("alert: " + Context.toString(
						args.length > 0 ? args[0] : ""));
					return Context.getUndefinedValue();
				}
			});

		} finally {
			Context.exit();
		}
	}

	/** The window of the page that holds the applet. */
	public static synchronized JSObject getWindow(Applet applet) {
		// Unlike the browser's class, this stub ignores applet: every caller shares one window.
		if (window == null)
			window = new JSObject();

		return window;
	}

	public Object eval(String script) {
		Context cx = Context.enter();

		try {
			return cx.evaluateString(scope, script, "js", 1, null);

		} catch (RhinoException ex) {
			throw new JSException(ex.getMessage());

		} finally {
			Context.exit();
		}
	}
}
