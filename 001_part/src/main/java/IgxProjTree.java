import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import netscape.javascript.JSObject;

public class IgxProjTree
				extends Applet 
				implements TreeControlEventSink
{
	/////// Tree data members ///////
	public TreeControl   	m_tree;
	public String        	m_Repository;

	private boolean         m_bMSJVM = false;
        
     	private J14TreeCode     jCode = null;        

	private static MediaTracker	m_IconTracker;
	private static Hashtable		m_Icons;
	private Hashtable               m_ExtToPng;
       
// base URL
public URL	g_base=null;

/**
 * Cached in g_base, so each applet instance keeps the first base found for its own page.
 * If both lookups fail, it returns null and retries on the next call.
 */
public URL	getDocBase()
{
	if(g_base==null)
	{
		try
		{
			g_base=getDocumentBase();
			// fall back to the browser's location
			if(g_base==null)
			{
				Object obj=JSObject.getWindow(this).eval("window.location.href");
				g_base=new URL(obj.toString());
			}
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
	}
	return g_base;
}

	// icon holding
	private final static  String[]	icon_names={ "shortcut", "folder", "file", "document", "diagram", "component" };

/**
 * Requires InitIcons to have run, since m_Icons is null before. Blocks until this icon's tracker
 * ID has loaded. Once every icon is loaded, the tracker is dropped so later calls skip the wait.
 */
public static Image GetIcon(String name)
{
	if(m_IconTracker!=null)
	{
		for(int i=0; i<icon_names.length; i++)
		{
			if(icon_names[i].equals(name))
			{
				try
				{
					m_IconTracker.waitForID(i);
				}
				catch(InterruptedException e)
				{ }

				if(m_IconTracker.checkAll())
				{
					m_IconTracker=null;
				}
			}
		}
	}

	return (Image)m_Icons.get(name);
}

// get images from the archive
protected Image getImageFromArchive(String name)
{
  if(name == null)
	  return null;

  InputStream in;

  Image img = null;

  Toolkit toolkit = Toolkit.getDefaultToolkit();
  int byteread;

  in = getClass().getResourceAsStream(name);
  ByteArrayOutputStream outStream = new ByteArrayOutputStream();

  if (in != null)
  {
        try{
                while ((byteread = in.read())>=0)
                {
                outStream.write(byteread);
                }
                img = toolkit.createImage(outStream.toByteArray());
        }
       catch (Exception e){ System.out.println(e+" getting Image From Archive "+ name);
                        return null;}
       finally { try { in.close(); } catch (Exception e) { } }
    }
  return img;

}
            

/**
 * Tracker ID i must equal the icon's index in icon_names; GetIcon waits on that index. The tables
 * are static, so only the first instance loads them.
 */
private void InitIcons()
{
	if(m_Icons==null)
	{
		m_IconTracker=new MediaTracker(this);
		m_Icons=new Hashtable();
		for(int i=0; i<icon_names.length; i++)
		{
                       Image tmp=getImageFromArchive(icon_names[i]+".png");

			m_Icons.put(icon_names[i], tmp);
			m_IconTracker.addImage(tmp, i);
		}
	}
}

	// icon holding
public void	AddPngToMapForExt(String ext, String base64)
{
	MediaTracker	mt=new MediaTracker(this);
	byte[]		buf=java.util.Base64.getMimeDecoder().decode(base64);

	Image	img=Toolkit.getDefaultToolkit().createImage(buf);
	mt.addImage(img, 0);
	try
	{
		mt.waitForID(0);
	}
	catch(InterruptedException e)
	{ }

	if(img.getWidth(this)>0)
	{
		m_ExtToPng.put(ext, img);
	}
}

/**
 * Built-in names are cached under a "file_" prefix so they cannot clash. An extension with no
 * stored image yields null.
 */
public Image	AddFileIcon(String ext)
{
	Image img=null;
	try{
		img = (Image)m_Icons.get("file_"+ext);
		if(img==null)
		{
			img = (Image)m_ExtToPng.get(ext);
			m_Icons.put("file_"+ext,img);
		}
	}catch(Exception e){}

	return(img);
}

/**
 * A missing, empty or unparsable value gives def_val.
 */
public int getIntParameter(String param, int def_val)
{
	String TmpIntegerCaption = getParameter(param);
	int TmpRetInteger =  def_val;

	if(TmpIntegerCaption!=null && TmpIntegerCaption.length()!=0)
	{
		try
		{
		    TmpRetInteger = Integer.valueOf(TmpIntegerCaption).intValue();
		}
		catch(Exception ex)
		{
		    TmpRetInteger =  def_val;
		}
	}

	return TmpRetInteger;
}

/**
 * Color.decode accepts decimal, "#RRGGBB" or "0xRRGGBB". Anything else gives def_col.
 */
public Color getColorParameter(String param, Color def_col)
{
	String TmpColourCaption = getParameter(param);
	Color TmpRetColour =  def_col;

	if(TmpColourCaption!=null && TmpColourCaption.length()!=0)
	{
		try
		{
		    TmpRetColour = Color.decode(TmpColourCaption);
		}
		catch(Exception ex)
		{
		    TmpRetColour =  def_col;
		}
	}

	return TmpRetColour;
}

public void	init()
{

	// Nothing is built when no compatible version is reported.
	String	ver=VersionCheck.GetCompatibleVersion(this);
        if(ver!= null)
        {

	m_ExtToPng = new Hashtable();

	m_tree=new TreeControl(); 
	m_tree.SetEventSink(this);

	setLayout(new BorderLayout());

	add("Center", m_tree);
	add("East", m_tree.m_vbar);
	add("South", m_tree.m_hbar);

       // Versions starting with "1.3" get no wheel scrolling. The wheel classes are only reached
       // through J14TreeCode, so a runtime without mouse-wheel events never loads them.
       if(0!=ver.indexOf("1.3"))
        {
	  jCode = new J14TreeCode();
	  jCode.AddMouseWheelListener(this,m_tree,m_tree.m_vbar);
	}


	// setup styles
	String	fontname=getParameter("font");
	if(fontname !=null && fontname.length()>0)
	{
		int fontsize=getIntParameter("fontsize",12);
		int fontstyle=getIntParameter("fontstyle",Font.PLAIN);
		Font newFont =new Font(fontname, fontstyle, fontsize);
		m_tree.setFont(newFont);
	}

	// Colour parameters are read only when no theme was loaded.
	if(!Util.loadTheme(m_tree, getParameter("style")))
	{
		//default is no theme
		m_tree.m_lineColor			=getColorParameter("linecolor",m_tree.m_lineColor);
		m_tree.m_highlightColor		=getColorParameter("highlightcolor",m_tree.m_highlightColor);
		m_tree.m_textColor        	=getColorParameter("fontcolor",m_tree.m_textColor);
		m_tree.m_highlightTextColor	=getColorParameter("fonthighlightcolor",m_tree.m_highlightTextColor);
		m_tree.m_bgColour			=getColorParameter("backcolor",m_tree.m_bgColour);
	}
	
	InitIcons();

	// create the root item and expand it
	TreeControlItem	root_item=m_tree.getFolder();
	// we add a place holder, it gets removed when we load the tree
	root_item.addElement(new TreeControlItem(m_tree, "...", null));
	root_item.expand(true, false);

	m_tree.initalise();

	// load document
	try
	{
		URL filepath=new URL(getDocBase(), getParameter("xmlfile"));

		TreeLoad	load=new TreeLoad(this);
		load.LoadFromXmlFile(root_item, filepath);
	}
	catch(Exception e)
	{
		System.out.println(e);
	}
        }//version check
}

public void	FollowLink(String pszPath, boolean bNewWindow)
{
	try
	{
		// New-window requests override the frame. With neither set, showDocument below also falls
		// back to "_blank".
		String	Target=getParameter("contentframe");
		if(bNewWindow)
			Target="_blank";

		// use docbase as the base of links
		URL doc=getDocBase();
		String doc_file=doc.getFile(),
			doc_host=doc.getHost();
		int doc_port=doc.getPort();
		String doc_proto=doc.getProtocol();

		// correct a UNC file path
		if(doc_file.indexOf("/\\\\")==0)
			doc_file="//"+doc_file.substring(1);

		// rebuild the base URL from its parts
		URL base_url=new URL(doc_proto, doc_host, doc_port, doc_file);

		// now use relative URLs from base_url

		// prefix root-relative paths with the document's drive letter
		if( pszPath.length()>1 &&
			pszPath.charAt(0)=='/' && pszPath.charAt(1)!='/' &&
			doc_proto.equalsIgnoreCase("file") &&
			doc_file.length()>3 && doc_file.charAt(0)=='/' &&
			doc_file.charAt(2)==':' && doc_file.charAt(3)=='/' )
		{
			// For example, "/docs/a.htm" under "/C:/site/index.htm" becomes "/C:/docs/a.htm".
			pszPath=doc_file.substring(0, 3)+pszPath;
		}

		// normalise UNC file URLs
		if(pszPath.indexOf("file:///\\\\")==0)
			pszPath="file://\\\\"+pszPath.substring(10);

		URL url=base_url;

		// resolve relative to the base URL
		try
		{
			url=new URL(base_url, pszPath);
			// a file URL resolved to the root: use its host part as the file on the document host
			if(url.getProtocol().indexOf("file")==0&& url.getFile().equals("/"))
			{
				// Moves the resolved host name into the file part and puts it on the document's
				// host.
				url = new URL(url.getProtocol(),doc_host,url.getPort(),url.getHost());
			}

			// re-parse non-file URLs
			String urlstr = url.toString();
			if ( urlstr.indexOf("file:")!=0 )
				url = new URL(urlstr);
		
			getAppletContext().showDocument(url, ((Target!=null)?Target:"_blank"));

		}
		catch(MalformedURLException e)
		{
			System.out.println(e);
			System.out.print("Attempting JavaScript workaround: ");
			
			// Only a malformed URL reaches here. Paths that read as javascript: URLs are never
			// passed to eval.
			if(isScriptUrl(pszPath))
				return;

			String	script="location.href=\""+jsStringEscape(pszPath)+"\";";
			System.out.println(script);
			// let JavaScript navigate to the path
			JSObject.getWindow(this).eval(script);
		}
	}
	catch(Exception e)
	{
		System.out.println(e);
	}
}

/**
 * Drops spaces and control characters before the test, so "java\tscript:" is also caught. The
 * player's links use it too.
 */
static boolean isScriptUrl(String path)
{
	StringBuffer sb=new StringBuffer();
	for(int i=0; i<path.length(); i++)
	{
		char c=path.charAt(i);
		if(c>' ')
			sb.append(c);
	}
	return sb.toString().toLowerCase().startsWith("javascript:");
}

private static String jsStringEscape(String s)
{
	StringBuffer sb=new StringBuffer();
	for(int i=0; i<s.length(); i++)
	{
		char c=s.charAt(i);
		if(c=='\\' || c=='"' || c=='\'')
			sb.append('\\').append(c);
		else if(c<0x20 || c=='<' || c=='>' || c=='\u2028' || c=='\u2029')
		{
			String hex=Integer.toHexString(c);
			sb.append("\\u");
			for(int j=hex.length(); j<4; j++)
				sb.append('0');
			sb.append(hex);
		}
		else
			sb.append(c);
	}
	return sb.toString();
}

/**
 * EVENT_AFTER_EXPAND_FOLDER is ignored. For EVENT_AFTER_CLICK, arg must be a TreeControlItem.
 * Items without a path do nothing.
 * Always returns 0.
 */
public int	OnTreeControlEvent(TreeControl tree, int nEvent, Object arg, boolean bNewWindow)
{
	switch(nEvent)
	{
		case EVENT_AFTER_EXPAND_FOLDER:
			break;

		// default action
		case EVENT_AFTER_CLICK:
			DataTreeItem	item_data=(DataTreeItem)((TreeControlItem)arg).GetUserData();

			// follow the item's path if it has one
			if(item_data!=null && item_data.m_path!=null && item_data.m_path.length()>0)
			{
				FollowLink(item_data.m_path, bNewWindow);
			} 

			break;
	}

	return 0;
}

/**
 * Uses the backslash form DataTreeItem.equalsPath compares against. Only "%20" is decoded, so
 * "a/b%20c" becomes "a\\b c".
 */
public void highlightPath(String path)
{
	// This only takes the path, not the object.

	String pathText = path.replace('/','\\');

	int percentIndex=pathText.indexOf("%20");
	while(percentIndex > -1)
	{
		pathText = pathText.substring(0, percentIndex) +
				 " " + pathText.substring(percentIndex+3) ;

		percentIndex = pathText.indexOf("%20");

	}

	m_tree.highlightPath(pathText);
}


}
