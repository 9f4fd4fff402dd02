/*
 * Builds an open or closed straight-edged path from point arrays, using the even-odd rule. Scaling
 * rebuilds the drawn shape and its bounds from those unscaled originals.
 */
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class XMLPoly extends XMLRect {

	public XMLPoly(XMLPlayer player) {
		super(player);
	}

	public void clean() {
		super.clean();
	}

	public void postLoad()
	{
		super.postLoad();
	}

	public void scale(double dScale)
	{
		AffineTransform trans = new AffineTransform();
		trans.scale(dScale, dScale);
		m_rect = trans.createTransformedShape(m_rectOrg).getBounds();
		m_shape = trans.createTransformedShape(m_shapeOrg);
		m_iPenSzDrw = (int) (dScale * m_iPenSz);
	}

	public void setShape(int[] xPoints, int[] yPoints)
	{
		// Extra entries in the longer array are ignored; at least one point is needed, or indexing
		// element 0 throws.
		int nPoints = xPoints.length < yPoints.length ? xPoints.length : yPoints.length;
		GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);
		path.moveTo(xPoints[0], yPoints[0]);
		for (int i=1; i<nPoints; i++)
			path.lineTo(xPoints[i], yPoints[i]);
		if (m_bClose)
			path.closePath();
		m_shapeOrg = path;

		m_rectOrg = m_shapeOrg.getBounds();
	}
}
