/*
 * Draws a bitmap inside the rectangle and transform inherited from XMLRect. The image is skipped
 * when it lies wholly outside the viewport, unless the drawing is for print. When the context asks
 * for GRAY recoloring, a filtered copy is built once and cached. setImage and clean both drop that
 * cache so a stale grey copy is never drawn.
 */
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public class XMLImg extends XMLRect {

	public XMLImg(XMLPlayer player) {
		super(player);
	}

	public void clean() {
		super.clean();
		m_img = null;
		m_recoloredImage = null;
	}

	public synchronized void drw(drw_ctx ctx)
	{
		if (m_bHide == true) return;

		Graphics2D g2 = (Graphics2D) ctx.m_g;
		boolean bPrinting = ctx.m_bPrinting;
		Rectangle rectViewport = ctx.m_rectViewport;

		// Culling compares the viewport with the bounds of the transformed rectangle, while
		// drawing below uses the untransformed one under m_trans.
		Rectangle rectOrig = m_rect.getBounds();
		Rectangle rectTransformed = m_trans.createTransformedShape(rectOrig).getBounds();

		if (!bPrinting) {
			// Strict comparisons mean an image whose edge only touches the viewport edge is still
			// drawn.
			if (rectViewport.x + rectViewport.width < rectTransformed.x) return; // right
			if (rectViewport.y + rectViewport.height < rectTransformed.y) return; // bottom
			if (rectTransformed.x + rectTransformed.width < rectViewport.x) return; // left
			if (rectTransformed.y + rectTransformed.height < rectViewport.y) return; // up
		}

		AffineTransform transOld = g2.getTransform();

		boolean bGrey = ctx.m_recolor != null && ctx.m_recolor.compareTo("GRAY") == 0;
		Image img = m_img;
		if (bGrey == true) {
			// The grey copy is built lazily on the first grey draw and reused after that until
			// setImage or clean clears it.
			if (m_recoloredImage == null)
				m_recoloredImage = m_player.getImgFiltered(m_img, new ImgGray());
			img = m_recoloredImage;
		}

		g2.transform(m_trans);
		g2.drawImage(img, rectOrig.x, rectOrig.y, rectOrig.width, rectOrig.height, null);
		// Restoring the saved transform keeps m_trans from building up on the shared Graphics
		// across sibling draws.
		g2.setTransform(transOld);
	}

	public boolean isValid() {
		// An image counts as valid only once setImage has supplied a non-null bitmap.
		return (m_img != null);
	}

	public void setImage(Image img) {
		m_img = img;
		m_recoloredImage = null;
	}

	private Image m_img, m_recoloredImage;
}
