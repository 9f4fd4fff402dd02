import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

//
// Mode--base class for canvas interaction modes that define the behaviour of the mouse & keys (including cursor!)

public class Mode implements KeyListener {
  
  protected XMLCnvs m_canvas;
  public    Mode(XMLCnvs cnvs)              {m_canvas=cnvs;}	 // associate the Mode w/ a canvas
  public    void  drawOrErase(Graphics g) {} // draw or erase mode feedback; nothing by default
  public    void  drawOnCanvas(Graphics g)  // paint the balloon, if any, after a repaint
  { 
    // m_ptBalloon must be set whenever m_Balloon is, or this throws.
    if (m_Balloon!=null) 
      m_Balloon.drw(g,m_ptBalloon.x,m_ptBalloon.y,m_canvas.m_dim); 
  }
  
  // mouse handlers
  public void mouseClicked (MouseEvent e) {}
  public void mouseDragged (MouseEvent e) {}
  public void mouseMoved   (MouseEvent e)
  { 
    // The flag is static, so raising it makes whichever Mode sees the next move reset to the
    // default cursor.
    if (m_bRefreshCursor) setCursorIfDiff(Cursor.getDefaultCursor());  
  }
  public void mouseEntered (MouseEvent e) {}
  public void mouseExited  (MouseEvent e) {}
  public void mousePressed (MouseEvent e) {}
  public void mouseReleased(MouseEvent e) {}

  // KeyListener
  public void keyPressed (KeyEvent e) {}
  public void keyReleased(KeyEvent e) {}
  public void keyTyped   (KeyEvent e)
  {
    if (e.getKeyChar() == '\u001b') m_canvas.setMode(null);	 // Escape cancels the Mode
  }

  public void onQuit() {					//	 just do stock cleanup on exit; assumes actual killing of Mode done outside
    killBalloon(true);
    // killBalloon clears m_bNeedErase when a balloon existed, leaving the erase to its repaint.
    // This explicit erase runs only when there was no balloon.
    if  (m_bNeedErase) drawOrErase(m_canvas.getGraphics()); // erase at quit time if needed
  };	
  
  
  protected boolean     m_bNeedErase= false; 		// need to undisplay flag etc. at some pt.
  protected XMLBllnItem m_Balloon   = null;  		// undismissed instructions
  protected XMLObject   m_objHit    = null;                     // For use when hit-testing in the player.
  protected Annotation  m_annHit    = null;		// What annotation was hit?
  protected Point       m_ptBalloon;
  
  public static boolean m_bRefreshCursor=false;
    
  protected void setCursorIfDiff(Cursor crs) 
  {
    // The cursor is set only when its type differs, unless a refresh is pending. The pending flag
    // is then consumed.
    if (crs.getType()!=m_canvas.getCursor().getType() || m_bRefreshCursor) {
      m_canvas.setCursor(crs);
      m_bRefreshCursor=false;
    }
  }

  /**
   * Hit state is cleared and a repaint issued only when a balloon was showing.
   */
  protected void killBalloon(boolean bNeedErase) { // drop the balloon and hit state, then repaint
    if (m_Balloon!=null) { 
      m_Balloon=null; 
      m_annHit= null; 
      m_objHit= null; 
      m_canvas.repaint();
      m_bNeedErase= false; 
    }
  } //killBalloon
  
}
