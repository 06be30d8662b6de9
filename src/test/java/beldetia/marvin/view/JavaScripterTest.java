/*
 * Drives the JavaScripter module through modfunc as the viewer does, redirecting standard output
 * into a buffer so the window's alert lines can be read and recording each ErrorDisplay call in
 * errors. restore puts standard output back after each test. One test checks that scripts share
 * one scope and that a syntax error reaches the display; the other that, given a callback, scripts
 * run on a thread named evalThread.
 */
package beldetia.marvin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.ErrorDisplay;
import beldetia.marvin.util.MarvinModule;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import netscape.javascript.JSException;

import org.junit.After;
import org.junit.Test;

public class JavaScripterTest {

	private PrintStream stdout = System.out;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Vector errors = new Vector();

	/** Joins JavaScripter as the viewer does, with a callback if one is given. */
	private MarvinModule load(CallbackIface callback) {
		// Autoflush, so each alert line reaches the buffer as soon as it is printed.
		System.setOut(new PrintStream(out, true));
		MarvinModule js = MarvinModule.load("view.JavaScripter", null);

		if (callback != null)
			js.modfunc(callback);

		// Each failure adds two elements, message then cause, so one failure makes the size 2.
		js.modfunc((ErrorDisplay)(message, cause) -> {
			errors.addElement(message);
			errors.addElement(cause);
		});
		js.modfunc(new Applet());
		return js;
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	@Test
	public void runsScriptsInThePageAndReportsAFailure() {
		MarvinModule js = load(null);
		// answer persists to the next call because the window keeps one scope.
		js.modfunc("js:var answer = 6*7");
		js.modfunc("js:alert(answer)");
		assertEquals("alert: 42", out.toString().trim());

		// The unclosed call fails to parse in Rhino, which eval turns into a JSException.
		js.modfunc("js:alert(");
		assertEquals(2, errors.size());
		assertTrue(((String)errors.elementAt(0)).contains(
			"ERROR: cannot JavaScript\n\nMAYSCRIPT was probably omitted."));
		assertTrue(errors.elementAt(1) instanceof JSException);
	}

	@Test(timeout = 10000)
	public void runsOnEvalThreadWhereACallbackIsGiven() throws Exception {
		MarvinModule js = load((name, arg) -> null);
		js.modfunc("js:alert(java.lang.Thread.currentThread().getName())");

		// The script runs on another thread here, so the test polls until output appears; the
		// timeout bounds the wait.
		while (out.size() == 0)
			Thread.sleep(10);

		assertEquals("alert: evalThread", out.toString().trim());
	}
}
