package beldetia.marvin.paint.internal;

/** The painter's display settings. */
public class PainterCommon {

	private int dispopts = 0;

	public int getDispopts() {
		return dispopts;
	}

	/** Sets the bits of opts under mask. */
	public void setDispopts(int opts, int mask) {
		// For example, opts 4 << 17 with mask 7 << 17 changes only the style bits.
		dispopts = (dispopts & ~mask) | (opts & mask);
	}
}
