import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

public class XMLOval extends XMLRect {
	public XMLOval(XMLPlayer player) {
		super(player);
	}

	public void setShape(Rectangle rect)
	{
		// Two separate instances: m_shapeOrg stays unscaled while scale() replaces m_shape.
		m_shapeOrg = new Ellipse2D.Double(rect.x, rect.y, rect.width, rect.height);
		m_shape = new Ellipse2D.Double(rect.x, rect.y, rect.width, rect.height);
		m_bClose = true; // ellipse is automatically closed (no need to call closePath())
	}
}
