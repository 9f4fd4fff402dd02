import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * Paint context for a circular or square gradient. Each pixel's distance from the center is
 * divided by the radius, so 0 gives the first color and 1 or more gives the second. The circular
 * form uses only the X radius.
 */
public class CustomGradientContext implements PaintContext {
    protected Point2D m_ptPoint;        // Center point of the gradient
    protected Point2D m_ptRadius;       // Radius of the gradient
    protected Color m_clr1;             // Starting color of the gradient
    protected Color m_clr2;             // Ending color of the gradient
    protected boolean m_bSquare;        // Specifies if the gradient is circular or square
    protected double m_Angle;           // Shows the rotation angle of the gradient.

    public CustomGradientContext(Point2D pt1, Color color1, Point2D pt2, Color color2, boolean bSquare, double angle) {
        m_ptPoint = pt1;
        m_clr1 = color1;
        m_ptRadius = pt2;
        m_clr2 = color2;
        m_bSquare = bSquare;
        m_Angle = angle;
    }

    public void dispose() {
    }

    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    public Raster getRaster(int x, int y, int w, int h) {
        // Raster coordinates start at 0,0, so x and y are added back below to get device
        // positions.
        WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
        // Depending on square or circular gradient
        // we fill the raster with the right color.
        double dist; double maxDist = 1;
        AffineTransform tr = null;

        // If we have an angle !=0 then create an AffineTransform to later rotate each pixel position accordingly.
        if (Math.abs(m_Angle) > 0.0001 && m_bSquare) {
            // Only square gradients are rotated, because a circle looks the same at any angle.
            // Rotating by the negative angle maps each device pixel back into the unrotated
            // gradient frame.
            tr = new AffineTransform();
            tr.rotate(-m_Angle, m_ptPoint.getX(), m_ptPoint.getY());
        }

        // Four samples per pixel, in the default RGB model's band order: red, green, blue, alpha.
        int[] data = new int[w*h*4];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {

                // Calculate distance from center
                if (m_bSquare) {
                    Point2D pt = new Point2D.Double(x + i, y + j);
                    if (tr != null) {
                        // Rotate the pixel position using the AffineTransform we created before.
                        tr.transform(pt, pt);
                    }

                    // The center point relative to the current point
                    double dx = Math.abs( m_ptPoint.getX() - pt.getX() ) / Math.abs( m_ptRadius.getX() );
                    // Each axis is scaled by its own radius, and the larger result is kept, so
                    // equal-distance contours are rectangles. E.g. radius (10,20) and offset (5,5)
                    // give dx 0.5, dy 0.25, dist 0.5.
                    double dy = Math.abs( m_ptPoint.getY() - pt.getY() ) / Math.abs( m_ptRadius.getY() );

                    // Sets the max distance to the larger absolute value of dx and dy
                    if ( dx > dy )
                    {
                        dist = dx;
                    }
                    else {
                        dist = dy;
                    }
                }
                else {
                    // Just a circular gradient.
                    dist = m_ptPoint.distance(x + i, y + j) / Math.abs(m_ptRadius.getX());
                }
                // Beyond the radius the second color is used unchanged, which also keeps every
                // component within 0..255. E.g. 15 pixels out with radius 10 gives 1.5, clamped to
                // 1.
                if (dist > maxDist) {
                    dist = maxDist;
                }

                // Interpolate each color component (RGBA) linearly between the two colors.
                // E.g.: red  : y = red1 * (1 - x) + red2  * x;         (Same for green, blue, alpha)
                int iLineStart = j*w;
                // Truncation toward zero: at dist 0.5 between red 0 and 255 this gives 127.
                data[(iLineStart + i)*4] = (int)(m_clr1.getRed() + dist * (m_clr2.getRed() - m_clr1.getRed()));
                data[(iLineStart + i)*4 + 1] = (int)(m_clr1.getGreen() + dist * (m_clr2.getGreen() - m_clr1.getGreen()));
                data[(iLineStart + i)*4 + 2] = (int)(m_clr1.getBlue() + dist * (m_clr2.getBlue() - m_clr1.getBlue()));
                data[(iLineStart + i)*4 + 3] = (int)(m_clr1.getAlpha() + dist * (m_clr2.getAlpha() - m_clr1.getAlpha()));
            }
        }
        // Now we only need to set the pixels of our rectangle (from 0,0 to w,h)
        // to the data array, which contains the data we calculated in the loop above.
        raster.setPixels(0, 0, w, h, data);
        return raster;
    }

}
