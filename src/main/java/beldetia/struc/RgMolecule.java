package beldetia.struc;

/** An R-group molecule: here no more than its root molecule. */
public class RgMolecule extends Molecule {
}
