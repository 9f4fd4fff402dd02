/*
 * Builds and shows a popup context menu from numbered applet parameters (CONTEXTMENU1,
 * CONTEXTMENU2, …), each parsed into a ContextMenuItemData. init must run first: it fills m_Data
 * and m_DataSize, which both other methods read. showDescribesURL opens the first configured URL
 * that has a {%2} placeholder. showContextMenu keeps the entries whose type matches the clicked
 * object, fills the {%1} and {%2} placeholders from the object or the page's describes data, and
 * in alternate mode adds icons, copies of another menu's items and separators.
 */
import java.awt.Component;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JSeparator;

public
class ContextMenuData
{
	private ContextMenuItemData[] m_Data;
    private int m_DataSize;
	private XMLCnvs	m_canvas;	
	private XMLPlayer m_player;
	/**
	 * Set only when MOUSEMODE is "1". It enables icons, merging the passed-in menu, separators and
	 * the language update.
	 */
	private boolean				m_bAltMode=false;	// use icons?
	/**  Read config parameters and fill the m_Data[] and m_DataSize member.
	 */
	public boolean init(XMLPlayer player)
	{
		m_player=player;
		m_canvas = player.m_cnvs;
		String s; 
		boolean bRet= false;

		// Check if there is one context menu entry as base condition.
		String sProperty= "CONTEXTMENU1";
		s= m_player.getParameter(sProperty);

		// The result is true whenever CONTEXTMENU1 is non-empty, even if that entry later fails to
		// parse.
		bRet= (s != null  &&  s.length() >0);
		boolean bMore= bRet;
		
		String sMouse= m_player.getParameter("MOUSEMODE");
		if (sMouse !=null  &&  sMouse.equals("1"))		
			m_bAltMode=true;

		try
		{
			if (bMore)
			{
				Vector vec= new Vector();
				// Numbering stops at the first missing or empty parameter, so if CONTEXTMENU3 is
				// absent then CONTEXTMENU4 and later are never read.
				int z=1;
				// Until value for next property available
				while (bMore)
				{                    
					try
					{
						// An entry that throws, for example one with fewer than four fields, is
						// printed and skipped, so m_DataSize can be smaller than the number of
						// parameters read.
						ContextMenuItemData data = new ContextMenuItemData(s);
						vec.addElement(data);
					}
					catch (Exception e){ System.out.println(e);}

					// compose next property 
					z++;
					sProperty= "CONTEXTMENU" + Integer.toString(z);
					s= m_player.getParameter(sProperty);
					bMore= (s != null  &&  s.length() >0);
				}
				// If CONTEXTMENU1 is empty this is never reached; m_DataSize stays 0 and the loops
				// in the other methods do nothing.
				m_DataSize= vec.size();
				m_Data= new ContextMenuItemData[m_DataSize];
				vec.copyInto(m_Data);
			}
		}
		catch (Exception e)
		{ 
			System.out.println(e);
			bRet= false;
		}
		return (bRet);
	}

	/**  Show Describes Data if available. 
		 Opens the first configured URL containing {%2}, which is replaced by sUrl.
	 */
	public void showDescribesURL(String sUrl, XMLObject xmlObj, boolean bSubWindow)
	{
        for (int z=0; z<m_DataSize; z++){

			String sNewUrl= m_Data[z].m_Url;

			int nOI= sNewUrl.indexOf("{%1}");
			int nDI= sNewUrl.indexOf("{%2}");
			// DocID found?
			if (nDI >=0){
				if (nOI >=0){				
					String objName;
					if (xmlObj != null)
						objName = xmlObj.getName();
					else
					    objName = "0";
					sNewUrl= sNewUrl.substring(0, nOI) + objName +sNewUrl.substring(nOI+4);
					// Replacing {%1} shifts later text unless the name has four characters, so
					// {%2} is looked up again. For example "p?o={%1}&d={%2}" with object "X" and
					// sUrl "7" becomes "p?o=X&d=7".
					nDI= sNewUrl.indexOf("{%2}");
				}
				sNewUrl= sNewUrl.substring(0, nDI) + sUrl +sNewUrl.substring(nDI+4);
				XMLMenuItem item = new XMLMenuItem(m_player, "", sNewUrl, m_Data[z].m_Target, false, false);
				item.showUrl(bSubWindow);
				// Only the first entry containing {%2} is opened.
				break;
			}
		}
	}

	/**  Show Context Menu with the help of the already read config parameters.
	 */
	public void showContextMenu(Point pTo, XMLObject xmlObj, JPopupMenuEx menu){
    	
    	JPopupMenuEx contContextMenu = new JPopupMenuEx("Context"); //context class
    	if (contContextMenu.getParent() == null)
	    	contContextMenu.setInvoker(m_canvas);
       
		boolean bCharts=true;
        
        int nStyleMarker1, nStyleMarker2; 
        // If any entry's type mentions DEPARTMENT, CHART entries no longer show for department
        // objects.
        for (int z=0; z<m_DataSize; z++){ // Check if Dept is present
			if (m_Data[z].m_Type.indexOf("DEPARTMENT")!=-1){
				bCharts = false;
			}
		}
        nStyleMarker1= nStyleMarker2=0;
        
        String sUrl, sName;
		XMLMenuItem item;
        for (int z=0; z<m_DataSize; z++){

			String sNewUrl= m_Data[z].m_Url;

			int nOI= sNewUrl.indexOf("{%1}");
			int nDI= sNewUrl.indexOf("{%2}");

			// check if this menu option is to be shown for the active object
			boolean bShow=false;
			boolean bChart=false;
			String szObjectType = null;
			if(xmlObj != null){
				szObjectType=xmlObj.getLikeType();
				if(szObjectType == null)
					szObjectType = xmlObj.getType();
			}
			if(szObjectType == null)
				szObjectType = "";        
						
			// A CHART entry shows with no object, or for a DEPARTMENT-type object when no entry
			// mentions DEPARTMENT.
			if (m_Data[z].m_Type.indexOf("CHART")!=-1 && (xmlObj == null || (bCharts==true && szObjectType.indexOf("DEPARTMENT") != -1))){
				bShow = true;
				bChart=true;
			}
			// Matching is by substring, so a type "PROCESS,DEPARTMENT" matches object type
			// "PROCESS". An empty object type is found at index 0 of every entry's type.
			if(xmlObj != null && m_Data[z].m_Type.indexOf(szObjectType) != -1)
				bShow = true;
			

			if (bShow){
				// static {%1} Parameter            
				if (nOI >=0){
					String objName;
					if (xmlObj != null)
						objName = xmlObj.getName();
					else
					    objName = "0";

					sNewUrl= sNewUrl.substring(0, nOI) + objName +sNewUrl.substring(nOI+4);
					nDI= sNewUrl.indexOf("{%2}");
				}

				// dynamic {%2} Parameter                        
				Describes CurrentDescribe = null;
				if (nDI >=0){
					// Chart entries use the page's describes data rather than the object's.
					if(xmlObj != null && !bChart)
						CurrentDescribe = xmlObj.getDescribes();					
					else if(m_player.m_cnvs != null && m_player.m_cnvs.getData() != null)
							CurrentDescribe = m_player.m_cnvs.getData().m_Describes;
				}

				// A {%2} entry with no describes data becomes a disabled item showing the
				// configured name.
				if (nDI >=0  &&  CurrentDescribe== null){
					// no, we have just a menu name, no describe data here.                    
					if (nDI >=0){                            
						item= new XMLMenuItem(m_player, m_Data[z].m_Name, "", "", false, false);
						item.setEnabled(false);
						contContextMenu.add(item);
					}				            
				}
				else{
					// we have data here.
					if (CurrentDescribe != null && nDI >=0){
						sName= CurrentDescribe.m_szName;
						sUrl= sNewUrl.substring(0, nDI) + CurrentDescribe.m_szID + sNewUrl.substring(nDI+4);
					}
					else{
						sName= m_Data[z].m_Name;
						sUrl= sNewUrl;
					}
					item= new XMLMenuItem(m_player, sName, sUrl, m_Data[z].m_Target, false, false);

					// set Disable state for this Item, if its ID is 0
					if (CurrentDescribe != null &&  CurrentDescribe.m_szID.compareTo("0")==0)
						item.setEnabled(false);                        
					if(m_bAltMode){
						try{
							if (CurrentDescribe != null && nDI >=0){
								//Load the icon of the describes type
								ImageIcon icon_xmlgraphic = new ImageIcon(new URL(m_player.getCodeBase(), m_player.getParameter("RESFILES")+CurrentDescribe.m_szType + ".png"));
								if (CurrentDescribe.m_szTargetType != null &&  CurrentDescribe.m_szTargetType.length()>0){
									ImageIcon icon_xmlgraphic2 = new ImageIcon(new URL(m_player.getCodeBase(), m_player.getParameter("RESFILES")+CurrentDescribe.m_szTargetType + ".png"));
									item.setIcon(new OverlayIcon(icon_xmlgraphic2, icon_xmlgraphic));
								}
								else
									item.setIcon(icon_xmlgraphic);
							}
							else if (nOI >=0){//Load the default properties icon
								item.setIcon(new ImageIcon(new URL(m_player.getCodeBase(),  m_player.getParameter("RESFILES") + "prop.png")));
							}
						}
						catch (MalformedURLException e){}
					}
					contContextMenu.add(item);


				}
				// The markers hold the item count after the last {%2} entry and after the last
				// entry with only {%1}. They position the copied items and the separators.
				if (nDI >=0)
					nStyleMarker2=contContextMenu.getMenuItemCount();
				else if (nOI >=0  &&  nDI<0)
					nStyleMarker1=contContextMenu.getMenuItemCount();
			}

		}

		if(m_bAltMode){
			boolean bSeparator= contContextMenu.getMenuItemCount() > 1;
			if (menu != null && menu.getMenuItemCount() > 0){
				// copy the items of the given menu into the context menu
				for (int z=menu.getMenuItemCount()-1; z>=0; z--){
					Component menuItem = menu.getMenuItem(z);
					if (menuItem instanceof XMLMenuItem)
						contContextMenu.insertMenuItem(new XMLMenuItem((XMLMenuItem)menuItem), nStyleMarker2);
				}
				if (bSeparator || nStyleMarker2 > 0)
					contContextMenu.insertMenuItem(new JSeparator(), 1);
				if (nStyleMarker1 > 0 && nStyleMarker1 != nStyleMarker2)
					contContextMenu.insertMenuItem(new JSeparator(), contContextMenu.getMenuItemCount() - 1);
			}
			else if (bSeparator)
				contContextMenu.insertMenuItem(new JSeparator(), 1);
			if(contContextMenu != null)
				XMLMenuItem.UpdateMenuStringsForLanguage(contContextMenu, m_player.GetContentLanguage());
		}       
        contContextMenu.show(m_canvas, pTo.x, pTo.y);
	}
}
