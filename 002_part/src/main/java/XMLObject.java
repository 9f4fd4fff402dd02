/*
 * Holds the extra data of a grouped object: note balloons per language, a popup link menu and a
 * reference point that follows scaling. A balloon whose LANG is missing, empty or "0" becomes the
 * default. Any other language is keyed in m_Languages, and lookups for an unknown language fall
 * back to the default.
 */
import java.awt.Color;
import java.util.HashMap;

public class XMLObject extends XMLGrp
{
	public XMLObject(XMLGrp parent) {
		super(parent);
	}

	public void setNoteBalloon(TinyXMLNode xmlNode, XMLDataPro dataPro)
	{
		String strLang = (String) xmlNode.Attributes.get("LANG");
		if (strLang == null || strLang.length() == 0 || strLang.equals("0")) {
			m_NoteBalloon = new XMLBllnItem("", xmlNode, null, dataPro, "");
		} else {
			m_Languages.put(strLang, new XMLBllnItem("", xmlNode, null, dataPro, strLang));
		}
	}

	public XMLBllnItem getNoteBalloon() {
		return m_NoteBalloon;
	}

	public XMLBllnItem getNoteBalloon(String strLang) {
		if (strLang == null || strLang.length() == 0 || strLang.equals("0"))
			return m_NoteBalloon;
		return (m_Languages.containsKey(strLang))
			? (XMLBllnItem)m_Languages.get(strLang)
			: m_NoteBalloon;
	}

	public JPopupMenuEx getLinkMenu() {
		return m_LinkMenu;
	}

	public void setLinks(TinyXMLNode node, XMLPlayer player)
	{
		// hasLinks reports true only when createLinksMenu returned a non-null menu.
		m_LinkMenu = XMLUtilAct.createLinksMenu(node, player);
	}

	public boolean hasLinks() {
		return m_LinkMenu != null;
	}

	public void scale(double scale)
	{
		super.scale(scale);

		// The reference point is recomputed from the unscaled originals each time, so repeated
		// scaling does not compound; for example, 15 at scale 1.5 gives 22 after truncation.
		m_RefPtX = (int) (m_RefPtXOrg * scale);
		m_RefPtY = (int) (m_RefPtYOrg * scale);
	}

	protected XMLBllnItem m_NoteBalloon;
	protected HashMap m_Languages = new HashMap();
	protected JPopupMenuEx m_LinkMenu;
	public int m_RefPtXOrg = 0, m_RefPtYOrg = 0;
	public int m_RefPtX = 0, m_RefPtY = 0;
	public Color m_borderColor = Color.black;
}
