import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.util.HashSet;
import java.util.Vector;

/**
 * Two phases: while loading, children are kept in m_vSym. postLoad moves them into m_syms and
 * drops the vector.
 */
public class XMLGrp extends XMLSym {

	public XMLGrp (XMLGrp grpParent) {
		m_grp = grpParent;
	}

	// *********************
	// Construction...
	// *********************

	// use only before postLoad() is performed on this group...
	public void addSym (XMLSym sym) {
		if (sym == null)
			return;
		m_vSym.addElement(sym);
	}

	// use only before postLoad() is performed on this group...
	public int getSymCount () {
		return (m_vSym.size());
	}
	
	// use only before postLoad() is performed on this group...
	public XMLSym getSym (int nSubscript) {
		return ((XMLSym)m_vSym.elementAt(nSubscript));
	}
	
	public XMLGrp getImmediateChildByName(String szName) {
		if (m_vSym != null) {
			for (int i=0; i < m_vSym.size(); i++) {
				if (m_vSym.elementAt(i) instanceof XMLGrp) {
					if (((XMLGrp)m_vSym.elementAt(i)).m_szName.compareTo(szName) == 0) 
						return (XMLGrp)m_vSym.elementAt(i);
				}
			}
		}
		if (m_syms != null) {
			for (int i=0; i < m_syms.length; i++) {
				if (m_syms[i] instanceof XMLGrp) {
					if (((XMLGrp)m_syms[i]).m_szName.compareTo(szName) == 0) 
						return (XMLGrp)m_syms[i];
				}
			}			
		}		
		return null;
	}
	
	/**
	 * Releases the children recursively. The group cannot be drawn afterwards.
	 */
	public void clean () {
		for (int i = 0; i < m_nSym; i++) {
			m_syms[i].clean();
			m_syms[i] = null;
		}
		m_syms = null;
	}


    /**
     * Returns the requested language if some child is tagged with it, else "*" if a child carries
     * "*", else null. Null selects only untagged children.
     */
    public String lcidFor(String szLanguage) {
        String retVal = null;

        // Null language means language independent
        if (m_childLangs != null) {
			if (szLanguage != null && m_childLangs.contains(szLanguage)) {
                retVal = szLanguage;
            }
			else if (m_childLangs.contains("*"))
                retVal = "*";
        }
        return retVal;
    }

	// Display current group...
	// ************************
	
	public void drw (drw_ctx ctx) {

		// After loading, the group is an array...
		if ((m_vSym != null) || (m_syms == null))
			return;

		if (ctx.m_bPrinting) {
			// If printing, look for hidden layers...
			if (!m_bPrint) {
				return;
			}
			// In book mode, headers & footers are not printed
			if (ctx.m_bBookMode && m_szName != null && m_szName.equalsIgnoreCase("HDRFTRS")) {
 			    return;
			}
		}
		else {
		    if (m_bHide) {
		        return;
		    }
		}		
		
		  
		String lcid = lcidFor(ctx.m_lcid);		
		// Draw every symbol...
		for (int i = 0; i < m_syms.length; i++) {
			// The border flag, border colour and symbol type are overridden for one child and
			// restored after it, so they reach only this group's subtree.
			boolean currentUsingBorder = ctx.m_useBorderColor;
			if (this instanceof XMLSymDef) {
				ctx.m_useBorderColor = ((XMLSymDef)this).m_useBorderColor;
			}
			Color currentBorderColor = ctx.m_borderColor;
			if (this instanceof XMLObject) {
				ctx.m_borderColor = ((XMLObject)this).m_borderColor;	
			}
			
			String currentSymbolType = ctx.m_symbolType;
			
			if (m_symbolType != null) {
				ctx.m_symbolType = m_symbolType;				
			}
			
			// Printing ignores the viewport and draws every child.
			if (ctx.m_bPrinting || m_syms[i].inRect(ctx.m_rectViewport)) {
		    	boolean needDraw = false;	    
			    // An untagged child is drawn only when no language matched, and a tagged child
			    // only when its language is the one selected.
			    if (m_syms[i].m_lcid == null) {
				    if (lcid == null) {
				    	needDraw = true;
				    }
			    } else {
				    if (lcid != null && lcid.equals(m_syms[i].m_lcid)) {
					    needDraw = true;
				    }
			    }
				if (needDraw) {					
					m_syms[i].drw(ctx);
				}	
			}
						
			ctx.m_useBorderColor = currentUsingBorder;
			ctx.m_borderColor = currentBorderColor;
			
			ctx.m_symbolType = currentSymbolType;
		}
	}

	// Search symbols list for szSymName.
	// ***********************************
	
	public int findSym (String szSymName, boolean bExactMatch) {

		int		i;

		if (bExactMatch)									// find exact match...
		{
			for (i = 0; i < m_nSym; i++)
				if (szSymName.equals(m_syms[i].getName()))
					return (i);
		}
		else												// find partial match...
		{
			// Partial match is a case-insensitive substring test. Returns the first index, or -1.
			String szSymNameUC = szSymName.toUpperCase();

			for (i = 0; i < m_nSym; i++)
				if (m_syms[i].getName() != null && m_syms[i].getName().toUpperCase().indexOf (szSymNameUC) >= 0)
					return (i);
		}

		return (-1);
	}

	// Get the # of children in this group
	// **************************************

	public int getCount () {
		// 0 before postLoad.
		if (m_syms == null)
			return 0;
		return (m_syms.length);
	}

	// Get this grp's parent grp
	// **************************************

	public XMLGrp getParent () {
		return (m_grp);
	}

	// Get this grp by ID
	// **************************************

	public XMLGrp getSymById(int iID) {
		int i;

                for (i = 0; i < m_nSym; i++) {
	        	if (m_syms[i].getID() == iID) {
                                return ((XMLGrp)m_syms[i]);
                        }
		        else {
			        if (m_syms[i] instanceof XMLGrp) {
                        XMLGrp grp = ((XMLGrp)m_syms[i]).getSymById(iID);
				        if (grp != null)
				            return grp;
			        }
		        }
                }
                        
                return null;
        }

	/*
	 * Look for a non null SymDef that has a name that matches szSymDefName
	 * Use the name instead of an id to match references.
	 * @param pSymDefName a unique name for this SymDef.
	 * @return a valid SymDef, if found. Null otherwise.
	*/
	public XMLSymDef getSymDefByName(String pSymDefName) {
		int i;
		// Depth-first search; a match on this level wins before its subgroups are searched.
		for(i = 0; i < m_nSym; i++) {
			XMLSym sym = m_syms[i];
			if (sym.getName() != null && sym.getName().equals(pSymDefName)) {
				if (sym instanceof XMLSymDef) {
					return (XMLSymDef)sym;
				}
			}
			if (sym instanceof XMLGrp) {
				XMLSymDef symDef = ((XMLGrp)sym).getSymDefByName(pSymDefName);
				if (symDef != null) {
					return symDef;
				}
			}
		} 
		return null;
	}	

	// ******************************
	// Get a symbol by subscript...
	// ******************************
	
	public XMLSym getSymByIdx (int nSubscript) {
		return (m_syms[nSubscript]);
	}

	// ************************************************************
	// Make shape made up of several rects into one Path2D...
	// ************************************************************
	public void makeRectBasedIntoPath () {
		// Works only before postLoad, while m_vSym still exists.
		int	nCount = m_vSym.size();

		if (nCount <= 1)
			return;

		XMLRect	rect = null;
		// Even-odd winding makes overlapping areas cancel. An outer and an inner rectangle give a
		// ring.
		Path2D path = new GeneralPath(Path2D.WIND_EVEN_ODD);

		for (int i = 0; i < nCount; i++) {
			XMLSym dSym = (XMLSym)m_vSym.get(i);
			if (dSym instanceof XMLRect) {
				XMLRect drect = (XMLRect)dSym;
				path.append(drect.m_shapeOrg, false);
				if (rect == null)
					rect = drect;
			}
		}
		
		if (rect != null) {
			// The first rectangle takes the merged path; the other rectangles are removed, and i--
			// keeps the index on the next element.
			rect.m_shapeOrg = path;
			rect.m_rectOrg = path.getBounds();
			for (int i = 0; i < nCount; i++) {
				XMLSym dSym = (XMLSym)m_vSym.get(i);
				if (dSym instanceof XMLRect && dSym != rect) {
					m_vSym.remove(i);
					nCount--;
					i--;
				}
			}
		}
	}
	
	// ********************************************
	// Post XML load linking/all that other stuff..
	// ********************************************
	public void postLoad () {
		// Child groups were already finalized by closeGrp, so only non-group children are
		// finalized here.
		super.postLoad();
		m_nSym = m_vSym.size();
		if (m_nSym <= 0)
			return;
		m_syms = new XMLSym[m_nSym];
		m_vSym.copyInto(m_syms);
		m_vSym = null;
		
		// flag the LCIDs
		for (int i = 0; i < m_nSym; i++) {
			if (m_syms[i].m_lcid != null) {
				if (m_childLangs == null)
					m_childLangs = new HashSet();
				m_childLangs.add(m_syms[i].m_lcid);
			}
		}

		if (!(m_syms[0] instanceof XMLGrp))
			m_syms[0].postLoad();
		Shape rect = m_syms[0].m_rectOrg;
		if (m_syms[0].m_trans != null)
			rect = m_syms[0].m_trans.createTransformedShape(rect);
		// The group bounds are the union of the children's original bounds, after each child's
		// transform.
		m_rectOrg.setBounds(rect.getBounds());
		for (int i = 1; i < m_nSym; i++) {
			if (!(m_syms[i] instanceof XMLGrp))
				m_syms[i].postLoad();
			Shape r = m_syms[i].m_rectOrg;
			if (m_syms[i].m_trans != null)
				r = m_syms[i].m_trans.createTransformedShape(r);
			m_rectOrg.setBounds(m_rectOrg.union(r.getBounds()));
		}

		// propagate the hidden state of this group
		if (m_bHide) {
			XMLUtilAct.setHide(this, m_szName, m_bHide);
		}						
	}

	public boolean isValid () {

		return (m_nSym > 0);
	}

	public boolean isHitIn (Point pt, boolean bCheckEdgeOnly, boolean bCheckEdge) {

		// The group's own bounds are checked first. Children are then tested from the topmost
		// down.
		Shape rectBound = m_trans.createTransformedShape(m_rect);
		if (m_bHide || !rectBound.contains(pt))
			return (false);

		for (int i = m_nSym - 1; i >= 0; i--) {
			if (m_syms[i].isHitIn(pt, bCheckEdgeOnly, bCheckEdge))
				return (true);
		}
		return (false);
	}

	// ********************************************************
	// Scale group and its children...
	// ********************************************************

	public synchronized void scale (double fZm)
	{
		int i;
		for (i = 0; i < m_nSym; i++)
			m_syms[i].scale (fZm);

		AffineTransform m = new AffineTransform();
		m.scale (fZm, fZm);
		// Always scales from m_rectOrg, so repeated zooms never compound. Width 100 at 2.0 gives
		// 200.
		m_rect = m.createTransformedShape(m_rectOrg).getBounds();
	}

	// **************************
	// Is symbol part of rect?
	// **************************

	public boolean inRect (Rectangle rectViewport) {
		// A group is always part of a rect
		return true;
	}

	// ****************************
	// Data Members/Construction
	// ****************************
	private int m_nSym = 0;
	private Vector m_vSym = new Vector();
	private XMLGrp m_grp;	
	private XMLSym[] m_syms;
	private HashSet m_childLangs;
	// symbol type used when drawing, inherited by children
	public String m_symbolType;
		
}
