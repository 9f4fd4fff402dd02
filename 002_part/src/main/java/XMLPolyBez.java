/*
 * Builds a path of cubic Bézier segments: a start point followed by triples of control, control
 * and end points.
 */
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;

public class XMLPolyBez extends XMLPoly
{
	public XMLPolyBez(XMLPlayer player) {
		super(player);
	}

	public void setShape(int[] xPoints, int[] yPoints)
	{
		GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);
		path.moveTo(xPoints[0], yPoints[0]);
		int nPoints = xPoints.length;
		// Only whole triples are used; 7 points give two curves, while with 6 points the last two
		// are ignored.
		for (int i=1; i<=nPoints-3; i+=3) {
			path.curveTo(xPoints[i], yPoints[i], xPoints[i+1], yPoints[i+1], xPoints[i+2], yPoints[i+2]);
		}
		if (m_bClose)
			path.closePath();
		m_shapeOrg = path;

		m_rectOrg = m_shapeOrg.getBounds();
	}
}
