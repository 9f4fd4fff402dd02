/*
 * Open elliptical arc shape based on XMLRect: setShape builds two separate Arc2D objects from
 * bounds and degree angles and clears m_bClose.
 */
import java.awt.Rectangle;
import java.awt.geom.Arc2D;

public class XMLArc extends XMLRect {

	public XMLArc(XMLPlayer player) {
		super(player);
	}

	public void setShape(Rectangle r, int startAngle, int arcAngle) {
		m_shapeOrg = new Arc2D.Double(r.x, r.y, r.width, r.height, startAngle, arcAngle, Arc2D.OPEN);
		m_shape = new Arc2D.Double(r.x, r.y, r.width, r.height, startAngle, arcAngle, Arc2D.OPEN);
		m_bClose = false;
	}
	
}
