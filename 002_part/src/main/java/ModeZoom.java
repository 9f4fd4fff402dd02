import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Create a Zoom selection box and zoom to it when the mouse is released
 * 
 */
public class ModeZoom extends Mode
{

	/**
	 * The point at which the mouse first went down
	 */
	private Point m_ptMouseDown = new Point();
	
	/**
	 * The last place the mouse was heard from
	 */
	private Point m_ptMouseLast = new Point();

	// ///////////////////////////////////////////
	// PUBLIC: Creation, Destruction, Initialization
	// ///////////////////////////////////////////

	public ModeZoom(XMLCnvs canvas)
	{
		super(canvas);

		// set our cursor
		setCursorIfDiff(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		// grab the keyboard focus
		m_canvas.requestFocus();
	}

	// ///////////////////////////////////////////
	// PUBLIC: Methods / Events
	// ///////////////////////////////////////////

	/**
	 * If the mouse went down, store the starting location
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mousePressed(MouseEvent event)
	{
		// if it is the left button
		if (event.getModifiers() == InputEvent.BUTTON1_MASK)
		{
			// remember the mouse down loc
			m_ptMouseDown = event.getPoint();
			// init last point to this
			m_ptMouseLast = m_ptMouseDown;

			// draw immediately
			drawOrErase(m_canvas.getGraphics());
		}
	}

	/**
	 * If the mouse moves, draw alot
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseDragged(MouseEvent event)
	{
		// get our return location
		Point pt = event.getPoint();

		// if it is new, and the press started a box
		if (pt != m_ptMouseLast && m_bNeedErase)
		{
			// reuse the graphics object
			Graphics g = m_canvas.getGraphics();

			// erase old rect
			drawOrErase(g);
			// save that mouse position
			m_ptMouseLast = pt;
			// redraw the highlight here
			drawOrErase(g);
			g.dispose();
		}
	}

	/**
	 * Keeps the crosshair cursor
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseMoved(MouseEvent event)
	{
		// Nothing is drawn on a plain move; the box appears only while a left-button drag is in
		// progress.
		setCursorIfDiff(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/**
	 * Go back to default mode
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseReleased(MouseEvent event)
	{
		// a press that started no box zooms to nothing
		if (!m_bNeedErase)
			return;
		// need to erase the highlighter before we kill ourselves
		drawOrErase(m_canvas.getGraphics());

		// back to the default mode
		m_canvas.setMode(null);

		// zoom to the dragged rect
		m_canvas.zmDrg(m_ptMouseDown, m_ptMouseLast);

		// make sure it repaints
		m_canvas.repaint();

		// save our new position and size
		m_canvas.saveView();

		// fake a mouse move at our last position so the default mode reacts to what is under the mouse
		m_canvas.mouseMoved(new MouseEvent(m_canvas, 0, 0L, 0, m_ptMouseLast.x, m_ptMouseLast.y, 0, false));
	}

	/**
	 * Handle a paint call -- this must draw our temp images in some way because
	 * the canvas will not update that now -- it is only responsible for
	 * drawing/scrolling the data model which we are not currently manipulating
	 * 
	 * @param g
	 *            the graphics object to paint (XOR) to
	 */
	public void drawOrErase(Graphics g)
	{
		// make a rect that we can use
		Rectangle rect = XMLUtil.makeRect(m_ptMouseDown, m_ptMouseLast);

		// XOR drawing lets a second call at the same corners erase the box. The XOR colour is
		// chosen from the highlight colour.
		if (Theme.g_clrTxtHglt.getRGB() == Color.white.getRGB())
		{
			// if the highlight color is white, xor with black (so we get white)
			g.setXORMode(Color.black);
		}
		else
		{
			// otherwise, xor with white for safety
			g.setXORMode(Color.white);
		}
		// The box is drawn in the highlight colour, unlike the black marker in ModeAnnotate.
		g.setColor(Theme.g_clrTxtHglt);
		// draw it
		g.drawRect(rect.x, rect.y, rect.width, rect.height);
		// back to normal painting
		g.setPaintMode();

		// multiplex our state
		m_bNeedErase = !m_bNeedErase;
	}

}
