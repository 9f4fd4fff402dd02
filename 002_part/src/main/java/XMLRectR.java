/*
 * Rounded rectangle whose corner radii are passed as arc width and height, and which is always
 * closed.
 */
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;

public class XMLRectR extends XMLRect {

	public XMLRectR(XMLPlayer player) {
		super(player);
	}

	public void setShape(Rectangle rect, int iRadX, int iRadY)
	{
		m_shapeOrg = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, iRadX, iRadY);
		m_shape = new RoundRectangle2D.Double(rect.x, rect.y, rect.width, rect.height, iRadX, iRadY);
		m_bClose = true; // round_rectangle is automatically closed (no need to call closePath())
	}
}
