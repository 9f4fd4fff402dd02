import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Allows the user to move their mouse around and then create an Annotation
 *
 */
public class ModeAnnotate extends Mode
{
	/**
	 * The last place the mouse was heard from
	 */
	private Point m_ptMouseLast = new Point();

	/**
	 * Indicates if we have draw our graphic image yet
	 */
	boolean m_bDrawnOnce = false;

	/**
	 * XMLView's proxml
	 */
	private ProXml m_ProXml;

	/**
	 * The object under the current mouse position (or null). This will be hit
	 * tested so that the annotation becomes anchored to a specific object
	 */
	private XMLObject m_linkedObj;

	/**
	 * Ammount the cursor is from the sticky octogon (in pixels)
	 */
	private final int DROP_OFFSET_FROM_CURSOR = 10;
	// ///////////////////////////////////////////
	// PUBLIC: Creation, Destruction, Initialization
	// ///////////////////////////////////////////

	public ModeAnnotate(XMLCnvs canvas, ProXml proxml)
	{
		super(canvas);
		m_ProXml = proxml;

		// set our cursor
		setCursorIfDiff(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// grab the keyboard focus
		m_canvas.requestFocus();
	}

	// ///////////////////////////////////////////
	// PUBLIC: Methods / Events
	// ///////////////////////////////////////////

	/**
	 * Called if the mouse moves when no button is down. Moves the drop marker
	 * and remembers the object under the mouse, if any
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseMoved(MouseEvent event)
	{
		// get our local version of the mouse position
		Point pt = event.getPoint();
		// The 8x8 drop marker sits 10 px up and left of the cursor, so the bounds test is on the
		// marker, not the cursor. Outside bounds, any marker already drawn is erased so none is
		// left behind.
		if (ptInBounds(pt))
		{
			// DRAW IF WE NEED TO
			// if we have moved or need to erase/draw
			if (pt != m_ptMouseLast
							|| false == m_bDrawnOnce)
			{
				// draw the selection rectangle
				Graphics g = m_canvas.getGraphics();
				// Drawing in XOR mode twice at the same spot restores the pixels. The old marker
				// must be erased at the old m_ptMouseLast before that field moves.
				if (m_bDrawnOnce)
				{
					drawOrErase(g);
				}
				// save that mouse position
				m_ptMouseLast = pt;

				// see if the location we are dropping on has any object under
				// it
				Point pt2 = new Point(pt);
				// the data model is in canvas coord -- so you
				// must convert the down point to canvas coord
				pt2.x += m_canvas.m_ptPos.x;
				pt2.y += m_canvas.m_ptPos.y;
				// Hit tests take canvas coordinates, e.g. screen (30,40) with m_ptPos (100,200)
				// tests (130,240). m_linkedObj only changes to a non-null object, so moving onto
				// empty space keeps the last object hovered as the anchor.
				XMLObject obj = m_canvas.getData().HitTestObject(pt2);
				// if it is a new object
				if (null != obj && obj != m_linkedObj)
				{
					// just set it for now
					m_linkedObj = obj;
				}

				// redraw the highlight here
				drawOrErase(g);
				g.dispose();
			}
		}
		else
		{
			// if we need to erase
			if (m_bDrawnOnce)
			{
				// The erase uses the last drawn position before the flag is cleared.
				Graphics g = m_canvas.getGraphics();
				drawOrErase(g);
				g.dispose();
			}
			// we no longer need to erase
			m_bDrawnOnce = false;
		}
	}

	public void mouseExited(MouseEvent event)
	{
		// if we ever draw, we need to erase (get rid of it when mouse leaves
		// area)
		if (m_bDrawnOnce)
		{
			drawOrErase(m_canvas.getGraphics());
		}
		// we no longer need to erase
		m_bDrawnOnce = false;
	}

	/**
	 * Moves the highlight rect
	 * 
	 * @param event
	 */
	public void mouseDragged(MouseEvent event)
	{
		// call the mouse moved handler (it'll handle everything)
		mouseMoved(event);
	}

	/**
	 * Switch back to the default mode and edit the new Annotation
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseReleased(MouseEvent event)
	{
		// need to erase the highlighter before we kill ourselves
		drawOrErase(m_canvas.getGraphics());
		// Go back to the default mode
		m_canvas.setMode(null);
		// mouseMove handler may not get called for this spot because of OS
		// eating mouse events. Make sure the last mouse pos is within bounds
		m_ptMouseLast = event.getPoint();
		// The release point is checked again because moves may not have been delivered. The mode
		// is already reset here, so the new annotation is edited from the default mode.
		if (ptInBounds(m_ptMouseLast))
		{
			finish();
		}
	}

	/**
	 * Handle a paint call
	 * 
	 * @param g
	 *            the graphics object to paint (XOR) to
	 */
	public void drawOrErase(Graphics g)
	{
		// this is: 1 the highlight has been drawn at least one
		// 2 the second that we erase this will be false
		m_bDrawnOnce = true;
	
		// get our drop rect
		Rectangle rectDrop = new Rectangle(m_ptMouseLast.x - DROP_OFFSET_FROM_CURSOR,
				m_ptMouseLast.y - DROP_OFFSET_FROM_CURSOR, 8, 8);
		
		// The XOR colour is chosen from the theme highlight colour.
		if (Theme.g_clrTxtHglt.getRGB() == Color.white.getRGB())
		{
			// if the highlight color is white, xor with black and draw in white (so we get white)
			g.setXORMode(Color.black);
			g.setColor(Color.white);
		}
		else
		{
			// otherwise, xor with white for safety and draw in black
			g.setXORMode(Color.white);
			g.setColor(Color.black);
		}

		// in order to keep something on the screen, let's keep this rect there as well
		g.drawRect(rectDrop.x, rectDrop.y, rectDrop.width, rectDrop.height);
	
		// draw the annotation graphic to the selection rectangle
		g.translate(rectDrop.x, rectDrop.y);
		// The five polygon vertices come from the Annotations arrays and are drawn relative to the
		// marker's top-left. The translate that follows undoes this, so the link line below is in
		// screen coordinates.
		g.drawPolygon(Annotations.g_xs, Annotations.g_ys, 5);
		g.translate(-rectDrop.x, -rectDrop.y);
		
		// if you are hovering over an object, draw out line to the center of that object
		if( null != m_linkedObj )
		{
			// get the center of the object
			Rectangle r = m_linkedObj.getBounds();
			// Center of the bounds, e.g. (50,60,20,10) gives (60,65).
			int x = (r.x + (r.width / 2));
			int y = (r.y + (r.height / 2));
			// convert it to screen coords
			x -= m_canvas.m_ptPos.x;
			y -= m_canvas.m_ptPos.y;
			// The inverse of the conversion in finish: subtract scroll, add the data offset.
			x += m_canvas.getData().m_iOffsetx;
			y += m_canvas.getData().m_iOffsety;
			
			g.setColor(Color.blue);
			g.drawLine(rectDrop.x, rectDrop.y, x, y);
		}

		// multiplex our state for our grapics
		g.setPaintMode();
		// This flag flips on every call, so calls pair up as draw then erase.
		m_bNeedErase = !m_bNeedErase;
	}

	// ///////////////////////////////////////////
	// PRIVATE: Methods / Events
	// ///////////////////////////////////////////

	/**
	 * Create an Annotation with the highlight edit box
	 */
	private void finish()
	{
		// Create our new annotation here

		// NOTE: Annotation data is in canvas coord, need to compensate
		Point ptDrop = this.m_ptMouseLast;
		// The delta stays (0,0) when no object is linked.
		Point delta = new Point(0, 0);
		// compensate for the mouse offset to make it like the object is
		// following the hotspot
		ptDrop.x -= DROP_OFFSET_FROM_CURSOR;
		// The drop point is the marker's top-left, not the cursor.
		ptDrop.y -= DROP_OFFSET_FROM_CURSOR;
		// add the current scrollbar position to the mouse
		ptDrop.x += m_canvas.m_ptPos.x;
		ptDrop.y += m_canvas.m_ptPos.y;
		// remove the data offset
		ptDrop.x -= m_canvas.getData().m_iOffsetx;
		// For example, mouse (110,110), scroll (100,0) and data offset (20,20) give (180,80)
		// before zoom.
		ptDrop.y -= m_canvas.getData().m_iOffsety;
		// calculate what our full size position would be at this loc
		ptDrop.x = (int) (ptDrop.x / m_canvas.m_fZm);
		// Divide by zoom to get full-size units. At zoom 1.5, 180 becomes 120; the cast truncates.
		ptDrop.y = (int) (ptDrop.y / m_canvas.m_fZm);

		// if we're dropping on an object
		int iObject  = -1;
		// With no linked object the object number stays -1. A name that XMLUtil.parseInt cannot
		// read also gives -1.
		if( null != m_linkedObj )
		{
			// store the object number
			iObject = XMLUtil.parseInt(m_linkedObj.getName(), -1 );
			// calc offset from the object position to the click point
			// (if the object is moved, the annotation should stay at the
			// offset relative to the object)
			delta.x = ptDrop.x - m_linkedObj.m_RefPtXOrg;
			// The offset is from the object's reference origin in full-size units, so the
			// annotation follows the object when it moves.
			delta.y = ptDrop.y - m_linkedObj.m_RefPtYOrg;
		}

		// we create it as an Annotation, then edit it
		Annotation ann = m_canvas.getData().getAnnotations().add("", iObject, delta.x, delta.y, ptDrop.x, ptDrop.y);

		// resize according to zoom
		ann.scale(m_canvas.m_fZm);

		// the dialog that edits the new annotation
		AnnEditDlg ad = new AnnEditDlg(m_canvas, m_ProXml, ann);

		// update it seems not to by itself anymore
		m_canvas.repaint();

		// show this dialog
		ad.showDlg();
	}

	/**
	 * Checks the current mouse location to determine if it is in bounds
	 * 
	 * @param pt
	 *            mouse location
	 * @return whether or not the mouse pt is in bounds
	 */
	private boolean ptInBounds(Point pt)
	{
		// get our client rect
		Dimension rectClient = m_canvas.getSize();

		// get our local variables
		int x = pt.x;
		int y = pt.y;

		// compensate for cursor offset
		x -= DROP_OFFSET_FROM_CURSOR;
		y -= DROP_OFFSET_FROM_CURSOR;

		// make sure we're not off the left or top edge
		if (x < 0 || y < 0)
		{
			// The marker would start left of or above the canvas.
			return false;
		}

		// get our size
		int width = 8;
		int height = 8;

		// add to right and bottom
		x += width;
		y += height;

		// make sure we're in bounds
		if (x > rectClient.width || y > rectClient.height)
		{
			// The marker's right or bottom edge would pass the canvas edge. Reaching it exactly is
			// allowed.
			return false;
		}

		// subtract back
		x -= width;
		y -= height;

		// convert last mouse pos to full size
		x += m_canvas.m_ptPos.x;
		y += m_canvas.m_ptPos.y;
		// remove the data offset
		x -= m_canvas.getData().m_iOffsetx;
		y -= m_canvas.getData().m_iOffsety;
		// calculate what our full size position would be at this loc
		x = (int) (x / m_canvas.m_fZm);
		// Same conversion as finish, so finish never gets a negative full-size point.
		y = (int) (y / m_canvas.m_fZm);

		// confirm that we are above our starting position (not up and to the
		// left)
		if (x < 0 || y < 0)
		{
			return false;
		}

		return true;
	}

}
