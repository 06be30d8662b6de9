package beldetia.marvin.paint;

/** Constants of the display options. */
public interface DispOptConsts {

	/** The rendering styles: index << 17 is the style in the options. */
	String[] RENDERING_STYLES = {
		"wireframe", "wireknobs", "sticks", "ballstick", "spacefill"
	};
}
