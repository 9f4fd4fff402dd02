/*
 * Holds the watermark settings: angle, spacing, intensity, text and font. On each draw it works
 * out the area the pattern must cover and the visible region, then hands the painting to
 * XMLPlayer.jUtils.drawWatermark.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

public class Watermark
{
	double       m_WmAngle;
	Dimension    m_WmSpacing;
	int          m_WmIntensity;    
	
	String       m_WmText;     
	Font         m_WmFnt;
	
	Rectangle    m_WmSizeText            = null;
	Rectangle    m_WmSizeRot             = null;
	Shape        m_WmShape               = null;
	BufferedImage m_imgOS       = null;


	public Watermark( double dAngle, int dx, int dy, int nIntensity_, String szText, String szFont, int nFontSize ){
		m_WmAngle     = dAngle;
		m_WmSpacing   = new Dimension( dx, dy );
		m_WmIntensity = nIntensity_;
		m_WmText      = szText;
		// The font style is always plain; only its name and size come from the caller.
		m_WmFnt       = new Font( szFont, Font.PLAIN, nFontSize );
	}

	public void draw( Graphics g, Dimension totalSize, Dimension visibleSize, Point viewPos, double dZoom ){

		// Calc drawable area total
		Rectangle rcCanvasTotalSize = new Rectangle( 0, 0, (int)(totalSize.width*dZoom), (int)(totalSize.height*dZoom) );

		// Grow the area on each side so it covers at least the largest visible or total dimension
		int nVisMax   = visibleSize.width > visibleSize.height ? visibleSize.width : visibleSize.height;
		int nTotalMax = rcCanvasTotalSize.width > rcCanvasTotalSize.height ? rcCanvasTotalSize.width : rcCanvasTotalSize.height;
		int nMax      = nTotalMax > nVisMax ? nTotalMax : nVisMax;
		// grow adds to both sides, so a side gains twice the gap: total 400x200 at zoom 1 with
		// visible 300x500 gives nMax 500 and grow(100,300), a rectangle at (-100,-300) sized
		// 600x800.
		rcCanvasTotalSize.grow( rcCanvasTotalSize.width < nMax ? nMax - rcCanvasTotalSize.width : 0,
				rcCanvasTotalSize.height < nMax ? nMax - rcCanvasTotalSize.height : 0 );
		
		// Calculate the visible region
		Rectangle rcVisRgn = new Rectangle( viewPos.x, viewPos.y, visibleSize.width, visibleSize.height );

		XMLPlayer.jUtils.drawWatermark( g, this, rcCanvasTotalSize, rcVisRgn );
	}
}
