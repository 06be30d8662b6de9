package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;

/**
 * The painter's state that the modules use: the view's rotation
 * transform and its display settings. The viewer that draws with it
 * is not here: this painter draws nothing.
 */
public class MolPainter {

	private CTransform3D rtransform = new CTransform3D();
	private PainterCommon common = new PainterCommon();

	/** A copy of the view's rotation transform. */
	public CTransform3D getRTransform() {
		// A copy, so transforming with it leaves the painter's view unchanged.
		CTransform3D t = new CTransform3D();
		t.set(rtransform);
		return t;
	}

	public void setRTransform(CTransform3D t) {
		// Copies t's values, so later changes to t don't reach the painter.
		rtransform.set(t);
	}

	public PainterCommon getCommon() {
		return common;
	}
}
