package beldetia.struc;

/** An atom of a molecule. */
public class MolAtom {

	private double x, y, z;

	public MolAtom(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** A new point at the atom's location. */
	public DPoint3 getLocation() {
		// A new point on each call, so callers may change it.
		return new DPoint3(x, y, z);
	}
}
