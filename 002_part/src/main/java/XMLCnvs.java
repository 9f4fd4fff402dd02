/*
 * Draws a scaled, scrollable page from an XMLData into an off-screen image and routes mouse and
 * key events either to a zoom-pan window or to the current Mode. Zoom state is held in three
 * fields: m_fZm is the current scale (-1 until one is set), m_fZmFit is the scale that fits the
 * page in the view, and m_bZmFit marks fit mode. m_ptPos is the view's offset into the scaled
 * page. Zooming, find and resize each compute a page-relative centre, then call rePos to clamp
 * m_ptPos and push scrollbar values to the player, then rescale the data. m_proXml must be
 * assigned before init, which builds the zoom-pan window, view manager and default mode that
 * painting and the listeners use.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

public class XMLCnvs extends Canvas implements MouseListener, MouseMotionListener, KeyListener
{
	private XMLData m_data;

	/**
	 * In paint's first pass, both modes lower a larger zoom to m_fStartupZoom. Only the level mode
	 * also raises a smaller zoom up to it and scrolls to the top-left.
	 */
	public static final int g_iStartupZoomAll = 0;
	public static final int g_iStartupZoomLvl = 1;
	public int m_iStartupZoom = g_iStartupZoomAll;
	public double m_fStartupZoom = 1.0;

	public boolean m_bDrwApp = false; // draw the application frame line
	public boolean m_bFirstPaint = true;
	public boolean m_bOnObjMouseDn = false;
	public String m_strOnObjMouseDn = null;
	public Point m_ptLast = new Point(0, 0);
	public boolean m_bPrnt = false;
	public boolean m_bZmFit = false;
	public double m_fZmFit = 1;
	/**
	 * A value of -1 means no zoom has been chosen yet; paint's startup then falls back to the fit
	 * zoom.
	 */
	public double m_fZm = -1;

	/**
	 * A history of up to five earlier zooms and their fit flags. m_nZmPrv is the entry count, and
	 * the newest entry sits at index m_nZmPrv-1.
	 */
	private double[] m_fZmPrv = new double[5];
	private boolean[] m_bZmPrvFit = new boolean[5];
	private int m_nZmPrv = 0;

	private Dimension m_dimDef;
	private Dimension m_dimPg;
	public Dimension m_dim = new Dimension(685, 585);

	private Image m_imgOS = null;

	public Mode m_Mode;
	public WndZoomPan m_ZoomPanWnd;

	/**
	 * Set by a press inside the zoom-pan window and cleared on release. While set, drag, key and
	 * exit events keep going to that window even after the pointer leaves its bounds.
	 */
	private boolean m_bWnd = false;
	public ProXml m_proXml;
	public Point m_ptPos;
	public XMLPlayer m_player;

	/**
	 * The size used for the last completed paint; paint recreates the buffer when the canvas size
	 * differs from it.
	 */
	private int m_prevW = -1;
	private int m_prevH = -1;
	private ViewMgr m_viewMgr = null;
	public Watermark m_wm = null;
	public HashMap m_LanguageWatermarks = new HashMap();
	public boolean m_bCanvasScrolled = false;

	public XMLCnvs(XMLPlayer xmlP)
	{
		m_player = xmlP;
		m_imgOS = null;
		m_ptPos = new Point(0, 0);
	}

	XMLData getData()
	{
		return m_data;
	}

	public void setData(XMLData value)
	{
		m_data = value;
	}

	public void setMode(Mode value)
	{
		// Replaces the mode only when none is set, when a mode of another class is given, or when
		// null is given and the current mode is not ModeDefault. A same-class request keeps the
		// existing instance, but the toolbar is refreshed in every case.
		if (m_Mode == null
				|| (value != null && !m_Mode.getClass().equals(value.getClass()))
				|| (value == null && !(m_Mode instanceof ModeDefault)))
		{
			if (m_Mode != null)
			{
				// The outgoing mode is unregistered and told to quit before the swap, so it stops
				// receiving keys.
				removeKeyListener(m_Mode);
				m_Mode.onQuit();
			}
			m_Mode = value;
			if (m_Mode == null)
			{
				m_Mode = new ModeDefault(this);
			}
			addKeyListener(m_Mode);
		}
		m_proXml.updateToolbar();
	}

	Mode getMode()
	{
		return (m_Mode);
	}

	public void mousePressed(MouseEvent e)
	{
		// Calling this first stores the press point and sends a move to whatever lies under the
		// pointer.
		mouseMoved(e);  // records the mouse position
		if (m_ZoomPanWnd.ptInBounds(e.getPoint()))
		{
			m_bWnd = true;
			m_ZoomPanWnd.mousePressed(e);
		} else
		{
			m_Mode.mousePressed(e);
		}
	}

	public void mouseEntered(MouseEvent e)
	{
		if (m_bWnd)
		{
			m_ZoomPanWnd.mouseEntered(e);
		} else
		{
			m_Mode.mouseEntered(e);
		}
		mouseMoved(e);  // records the mouse position
	}

	public void mouseClicked(MouseEvent e)
	{
		// AWT delivers a click after the release, and the release has already cleared m_bWnd, so
		// the bounds test is what routes clicks to the zoom-pan window.
		if (m_bWnd || m_ZoomPanWnd.ptInBounds(e.getPoint()))
		{
			m_ZoomPanWnd.mouseClicked(e);
		} else
		{
			m_Mode.mouseClicked(e);
		}
	}

	public void mouseReleased(MouseEvent e)
	{
		if (m_bWnd)
		{
			m_ZoomPanWnd.mouseReleased(e);
		} else
		{
			m_Mode.mouseReleased(e);
		}
		m_bWnd = false;
	}

	public void mouseExited(MouseEvent e)
	{
		if (m_bWnd)
		{
			m_ZoomPanWnd.mouseExited(e);
		} else
		{
			m_Mode.mouseExited(e);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		if (m_bWnd)
		{
			m_ZoomPanWnd.mouseDragged(e);
		} else
		{
			m_Mode.mouseDragged(e);
		}
	}

	public void mouseMoved(MouseEvent e)
	{
		m_ptLast = e.getPoint();
		// Moves go to the window when the pointer is over it or while a press is captured.
		if (m_ZoomPanWnd.ptInBounds(e.getPoint()) || m_bWnd)
		{
			m_ZoomPanWnd.mouseMoved(e);
		} else
		{
			m_Mode.mouseMoved(e);
		}
	}


	public void keyReleased(KeyEvent e)
	{
		if (m_bWnd)
		{
			m_ZoomPanWnd.keyReleased(e);
		} else
		{
			m_Mode.keyReleased(e);
		}
	}

	public void keyPressed(KeyEvent e)
	{
		if (m_bWnd)
		{
			m_ZoomPanWnd.keyPressed(e);
		} else
		{
			m_Mode.keyPressed(e);
		}
	}


	public void keyTyped(KeyEvent e)
	{
		if (m_bWnd)
		{
			m_ZoomPanWnd.keyTyped(e);
		} else
		{
			m_Mode.keyTyped(e);
		}
	}

	public Dimension getPgDim()
	{
		return m_dimPg;
	}

	public Point getPtPos()
	{
		return m_ptPos;
	}

	public double getZm()
	{
		return m_fZm;
	}

	public double getFitZm()
	{
		return m_fZmFit;
	}

	public synchronized void init(XMLData data)
	{
		// Dropping the buffer makes the next paint allocate a fresh one.
		m_imgOS = null;
		if (data != null)
		{
			m_data = data;

			setBackground(Theme.g_clrCanvas);

			addMouseListener(this);
			addMouseMotionListener(this);
			m_ZoomPanWnd = new WndZoomPan(m_player, this, m_proXml.getToolBtn(ProTool.g_iZmWnd));
			m_viewMgr = new ViewMgr(this, m_player, m_data.m_szUID);
			// A null argument installs a ModeDefault.
			setMode(null);
		}
	}

	public void saveViewIfScrolled()
	{
		if (m_bCanvasScrolled)
		{
			saveView();
			m_bCanvasScrolled = false;
		}
	}

	public void saveView()
	{
		if (m_viewMgr != null)
		{
			m_viewMgr.saveView();
		}
	}

	public void imgOSclear()
	{
		m_imgOS = null;
	}

	public void maybePaintBackground(Graphics g)
	{
		// If we have a background against which to paint the page, do it here
		if (m_data.m_symBackground != null)
		{
			// If page fits within view bounds, make background fill view
			if (m_bZmFit) {
				m_data.m_symBackground.drwShape(g, new Rectangle(0, 0, m_dim.width, m_dim.height));
			} else {
				// Determine if we need to compensate for scroll bars in either direction
				boolean bPageLargerThanWidth = (m_data.m_dimPgScaled.width > m_dim.width);
				boolean bPageLargerThanHeight = (m_data.m_dimPgScaled.height > m_dim.height);

				// Translate background positions and widths based on need for scroll bar compensation
				int iTx = (bPageLargerThanWidth? -m_ptPos.x: 0);
				// When the scaled page overflows an axis, the background scrolls with the page and
				// spans the scaled size less the data offset. Otherwise it stays fixed and fills
				// the view. Example: scaled width 1000, view 685, m_ptPos.x 200 gives x -200 and
				// width 1000 minus m_iOffsetx.
				int iTy = (bPageLargerThanHeight? -m_ptPos.y: 0);
				int iWidth = (bPageLargerThanWidth? m_data.m_dimPgScaled.width - m_data.m_iOffsetx: m_dim.width);
				int iHeight = (bPageLargerThanHeight? m_data.m_dimPgScaled.height - m_data.m_iOffsety: m_dim.height);

				// Draw background
				m_data.m_symBackground.drwShape(g, new Rectangle(iTx, iTy, iWidth, iHeight));
			}
		}
	}

	public synchronized void paint(Graphics g)
	{
		if (g == null || m_data == null)
		{
			return;
		}

		// While printing, the data is scaled for the printer, so paint only re-blits the existing
		// buffer.
		if (m_bPrnt)
		{
			if (m_imgOS != null)
			{
				g.drawImage(m_imgOS, 0, 0, this);
			}
			return;
		}

		int w = getSize().width;
		int h = getSize().height;

		// The buffer is reallocated on first use or whenever the canvas size differs from the last
		// successful paint.
		if (m_imgOS == null || w != m_prevW || h != m_prevH)
		{
			m_imgOS = createImage(w, h);
			m_player.imgWait(m_imgOS);

			if (m_imgOS == null)
			{
				return;
			}
		}
		if (m_bFirstPaint && m_viewMgr != null)
		{
			m_bFirstPaint = false;
			// One-time startup runs only when the view manager reports false from setupView.
			if (!m_viewMgr.setupView())
			{
				String szFind = m_player.getParameter("SRCH");
				// to stop zooming if we got a search on our passed URL
				boolean bNoSrch = true;
				// A SRCH parameter sets zoom 1 and starts a find on its first word, so "pump
				// valve" searches "pump". If the find fails, the normal startup zoom still
				// applies.
				if ((szFind != null) && (szFind.trim().length() > 0))
				{
					zmScale(1);
					szFind = szFind.trim();
					// if they passed an entire phrase, just use the first word
					if (szFind.indexOf(" ") > 0)
						szFind = szFind.substring(0, szFind.indexOf(" "));
					bNoSrch = !m_proXml.initFind(szFind);
				}
				if (bNoSrch)
				{
					double fZm = getZm();
					if (fZm == -1)
					{
						fZm = getFitZm();
					}
					if (fZm > m_fStartupZoom && fZm > m_fStartupZoom)
					{
						zmScale(m_fStartupZoom);
					} else if (m_iStartupZoom == g_iStartupZoomLvl
							&& fZm < m_fStartupZoom)
					{
						zmScale(m_fStartupZoom);
						// h1 and w1 are how far the scaled page overflows the view. Each positive
						// axis is scrolled to its start, and its scrollbar gets a range 12% above
						// the overflow with a tenth as the block step. Example: h1 500 gives range
						// 560 and step 56.
						double h1 = m_dimPg.height * m_fZm - m_dim.height;
						double w1 = m_dimPg.width * m_fZm - m_dim.width;
						double sbw = 0.12;
						int pos;
						if (h1 > 0)
						{
							setPos(false, 0);
							pos = (int) (h1 * (1 + sbw));
							m_player.setScroll(false, m_ptPos.y, pos / 10, pos, pos > 0);
						}
						if (w1 > 0)
						{
							setPos(true, 0);
							pos = (int) (w1 * (1 + sbw));
							m_player.setScroll(true, m_ptPos.x, pos / 10, pos, pos > 0);
						}
					} else if (getZm() == -1)
					{
						zmScale(-1);
					}
				}
			}
			m_proXml.setZm(getZm());
			// A fragment on the document URL names a symbol to scroll to.
			if (m_player.getDocBase().getRef() != null)
			{
				setLastFindPos(m_player.getDocBase().getRef());
			}
			// The history is emptied so the startup zoom changes cannot be undone with zmPrv.
			resetZmPrv();
		}
		if (m_imgOS != null)
		{
			Graphics bufferGraphics = m_imgOS.getGraphics();
			if (bufferGraphics != null)
			{
				// Layers are drawn in order: page view, mode overlay, zoom-pan window, then the
				// frame line. The finished buffer is copied to the screen in one step.
				bufferGraphics.clearRect(0, 0, m_dim.width, m_dim.height);
				drwView(bufferGraphics);
				if (m_Mode != null)
				{
					m_Mode.drawOnCanvas(bufferGraphics);
				}
				if (m_ZoomPanWnd.isVisible())
				{
					m_ZoomPanWnd.drawOnCanvas(bufferGraphics);
				}

				// Draw the application frame line on the left edge (if applicable)
				if (m_bDrwApp)
				{
					bufferGraphics.setColor(Theme.g_clrCtrlShd);
					bufferGraphics.drawLine(0, 0, 0, m_dim.height);
				}

				g.drawImage(m_imgOS, 0, 0, this);
				bufferGraphics.dispose();
				m_prevW = w;
				m_prevH = h;
			}
		}
	}

	public void drawWatermark(Graphics gDrawTo, Dimension dimPg, Dimension dimView, Point ptPos, double fZm)
	{
		// A watermark registered for the player's content language replaces the default. Nothing
		// is drawn when neither exists.
		Watermark wm = m_wm; // the default watermark
		String strLang = m_player.GetContentLanguage();
		if (strLang != null && strLang.length() > 0)
		{
			if (m_LanguageWatermarks.containsKey(strLang))
			{
				wm = (Watermark) m_LanguageWatermarks.get(strLang);
			}
		}
		if (wm != null)
		{
			wm.draw(gDrawTo, dimPg, dimView, ptPos, fZm);
		}
	}

	/**
	 * Returns the zoom in effect before printing so the caller can pass it back to printEnd.
	 * Setting m_bPrnt makes rePos skip the scrollbar update and makes paint only blit. The view is
	 * re-centred on its current centre for an h1 by w1 area at zoom h, and the data is scaled by h
	 * times quality.
	 */
	public double printStart(double h1, double w1, double h, int quality)
	{
		double fZmPrv = m_fZm;
		double zmY = h1 / (double) m_dimPg.height;
		double zmX = w1 / (double) m_dimPg.width;
		m_bPrnt = true;
		rePos(h, ( m_ptPos.x + (m_dim.width/2) ) / (m_dimPg.width * m_fZm), (m_ptPos.y + (m_dim.height/2) ) / (m_dimPg.height * m_fZm), (int) h1, (int) w1);
		m_data.scale(h * quality);
		return fZmPrv;
	}

	public void printEnd(Point pPos, double fZm)
	{
		m_bPrnt = false;
		// Restores the saved position and zoom, then rebuilds the scrollbars and rescales the data
		// to match.
		m_ptPos = new Point(pPos);
		m_fZm = fZm;
		resetZmState();
		m_data.scale(m_fZm);
	}

	public final void printBrwsr(Graphics g, Dimension dim)
	{
		if (m_data == null)
		{
			return;
		}
		// the current view as paint draws it, scaled to fit dim
		Graphics2D g2 = (Graphics2D) g.create();
		// One uniform factor keeps the aspect ratio. Example: target 342x400 against a 685x585
		// view gives min(0.499, 0.684) = 0.499.
		double scale = Math.min((double) dim.width / m_dim.width, (double) dim.height / m_dim.height);
		g2.scale(scale, scale);
		g2.setColor(getBackground());
		g2.fillRect(0, 0, m_dim.width, m_dim.height);
		drwView(g2);
		g2.dispose();
	}

	// The view's background, page content and watermark, clipped to the view, for paint and print
	private void drwView(Graphics g)
	{
		// The background is painted before the translate because it uses view coordinates. After
		// translating by -m_ptPos, the clip bounds give the visible area in scaled-page
		// coordinates for m_data.drw. Translating back leaves the Graphics ready for overlays in
		// view coordinates.
		g.clipRect(0, 0, m_dim.width, m_dim.height);
		// If we have a background against which to paint, create rectangle based on edges of page
		maybePaintBackground(g);
		g.translate(-m_ptPos.x, -m_ptPos.y);
		m_data.drw(g, g.getClipBounds(), false, false, false);
		drawWatermark(g, m_dimPg, m_dim, m_ptPos, m_fZm);
		g.translate(m_ptPos.x, m_ptPos.y);
	}

	public synchronized void resetSize()
	{
		getDim();
		double zm;
		if (m_bZmFit)
		{
			// The fit zoom is the smaller axis ratio. Example: view 685x585 and page 850x1100 give
			// 0.806 and 0.532, so 0.532.
			double zmX = (double) m_dim.width / m_dimPg.width;
			double zmY = (double) m_dim.height / m_dimPg.height;
			m_fZmFit = zm = zmX > zmY ? zmY : zmX;
			// A negative placeholder differs from every clamped zoom, so zmScale never takes its
			// unchanged-zoom early return here. Passing rePosOnly keeps the resize out of the
			// history.
			m_fZm = -.1;
		} else
		{
			zm = m_fZm;
			m_fZm = -.1;
		}
		zmScale(zm, true);
	}

	public void resetZmPrv()
	{
		m_nZmPrv = 0;
	}

	public void resetZmState()
	{
		// Applies the same scrollbar rule as rePos to the current position. A scrollbar is enabled
		// only when the page overflows on that axis.
		double h = (m_dimPg.height * m_fZm - m_dim.height);
		double w = (m_dimPg.width * m_fZm - m_dim.width);
		int pos;
		double sbw = 0.12;
		pos = (int) (h * (1 + sbw));
		m_player.setScroll(false, m_ptPos.y, pos / 10, pos, pos > 0);
		pos = (int) (w * (1 + sbw));
		m_player.setScroll(true, m_ptPos.x, pos / 10, pos, pos > 0);
	}

	public void setWxH(int w, int h)
	{
		m_dimDef = new Dimension(w, h);
	}

	public void setPos(boolean horiz, int val)
	{
		if (horiz)
		{
			m_ptPos.x = val;
		} else
		{
			m_ptPos.y = val;
		}
	}

	public void setPgDim(Dimension dim)
	{
		m_dimPg = dim;
	}

	public synchronized void update(Graphics g)
	{
		paint(g);
	}

	public void updateData()
	{
		getDim();
		double zmX = (double) m_dim.width / m_dimPg.width;
		double zmY = (double) m_dim.height / m_dimPg.height;
		m_fZmFit = zmX > zmY ? zmY : zmX;
	}

	public void adjSize(int w, int h)
	{
		if (m_dimPg == null)
		{
			return;
		}

		// Captured before m_fZmFit is recomputed below, so it reflects whether the view was
		// fitting at the old size.
		boolean bZmFiting = m_fZm == m_fZmFit && m_bZmFit;

		Dimension dim = m_dim;

		m_dim = new Dimension(w, h);

		double zmX = (double) m_dim.width / m_dimPg.width;
		double zmY = (double) m_dim.height / m_dimPg.height;
		m_fZmFit = zmX > zmY ? zmY : zmX;

		// shift the position by half the change in size
		m_ptPos.x = m_ptPos.x - ((w - dim.width) / 2);
		// Shifting by half the size change keeps the same page point centred. Widening by 100
		// moves x left by 50.
		m_ptPos.y = m_ptPos.y - ((h - dim.height) / 2);

		h = m_dim.height;
		w = m_dim.width;
		resetZmState();
		rePos(m_fZm, ( m_ptPos.x + (w/2) ) / (m_dimPg.width * m_fZm), (m_ptPos.y + (h/2) ) / (m_dimPg.height * m_fZm), h, w);
		if (!bZmFiting)
		{
			zmScale(m_fZm, true);
		} else
		{
			// In fit mode, -1 selects the fit zoom recomputed for the new size.
			zmScale(-1, true);
		}
		repaint();
		m_proXml.updateToolbar();
	}

	public void setLastFindPos(int nID, boolean bZoomToPage)
	{
		setLastFindPos((XMLGrp) XMLUtil.GetGrpFromID(m_data.getPg(), nID), bZoomToPage, false);
	}

	public void setLastFindPos(String sName)
	{
		setLastFindPos((XMLGrp) XMLUtil.GetSymFromName(m_data.getPg(), sName), false, true);
	}

	private void setLastFindPos(XMLGrp xg, boolean bZoomToPage, boolean bFmtData)
	{
		if (xg != null)
		{
			// Name lookups use the group's bounds, and ID lookups use its marked XY. A negative x
			// is treated as nothing found.
			Rectangle rect =
					bFmtData
					? XMLUtil.GetBoundsFromGrp(xg)
							: XMLUtil.GetMarkedXYFromGrp(xg);

			if (rect.x > -1)
			{
				// Zoom is forced to 1 on request, or for name lookups while fitting. The rectangle
				// is refetched afterwards because its coordinates depend on the data's scale.
				if ((getZm() != 1 && bZoomToPage) || (m_bZmFit && bFmtData))
				{
					saveZm();
					m_bZmFit = false;
					setZm(1);
					if (m_data != null)
					{
						m_data.scale(1);
					}
					// refetch rectangle after zmscale
					rect =
							bFmtData
							? XMLUtil.GetBoundsFromGrp(xg)
									: XMLUtil.GetMarkedXYFromGrp(xg);
				}
				// The rectangle arrives with width and height holding the far corner, so
				// subtracting turns them into sizes before centring on it.
				rect.width -= rect.x;
				rect.height -= rect.y;

				rePos(m_fZm, (rect.x + (rect.width/2) ) / (m_dimPg.width * m_fZm), (rect.y + (rect.height/2) ) / (m_dimPg.height * m_fZm), m_dim.height, m_dim.width);
				repaint();
				saveView();
			}
		}
	}

	public void zmDrg(Point ptStart, Point ptEnd)
	{
		// Drags under 5 pixels on both axes count as clicks and do not zoom.
		if (Math.abs(ptStart.x - ptEnd.x) < 5
				&& Math.abs(ptStart.y - ptEnd.y) < 5)
		{
			return;
		}
		int w, h;
		// reFmtPt orders the corners, storing the far corner in width and height, which are copied
		// back into ptStart and ptEnd.
		Rectangle rect = XMLUtil.reFmtPt(ptStart, ptEnd);
		ptStart.x = rect.x;
		ptStart.y = rect.y;
		ptEnd.x = rect.width;
		ptEnd.y = rect.height;
		w = (ptEnd.x - ptStart.x);
		h = (ptEnd.y - ptStart.y);
		double zmY = m_dim.height / (double) h;
		double zmX = m_dim.width / (double) w;
		// When filling the view would exceed a zoom of 16, the selection is enlarged by the zoom
		// over 16 and re-centred on the original selection. Example: view 685 wide, m_fZm 1, a
		// 20-pixel drag gives zmX 34.25 and a new width of 42, so zmX becomes about 16.3.
		if ((!(zmY < zmX) ? zmX * m_fZm : zmY * m_fZm) > 16)
		{
			h = (int) (zmY * m_fZm / 16 * h);
			w = (int) (zmX * m_fZm / 16 * w);
			zmY = (double) m_dim.height / h;
			if (zmY * m_fZm > 16)
			{
				zmY = 16 / m_fZm;
			}
			if (zmX * m_fZm > 16)
			{
				zmX = 16 / m_fZm;
			}
			zmX = (double) m_dim.width / w;
			ptStart.x += ((rect.width - rect.x) / 2) - (w / 2);
			ptStart.y += ((rect.height - rect.y) / 2) - (h / 2);
		}
		// The selection centre, in page pixels, is divided by the scaled page size to give the
		// fraction that rePos centres on.
		double x0 = ((double) ((ptStart.x + m_ptPos.x) + (w / 2))) / (m_dimPg.width * m_fZm);
		double y0 = ((double) ((ptStart.y + m_ptPos.y) + (h / 2))) / (m_dimPg.height * m_fZm);
		saveZm();
		m_bZmFit = false;
		// Applying the smaller factor keeps the whole selection visible.
		setZm(zmY < zmX ? zmY * m_fZm : zmX * m_fZm);
		rePos(m_fZm, x0, y0, m_dim.height, m_dim.width);
		m_data.scale(m_fZm);
	}

	public void zmPrv()
	{
		// Popping also restores m_bZmFit, so a fit entry rescales to the current fit zoom rather
		// than the stored value. rePosOnly keeps the undo off the history.
		double zmPrv = getZmPrv();
		if (zmPrv < 0)
		{
			return;
		}
		if (m_bZmFit)
		{
			zmScale(-1, true);
		} else
		{
			zmScale(zmPrv, true);
		}
	}

	public boolean zmScale(double newZm)
	{
		return zmScale(newZm, false);
	}

	public boolean zmScale(double newZm, boolean rePosOnly)
	{
		if (m_data == null)
		{
			return (false);
		}

		// clamp the requested zoom between the fit zoom and 16
		boolean bZmFit = false;
		// -1 means fit. Below fit, the request becomes the fit zoom, unless fit is above 1; then
		// only values under 1 are raised to 1. Examples: fit 0.53 and request 0.3 gives 0.53; fit
		// 1.4 and request 0.8 gives 1.0, while a request of 1.2 is kept.
		if (newZm < m_fZmFit)
		{
			if (newZm == -1)
			{
				newZm = m_fZmFit;
				bZmFit = true;
			} else if (m_fZmFit > 1.0)
			{
				if (newZm < 1.0)
				{
					newZm = 1.0;
				}
			} else
			{
				newZm = m_fZmFit;
			}
		}
		if (newZm > 16)
		{
			newZm = 16;
		}
		// An unchanged zoom only refreshes the toolbar and fit flag, and returns false.
		if (m_fZm == newZm)
		{
			if (m_proXml != null)
			{
				m_proXml.setZm(m_fZm);
			}
			m_bZmFit = bZmFit;
			return (false);
		}

		if (!m_bPrnt && !rePosOnly)
		{
			saveZm();
		}
		m_bZmFit = bZmFit;

		int h = m_dim.height, w = m_dim.width;
		// The centre fraction is taken at the old m_fZm before setZm, so the same page point stays
		// centred at the new scale.
		rePos(newZm, ( m_ptPos.x + (w/2) ) / (m_dimPg.width * m_fZm), (m_ptPos.y + (h/2) ) / (m_dimPg.height * m_fZm), h, w);
		setZm(newZm);
		m_data.scale(newZm);
		return (true);
	}

	public void panTo(Point ptPan)
	{
		// Panning applies only when zoomed beyond fit. Each overflowing axis clamps ptPan in place
		// to between 0 and the overflow.
		if (m_fZmFit < m_fZm)
		{
			double h = (m_dimPg.height * m_fZm - m_dim.height);
			double w = (m_dimPg.width * m_fZm - m_dim.width);
			if (h > 0)
			{
				if (ptPan.y < 0)
				{
					ptPan.y = 0;
				}
				if (ptPan.y > h)
				{
					ptPan.y = (int) h;
				}
				m_ptPos.y = ptPan.y;
				double sbw = 0.12;
				int pos = (int) (h * (1 + sbw));
				m_player.setScroll(false, m_ptPos.y, pos / 10, pos, pos > 0);
			}
			if (w > 0)
			{
				if (ptPan.x < 0)
				{
					ptPan.x = 0;
				}
				if (ptPan.x > w)
				{
					ptPan.x = (int) w;
				}
				m_ptPos.x = ptPan.x;
				double sbw = 0.12;
				int pos = (int) (w * (1 + sbw));
				m_player.setScroll(true, m_ptPos.x, pos / 10, pos, pos > 0);
			}
		}
	}

	private synchronized void rePos(double fZm, double x0, double y0, int iHeight, int iWidth)
	{
		double w = m_dimPg.width * fZm;
		double h = m_dimPg.height * fZm;
		// if page height is less than view height, center it
		if (h <= iHeight)
		{
			// A page smaller than the view gets a negative offset that centres it. Example: height
			// 400 in a 585 view gives y -92. Otherwise y0 is centred and clamped: height 2000, y0
			// 0.5 and view 585 give 708.
			m_ptPos.y = (int) ((h - iHeight) / 2.0);
		} else
		{
			m_ptPos.y = (int) (h * y0);
			m_ptPos.y -= (iHeight / 2);
			if (m_ptPos.y < 0)
			{
				m_ptPos.y = 0;
			} else
			{
				if (m_ptPos.y + iHeight > h)
				{
					m_ptPos.y = (int) (h - iHeight);
				}
			}
		}
		if (w <= iWidth)
		{
			m_ptPos.x = (int) ((w - iWidth) / 2.0);
		} else
		{
			m_ptPos.x = (int) (w * x0);
			m_ptPos.x -= (iWidth / 2);
			if (m_ptPos.x < 0)
			{
				m_ptPos.x = 0;
			} else
			{
				if (m_ptPos.x + iWidth > w)
				{
					m_ptPos.x = (int) (w - iWidth);
				}
			}
		}
		// While printing, the player's scrollbars stay untouched.
		if (m_bPrnt)
		{
			return;
		}
		double h0 = (h - iHeight);
		double w0 = (w - iWidth);
		int pos;
		double sbw = 0.12;
		pos = (int) (h0 * (1 + sbw));
		m_player.setScroll(false, m_ptPos.y, pos / 10, pos, pos > 0);
		pos = (int) (w0 * (1 + sbw));
		m_player.setScroll(true, m_ptPos.x, pos / 10, pos, pos > 0);
	}

	private void saveZm()
	{
		m_nZmPrv++;
		// When more than five entries would exist, the oldest is shifted out so the newest always
		// lands at index 4.
		if (m_nZmPrv > 5)
		{
			for (int i = 0; i < 4; i++)
			{
				m_fZmPrv[i] = m_fZmPrv[i + 1];
				m_bZmPrvFit[i] = m_bZmPrvFit[i + 1];
			}
			m_nZmPrv = 5;
		}
		m_fZmPrv[m_nZmPrv - 1] = m_fZm;
		m_bZmPrvFit[m_nZmPrv - 1] = m_bZmFit;
	}

	private double getZmPrv()
	{
		// Returns -1 when empty, which zmPrv treats as nothing to undo.
		if (m_nZmPrv > 0)
		{
			m_nZmPrv--;
			m_bZmFit = m_bZmPrvFit[m_nZmPrv];
			return (m_fZmPrv[m_nZmPrv]);
		}
		return (-1);
	}

	public boolean zmPrvEnabled()
	{
		return (m_nZmPrv > 0);
	}

	private void setZm(double fZm)
	{
		m_fZm = fZm;
		// Mirrors every zoom change onto the toolbar when one is attached.
		if (m_proXml != null)
		{
			m_proXml.setZm(m_fZm);
		}
	}

	private Dimension getDim()
	{
		m_dim = getPreferredSize();
		// A preferred size under 50 pixels on either side is replaced by the setWxH size, or by
		// 685x585 when none was set.
		if (m_dim == null || m_dim.width < 50 || m_dim.height < 50) {
            if (m_dimDef != null) {
				m_dim = m_dimDef;
			} else {
                m_dim = new Dimension(685, 585);
			}
        }
		return m_dim;
	}
}
