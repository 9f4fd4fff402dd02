/*
 * Builds a drawable page from parsed XML nodes and then draws it and hit-tests points against it.
 * During loading, newLyr, newGrp and newSymDef add groups under m_pg and move the insertion cursor
 * m_grp down into them, and closeGrp finalizes the current group and moves back up to its parent.
 * init must run first to create the page and lookup tables. postLoad must run last: it applies the
 * collected page size and offset, finalizes the page so its children become indexable, and counts
 * layers. Drawing and hit tests both shift between canvas and page coordinates using the
 * zoom-scaled offset.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public abstract class XMLData {

    public abstract boolean processFile (URL url, InputStream stream);

    public XMLData (XMLCnvs cnvs) {
        m_cnvs = cnvs;
    }

	/**
	 * Translates the graphics by the scaled offset so page coordinates line up with the canvas,
	 * and maps the viewport back into page space at canvas size. The translation is undone at the
	 * end so callers get their graphics state back.
	 */
	public final void drw (Graphics g, Rectangle rectViewport, boolean bMasterPg, boolean bAnnotation, boolean bPrinting) {
		double		fZm;
		Rectangle	r;

		// Until postLoad marks the data loaded, the page is rescaled with the canvas zoom on every
		// paint, and a zoom of -1 suppresses drawing entirely.
		if (!m_bFullyLoaded) {
			fZm = m_cnvs.getZm();
			if (fZm == -1)
				return;
			m_pg.scale(fZm);
		}

		g.translate (m_iOffsetx, m_iOffsety);
		r = new Rectangle(rectViewport.x - m_iOffsetx, rectViewport.y - m_iOffsety, m_cnvs.getSize().width, m_cnvs.getSize().height);

		// The fill starts at minus the offset, so after the translate it lands at the device
		// origin and covers the scaled page size. It is skipped for master pages, when a
		// background symbol exists, or when the used colour matches the canvas colour.
		if (!bMasterPg && (m_symBackground == null)) {
			if (Theme.g_clrUsed.getRGB() != Theme.g_clrCanvas.getRGB())	{
				g.setColor (Theme.g_clrUsed);
                Rectangle rFill = new Rectangle(-m_iOffsetx, -m_iOffsety, m_dimPgScaled.width , m_dimPgScaled.height);
                Graphics2D g2 = (Graphics2D)g;
				g2.fill(rFill);
			}
		}

		drw_ctx ctx = new drw_ctx(g, r, bMasterPg, bPrinting, m_cnvs.m_player.GetContentLanguage(), m_cnvs.m_player);
		m_pg.drw(ctx);

		// Now draw any selection indicators.
		if (m_player.m_propObj != null) {
            Rectangle rectBound = m_player.m_propObj.getBounds();
            if (Theme.g_clrTxtHglt.getRGB() == Color.white.getRGB()) {
                g.setXORMode(Color.black);
            }
            else {
                g.setXORMode(Color.white);
            }

			g.setColor(Theme.g_clrTxtHglt);
			rectBound.grow(3,3);
			g.drawRect(rectBound.x, rectBound.y, rectBound.width, rectBound.height);
			rectBound.grow(1,1);
			g.drawRect(rectBound.x, rectBound.y, rectBound.width, rectBound.height);

			g.setPaintMode();
		}
		
		// Outlines the note object like the selection, then fills the area inside the outer
		// rectangle with the highlight colour at alpha 42 of 255.
		if (m_player.m_noteObj != null) {
            Rectangle rectBound = m_player.m_noteObj.getBounds();
            if (Theme.g_clrTxtHglt.getRGB() == Color.white.getRGB()) {
                g.setXORMode(Color.black);
            }
            else {
                g.setXORMode(Color.white);
            }
			g.setColor(Theme.g_clrTxtHglt);
			rectBound.grow(3,3);
			g.drawRect(rectBound.x, rectBound.y, rectBound.width, rectBound.height);
			rectBound.grow(1,1);
			g.drawRect(rectBound.x, rectBound.y, rectBound.width, rectBound.height);
			g.setPaintMode();
			
		    Graphics2D g2d = (Graphics2D)g;
            g2d.setColor(new Color(Theme.g_clrTxtHglt.getRed(),
		           Theme.g_clrTxtHglt.getGreen(), Theme.g_clrTxtHglt.getBlue(), 42));
            g2d.fillRect(rectBound.x, rectBound.y, rectBound.width, rectBound.height);

		}

		// Annotations are skipped on the annotation pass itself and on master pages.
		if (!bAnnotation && !bMasterPg && (m_Annotations != null))
			m_Annotations.draw(g, r);

		g.translate (-m_iOffsetx, -m_iOffsety);
	}
	
	/**
	 * Walks layers from last to first so the topmost layer wins, passing whether each object
	 * carries links.
	 */
	private XMLObject HitTestObject (Point pt, boolean bTagMenuObject) {
		for (int i = m_pg.getCount() - 1; i >= 0; i--) {
			XMLSym	sym = m_pg.getSymByIdx(i);
			boolean	bHasLinks;

			if (sym instanceof XMLObject) {
				XMLObject obj = (XMLObject)sym;
				bHasLinks = obj.hasLinks();
			}
			else {
				bHasLinks = false;
			}
			XMLObject obj = XMLUtilAct.HitTestObject (sym, pt, bTagMenuObject, bHasLinks);
			if (obj != null)
				return (obj);
		}
		return (null);
	}

	/**
	 * The point is moved into page space by subtracting the scaled offset. A second pass with the
	 * tag-menu flag runs only when the first pass finds nothing.
	 */
	public XMLObject HitTestObject (Point pt) {
		Point	pt2 = new Point(pt);
		XMLObject	obj;

		pt2.x -= m_iOffsetx;
		pt2.y -= m_iOffsety;
		obj = HitTestObject(pt2, false);
		if (obj == null)
			obj = HitTestObject(pt2, true);
		return obj;
	}

	public XMLGrp getPg() {
        return m_pg;
    }

	/**
	 * Layers are the first m_nLyr children of the page. m_nLyr is set only by postLoad, so before
	 * that the result is empty.
	 */
	public String[] getLayerNames () {
		String[]	szLayer = new String[m_nLyr];

		for (int i = 0; i < m_nLyr; i++) {
			XMLSym	sym = m_pg.getSymByIdx(i);
			szLayer[i] = sym.getName();
		}
		return szLayer;
	}

	/**
	 * Casts the layer to a group and returns the exact-match index within it, or -1.
	 */
	public int findSym (int iLayer, String szSymName) {
		XMLGrp	grp = (XMLGrp)m_pg.getSymByIdx(iLayer);
		return grp.findSym (szSymName, true);
	}

	public XMLSym symFromName (String szName) {
		return (XMLSym)m_htSymRef.get(szName);
	}

	/**
	 * Must run before any loading or drawing, because the constructor creates neither the page nor
	 * the lookup tables.
	 */
	public void init (XMLPlayer player) {
		m_player = player;
		m_pg = new XMLGrp(null);
		m_htSymRef = new Hashtable();
        m_htSymTextRef = new Hashtable();
		m_dimPg = new Dimension();
        m_dimNewPg = new Dimension();
        m_dimActualPg = new Dimension();
        m_dimPgScaled = new Dimension();
        m_dimOrigPg = new Dimension();
	}

	// ********************************
	// Work with private zoom, offset
	// ********************************

	public synchronized void scale (double f) {
		// The factor is remembered so a later setUsedOffset rescales the new offset with the same
		// zoom.
		m_pg.scale(f);
		if (m_Annotations != null)
			m_Annotations.scale(f);
		scaleOffset(f);
        this.m_fZm = f;
	}
	
	/**
	 * Stores the offset and its negation. postLoad calls this with the negated new offset, which
	 * restores the same value; for example ox=10 gives m_iNewOx=-10, and postLoad passes 10 back
	 * in.
	 */
	public void setUsedOffset(int ox, int oy) {
	    m_iOx = ox;
        this.m_iNewOx = -ox;
	    m_iOy = oy;
        this.m_iNewOy = -oy;
	    scaleOffset(this.m_fZm);	    
	}

	/**
	 * Truncates toward zero: an offset of 15 at zoom 1.5 becomes 22, and a page width of 100
	 * becomes 150.
	 */
	public void scaleOffset(double f) {
	    this.m_iOffsetx = (int)(this.m_iOx * f);
		this.m_iOffsety = (int)(this.m_iOy * f);
		this.m_dimPgScaled.width = (int)(this.m_dimPg.width * f);
		this.m_dimPgScaled.height = (int)(this.m_dimPg.height * f);		
	}

	// ************
	// Hit test...
	// ************

	public Annotation HitTestAnnotation (Point pt) {
		// The point is shifted into page space the same way HitTestObject does.
		if (m_Annotations == null)
			return (null);

		Point	pt2 = new Point(pt);
		pt2.x -= m_iOffsetx;
		pt2.y -= m_iOffsety;
		return (m_Annotations.HitTest(pt2));
	}

	// **************************************
	// Annotations
	// **************************************

	public Annotations getAnnotations () {
		return (m_Annotations);
	}

	// ***********************
	// Helper functions...
	// ***********************

	protected void addLayer (String szLayerName) {
		// The new layer becomes both the current group and the current symbol, so following
		// symbols go into it. newLyr always passes a non-null name, so every layer it makes is
		// registered.
		m_lyr = new XMLGrp(m_pg);
		m_grp = m_lyr;
		m_sym = m_lyr;
		if (szLayerName != null) {
			m_lyr.setName(szLayerName);
			m_htSymRef.put (szLayerName, m_sym);
		}
		m_pg.addSym(m_lyr);
	}


	/**
	 * A group becomes the current symbol but not the current group, so later siblings still go
	 * into m_grp. For other symbols the rect and poly cursors track the last one added and are
	 * cleared when it is neither. Always returns true.
	 */
	protected boolean addSym (XMLSym sym) {
		if (sym instanceof XMLGrp) {
			XMLGrp grp = (XMLGrp)sym;
			m_grp.addSym(grp);
			m_sym = grp;
			return (true);
		}

		m_sym = sym;

		if (sym instanceof XMLRect) {
			m_symRect = (XMLRect)sym;
			if (sym instanceof XMLPoly)
				m_symPoly = (XMLPoly)sym;
			else
				m_symPoly = null;
		}
		else {
			m_symRect = null;
			m_symPoly = null;
		}
		m_grp.addSym(m_sym);
		return (true);
	}

	protected void newLyr (TinyXMLNode node) {
		String	szLayerName, szLayerType;

		szLayerName = (String)node.Attributes.get("ID");
		addLayer(szLayerName != null ? szLayerName : "");

		szLayerType = (String)node.Attributes.get("TYPE");

		// For the header/footer layer of type 0, visibility follows the player setting, and SHOW
		// and PRINT are ignored.
		if (    (szLayerType != null) 
             && (szLayerName != null)
             && szLayerName.equalsIgnoreCase("HDRFTRS")
             && szLayerType.equalsIgnoreCase("0")) {
            m_sym.m_bHide = !m_player.m_bShowHdrFtrs;
		}
		else {
			String	szShow = (String)node.Attributes.get("SHOW");
			if ((szShow != null) && szShow.equals("0"))
				m_sym.m_bHide = true;

			String	szPrint = (String)node.Attributes.get("PRINT");
			if ((szPrint != null) && szPrint.equals("0"))
				m_sym.m_bPrint = false;
		}
	}

	protected void newGrp (TinyXMLNode node) {
		// Pushes a new group as the insertion point; an OBJECT node becomes an XMLObject, also
		// kept in m_obj. Each call needs a matching closeGrp.
		XMLGrp grpParent = m_grp;
		XMLGrp grp;
		if (node.Name.equalsIgnoreCase("OBJECT")) {
			m_obj = new XMLObject(grpParent);
			grp = m_obj;
		}
		else
			grp = new XMLGrp(grpParent);
		grpParent.addSym(grp);
		m_grp = grp;
		m_sym = grp;

		String szID = (String)node.Attributes.get("ID");
		if (szID != null) {
			m_sym.setName(szID);
			m_htSymRef.put (szID, m_sym);
		}

		String szType = (String)node.Attributes.get("TYPE");
		if (szType != null)
			m_sym.setType(szType);

		String szLikeType = (String)node.Attributes.get("LIKETYPE");
		if (szLikeType != null)
			m_sym.setLikeType(szLikeType);

		m_sym.maybeSetDescribes(node);

		String	szShow = (String)node.Attributes.get("SHOW");
		if ((szShow != null) && szShow.equals("0"))
			m_sym.m_bHide = true;

		String	szPrint = (String)node.Attributes.get("PRINT");
		if ((szPrint != null) && szPrint.equals("0"))
			m_sym.m_bPrint = false;

		// XMLGrp.drw compares children's m_lcid against the content language through lcidFor, so
		// this decides when the group is drawn.
		m_grp.m_lcid = node.Attributes.getProperty("LANG");

        if (grp instanceof XMLObject) {
            XMLObject	objLink = (XMLObject)grp;
            String		szX, szY;
            int			iRefX, iRefY;

            szX = (String)node.Attributes.get("X");
            szY = (String)node.Attributes.get("Y");
            if (szX != null && szY != null) {
                iRefX = XMLUtil.parseInt(szX, 0);
                iRefY = XMLUtil.parseInt(szY, 0);

                // convert from twips to source DPI
                iRefX = (iRefX * m_player.m_srcDPI) / 1440;
                iRefY = (iRefY * m_player.m_srcDPI) / 1440;

                objLink.m_RefPtX = iRefX;
                objLink.m_RefPtXOrg = iRefX;

                objLink.m_RefPtY = iRefY;
                objLink.m_RefPtYOrg = iRefY;
            }

			String szBorderColor = (String)node.Attributes.get("BORDERCOLOR");
            if (szBorderColor != null) {
				int rgba = 0;
				rgba = XMLUtil.parseInt(szBorderColor, 0);
                // Masking keeps only the low 24 bits, dropping any high byte before the colour is
                // built.
                objLink.m_borderColor = new Color(rgba & 0xffffff);
			}
        }
	}

	protected boolean newSymDef (TinyXMLNode node) {
		XMLSymDef	symDef;
		String		szSDID;
        
        // store font definitions
        if (node.Children != null && ((TinyXMLNode)node.Children.get(0)).Name.equals("FONT")) {
            if ((szSDID = (String)node.Attributes.get("SDID")) != null) {
                m_htSymTextRef.put(szSDID, node);
                return false;
            }
        }
        
		Dimension dim = new Dimension();
		Rectangle rectPad = new Rectangle();
		boolean bUseBorder = false;
		
		if ((szSDID = (String)node.Attributes.get("SDID")) != null) {
			String szCX = (String)node.Attributes.get("CX");
			if (szCX != null)
				dim.width = XMLUtil.parseInt(szCX, 0);
			String szCY = (String)node.Attributes.get("CY");
			if (szCY != null)
				dim.height = XMLUtil.parseInt(szCY, 0);
			String szPad = (String)node.Attributes.get("PAD");
			if (szPad != null) {
                // PAD is read as four comma-separated integers: x, y, width, height.
                int[] rp = XMLUtil.getInts(szPad, ",");
                rectPad = new Rectangle(rp[0], rp[1], rp[2], rp[3]);
			}
			
			String szUseBorder = (String)node.Attributes.get("UseBorder");
			if (szUseBorder != null) {
				if (szUseBorder.equals("1")) 
			        bUseBorder = true;
			}
			
		}

		XMLGrp grpParent = m_grp;
		// A symbol definition is created even without an SDID, with zero size and no padding. It
		// is registered only when an SDID exists and is always made visible.
		symDef = new XMLSymDef(grpParent, szSDID, dim, rectPad, bUseBorder);
		grpParent.addSym(symDef);
		m_grp = symDef;
		m_sym = m_grp;
		if (szSDID != null)
			m_htSymRef.put (szSDID, m_sym);
		symDef.m_bHide = false;
		return (true);
	}

	protected void closeGrp () {
		// Finalizing converts the child list to an array and computes the bounds. After that, a
		// non-empty group no longer accepts addSym, so closing must happen after its last child is
		// added.
		m_grp.postLoad();							// operate on current group data
		m_grp = m_grp.getParent();
	}

	protected void postLoad () {
        // The order matters: dimensions and offset are applied before the page is finalized. The
        // background is then sized to the unscaled page at minus the offset, the layer count is
        // taken, and the loaded flag stops drw from rescaling.
        setPgDim(this.m_dimNewPg.width, this.m_dimNewPg.height);
        setUsedOffset(-this.m_iNewOx, - this.m_iNewOy);
        m_cnvs.updateData();
		m_pg.postLoad();									// operate on current page data

		if (m_symBackground != null) {
			Rectangle r = new Rectangle(-m_iOx, -m_iOy, m_dimPg.width, m_dimPg.height);
			m_symBackground.setShape(r);
		}
		m_nLyr = m_pg.getCount();

		m_bFullyLoaded = true;
	}

	protected void processTagMenu (TinyXMLNode node) {
		if (m_grp instanceof XMLObject) {
			XMLObject obj = (XMLObject)m_grp;
			obj.setLinks(node, m_player);
		}
	}

	protected void setPgDim (int width, int height) {
        // Keeps the current and pending sizes equal and pushes the size to the canvas.
        this.m_dimPg.width = m_dimNewPg.width = width;
        this.m_dimPg.height = m_dimNewPg.height = height; 
        this.m_cnvs.setPgDim(this.m_dimPg);
	}

    protected void setActualPgDim (int width, int height) {
        this.m_dimActualPg.width = width;
        this.m_dimActualPg.height = height;
    }
    
    protected void setSymName(XMLSym sym, String szName) {
    	// Null or empty names are ignored; a repeated name replaces the earlier table entry.
    	if (szName != null && szName.length() != 0) {
    		sym.setName(szName);
    		m_htSymRef.put(szName, sym); 
    	}    
    }

    /**
     * Set only by postLoad; drw checks it to decide whether to apply the canvas zoom itself.
     */
    protected boolean m_bFullyLoaded = false;

    /**
     * Unscaled offset; m_iOffsetx below is this value times the zoom and is the one used by
     * drawing and hit tests.
     */
    public int m_iOx;						// x offset from upper left corner
	public int m_iOy;						// y offset from upper left corner
	
	public int m_iOffsetx;						// x offset from upper left corner
	public int m_iOffsety;						// y offset from upper left corner

	public Dimension m_dimOrigPg;
    public Dimension m_dimActualPg;
    public Dimension m_dimPg;           // unscaled page dimension
    public Dimension m_dimPgScaled;     // used scales page dimension
    
    /**
     * Holds the negated offset gathered during loading; postLoad negates it again.
     */
    public int m_iNewOx;
    public int m_iNewOy;
    public Dimension m_dimNewPg; 

	protected int m_nLyr;
    protected double m_fZm = 1.0;       // scale data and offset values by this value
	/**
	 * Maps layer, group and symbol-definition IDs and names to their symbols.
	 */
	public Hashtable m_htSymRef;
	/**
	 * Maps SDID to the stored font-definition node instead of a symbol.
	 */
	public Hashtable m_htSymTextRef;
	protected Vector m_vColor = new Vector();

	protected XMLPlayer m_player;

	protected XMLSym m_sym;
	/**
	 * When set, drw skips the background fill and postLoad sizes this rectangle to the page.
	 */
	protected XMLRect m_symBackground = null;
	protected XMLRect m_symRect;
	protected XMLPoly m_symPoly;
	protected XMLGrp m_pg;
	protected XMLGrp m_lyr;
	/**
	 * Current insertion group: pushed by newGrp and newSymDef, popped by closeGrp.
	 */
	protected XMLGrp m_grp;
	protected XMLObject m_obj;
	protected XMLCnvs m_cnvs;
	protected Annotations m_Annotations;
	
	protected boolean bLastHeader = true;

	public String m_szUID = "";
	public String m_szName;
	public String m_szUnit;
    public Describes m_Describes = null;
    public Pagination m_Pagination = null;
}
