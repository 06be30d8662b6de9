package beldetia.struc;

/**
 * A 3-D affine transform: p' = A p + t, where A is the 3 x 3 part
 * of m and t its last column.
 */
public class CTransform3D {

	/**
	 * Each row holds a row of A, with t in column 3. The fourth row, 0 0 0 1, is implied.
	 */
	private double[][] m = new double[3][4];

	public CTransform3D() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 4; j++)
				m[i][j] = (i == j) ? 1. : 0.;
	}

	public void set(CTransform3D t) {
		for (int i = 0; i < 3; i++)
			System.arraycopy(t.m[i], 0, m[i], 0, 4);
	}

	/** this = this x t: t acts first. */
	public void mul(CTransform3D t) {
		double[][] r = new double[3][4];

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 4; j++) {
				// Because the implied row is 0 0 0 1, only the translation column adds this
				// transform's own t.
				r[i][j] = (j == 3) ? m[i][3] : 0.;

				for (int k = 0; k < 3; k++)
					r[i][j] += m[i][k]*t.m[k][j];
			}

		// Results go into r first, so t may be this transform itself.
		m = r;
	}

	/** Maps p in place. */
	public void transform(DPoint3 p) {
		// Copies first, because p.x is overwritten before p.y and p.z use x.
		double x = p.x, y = p.y, z = p.z;

		p.x = m[0][0]*x + m[0][1]*y + m[0][2]*z + m[0][3];
		p.y = m[1][0]*x + m[1][1]*y + m[1][2]*z + m[1][3];
		p.z = m[2][0]*x + m[2][1]*y + m[2][2]*z + m[2][3];
	}

	/** The rotation by angle (radians) about the axis (x, y, z). */
	public void setRotation(double x, double y, double z, double angle) {
		// The axis need not be unit length. An axis of (0, 0, 0) gives NaN.
		double n = Math.sqrt(x*x + y*y + z*z);
		double[] u = { x/n, y/n, z/n };
		double c = Math.cos(angle), s = Math.sin(angle);

		// Overwrites A, which resets any scale to 1, and keeps the translation. For example, 90
		// degrees about x maps (0, -1, 0) to (0, 0, -1).
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m[i][j] = u[i]*u[j]*(1 - c) + ((i == j) ? c : 0.);

		m[0][1] -= u[2]*s;
		m[0][2] += u[1]*s;
		m[1][0] += u[2]*s;
		m[1][2] -= u[0]*s;
		m[2][0] -= u[1]*s;
		m[2][1] += u[0]*s;
	}

	/** The uniform scale: 1 for the identity. */
	public double getScale() {
		// The length of A's first column. It is the scale only while A is a scaled rotation.
		return Math.sqrt(m[0][0]*m[0][0] + m[1][0]*m[1][0] + m[2][0]*m[2][0]);
	}

	public void setScale(double scale) {
		// For example, setScale(3) from scale 2 multiplies A by 1.5. The translation is unchanged.
		double f = scale/getScale();

		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m[i][j] *= f;
	}

	/** Sets the translation so that c stays where it is. */
	public void setRotationCenter(DPoint3 c) {
		DPoint3 p = new DPoint3(c.x, c.y, c.z);

		// Clearing t first makes transform(p) give A c, so t = c - A c and c maps to itself.
		for (int i = 0; i < 3; i++)
			m[i][3] = 0.;

		transform(p);
		m[0][3] = c.x - p.x;
		m[1][3] = c.y - p.y;
		m[2][3] = c.z - p.z;
	}
}
