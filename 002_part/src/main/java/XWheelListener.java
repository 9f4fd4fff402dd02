/*
 * Scrolls a canvas vertically with the mouse wheel by moving its vertical scrollbar and then
 * syncing the canvas position to it.
 */
import java.awt.Scrollbar;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

//////////////////////////////////////////////////////////////////////////
//							XWheelListener
//////////////////////////////////////////////////////////////////////////
public class XWheelListener implements MouseWheelListener {
    private XMLCnvs m_cnvs;
    private Scrollbar m_sbV;
    
    XWheelListener(XMLCnvs cnvs, Scrollbar sbV) {
        m_cnvs = cnvs;
        m_sbV = sbV;
    }

    /**
     * Invoked when the mouse wheel is rotated.
     * @see MouseWheelEvent
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL &&
                m_sbV.isEnabled()) {
            int steps = e.getUnitsToScroll() * m_sbV.getUnitIncrement();
            // The scrollbar clamps the new value to its range, so the canvas is given the value
            // read back rather than the sum; for example, 3 units times an increment of 10 moves
            // it by 30.
            m_sbV.setValue(m_sbV.getValue() + steps);
            m_cnvs.setPos(false, m_sbV.getValue());
            m_cnvs.m_bCanvasScrolled = true; 
            m_cnvs.repaint();
        }
    }
}
