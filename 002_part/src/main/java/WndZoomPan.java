/*
 * Draws a movable, resizable thumbnail window over the canvas that shows the whole page scaled
 * down, with an outline frame marking the part the canvas currently shows. setupWindow renders the
 * thumbnail once per size, and refreshViewRect recomputes the inner rectangles before each paint.
 * A press stores its area in m_iDrag. Each drag step erases and redraws an XOR outline through
 * drawOrErase. The release then moves, resizes, closes, pans or zooms and resets m_iDrag to 0.
 * Position, size and visibility are kept in the player cookie "zoompan" by saveWindow and read
 * back by loadWindow.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

public class WndZoomPan extends Mode {
  /**
   * Restored from the cookie's "a" field and written back on every forced save.
   */
  private boolean	m_bVisible	= false;

  public boolean isVisible() {
    return m_bVisible;
  }

  // zoom window sizing
  private static final Font		g_fntZm		= new Font("SansSerif", Font.BOLD, 11);
  /**
   * Metrics are taken once from the default toolkit, so the title height, ascent and close-box
   * width are shared by all instances.
   */
  private static final FontMetrics	g_fmZm		= Toolkit.getDefaultToolkit().getFontMetrics(g_fntZm);
  private static final int	g_iFntZmX	= g_fmZm.stringWidth("X");
  private static final int	g_iFntZmA	= g_fmZm.getAscent();
  private static final int	g_iFntZmH	= g_fmZm.getHeight();
  // areas of the window; edges combine as bit flags
  private static final int	g_areaLeft		= 1;
  private static final int	g_areaRight		= 2;
  private static final int	g_areaTop		= 4;
  private static final int	g_areaBottom		= 8;
  private static final int	g_areaTopLeft		= 5;
  private static final int	g_areaTopRight		= 6;
  private static final int	g_areaBottomLeft	= 9;
  private static final int	g_areaBottomRight	= 10;
  /**
   * Values from 11 up are set only by overWhat and never arise as edge sums.
   */
  private static final int	g_areaTitle		= 11;
  private static final int	g_areaClose		= 12;
  private static final int	g_areaView		= 13;
  private static final int	g_areaViewFrame		= 14;
  /**
   * Press point and latest drag point; outlines and release actions all work from their
   * difference.
   */
  private Point		m_ptMouseDown	= new Point();
  private Point		m_ptMouseLast	= new Point();
  /**
   * Area grabbed by the press, or 0 when no drag is active; drawOrErase draws nothing at 0 and
   * mouseMoved ignores hover while it is positive.
   */
  private int			m_iDrag		= 0;
  /**
   * An x of 10000 lies past the canvas, so the first checkWindow pulls the window in against the
   * right edge unless a cookie gives a position.
   */
  private Rectangle	m_rectWnd	= new Rectangle(10000, 10, 200, 200);
  /**
   * Last rectangle written to the cookie; an unforced saveWindow writes only when the window
   * differs from it.
   */
  private Rectangle	m_rectSaved	= new Rectangle();
  /**
   * Window area below the title and inside the border; the thumbnail is centred in it.
   */
  private Rectangle	m_rectChild	= new Rectangle();
  /**
   * On-canvas rectangle of the thumbnail image, the same size as m_dimImg.
   */
  private Rectangle	m_rectView	= new Rectangle();
  /**
   * Visible canvas region mapped into thumbnail pixels, offset by the view origin.
   */
  private Rectangle	m_rectFrame	= new Rectangle();

  /**
   * Thumbnail pixels per page unit at zoom 1.
   */
  private double			m_fScale;
  // page
  private XMLPlayer		m_player;
  private String			m_strTitle;
  private Image			m_imgZoom;
  /**
   * Thumbnail size in pixels, fitted to the child area with the page's aspect ratio.
   */
  private Dimension		m_dimImg	= new Dimension(0, 0);
  private Dimension		m_dimPg;
  /**
   * Pixel widths of the frame outline, the margin around the image and the window border.
   */
  private int				m_rectFrameW	= 3;
  private int				m_rectImgW	= 2;
  private int				m_rectWndW	= 3;
  /**
   * Cleared on the first show, after which Visible no longer rebuilds the thumbnail itself.
   */
  private boolean				m_bFirstTime	= true;
  private static final String	m_szZoomPan	= "zoompan";

  /**
   * The page size is read before loadWindow, which needs it when it rebuilds the thumbnail for a
   * restored size.
   */
  public WndZoomPan(XMLPlayer player, XMLCnvs cnvs, String strTitle) {
    super(cnvs);
    this.m_player = player;
    m_dimPg = cnvs.getPgDim();
    this.m_strTitle = strTitle;
    // restore position from cookie
    loadWindow();
  }

  /**
   * Writes a record such as "<!x=10|y=10|w=200|h=200|a=1|!>". Exceptions from maybeSetCookie are
   * dropped, and m_rectSaved is updated either way, so a failed write is not repeated until the
   * window changes or a save is forced.
   */
  private void saveWindow(boolean bForce) {
    if (!m_rectSaved.equals(m_rectWnd) || bForce) {
      try {
        String		strCk = "<!"+
        "x=" + Integer.toString(m_rectWnd.x) + "|"+
        "y=" + Integer.toString(m_rectWnd.y) + "|"+
        "w=" + Integer.toString(m_rectWnd.width) + "|"+
        "h=" + Integer.toString(m_rectWnd.height) + "|"+
        "a=" + Integer.toString(m_bVisible?1:0) + "|" +
        "!>";
        m_player.maybeSetCookie(m_szZoomPan, strCk);
      }	catch (Exception e) {
      }
      // A copy, so later edits to m_rectWnd cannot alter the saved value.
      m_rectSaved = new Rectangle(m_rectWnd);
    }
  }

  /**
   * Reads each field by its letter from the text between "<!" and the first following "!>". A
   * parse error is printed, and fields already assigned keep their new values. checkWindow then
   * clamps the restored values.
   */
  private void loadWindow() {
    String		strCk;
    String		str;
    strCk = m_player.maybeGetCookie(m_szZoomPan);
    if (strCk != null && strCk.length() > 0) {
      int			iB = strCk.indexOf("<!");
      if (iB > -1) {
        str = strCk.substring(iB);
        // The end marker is kept, so getParam sees the whole record.
        str = str.substring(0, str.indexOf("!>")+2);
        try {
          m_rectWnd.x = Integer.parseInt(	XMLUtil.getParam(str, 'x'));
          m_rectWnd.y = Integer.parseInt(	XMLUtil.getParam(str, 'y'));
          m_rectWnd.width = Integer.parseInt(	XMLUtil.getParam(str, 'w'));
          m_rectWnd.height = Integer.parseInt(	XMLUtil.getParam(str, 'h'));
          m_bVisible = (Integer.parseInt(		XMLUtil.getParam(str, 'a')) == 1);
          checkWindow();
          setupWindow(m_rectWnd.width, m_rectWnd.height);
        } catch (Exception e) {
          System.out.println(e);
        }
      }
    }
  }

  /**
   * Clamps the window into the canvas: width and height at most 20 less than the canvas, right and
   * bottom edges 10 inside it, x and y at least 10, and width and height at least 50. Example on a
   * canvas 800 wide: x=10000 with width 200 becomes 800-10-200=590. After any change it rebuilds
   * the thumbnail and saves if the rectangle differs, then returns whether it changed anything.
   */
  public boolean checkWindow() {
    // valuate validity of parameters
    boolean		bChanged	= false;
    if (m_rectWnd.width+20 > m_canvas.m_dim.width) {
      m_rectWnd.width = m_canvas.m_dim.width-20;
      bChanged = true;
    }
    if (m_rectWnd.height+20 > m_canvas.m_dim.height) {
      m_rectWnd.height = m_canvas.m_dim.height-20;
      bChanged = true;
    }
    // Uses the already capped width, so an oversize window first shrinks and then moves.
    if (m_rectWnd.x+m_rectWnd.width > m_canvas.m_dim.width-10) {
      m_rectWnd.x = (m_canvas.m_dim.width-10)-m_rectWnd.width;
      bChanged = true;
    }
    if (m_rectWnd.height+m_rectWnd.y > m_canvas.m_dim.height-10) {
      m_rectWnd.y = (m_canvas.m_dim.height-10)-m_rectWnd.height;
      bChanged = true;
    }
    if (m_rectWnd.x < 10) {
      m_rectWnd.x = 10;
      bChanged = true;
    }
    if (m_rectWnd.y < 10) {
      m_rectWnd.y = 10;
      bChanged = true;
    }
    // The minimums run last and override the caps: on a canvas 60 wide, the width is cut to 40 and
    // then raised back to 50.
    if (m_rectWnd.width < 50) {
      m_rectWnd.width = 50;
      bChanged = true;
    }
    if (m_rectWnd.height < 50) {
      m_rectWnd.height = 50;
      bChanged = true;
    }
    if (bChanged) {
      setupWindow(m_rectWnd.width, m_rectWnd.height);
      saveWindow(false);
    }
    return bChanged;
  }

  /**
   * Rebuilds the thumbnail even when the size is unchanged, then clamps, force-saves and repaints.
   */
  public void reloadWindow() {
    setupWindow(m_rectWnd.width, m_rectWnd.height);
    checkWindow();
    saveWindow(true);
    m_canvas.repaint();
  }

  /**
   * Fits the page into the child area minus a 2-pixel margin on each side. Example: a 200x200
   * window with a 16-pixel title gives a child of 194x178. A 600x800 page then takes height 174
   * and width 174*600/800=130. Integer division truncates here, so the page dimensions must be
   * nonzero.
   */
  public void setupWindow(int iW, int iH) {

    m_rectWnd.width	= iW;
    m_rectWnd.height	= iH;
    // child rectangle inside the window borders and title
    m_rectChild 	= new Rectangle( 
        m_rectWnd.x+m_rectWndW, 
        m_rectWnd.y+m_rectWndW+g_iFntZmH,
        m_rectWnd.width-m_rectWndW*2,
        m_rectWnd.height-m_rectWndW*2-g_iFntZmH);
    // The longer page side fills its direction first; if the other side then overflows, it is
    // refitted from that side instead.
    if (m_dimPg.height > m_dimPg.width) {
      // based on height
      m_dimImg.height	= m_rectChild.height-m_rectImgW*2; // margins
      m_dimImg.width		= m_dimImg.height*m_dimPg.width/m_dimPg.height;
      if (m_dimImg.width > m_rectChild.width-m_rectImgW*2) {
          m_dimImg.width		= m_rectChild.width-m_rectImgW*2; // margins
          m_dimImg.height		= m_dimImg.width*m_dimPg.height/m_dimPg.width;
      }
    } else {
      // based on width
      m_dimImg.width		= m_rectChild.width-m_rectImgW*2; // margins
      m_dimImg.height		= m_dimImg.width*m_dimPg.height/m_dimPg.width;
      if (m_dimImg.height > m_rectChild.height-m_rectImgW*2) {
        m_dimImg.height	= m_rectChild.height-m_rectImgW*2;
        m_dimImg.width		= m_dimImg.height*m_dimPg.width/m_dimPg.height;
      }

    }
    // create the page image
    m_imgZoom	= m_canvas.createImage(m_dimImg.width, m_dimImg.height);
    m_canvas.m_player.imgWait(m_imgZoom);
    double dWd = m_dimImg.width;
    dWd /= m_dimPg.width;
    double dH = m_dimImg.height;
    dH /= m_dimPg.height;
    // The smaller ratio keeps the whole page inside the truncated image; with 130x174 for 600x800,
    // that is 130/600≈0.2167.
    m_fScale = dWd < dH ? dWd : dH;
    XMLData		data = m_canvas.getData();
    // The page data's scale is shared with the canvas, so it must be set back to m_fZm once
    // drawing ends, or the main view would draw at thumbnail scale.
    data.scale(1.0*m_fScale);
    Graphics g = m_imgZoom.getGraphics();
    g.setClip(0,0, m_dimImg.width, m_dimImg.height);
    if (data.m_symBackground != null)
      data.m_symBackground.drwShape(g, new Rectangle(0,0,m_dimImg.width, m_dimImg.height));
    data.drw(g, g.getClipBounds(), false, true, false);
    m_player.m_cnvs.drawWatermark(g, m_dimPg, m_dimImg, new Point(0,0), m_fScale);
    g.dispose();
    data.scale(m_canvas.m_fZm);
    // The frame depends on the new scale, so it is recomputed straight away.
    refreshViewRect();
  }

  /**
   * Does nothing when the state is unchanged. Both branches force a save, so the visibility flag
   * reaches the cookie.
   */
  public void Visible(boolean b) {
    if (m_bVisible == b)
      return;
    if (b) {
      // The first show builds the thumbnail at the window's size, 200 by 200 unless restored.
      if (m_bFirstTime) {
        m_bFirstTime		= false;
        setupWindow(m_rectWnd.width, m_rectWnd.height);
      }
      checkWindow();
      m_bVisible = true;
    } else if (!b) {
      m_bVisible = false;
    }
    saveWindow(true);
  }

  /**
   * Moving the window changes only m_rectWnd, so the child rectangle is rebuilt here from its
   * position. The canvas scroll position and size are in zoomed pixels: they are divided by m_fZm
   * to get page units, then multiplied by m_fScale. Example: m_ptPos.x=400 at zoom 2 and scale 0.2
   * puts the frame 400*0.2/2=40 pixels right of the view.
   */
  private void refreshViewRect() {
    m_rectChild.x = m_rectWnd.x+m_rectWndW;
    m_rectChild.y = m_rectWnd.y+m_rectWndW+g_iFntZmH;
    m_rectChild.width = m_rectWnd.width-m_rectWndW*2;
    m_rectChild.height= m_rectWnd.height-m_rectWndW*2-g_iFntZmH;
    m_rectView.x 		=	m_rectChild.x+m_rectChild.width/2-m_dimImg.width/2;
    m_rectView.y 		= m_rectChild.y+m_rectChild.height/2-m_dimImg.height/2;
    m_rectView.width 	= m_dimImg.width;
    m_rectView.height	= m_dimImg.height;
    m_rectFrame.x		=
    (int)(m_canvas.m_ptPos.x*m_fScale/m_canvas.m_fZm)+m_rectView.x;
    m_rectFrame.y		=
    (int)(m_canvas.m_ptPos.y*m_fScale/m_canvas.m_fZm)+m_rectView.y;
    m_rectFrame.width	=
    (int)(m_canvas.m_dim.width*m_fScale/m_canvas.m_fZm);
    m_rectFrame.height	=
    (int)(m_canvas.m_dim.height*m_fScale/m_canvas.m_fZm);
  }

  /**
   * Draws iW nested outlines growing outward from r; with iW=3 the offsets are 2, 1 and then 0.
   */
  private void drawRectOutside(Graphics g, Rectangle r, int iW) {
    for (int i = iW-1; i >= 0; i--)
      g.drawRect(r.x-i, r.y-i, r.width+i*2, r.height+i*2);
  }

  /**
   * Paints in order: window, child, title, close box, thumbnail, then the frame. Each step covers
   * part of the one before.
   */
  public void drawOnCanvas(Graphics g) {
    refreshViewRect();
    g.setColor(Theme.g_clrActive);
    g.fillRect(m_rectWnd.x, m_rectWnd.y, m_rectWnd.width, m_rectWnd.height);
    g.setColor(Theme.g_clrCtrlShd);
    g.fillRect(	m_rectChild.x , 	m_rectChild.y	,
             m_rectChild.width, m_rectChild.height);
    g.setColor(Theme.g_clrTxtActive);
    g.setFont(g_fntZm);
    g.drawString(m_strTitle, 
                 m_rectWnd.x+m_rectWndW+2, 
                 m_rectWnd.y+m_rectWndW+g_iFntZmA-1);
    // close box
    g.setColor(Theme.g_clrActive);
    // The close box spans the last X width plus 4 pixels before the right border, the same span
    // that overWhat tests.
    g.fillRect(	m_rectWnd.x+m_rectWnd.width-m_rectWndW-4-g_iFntZmX, 
               m_rectWnd.y+m_rectWndW-1, 
               m_rectWndW+4+g_iFntZmX,
               g_iFntZmH);
    g.setColor(Theme.g_clrTxtActive);
    g.drawString("X", 
                 m_rectWnd.x+m_rectWnd.width-m_rectWndW-1-g_iFntZmX, 
                 m_rectWnd.y+m_rectWndW+g_iFntZmA-1);
    // view rectangle
    g.drawImage(m_imgZoom, 
                m_rectView.x,  
                m_rectView.y, 
                m_rectView.width, 
                m_rectView.height, m_canvas);
    // white rectangle position indicator
    g.setColor(Theme.g_clrActive);
    // The frame is clipped so it never spills outside the thumbnail image.
    g.clipRect(m_rectView.x, m_rectView.y, 
               m_rectView.width, m_rectView.height);
    // paint rectangle frame
    if (Theme.g_clrTxtHglt.getRGB() == Color.white.getRGB())
      g.setXORMode(Color.black);
    else
      g.setXORMode(Color.white);
    // In XOR mode, painting in the XOR colour itself would leave no change, so the XOR colour is
    // picked to differ from the highlight.
    g.setColor(Theme.g_clrTxtHglt);
    drawRectOutside(g,m_rectFrame, m_rectFrameW);
    g.setPaintMode();
  }

  
  /**
   * A hidden window never claims a point.
   */
  public boolean ptInBounds(Point pt) {
    if (m_rectWnd.contains(pt) && isVisible())
      return true;
    return false;
  }

  /**
   * Shrinks rect by iW and moves it up and left by one pixel, then sums an edge bit for each side
   * the point lies on or beyond; 0 means inside the band. Example: x=10, width 200, iW=3 gives an
   * inner left at 12 and right at 206, so point (11,11) returns left+top=5.
   */
  private int getRectWndArea(Rectangle rect, int iW, Point pt) {
    int			area = 0;
    Rectangle		rcLt = new Rectangle();
    rcLt.x = rect.x+iW-1;
    rcLt.y = rect.y+iW-1;
    rcLt.width = rect.width-iW*2;
    rcLt.height = rect.height-iW*2;
    if (pt.x <= rcLt.x) area+=g_areaLeft;
    if (pt.x >= rcLt.x+rcLt.width) area+=g_areaRight;
    if (pt.y <= rcLt.y) area+=g_areaTop;
    if (pt.y >= rcLt.y+rcLt.height) area+=g_areaBottom;
    return area;
  }

  /**
   * Clamps the point in place onto the view rectangle, edges included.
   */
  private void makePtInView(Point pt) {
    // make sure points on view rectangle
    if (pt.x < m_rectView.x)
      pt.x = m_rectView.x;
    if (pt.x > m_rectView.x+m_rectView.width)
      pt.x = m_rectView.x+m_rectView.width;
    if (pt.y < m_rectView.y)
      pt.y = m_rectView.y;
    if (pt.y > m_rectView.y+m_rectView.height)
      pt.y = m_rectView.y+m_rectView.height;
  }

  /**
   * Precedence: outside is 0, then the border edges, then the title row (close box at the right
   * end), then the frame band, and anything else inside counts as view, including the margin
   * around the image.
   */
  private int overWhat(Point pt) {
    int area = 0; // outside
    if (m_rectWnd.contains(pt)) {
      // on shadow?
      area = getRectWndArea(m_rectWnd, m_rectWndW, pt);
      // not on shadow
      if (area == 0) {
        if (pt.y < m_rectChild.y) {
          // in title
          if (pt.x > m_rectWnd.x+m_rectWnd.width-m_rectWndW-g_iFntZmX-4)
            area = g_areaClose;
          else
            area = g_areaTitle;
        } else {
          // The frame grown by its outline width, so the whole drawn outline can be grabbed.
          Rectangle		rect = new Rectangle(
              m_rectFrame.x-m_rectFrameW+1, m_rectFrame.y-m_rectFrameW+1, 
              m_rectFrame.width+m_rectFrameW*2, m_rectFrame.height+m_rectFrameW*2);
          // on the view frame or elsewhere in the view?
          if (!m_canvas.m_bZmFit && rect.contains(pt) && getRectWndArea(rect, m_rectFrameW, pt) != 0)
            area = g_areaViewFrame;
          else
            area = g_areaView;
        }
      }
    }
    return area;
  }

  /**
   * For view drags the point is first clamped to the image. A view drag is also snapped to the
   * canvas aspect ratio. Each step redraws the outline at the old point, which erases it under
   * XOR, before updating m_ptMouseLast and drawing again.
   */
  public void mouseDragged(MouseEvent e) {
    Point			ptE = e.getPoint();
    if (m_iDrag == g_areaView || m_iDrag == g_areaViewFrame) {
      makePtInView(ptE);
    }
    if (m_iDrag == g_areaView) {
      Point			pt = isoPointFrom(ptE);
      if (pt != m_ptMouseLast) {
        Graphics		g = m_canvas.getGraphics();
        // erase old drawing
        drawOrErase(g);
        // While dragging, overCursor gives a move or crosshair cursor instead of the default.
        int iCur = overCursor(m_iDrag);
        setCursorIfDiff(Cursor.getPredefinedCursor(iCur));
        m_ptMouseLast = pt;
        drawOrErase(g);
        g.dispose();
      }
    } else {
      if (ptE != m_ptMouseLast) {
        Graphics		g = m_canvas.getGraphics();
        // erase old drawing
        drawOrErase(g);
        int iCur = overCursor(m_iDrag);
        setCursorIfDiff(Cursor.getPredefinedCursor(iCur));
        m_ptMouseLast = ptE;
        drawOrErase(g);
        g.dispose();
      }
    }
  }

  /**
   * Draws the first outline at zero offset, so the first drag step has an outline to erase. No
   * cursor is set outside the window, where overCursor returns -1.
   */
  public void mousePressed(MouseEvent e) {
    m_ptMouseDown = e.getPoint();
    m_ptMouseLast = m_ptMouseDown;
    m_iDrag = overWhat(m_ptMouseDown);
    int iCur = overCursor(m_iDrag);
    if (iCur > -1)
      setCursorIfDiff(Cursor.getPredefinedCursor(iCur));
    drawOrErase(m_canvas.getGraphics());
  }

  /**
   * The last outline is erased with the old end point before m_ptMouseLast takes the release
   * point.
   */
  public void mouseReleased(MouseEvent e) {
    Graphics	g = m_canvas.getGraphics();
    drawOrErase(g);
    m_ptMouseLast = new Point(e.getPoint());
    // compensate mouse that's been dragged outside the
    // image
    if (m_iDrag == g_areaView || m_iDrag == g_areaViewFrame) {
      makePtInView(m_ptMouseLast);
    }
    int dx = m_ptMouseLast.x-m_ptMouseDown.x;
    int dy = m_ptMouseLast.y-m_ptMouseDown.y;
    switch (m_iDrag) {
    case g_areaTopLeft:
    case g_areaLeft:
    case g_areaTop:
    case g_areaTopRight:
    case g_areaRight:
    case g_areaBottom:
    case g_areaBottomLeft:
    case g_areaBottomRight:
      // resize
      m_rectWnd = resizeByLastPt();
      // checkWindow clamps the size before the image is rebuilt for it, then again pulls in a
      // window that the minimum size pushed past the canvas edge, rebuilding only on a change.
      checkWindow();
      setupWindow(m_rectWnd.width, m_rectWnd.height);
      checkWindow();
      saveWindow(true);
      m_canvas.repaint();
      break;
    case g_areaTitle:
      // move using position from last point
      m_rectWnd.x+= dx;
      m_rectWnd.y+= dy;
      checkWindow();
      saveWindow(true);
      m_canvas.repaint();
      break;
    case g_areaClose:
      Visible(false);
      m_canvas.m_proXml.updateToolbar();
      m_canvas.repaint();
      break;
    case g_areaViewFrame:
      {
        // Converts the thumbnail offset to canvas pixels. Example: dx=10 at scale 0.2 and zoom 2
        // gives (int)(50)*2=100; page units are truncated before the zoom is applied.
        Point pt = new Point(m_canvas.m_ptPos);
        pt.x += (int)(dx/m_fScale)*m_canvas.m_fZm;
        pt.y += (int)(dy/m_fScale)*m_canvas.m_fZm;
        m_canvas.panTo(pt);
        m_canvas.repaint();
        m_canvas.saveView();
        break;
      }
    case g_areaView:
      {
        // extremely small drag move is like a mouse click
        if ((Math.abs(dx) < m_rectFrameW*2 && Math.abs(dy) < m_rectFrameW*2)) {
          Point pt = new Point(m_ptMouseLast);
          // Centres the frame on the click: the offset into the image minus half the frame,
          // converted to canvas pixels, becomes the new top-left.
          pt.x = (int)((m_ptMouseLast.x-m_rectView.x-m_rectFrame.width/2.0)/m_fScale*m_canvas.m_fZm);
          pt.y = (int)((m_ptMouseLast.y-m_rectView.y-m_rectFrame.height/2.0)/m_fScale*m_canvas.m_fZm);
          m_canvas.panTo(pt);
          m_canvas.repaint();
          m_canvas.saveView();
        } else {
          // zoom to the dragged rectangle
          m_ptMouseLast = isoPointFrom(m_ptMouseLast);
          Point	ptD = new Point(m_ptMouseDown);
          m_canvas.m_ptPos.x = 0;
          m_canvas.m_ptPos.y = 0;
          ptD.x = (int)((ptD.x-m_rectView.x)/m_fScale*m_canvas.m_fZm);
          ptD.y = (int)((ptD.y-m_rectView.y)/m_fScale*m_canvas.m_fZm);
          Point	ptL = new Point(m_ptMouseLast);
          ptL.x = (int)((m_ptMouseLast.x-m_rectView.x)/m_fScale*m_canvas.m_fZm);
          ptL.y = (int)((m_ptMouseLast.y-m_rectView.y)/m_fScale*m_canvas.m_fZm);
          m_canvas.zmDrg(ptD, ptL);
          m_canvas.repaint();
          m_canvas.m_proXml.updateToolbar();
          m_canvas.saveView();
        }
        break;
      }
    }
    // Ends the drag, then sends the canvas a synthetic move at the final point so it refreshes the
    // cursor.
    m_iDrag = 0;
    m_canvas.mouseMoved(new MouseEvent(m_canvas, 0, 0, 0,
                                       m_ptMouseLast.x, m_ptMouseLast.y, 0, false)); 
  }

  /**
   * Returns -1 for 0 or any unlisted area. For the title and the view, the cursor depends on
   * whether a drag is under way.
   */
  private int overCursor(int iArea) {
    int iCursor = -1;
    switch (iArea) {
    case g_areaLeft:
    case g_areaRight:
      iCursor = Cursor.W_RESIZE_CURSOR;
      break;
    case g_areaTop:
    case g_areaBottom:
      iCursor = Cursor.N_RESIZE_CURSOR;
      break;
    case g_areaTopRight:
    case g_areaBottomLeft:
      iCursor = Cursor.NE_RESIZE_CURSOR;
      break;
    case g_areaTopLeft:
    case g_areaBottomRight:
      iCursor = Cursor.NW_RESIZE_CURSOR;
      break;
    case g_areaTitle:
      // unless placed initially
      if (m_iDrag == 0)
        iCursor = Cursor.DEFAULT_CURSOR;
      else
        iCursor = Cursor.MOVE_CURSOR;
      break;
    case g_areaClose:
      iCursor = Cursor.DEFAULT_CURSOR;
      break;
    case g_areaViewFrame:
      iCursor = Cursor.MOVE_CURSOR;
      break;
    case g_areaView:
      if (m_iDrag == 0)
        iCursor = Cursor.DEFAULT_CURSOR;
      else
        iCursor = Cursor.CROSSHAIR_CURSOR;
      break;
    }
    return iCursor;
  }

  /**
   * Hover only updates the cursor, and is ignored while a drag is active.
   */
  public void mouseMoved(MouseEvent e) {
    if (m_iDrag > 0)
      return;
    Point			pt = e.getPoint();
    int area = 0; // outside
    if (m_iDrag == 0)
      area = overWhat(pt);
    else
      area = overWhat(m_ptMouseDown); // lock during resizing
    // set cursor
    int iCursor = overCursor(area);
    if (iCursor > -1) {
      setCursorIfDiff(Cursor.getPredefinedCursor(iCursor));
    }
  }

  /**
   * Returns a point whose offset from the press has the canvas's width-to-height ratio, keeping
   * the longer side. Example on an 800x600 canvas: a press at (0,0) and a drag to (40,10) give
   * dyWk=30, and since 10<30 the result is (40,30). A zero offset counts as negative in bDir.
   */
  public Point isoPointFrom(Point ptE) {
    // get iso point from given point
    Point			pt = new Point();
    int 			dx = ptE.x-m_ptMouseDown.x;
    int 			dy = ptE.y-m_ptMouseDown.y;
    int			bDir = (dx>0?1:-1)*(dy>0?1:-1);
    int			dyWk = (int)((double)dx*(double)bDir*((double)m_canvas.m_dim.height/(double)m_canvas.m_dim.width));
    int			dxWk = (int)((double)dy*(double)bDir*((double)m_canvas.m_dim.width/(double)m_canvas.m_dim.height));
    if (Math.abs(dy) < Math.abs(dyWk)) {
      pt.x = ptE.x;
      pt.y = m_ptMouseDown.y+dyWk;
    } else {
      pt.x = m_ptMouseDown.x+dxWk;
      pt.y = ptE.y;
    }
    return pt;
  }

  /**
   * Works on a copy and leaves m_rectWnd unchanged. Left and top drags move the origin and shrink
   * the size by the same amount, so the opposite edge stays put. Other areas return the copy
   * unchanged.
   */
  public Rectangle resizeByLastPt() {
    int dx = m_ptMouseLast.x-m_ptMouseDown.x;
    int dy = m_ptMouseLast.y-m_ptMouseDown.y;
    Rectangle		rectNew = null;
    rectNew = new Rectangle(m_rectWnd);
    switch ( m_iDrag ) {
    case g_areaTopLeft:
      rectNew.x+= dx;
      rectNew.width-= dx;
      rectNew.y+= dy;
      rectNew.height-= dy;
      break;
    case g_areaLeft:
      rectNew.x+= dx;
      rectNew.width-= dx;
      break;
    case g_areaTop:
      rectNew.y+= dy;
      rectNew.height-= dy;
      break;
    case g_areaTopRight:
      rectNew.y+= dy;
      rectNew.height-= dy;
      rectNew.width+= dx;
      break;
    case g_areaRight:
      rectNew.width+= dx;
      break;
    case g_areaBottom:
      rectNew.height+= dy;
      break;
    case g_areaBottomLeft:
      rectNew.x+= dx;
      rectNew.width-= dx;
      rectNew.height+= dy;
      break;
    case g_areaBottomRight:
      rectNew.height+= dy;
      rectNew.width+= dx;
      break;
    }
    return rectNew;
  }

  /**
   * Outlines use XOR, so a second call with the same state restores the pixels, which is how drags
   * erase. Window outlines are clipped to the canvas and view outlines to the image. m_bNeedErase
   * flips on each call, alternating between a draw and an erase.
   */
  public void drawOrErase(Graphics g) {
    if (m_iDrag == g_areaClose || m_iDrag == 0 )
      return;
    Rectangle		rectNew = new Rectangle(0,0, m_canvas.m_dim.width, m_canvas.m_dim.height);
    g.setClip(rectNew);
    int		dx = m_ptMouseLast.x-m_ptMouseDown.x;
    int		dy = m_ptMouseLast.y-m_ptMouseDown.y;
    // resize in all directions
    switch (m_iDrag) {
    case g_areaTopLeft:
    case g_areaLeft:
    case g_areaTop:
    case g_areaTopRight:
    case g_areaRight:
    case g_areaBottom:
    case g_areaBottomLeft:
    case g_areaBottomRight:
      rectNew = resizeByLastPt();
      break;
      // drag contents -- draw rectangle
    case g_areaTitle:
      rectNew = new Rectangle(m_rectWnd.x+dx, m_rectWnd.y+dy,
                              m_rectWnd.width, m_rectWnd.height);
      break;
    case g_areaView:
      g.setClip(m_rectView.x, m_rectView.y, m_rectView.width, m_rectView.height);
      // draw selection rectangle
      rectNew = XMLUtil.makeRect(m_ptMouseDown, m_ptMouseLast);
      break;
    case g_areaViewFrame:
      g.setClip(m_rectView.x, m_rectView.y, m_rectView.width, m_rectView.height);
      rectNew = new Rectangle(m_rectFrame.x+dx, m_rectFrame.y+dy,
                              m_rectFrame.width, m_rectFrame.height);
      break;
    }
    // rectangle in white
    if (Theme.g_clrTxtHglt.getRGB() == Color.white.getRGB())
      g.setXORMode(Color.black);
    else
      g.setXORMode(Color.white);
    g.setColor(Theme.g_clrTxtHglt);
    g.drawRect(rectNew.x, rectNew.y, rectNew.width, rectNew.height);
    g.setPaintMode();
    m_bNeedErase = !m_bNeedErase;
  }

}
