package beldetia.marvin.util;

/**
 * The base of the viewer's modules. The viewer loads them by name and
 * talks to them through modfunc.
 */
public abstract class MarvinModule {

	public abstract Object modfunc(Object obj);

	/**
	 * Creates a module by name: "view.RasMolScripter" is
	 * beldetia.marvin.view.modules.RasMolScripter.
	 * An arg that isn't null goes to the new module's modfunc.
	 */
	public static MarvinModule load(String name, Object arg) {
		// name must contain a dot. Without one, indexOf gives -1 and substring throws.
		int dot = name.indexOf('.');
		// substring(dot) keeps the dot, so "view.X" becomes beldetia.marvin.view.modules.X.
		String className = "beldetia.marvin." + name.substring(0, dot) +
			".modules" + name.substring(dot);
		MarvinModule module;

		try {
			module = (MarvinModule)Class.forName(className).
				getDeclaredConstructor().newInstance();

		} catch (ReflectiveOperationException ex) {
			// Unchecked, so callers need no throws clause. The cause is kept.
			throw new RuntimeException("Cannot load module " + name, ex);
		}

		if (arg != null)
			module.modfunc(arg);

		return module;
	}
}
