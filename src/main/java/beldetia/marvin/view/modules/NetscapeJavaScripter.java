/*
 * Evaluates JavaScript strings in the browser window of a stored applet through JSObject, and
 * reports failures to an optional ErrorDisplay. The Applet must be passed to modfunc before any
 * script.
 */
package beldetia.marvin.view.modules;

import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MarvinModule;

import java.applet.Applet;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public final class NetscapeJavaScripter extends MarvinModule {

    private Applet applet = null;
    private ErrorDisplay errorDisplay;

    public Object modfunc(Object obj) {
        if (obj instanceof ErrorDisplay)
            errorDisplay = (ErrorDisplay)obj;

        else if (obj instanceof Applet)
            applet = (Applet)obj;

        else if (obj instanceof String) {
            String script = (String)obj;

            try {
                // The window containing the applet is looked up again for every script evaluated.
                JSObject.getWindow(applet).eval(script);

            } catch (Exception ex) {
                String errmsg;
                
                // JSException and other exceptions get different hints; without an ErrorDisplay
                // the failure is dropped silently.
                if (ex instanceof JSException)
                    errmsg = "ERROR: cannot JavaScript\n" +
                             "\n" +
                             "MAYSCRIPT was probably omitted.\n" +
                             "See the stack trace for details.\n";

                else
                    errmsg = "ERROR: cannot JavaScript\n" +
                             "\n" +
                             "You might have a buggy web browser (like Netscape 4.6)\n" +
                             "or Java Plugin version.\n";

                if (errorDisplay != null)
                    errorDisplay.error(errmsg, ex);
            }
        }

        return null;
    }
}
