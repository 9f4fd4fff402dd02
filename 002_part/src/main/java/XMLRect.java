/*
 * Base shape that draws a filled and outlined shape through its own affine transform, and serves
 * as the base for images, polygons and rounded rectangles. The set* methods only record style.
 * Fill mode 0 is solid, 1 is gradient and 2 is an 8x8 bit pattern. drwShape turns these into a
 * Paint at draw time, after an optional ORANGE or GRAY recolor and a black-to-border-color swap.
 * scale derives m_shape, m_rect and the pen width drawn from the unscaled originals, so it must
 * follow setShape.
 */
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

public class XMLRect extends XMLSym
{
	public XMLRect(XMLPlayer player) {
		m_player = player;
	}

	public void clean() {
		// Hiding first makes later drw and isHitIn calls return early instead of using the nulled
		// shapes.
		m_bHide = true;

		m_rectOrg = null;

		m_clrEdge = null;
		m_clrFill = null;
		m_shape = null;
		m_shapeOrg = null;
	}

	public static Point[] GetRectPoints(Rectangle rect)
	{
		// Corners are listed clockwise from the top left, so callers can rotate them as a group.
		Point[] ptrsRect = new Point[4];
		ptrsRect[0] = new Point(rect.x, rect.y);
		ptrsRect[1] = new Point(rect.x + rect.width, rect.y);
		ptrsRect[2] = new Point(rect.x + rect.width, rect.y + rect.height);
		ptrsRect[3] = new Point(rect.x, rect.y + rect.height);
		return ptrsRect;
	}

	private void drwShape(Graphics g, Shape shapeOrg, boolean useBorderColor, Color borderColor, String strPrimary, String recolor)
	{
		// Hot spots are hit areas only and are never painted.
		if (m_bHide == true || m_bHotSpot == true) return;

		Graphics2D g2 = (Graphics2D) g;

		AffineTransform transOld = g2.getTransform();

		g2.transform(m_trans);

		Color clrFill = m_clrFill;
		Color clrFillAlt = m_clrFillAlt;
		Color clrEdge = m_clrEdge;
		boolean bPrimVar = false, bRecolorVar = false;

		if (strPrimary != null && recolor != null) {
			boolean bPrimary = strPrimary.compareTo("PRIMARY") == 0;
			// ORANGE recolors only primary symbols; GRAY recolors every symbol, with white fill
			// for primary and light grey for others.
			if (recolor.compareTo("ORANGE") == 0) {
				if (bPrimary == true) {
					clrFill = new Color(0xFFDDBB);
					// The alternate color follows the new fill only when one existed, so a shape
					// with no second color stays without one.
					clrFillAlt = clrFillAlt == null ? null : clrFill;
					clrEdge = new Color(0xBE6317);
					bPrimVar = true;
					bRecolorVar = true;
				}

			} else if (recolor.compareTo("GRAY") == 0) {
				clrFill = new Color(bPrimary == true ? 0xFFFFFF : 0xD3D3D3);
				clrEdge = new Color(0x808080);
				bPrimVar = true;
				bRecolorVar = true;
			}
		}

		if (clrFill != null && m_bClose == true) {
			// Black fills are swapped for the border color only when no recolor has taken place.
			if (bPrimVar == false) {
				if (useBorderColor == true && clrFill.getRGB() == Color.black.getRGB())
					clrFill = borderColor;
				if (clrFillAlt != null &&
					useBorderColor == true && clrFillAlt.getRGB() == Color.black.getRGB())
				{
					clrFillAlt = borderColor;
				}

			}

			Paint paintOld = g2.getPaint();
			Paint paint = null;
			BufferedImage buf = null;

			if (m_iFillMode == 0) {
				g.setColor(clrFill);
				g2.fill(shapeOrg);

			} else if (m_iFillMode == 1) {
				if (m_iFillType == 0) {
					Rectangle rect = shapeOrg.getBounds();
					Point[] ptrsRect = GetRectPoints(rect);
					AffineTransform trans1 = new AffineTransform();
					// The angle is stored in tenths of a degree, so 900 means 90 degrees.
					double dAngleRad = (double) m_iFillAngle/10 * Math.PI/180;
					// The corners are rotated against the angle so the gradient can be laid out
					// along plain Y.
					trans1.rotate(-dAngleRad, rect.x+rect.width/2, rect.y+rect.height/2);
					trans1.transform(ptrsRect, 0, ptrsRect, 0, ptrsRect.length);

					// Get min/max y:
					int iMinY = ptrsRect[0].y, iMaxY = ptrsRect[0].y;
					for (int i=1; i<ptrsRect.length; i++) {
						if (ptrsRect[i].y < iMinY) iMinY = ptrsRect[i].y;
						if (ptrsRect[i].y > iMaxY) iMaxY = ptrsRect[i].y;
					}

					// Apply Y offset:
					int iYOrg = iMinY + (((iMaxY - iMinY) * m_iFillOffY) / 100);
					// Example: minY 0, maxY 100, offset 30 gives iYOrg 30; below 50 the band
					// becomes -40..30, reflecting the far extent above the origin.
					iMinY = m_iFillOffY < 50 ? iYOrg - (iMaxY - iYOrg) : iMinY;
					iMaxY = m_iFillOffY < 50 ? iYOrg : iYOrg + (iYOrg - iMinY);

					// Get Start/End points:
					Point ptStart = new Point(0, iMinY);
					Point ptEnd = new Point(0, iYOrg);

					// Reverse rotation:
					trans1.rotate(dAngleRad*2, rect.x+rect.width/2, rect.y+rect.height/2);
					trans1.transform(ptStart, ptStart);
					trans1.transform(ptEnd, ptEnd);

					// The cyclic paint goes from the alternate color at the start to the fill
					// color at the origin line.
					paint = new GradientPaint(ptStart, clrFillAlt, ptEnd, clrFill, true);

				} else if (m_iFillType == 1) {
					Rectangle rect = shapeOrg.getBounds();

					double dOffX = ((double)rect.width*m_iFillOffX)/100.0;
					double dOffY = ((double)rect.height*m_iFillOffY)/100.0;

					Point ptEnd = new Point();
					ptEnd.x = m_iFillOffX < 50 ? rect.x+rect.width : rect.x;
					ptEnd.y = m_iFillOffY < 50 ? rect.y+rect.height : rect.y;
					// The radius reaches the corner opposite the offsets. For a 100x50 rectangle
					// at offset 20,80, the center is 20,40, the corner is 100,0, and the length is
					// about 89.4 plus 1.
					double dLen = ptEnd.distance(rect.x+dOffX, rect.y+dOffY)+1;
					Point2D.Double vctRadial = new Point2D.Double(dLen, 0);
					paint = new CustomGradientPaint(
							(int) (rect.x+dOffX),
							(int) (rect.y+dOffY),
							clrFill,
							vctRadial,
							clrFillAlt,
							false,
							0);

				} else if (m_iFillType == 2) {
					Rectangle rect = shapeOrg.getBounds();
					double dAngleRad = (double) m_iFillAngle/10 * Math.PI/180;

					// Apply offsets on 0,0:
					Point center = new Point(m_iFillOffX, m_iFillOffY);

					if (m_iFillAngle != 0) {
						AffineTransform trans = new AffineTransform();
						// The percentage offsets are rotated about the 50,50 midpoint of percent
						// space before being mapped into the bounds.
						trans.rotate(dAngleRad, 50, 50);
						trans.transform(center, center);
					}

					center.x = rect.x + ((rect.width*center.x)/100);
					center.y = rect.y + ((rect.height*center.y)/100);

					Point[] ptrsRect = GetRectPoints(rect);

					if (m_iFillAngle != 0) {
						AffineTransform trans = new AffineTransform();
						trans.rotate(-dAngleRad, center.x, center.y);
						trans.transform(ptrsRect, 0, ptrsRect, 0, ptrsRect.length);
					}

					double dMaxDiag = 0;
					for (int i=0; i<ptrsRect.length; i++) {
						// The radius is the largest per-axis distance from the center to any
						// rotated corner, plus one, and is used on both axes.
						double dDiag = Math.abs(center.x - ptrsRect[i].x);
						if (dDiag > dMaxDiag) dMaxDiag = dDiag;
						double dDiag2 = Math.abs(center.y - ptrsRect[i].y);
						if (dDiag2 > dMaxDiag) dMaxDiag = dDiag2;
					}

					dMaxDiag++;
					Point2D.Double vctRadial = new Point2D.Double(dMaxDiag, dMaxDiag);
					paint = new CustomGradientPaint(center.x, center.y, clrFill, vctRadial, clrFillAlt, true, dAngleRad);

				}

			} else if (m_iFillMode == 2) {
				short[] patBytes = JUtil.m_patBits[m_iFillType];
				buf = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
				for (int row=0; row<buf.getHeight(); row++)
				{
					// Bit 0x80 of each row byte maps to column 0, so the most significant bit is
					// the leftmost pixel.
					buf.setRGB(7, row, (patBytes[row]&0x01) == 0x01 ? clrFill.getRGB() : clrFillAlt.getRGB());
					buf.setRGB(6, row, (patBytes[row]&0x02) == 0x02 ? clrFill.getRGB() : clrFillAlt.getRGB());
					buf.setRGB(5, row, (patBytes[row]&0x04) == 0x04 ? clrFill.getRGB() : clrFillAlt.getRGB());
					buf.setRGB(4, row, (patBytes[row]&0x08) == 0x08 ? clrFill.getRGB() : clrFillAlt.getRGB());
					buf.setRGB(3, row, (patBytes[row]&0x10) == 0x10 ? clrFill.getRGB() : clrFillAlt.getRGB());
					buf.setRGB(2, row, (patBytes[row]&0x20) == 0x20 ? clrFill.getRGB() : clrFillAlt.getRGB());
					buf.setRGB(1, row, (patBytes[row]&0x40) == 0x40 ? clrFill.getRGB() : clrFillAlt.getRGB());
					buf.setRGB(0, row, (patBytes[row]&0x80) == 0x80 ? clrFill.getRGB() : clrFillAlt.getRGB());
				}

				// Create a Rectangle that will correspond to the icon dimensions:
				Rectangle bnds = shapeOrg.getBounds();
				Point ptUpperLeft = new Point(0, 0);
				Point ptLowerRight = new Point(8, 8);

				Rectangle anchor = new Rectangle();
				anchor.x = ptUpperLeft.x;
				anchor.y = ptUpperLeft.y;
				anchor.width = ptLowerRight.x;
				anchor.height = ptLowerRight.y;

				// Dividing by the scale of the transform keeps a pattern cell 8 device pixels
				// wide; at scale 2 the anchor becomes 4, in integer units.
				anchor.width /= m_trans.getScaleX();
				anchor.height /= m_trans.getScaleY();
				// When printing, the tile is enlarged by the print scale so the pattern keeps a
				// similar size on paper.
				if (m_player.m_cnvs.m_bPrnt == true) {
					int iScale = XMLPlayer.jUtils.getPrintScale();
					anchor.width *= iScale;
					anchor.height *= iScale;
				}
				paint = new TexturePaint(buf, anchor);
			}

			if (paint != null)
					g2.setPaint(paint);
				else g.setColor(clrFill);
			g2.fill(shapeOrg);
			g2.setPaint(paintOld);
			// The pattern buffer belongs to this single draw and is released after the fill.
			if (buf != null) buf.flush();
		}

		if (clrEdge != null) {
			if (bRecolorVar == false) {
				if (useBorderColor == true && m_clrEdge.getRGB() == Color.black.getRGB())
					clrEdge = borderColor;
			}
			g.setColor(clrEdge);
			// The outline is drawn while m_trans is still applied, and the current X scale is
			// passed along with the pen settings.
			XMLPlayer.jUtils.draw(g2, shapeOrg, m_iPenSzDrw, m_iPenStyle, m_bClose, m_trans.getScaleX(), m_bSquareDots, m_iPenCount); // expects transform
		}

		g2.setTransform(transOld);
	}

	public synchronized void drwShape(Graphics g, Shape shapeOrg) {
		drwShape(g, shapeOrg, false, Color.black, null, null);
	}

	public synchronized void drw(drw_ctx ctx) {
		drwShape(ctx.m_g, m_shape, ctx.m_useBorderColor, ctx.m_borderColor, ctx.m_symbolType, ctx.m_recolor); // expects transform
	}

	public boolean isHitIn(Point pt, boolean bCheckEdgeOnly, boolean bCheckEdge) {
		if (m_bHide == true) return false;
		// Hit areas: closed filled shapes, hot spots, or closed unfilled outlines when edges are checked
		if (!(bCheckEdgeOnly == false && m_clrFill != null && m_bClose == true)
			&& m_bHotSpot == false
			&& !((bCheckEdgeOnly == true || bCheckEdge == true) && m_clrEdge != null && m_clrFill == null && m_bClose == true)
			) return false;

		// Without a shape, the bounding rectangle is used as the hit area.
		Shape theShape = m_shape != null ? m_shape : m_rect;

		return m_trans.createTransformedShape(theShape).contains(pt);
	}

	public boolean isValid() {
		return (m_bHide == false && ((m_clrFill != null && m_bClose == true) || m_bHotSpot == true || m_clrEdge != null));
	}

	public void scale(double dScale)
	{
		AffineTransform trans = new AffineTransform();
		trans.scale(dScale, dScale);
		// Both outputs are rebuilt from the unscaled originals, so repeated calls do not compound.
		m_rect = trans.createTransformedShape(m_rectOrg).getBounds();
		m_shape = trans.createTransformedShape(m_shapeOrg);
		m_iPenSzDrw = (int) (dScale * m_iPenSz);
	}

	public void setColorEdge(Color clrEdge) {
		m_clrEdge = clrEdge;
	}

	public void setShape(Rectangle r) {
		m_shapeOrg = new Rectangle(r);
		m_shape = new Rectangle(r);
	}

	public void setColorFill(Color color)
	{
		// Choosing a solid color resets the mode so that earlier gradient or pattern settings stop
		// applying.
		m_iFillMode = 0;
		m_clrFill = color;
	}

	public void setColorFillPattern(Color c1, Color c2, int iPatternID)
	{
		m_iFillMode = 2;
		m_clrFill = c1;
		m_clrFillAlt = c2;
		m_iFillType = iPatternID;
	}

	public void setColorFillGradient(Color c1, Color c2, int iGradientID, int iAngle, int xPos, int yPos)
	{
		m_iFillMode = 1;
		m_clrFill = c1;
		m_clrFillAlt = c2;
		m_iFillType = iGradientID; // 0, 1, 2
		m_iFillAngle = iAngle;
		m_iFillOffX = xPos;
		m_iFillOffY = yPos;
	}

	public void setPenWidth(int width)
	{
		m_iPenSz = width;
	}

	public void setPenStyle(int style)
	{
		m_iPenStyle = style;
	}

	public void setPenCount(int nCount)
	{
		m_iPenCount = nCount;
	}

	public void setSquareDots(boolean bSet)
	{
		m_bSquareDots = bSet;
	}

	public void copyStylingFrom(XMLRect rect)
	{
		// Fill:
		m_iFillMode = rect.m_iFillMode;
		m_clrFill = rect.m_clrFill;
		m_clrFillAlt = rect.m_clrFillAlt;
		m_iFillType = rect.m_iFillType;
		m_iFillAngle = rect.m_iFillAngle;
		m_iFillOffX = rect.m_iFillOffX;
		m_iFillOffY = rect.m_iFillOffY;

		// Pen:
		m_iPenSz = rect.m_iPenSz;
		m_iPenStyle = rect.m_iPenStyle;
		m_iPenSzDrw = rect.m_iPenSzDrw;
		m_iPenCount = rect.m_iPenCount;
		m_clrEdge = rect.m_clrEdge;
		m_bSquareDots = rect.m_bSquareDots;
	}

	protected XMLPlayer m_player;

	protected Color m_clrEdge;
	protected Color m_clrFill, m_clrFillAlt;
	protected Shape m_shapeOrg=null, m_shape=null;

	protected int m_iPenSz=0, m_iPenStyle=0, m_iPenSzDrw=0, m_iPenCount=1;
	protected int m_iFillAngle=0, m_iFillOffX=0, m_iFillOffY=0;
	protected int m_iFillMode=0, m_iFillType=0;

	public boolean m_bSquareDots=false, m_bClose = true;
}
