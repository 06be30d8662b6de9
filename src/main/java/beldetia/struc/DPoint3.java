package beldetia.struc;

/** A point in 3-D. */
public class DPoint3 {

	public double x, y, z;

	/**
	 * All coordinates start at 0.
	 */
	public DPoint3() {
	}

	public DPoint3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
