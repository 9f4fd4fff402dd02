/*
 * Scrolls a tree panel with the mouse wheel by moving its vertical scrollbar, then copying the
 * scrollbar's value into the panel's vertical offset and repainting.
 */
import java.awt.Scrollbar;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

public class J14TreeWheelListener implements MouseWheelListener {
	                private ScrPane m_pnl;
	                private Scrollbar m_sbV;

	                J14TreeWheelListener(
	                                TreeControl pnl,
	                                Scrollbar sb)
	                {
	                                m_pnl=pnl;
	                                m_sbV = sb;
	                }

	                public void mouseWheelMoved(MouseWheelEvent e) {
	                        // Only unit-scroll events act, and only while the scrollbar is enabled
	                        // and visible; block scrolls are ignored.
	                        if((e.getScrollType()
	                                == MouseWheelEvent.WHEEL_UNIT_SCROLL)
	                                        &&m_sbV.isEnabled()&&m_sbV.isVisible()) {
	                                                                int incrAdj =
        	                                                                e.getUnitsToScroll()
	                                                                                *m_sbV.getUnitIncrement();
	                                        m_sbV.setValue(m_sbV.getValue()+incrAdj);
	                                        // The value is read back after setValue because the
	                                        // scrollbar clamps it to its range; e.g. value 0 with
	                                        // -3 units of 15 asks for -45 but stores 0.
	                                        m_pnl.m_offsety = m_sbV.getValue();
	                                        m_pnl.repaint();
	                                }
	                        }
	}
