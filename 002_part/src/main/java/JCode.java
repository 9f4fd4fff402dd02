/*
 * Declares rotating graphics about a point and attaching a mouse-wheel listener.
 */
import java.awt.Graphics;
import java.awt.Scrollbar;

public interface JCode
{
	void Rotate(Graphics graphics, double dAngleRad, int xOffset, int yOffset);
	void AddMouseWheelListener(XMLPlayer player, XMLCnvs cnvs, Scrollbar scrollbar);
}
