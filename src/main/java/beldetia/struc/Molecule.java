package beldetia.struc;

import java.util.Vector;

/** A molecule: its atoms. */
public class Molecule {

	private Vector atoms = new Vector();

	public void addAtom(MolAtom atom) {
		atoms.addElement(atom);
	}

	public int getAtomCount() {
		return atoms.size();
	}

	/** The atom of index i, 0-based. */
	public MolAtom getAtom(int i) {
		// Throws ArrayIndexOutOfBoundsException outside 0 to getAtomCount() - 1.
		return (MolAtom)atoms.elementAt(i);
	}

	/** A new point at the mean of the atoms' locations. */
	public DPoint3 calcCenter() {
		DPoint3 c = new DPoint3();
		int n = atoms.size();

		for (int i = 0; i < n; i++) {
			DPoint3 p = getAtom(i).getLocation();
			// With no atoms the loop never divides by n, and the origin is returned.
			c.x += p.x/n;
			c.y += p.y/n;
			c.z += p.z/n;
		}

		return c;
	}
}
