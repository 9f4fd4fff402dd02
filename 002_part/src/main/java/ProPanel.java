/*
 * Hands all painting of this panel to the ProXml owner's toolbar painter; init must run before the
 * first paint.
 */
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;

/* --------------------------------------------------------------------------
 ProPanel: panel that paints the toolbar
-------------------------------------------------------------------------- */

public class ProPanel extends Panel {

public void init(ProXml proXml) {
  m_proXml = proXml;
}

public synchronized void paint(Graphics g) {
  // Shifts the origin up two pixels and passes a rectangle that covers the whole panel.
  m_proXml.paintToolbar(g, new Point(0, -2), new Rectangle(0, 0, this.getWidth(), this.getHeight()));
}

  private ProXml    m_proXml;
}
