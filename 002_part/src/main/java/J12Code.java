/*
 * Rotates Graphics2D drawing about a point; its wheel-listener method adds nothing.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Scrollbar;
import java.awt.geom.AffineTransform;

public class J12Code implements JCode
{
	public void Rotate(Graphics graphics, double dAngleRad, int xOffset, int yOffset)
	{
		Graphics2D g = (Graphics2D)graphics;
		// The rotation is composed onto the existing transform rather than replacing it.
		AffineTransform atBasis = g.getTransform();
		atBasis.rotate(dAngleRad, xOffset, yOffset);
		g.setTransform(atBasis);
	}

	public void AddMouseWheelListener(XMLPlayer player, XMLCnvs cnvs, Scrollbar scrollbar)
	{
	}
}
