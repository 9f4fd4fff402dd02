/*
 * Builds a toolbar panel for an XMLPlayer: init reads the player's parameters, puts a zoom Choice
 * and a ProTool in a ProPanel, and hands the tool the toolbar image in normal and faded forms;
 * both controls stay disabled until enableToolbar. A zoom picked by the user goes through
 * itemStateChanged to the player's canvas, and setZm writes outside zoom changes back into the
 * Choice, with m_bZmFrmHere suppressing the echo of the user's own pick. paint caches the themed
 * background in an off-screen image drawn by paintToolbar.
 */
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;

/**
 * init must run before paint, itemStateChanged, getBtn or getToolBtn, which use the fields it
 * fills.
 */
public class ProXml extends Panel implements ItemListener {
        // constants
        public static final int g_btnApply  = 0; // Apply
        public static final int g_btnFind   = 1; // Find
        public static final int g_btnClose  = 2; // Close
        public static final int g_btnLink   = 3; // Link
        public static final int g_btnClear  = 4; // Clear
        public static final int g_btnCancel = 5; // Cancel
        public static final int g_btnOK     = 6; // OK
        public static final int g_btnDelete = 7; // Delete
        public static final int g_iBtnCnt   = 8;

        // standard items
        public static final Font g_fntUI = new Font("SansSerif", Font.PLAIN, 12);
        public static final FontMetrics g_fm = Toolkit.getDefaultToolkit().getFontMetrics(g_fntUI);
        public static final int g_iFntH = g_fm.getHeight();

	// externals
	public XMLPlayer m_jvp;
        /**
         * Toolbar background RGB the cached image was drawn with; a differing Theme.g_clrCtrl
         * forces paint to rebuild it.
         */
        public int              m_iToolbarRGB;

    /**
     * Each control is null-checked since the zoom Choice exists only when ZOOMCHC parses and the
     * language Choice only with two or more languages.
     */
    public void enableToolbar() {
	    if (m_chcZm != null)
		    m_chcZm.setEnabled(true);

        if (m_chcLang != null)
            m_chcLang.setEnabled(true);
	    
        if (m_tool != null) {
		    m_tool.setEnabled(true);
		    m_tool.repaint();
        }
	}
	
	public void updateToolbar() {
	    if (m_tool != null)
		    m_tool.updateToolbar();
	}

	public void itemStateChanged(ItemEvent e) {
		
		if (e.getItemSelectable() == m_chcZm) {
			String sKey = (String)e.getItem();

			// item text is a percentage such as "150%"
			double fZm = XMLUtil.parseInt(sKey.substring(0, sKey.length()-1), 0);

			// The text minus its last character is parsed, so "150%" gives 150 and a scale of 1.5;
			// a result of 0 skips the canvas update. The flag makes the matching setZm call a
			// no-op.
			if (fZm != 0) {
				m_bZmFrmHere = true;
				m_fSetZm = fZm/100;

				m_jvpCnvs.setMode(null);
				m_jvpCnvs.zmScale(m_fSetZm);
				m_jvpCnvs.repaint();
				m_jvpCnvs.saveView();
			}
			repaint();
		} else if (e.getItemSelectable() == m_chcLang) {
			int selIdx = m_chcLang.getSelectedIndex();
			if (selIdx >= 0 && selIdx < m_Langs.length) {
				// The raw language code, not the displayed locale name, is passed to the player.
				String sKey = m_Langs[selIdx];
				m_jvp.SetContentLanguage(sKey);
			}
		}
	}

        /**
         * Any index outside the g_btn range yields an empty string; getBtns must have run first.
         */
        public String getBtn(int idx) {
                if (idx >= 0 && idx < m_btns.length)
                        return m_btns[idx];
                else
                        return "";
        }

        public String getToolBtn(int idx) {
                return m_tool.m_strHnt[idx];
        }

        ////////////////////////////////////////////////////////////
        // multi-lang
        private String[]	m_btns;

        /**
         * S_BTN is split on "|" into g_iBtnCnt labels; if the parser returns null every label
         * becomes the placeholder.
         */
        public void getBtns() {
		m_btns = XMLUtil.parseStr(
			m_jvp.getParameter("S_BTN"), "|", g_iBtnCnt);
		if (m_btns == null) {
			m_btns = new String[g_iBtnCnt];
			int i;
			for (i=0; i<g_iBtnCnt; i++) {
				m_btns[i] = "<???>";
			}
		}
	}


	public void init(XMLPlayer jvp) {
		m_jvp = jvp;
		m_jvpCnvs = m_jvp.getCnvs();

		m_sZms = XMLUtil.parseStr(m_jvp.getParameter("ZOOMCHC"), "|");
		String sParam = m_jvp.getParameter("BTNPRINT");
		// Print is opt-in (present and not "0"), Find is opt-out (only "0" disables it, and a
		// missing S_DLG_FIND does too), and any non-empty ANNOTATOR enables annotation.
		boolean bPrint = sParam != null && !sParam.equals("0");
		sParam = m_jvp.getParameter("BTNFIND");
		boolean bFind = sParam == null || !sParam.equals("0");

		sParam = m_jvp.getParameter("ANNOTATOR");
		boolean bAnnot = sParam != null && sParam.length() > 0;

		setBackground(Theme.g_clrCtrl);
		m_paint = Theme.g_clrCtrl;
		// Gradients apply only when the base and alternate theme colors differ in RGB.
		m_gradientTB = Theme.g_clrCtrl.getRGB() != Theme.g_clrCtrlAlt.getRGB();
		m_gradientHot = Theme.g_clrCtrlHot.getRGB() != Theme.g_clrCtrlHotAlt.getRGB();
		getBtns();

        if (m_jvp.getParameter("S_DLG_FIND") == null) {
        	bFind = false;
        }
        
		int i;
		m_tool = new ProTool();

		// create elements
		FlowLayout flLay = new FlowLayout(FlowLayout.LEFT, 2, 2);
		setLayout(flLay);	
		{
			ProPanel pPan = new ProPanel();
			pPan.init(this);
			FlowLayout flLay2 = new FlowLayout(FlowLayout.LEFT, 2, 0);
			pPan.setLayout(flLay2);
		
			// zoom select
			if (m_sZms != null) {
				m_chcZm = new Choice();
				for (i=0; i < m_sZms.length; i++) {
					m_chcZm.addItem(m_sZms[i]);
				}
				m_chcZm.addItemListener(this);
				pPan.add(m_chcZm);
				// The trailing "100%" is the one extra slot that setZm later replaces.
				m_chcZm.setEnabled(false);
				m_chcZm.addItem("100%");
				m_chcZm.select("100%");
			}
	
			// toolbar
			pPan.add(m_tool);
			add(pPan);
		}
		String sImg = m_jvp.getParameter("TOOLBARIMG");
		if (sImg == null || sImg.length() == 0) {
			sImg = "ProUI.png";
		}

		// here is where original image is loaded for toolbar
		m_origImg = m_jvp.loadImg(sImg);

		// create faded image
		Image imgOff1 = m_jvp.getImgFiltered(m_origImg,
			new ImgMonoColor(0.8D, Theme.g_clrCtrlShd.getRGB()));
		
		// The background luma (0.299 R + 0.587 G + 0.114 B) picks the normal image: white scores
		// 255 and keeps the original, while a dark one such as black at 0 gets the
		// ImgSwitchColor-filtered copy; imgOff1 is the faded copy tinted with the shadow color.
		Image imgOff;
		// check for black background
		
		if (Theme.g_clrCtrl.getRed() *0.299 + Theme.g_clrCtrl.getGreen()*0.587 + Theme.g_clrCtrl.getBlue()*0.114 > 50) {
			imgOff = m_origImg;
		} else {
			imgOff = m_jvp.getImgFiltered(m_origImg, 
					new ImgSwitchColor(Color.black.getRGB(), Color.white.getRGB()));
		}

		// tool image
			m_tool.setEnabled(false);
			m_tool.init(this, imgOff, imgOff1, bPrint, bFind, bAnnot);
		validate();
	}

	private String[] m_Langs;

	/**
	 * Later calls return once the Choice exists, and langui=noui suppresses it; with only one
	 * code, m_Langs is stored but no Choice is built.
	 */
	public void SetAvailableContentLanguages(String[] sLangs, String defVal) {
	    if (m_chcLang != null) {
            return;
	    }
	    
	    String langui = m_jvp.getParameter("langui");
	    
	    if (langui != null && langui.equals("noui"))
	    	return;
	    
	    m_Langs = sLangs;
	    
	    if (sLangs != null && sLangs.length > 1) {
	    
	        m_chcLang = new Choice();
	        this.add(m_chcLang);
	        for (int i = 0; i < m_Langs.length; i++) {
	            // Up to three "-"-separated parts form a Locale, so "en-US" shows as that locale's
	            // display name; with no parts the raw code is shown.
	            String[]  parts = XMLUtil.parseStr(sLangs[i], "-");
	            Locale loc = null;
	            
	            if (parts.length == 1) {
	                loc = new Locale(parts[0]);
	            } else  if (parts.length == 2) {
	                loc = new Locale(parts[0], parts[1]);
	            } else  if (parts.length >= 3) {
	                loc = new Locale(parts[0], parts[1], parts[2]);
	            }
	            
	            String sLang = sLangs[i];
	            
	            if (loc != null)
		            sLang = loc.getDisplayName();
	            
	            m_chcLang.add(sLang);
	            
	            if (defVal.equals(sLangs[i])) {
	                m_chcLang.select(i);
	            }
	        }
	        
	        m_chcLang.addItemListener(this);
	    }
	}
	
	/**
	 * A zoom equal to the user's own pick just clears the flag. Otherwise the fmtVal text of
	 * 100*fZm plus "%" is appended and the previous extra entry removed, keeping presets plus one:
	 * with 3 presets the list holds 4, grows to 5, and index 3 is removed.
	 */
	public void setZm(double fZm) {
		if (m_chcZm == null) return;
		if (m_bZmFrmHere && fZm == m_fSetZm) {
			m_bZmFrmHere = false;
			return;
		}

		int iCnt = m_chcZm.getItemCount();
		m_sZm = XMLUtil.fmtVal(100*fZm, -1) + "%";
		m_chcZm.insert(m_sZm, iCnt);
		if (iCnt > m_sZms.length) {
			m_chcZm.remove(m_sZms.length);
		}
		m_chcZm.select(m_sZm);
	}

	public void hideDlgFind() {
	    if (m_tool != null)
		    m_tool.hideDlgFind();
	}

	public boolean initFind(String sKey) {
        if (m_tool != null)
		    return m_tool.initFind(sKey);
        else
        	return false;
	}

	
	/**
	 * Fills the g_iBtnW square at x, one pixel down, with a top-to-bottom hot gradient or the
	 * plain control color, then restores the caller's Paint; synchronized because m_paint is
	 * shared with paintToolbar.
	 */
	public synchronized void paintButton(Graphics g, int x) {
		// The gradient spans the height of the button square filled below.
		if (m_gradientHot) {
			Point gradPoint = new Point(0, ProTool.g_iBtnW);
			
			m_paint = new GradientPaint(new Point(0, 0), Theme.g_clrCtrlHot,
											gradPoint, Theme.g_clrCtrlHotAlt, Theme.g_bCtrlHot);
		}
		else
			m_paint = Theme.g_clrCtrl; // paintToolbar may have left its gradient here
		Graphics2D g2D = (Graphics2D)g;
		Paint existingPaint = g2D.getPaint();
		g2D.setPaint(m_paint);
		g2D.fillRect(x, 1, ProTool.g_iBtnW, ProTool.g_iBtnW);
		g2D.setPaint(existingPaint);
	}

	public synchronized void paintToolbar(Graphics g, Point startPoint, Rectangle drawRect) {
		if (m_gradientTB) {
			// The gradient runs from half the panel height to its full height below startPoint: at
			// height 30 the top 15 pixels are g_clrCtrl, blending to g_clrCtrlAlt by pixel 30.
			Point startPoint2 = new Point(startPoint.x, startPoint.y+this.getHeight()/2);
			startPoint = new Point(startPoint.x, startPoint.y+this.getHeight());
			
			m_paint = new GradientPaint(startPoint2, Theme.g_clrCtrl,
											startPoint, Theme.g_clrCtrlAlt, Theme.g_bCtrl);
		}
		else
			m_paint = Theme.g_clrCtrl; // paintButton may have left its gradient here
		Graphics2D g2D = (Graphics2D)g;
		Paint existingPaint = g2D.getPaint();
		g2D.setPaint(m_paint);
		g2D.fill(drawRect);
		g2D.setPaint(existingPaint);
	}

	public synchronized void paint(Graphics g) {
		int iW = getSize().width;
		int iH = getSize().height;
		// rebuild the off-screen image on resize or theme change
		if (m_imgOS == null ||
			iW != m_prevW || iH != m_prevH || m_iToolbarRGB != Theme.g_clrCtrl.getRGB()) {
			// createImage returns null while the panel is not displayable; then nothing is drawn
			// and the next paint retries.
			m_imgOS = createImage(iW, iH);
			if (m_imgOS == null) return;
			m_iToolbarRGB = Theme.g_clrCtrl.getRGB();

			// standard background
			Graphics g1 = m_imgOS.getGraphics();
			paintToolbar(g1, new Point(0,0), new Rectangle(0,0, iW, iH));

			// standard rectangle
			g1.setColor(Theme.g_clrCtrlLt);
			// With the canvas's m_bDrwApp set, an inner light line is drawn one pixel in and the
			// outer top and left edges turn shadow-colored.
			if (m_jvpCnvs.m_bDrwApp) {
				g1.drawLine(1, 1, iW-1, 1);
				g1.drawLine(1, 1, 1, iH-1);
				g1.setColor(Theme.g_clrCtrlShd);
			}
			g1.drawLine(0, 0, iW-1, 0);
			g1.drawLine(0, 0, 0, iH-1);
			g1.setColor(Theme.g_clrCtrlShd);
			g1.drawLine(0, iH-1, iW-1, iH-1);
			g1.drawLine(iW-1, 0, iW-1, iH-1);
			g1.dispose();
		}

		g.drawImage(m_imgOS, 0, 0, this);
		m_prevW = iW;
		m_prevH = iH;
	}

	/**
	 * Paints directly, skipping the default background clear, as the off-screen image covers the
	 * whole panel.
	 */
	public synchronized void update(Graphics g) {
		paint(g);
	}

////////////////////////////////////////////////////////////
// data
	private boolean		m_bZmFrmHere = false;
	private int		m_prevW = -1;
	private int		m_prevH = -1;
	/**
	 * Scale last picked in the zoom Choice, compared exactly in setZm.
	 */
	private double		m_fSetZm = 0;
	private String		m_sZm;
	private String[]	m_sZms;
	public  Image		m_origImg;
	private Image		m_imgOS;

	// main ui
	private Choice		m_chcZm;
	private Choice		m_chcLang;

	private Paint		m_paint = null;
	private boolean		m_gradientHot = false;
	private boolean		m_gradientTB = false;
	
// components
	public ProTool		m_tool;

	private XMLCnvs		m_jvpCnvs;
}
