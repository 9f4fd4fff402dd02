import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Pans around the data on the canvas
 *
 */
public class ModePan extends Mode
{
	private Point m_ptMouseLast = new Point();

	private boolean m_bTool;

	// ///////////////////////////////////////////
	// PUBLIC: Creation, Destruction, Initialization
	// ///////////////////////////////////////////

	public ModePan(XMLCnvs canvas, Point mouse)
	{
		super(canvas);

		// set our cursor to be the pan cursor
		setCursorIfDiff(XMLPlayer.jUtils.getPanCursor());
		// grab the keyboard focus
		m_canvas.requestFocus();

		// if they didn't give a point, we're here cuz of the tool
		if (mouse == null)
		{
			// start from a dummy point
			m_ptMouseLast = new Point(0, 0);
			// A null point means the pan tool was chosen. Tool mode stays active after release
			// until a right click.
			m_bTool = true;
		}
		else
		{
			m_ptMouseLast = mouse;
		}
	}

	// ///////////////////////////////////////////
	// PUBLIC: Methods / Events
	// ///////////////////////////////////////////

	/**
	 * Called if the mouse moves when no button is down. Keeps the hand in the
	 * shape of a grabbing hand
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseMoved(MouseEvent event)
	{
		// set the cursor to the grab hand
		setCursorIfDiff(XMLPlayer.jUtils.getPanCursor());
	}

	/**
	 * Called when the mouse down happens. Stores the location of the mouse down
	 * so that it can know how far to move the canvas when other mouse
	 * dragged events happen
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mousePressed(MouseEvent event)
	{
		// a right click leaves the pan tool
		if (event.getModifiers() == InputEvent.BUTTON3_MASK && m_bTool)
		{
			// Only a plain right click, with no other modifier, leaves the tool. The simulated
			// move lets the default mode set its cursor at once.
			m_canvas.setMode(null);
			Point pt = event.getPoint();
			// simulate a mouse move so the default mode sets its cursor
			m_canvas.mouseMoved(new MouseEvent(m_canvas, 0, 0L, 0, pt.x,
					pt.y, 0, false));
			return;
		}

		// remember where the mouse went down
		m_ptMouseLast = event.getPoint();
	}

	/**
	 * Pans the canvas, or zooms it when dragging with the right button
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseDragged(MouseEvent event)
	{	
		// get our returned location
		Point pt = event.getPoint();

		// if it is new
		if (pt != m_ptMouseLast)
		{
			// if the right button is down, zoom
			if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
			{
				// if the delta is either up or down
				int delta = pt.y - m_ptMouseLast.y;
				// Zoom steps only after more than 10 px of vertical drag, 0.01 per pixel, e.g.
				// dragging down 20 adds 0.20. The last point moves only after a step, so small
				// moves add up.
				if (Math.abs(delta) > 10)
				{
					// always scale by 1%
					m_canvas.zmScale(m_canvas.m_fZm + delta * .01);
					// update the proxml blindly here
					m_canvas.m_proXml.updateToolbar();
					m_canvas.repaint();
					m_ptMouseLast = pt;
				}
			}
			// otherwise, pan
			else
			{
				//make a point to move the canvas to representing where the delta we found is
				Point ptNewPos = new Point(m_canvas.m_ptPos.x, m_canvas.m_ptPos.y);
				//the displacement is based on the delta between here and the last mouse position
				ptNewPos.x -= pt.x - m_ptMouseLast.x;
				// The view moves against the drag. Dragging right 15 px lowers m_ptPos.x by 15.
				ptNewPos.y -= pt.y - m_ptMouseLast.y;
				// tell the canvas to pan to here, it will handle all the bounds checking
				m_canvas.panTo(ptNewPos);
				m_canvas.repaint();
				// keep this pos
				m_ptMouseLast = pt;
			}
		}
	}

	/**
	 * Switch back to the default mode
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseReleased(MouseEvent event)
	{
		// we need to save view when we drag
		m_canvas.saveView();

		// if we're not the tool, we switch back to default mode
		if (false == m_bTool)
		{
			// Only a temporary pan returns to the default mode. The replayed move updates the
			// cursor and balloon at the release point.
			m_canvas.setMode(null);
			m_canvas.mouseMoved(new MouseEvent(m_canvas, 0, 0L, 0, event.getX(),
					event.getY(), 0, false));
		}
	}

}
