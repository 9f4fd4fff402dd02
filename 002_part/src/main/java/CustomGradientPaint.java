import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Paint with a center color that blends into a background color at the radius. The center and
 * radius are kept in user space and converted for each context.
 */
public class CustomGradientPaint implements Paint {
    protected Point2D m_ptPoint;
    protected Point2D m_ptRadius;
    protected Color m_clrPointColor;
    protected Color m_clrBackgroundColor;
    protected boolean m_bSquare;
    protected double m_Angle;
    
    public CustomGradientPaint(double x, double y,
                         Color clr1,
                                 Point2D ptRadius,
                         Color clr2, boolean bSquare, double angle) {

        // Only a radius of exactly (0,0) is rejected here.
        if (ptRadius.distance(0.0,0.0) <= 0) throw new IllegalArgumentException("Radius must be greater than 0.");

        // The gradient is defined by:
        // m_ptPoint: the coordinates of the center point
        // clr1: The color in m_ptPoint
        // m_ptRadius: the radius of the gradient
        // clr2: The color at the radius and beyond
        m_ptPoint = new Point2D.Double( x, y );          // Store point 1
        m_clrPointColor = clr1;                     // Store color for point 1
        m_ptRadius = ptRadius;                              // Store radius
        m_clrBackgroundColor = clr2;                     // Store color for the radius
        m_bSquare = bSquare;                        // true = square gradient, false = circular gradient
        m_Angle = angle;                            // Angle of the gradient.
    }

    public PaintContext createContext(
                         ColorModel cm,
                         Rectangle deviceBounds,
                         Rectangle2D userBounds,
                         AffineTransform xform,
                         RenderingHints hints) {

        // Transform the points from user space to device space
        Point2D ptRealPoint = xform.transform(m_ptPoint,null);
        // deltaTransform applies scale, rotation and shear but no translation, because the radius
        // is an extent rather than a position.
        Point2D ptRealRadius = xform.deltaTransform(m_ptRadius,null);

        // The angle is passed unchanged and is later used as radians by AffineTransform.rotate.
        return new CustomGradientContext(ptRealPoint, m_clrPointColor, ptRealRadius, m_clrBackgroundColor, m_bSquare, m_Angle);
    }

    public int getTransparency() {
        // We must take into account the transparency of both colors
        int a1 = m_clrPointColor.getAlpha();
        int a2 = m_clrBackgroundColor.getAlpha();
        // Both alphas lie in 0..255, so the AND equals 0xff only when both are 255.
        return (((a1 & a2) == 0xff) ? OPAQUE : TRANSLUCENT);
    }
}
