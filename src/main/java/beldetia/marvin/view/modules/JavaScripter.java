/*
 * Relays script strings to the browser page through a helper module, which is loaded only if a
 * static probe found the netscape.javascript.JSObject class. Callers hand modfunc an ErrorDisplay,
 * an optional callback and the Applet before any script; with a callback set, each script runs on
 * its own thread.
 */
package beldetia.marvin.view.modules;

import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MarvinModule;

import java.applet.Applet;

public class JavaScripter extends MarvinModule implements Runnable {

	private MarvinModule netscapeScripter = null;
	private String pendingScript = null;

	private CallbackIface callback = null;
	private ErrorDisplay errorDisplay;


	public void run() {
		if (netscapeScripter != null)
			netscapeScripter.modfunc(pendingScript);
	}


	public Object modfunc(Object obj) {
		if (obj instanceof CallbackIface)
			callback = (CallbackIface)obj;

		else if (obj instanceof ErrorDisplay)
			errorDisplay = (ErrorDisplay)obj;

		else if (obj instanceof Applet) {
			if (netscapeScripter == null) {
				// Needs errorDisplay set earlier; loadError carries the reason the probe failed.
				if (jsObjectClass == null) {
					errorDisplay.error("Sorry, applets cannot call JavaScript functions in this\n" +
									   "web browser.\n\nPlease try another. These are known to work:\n" +
									   "- Netscape Navigator 3 or later\n" +
									   "- MS Explorer 4 or later", loadError);

					return null;
				}

				netscapeScripter = load("view.NetscapeJavaScripter", errorDisplay);
				netscapeScripter.modfunc(obj);
			}
		}

		else if (obj instanceof String) {
			String script = (String)obj;

			if (callback != null) {
				// Drops the first three characters, so the string must be at least that long.
				pendingScript = script.substring(3);
				new Thread(this, "evalThread").start();
			}

			else
				netscapeScripter.modfunc(script.substring(3));
		}

		return null;
	}




	private static final Class jsObjectClass;
	private static final Throwable loadError;

	static {
		Class jso = null;
		Throwable error = null;

		// Catching Throwable keeps a missing class in loadError instead of failing class
		// initialization.
		try {
			jso = Class.forName("netscape.javascript.JSObject");

		} catch (Throwable th) {
			error = th;
		}

		jsObjectClass = jso;
		loadError = error;
	}
}
