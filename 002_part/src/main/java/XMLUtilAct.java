/*
 * Static helpers over a tree of XMLSym nodes in which an XMLGrp holds child symbols: lookup by id
 * or by name, hit testing at a point, and hiding a named symbol. They also build a Swing popup
 * menu from a TinyXMLNode tree of LINKS and LINK tags, walking that tree recursively and attaching
 * each level to the JMenu created for its parent.
 */
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.JMenu;

public class XMLUtilAct {
	/**
	 * Returns the group's getSymById result as soon as the group has at least one member; an empty
	 * group gives null.
	 */
	static public XMLSym findSym(XMLGrp g, int id){
		for (int i = 0; i < g.getCount(); i++) {
			return g.getSymById(id);
		}
		return null;
	}
	public static XMLObject HitTestObject(XMLSym g, Point pt, boolean bCheckEdgeOnly, boolean bCheckEdge){
		if (!g.isHitIn(pt, bCheckEdgeOnly, bCheckEdge))
			return null;
		if (g instanceof XMLObject)
			return (XMLObject)g;
		if (g instanceof XMLGrp) {
			// The group itself must already have been hit; children are walked from the last index
			// down, so where children overlap, the later one wins.
			for (int i = ((XMLGrp)g).getCount() - 1; i >= 0; i--) {
				XMLSym s = ((XMLGrp)g).getSymByIdx(i);
				// For an object, whether it has links becomes the bCheckEdge flag for its own hit test
				// and for the recursion.
				boolean bCheckEdge1 = s instanceof XMLObject ? ((XMLObject)s).hasLinks() : false;
				if (s.isHitIn(pt, bCheckEdgeOnly, bCheckEdge1))
					return HitTestObject(s, pt, bCheckEdgeOnly, bCheckEdge1);
			}
		}
		return null;
	}
	public static XMLSym findSym(XMLGrp g, String name, boolean noVisible, Rectangle rectClip){
		XMLSym s, ret = null;
		int count = g.getCount();
		for (int i = 0; i < count; i++){
			s = g.getSymByIdx(i);
			// Unless noVisible is set, a child whose bounds miss rectClip is skipped together with
			// its whole subtree; the search is depth first and returns the first match.
			if (!noVisible && !rectClip.intersects(s.getBounds()))
				continue;
			if (name.equals(s.getName()))
				return s;
			if (s instanceof XMLGrp && (ret = findSym((XMLGrp)s, name, noVisible, rectClip)) != null) return ret;
		}
		return null;
	}
	public static void setHide(XMLGrp g, String name, boolean bHide){
		// Passing true for noVisible keeps rectClip from being read, so null is allowed here.
		XMLSym s = findSym(g, name, true, null);
		if (s == null)
			return;
		s.m_bHide = bHide;
	}

	// Process MENU tag
	public static JPopupMenuEx createLinksMenu(TinyXMLNode tg, XMLPlayer player)
	{
		JPopupMenuEx menu = null;

		// A tag with no children gives null rather than an empty menu.
		if ( tg.Children != null && tg.Children.size() > 0 ) {
			menu = new JPopupMenuEx("1");

			for (Enumeration enm = tg.Children.elements() ; enm.hasMoreElements() ; ) {
				TinyXMLNode tgm = (TinyXMLNode) enm.nextElement();
				processTagMenu(null, menu, tgm, player);
			}
		}

		return menu;
	}

	// Recursively process sub-menu items
	private static void processTagMenu(JMenu parent, JPopupMenuEx menu, TinyXMLNode tgm, XMLPlayer player)
	{
		// Tags other than LINKS and LINK are ignored.
		if ( tgm.Name.equalsIgnoreCase("LINKS") ) {
			String str = null;
			JMenu jm;

			// create a new submenu
			if ( tgm.Attributes != null )
				str = tgm.Attributes.getProperty("NAME");
			if (str == null) str = "";
			jm = new JMenu(str);

			// add it to the parent menu
			if ( parent != null )
				parent.add(jm);
			else if ( menu != null )
				menu.add(jm);

			// create menu items for this submenu
			if ( tgm.Children != null && tgm.Children.size() > 0 ) {
				for (Enumeration enm = tgm.Children.elements() ; enm.hasMoreElements() ; ) {
					TinyXMLNode tg = (TinyXMLNode) enm.nextElement();
					processTagMenu(jm, null, tg, player);
				}
			}
		}
		else if ( tgm.Name.equalsIgnoreCase("LINK") ) {
			String name = (String) tgm.Attributes.get("NAME"),
				url = (String) tgm.Attributes.get("URL"),
				targetFrame = (String) tgm.Attributes.get("TARGET"),
				targetType = (String) tgm.Attributes.get("TYPE");
			boolean bFile = targetType != null && targetType.equalsIgnoreCase("FILE");

			// create and add the menu item
			XMLMenuItem item = new XMLMenuItem(player, name, url, targetFrame, bFile, true);
			// process internationalized names
			for (Enumeration e = tgm.Attributes.keys() ; e.hasMoreElements() ; ) {
				String key = (String) e.nextElement();
				// An attribute such as NAME_fr adds the name under language key fr; a bare NAME_
				// of length five is skipped.
				if ( key.length() > 5 && key.substring(0, 5).equals("NAME_") )
					item.AddLanguage(key.substring(5), (String) tgm.Attributes.get(key));
			}

			// add it to the parent menu
			if ( parent != null )
				parent.add(item);
			else if ( menu != null )
				menu.add(item);

			// disable empty links
			if (url != null && url.length() == 0)
				item.setEnabled(false);
		}
	}


}
