/*
 * Hosts a viewer for page data loaded from XML: init reads applet parameters, builds the canvas,
 * two scrollbars and a ProXml toolbar in a BorderLayout, then loads the data from the FILEDATA
 * string or the File URL into m_data. Scrollbar moves are passed on as canvas positions, and each
 * resize gives the canvas the applet size minus the bars and toolbar. showUrl resolves links
 * against the document base and opens them through page JavaScript or the applet context,
 * depending on LINKMODE. Cookies, read and written through the page's JavaScript, remember the
 * chosen content language, which is picked by matching Accept-Language tags against the languages
 * the data offers. The image helpers block on a MediaTracker, so callers get images that have
 * finished loading.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * The applet listens to its own scrollbars and to its own resize events; init registers both.
 */
public class XMLPlayer extends Applet
        implements AdjustmentListener, ComponentListener
{
    /**
     * Compared, ignoring case, with the document base protocol in showUrl to detect local file
     * documents.
     */
    public static final String g_szFile = "file" ;
    /**
     * A link starting with this followed by ':' is handed straight to the browser in showUrl.
     */
    public static final String g_szMail = "mailto";
	public static final String g_szHelvetica = "SansSerif";
    public static final String g_szUnicode = "Arial Unicode MS";
    
    /**
     * Both are static, so all applet instances in one VM share them, and each init replaces them.
     */
    public static JUtil jUtils = null;
    public static JCode jCode = null;

    public XMLPlayer() {}

    public void componentHidden(ComponentEvent e) {}
    public void componentMoved(ComponentEvent e) {}
    public void componentShown(ComponentEvent e) {}

    /**
     * Returns early for empty sizes and for calls made before init has built the canvas and
     * scrollbars.
     */
    public void componentResized(ComponentEvent e)
    {
        Dimension d = getSize();
        if ((d.width <= 0) || (d.height <= 0)) return;
        if (!(m_cnvs != null && m_sbV != null && m_sbH != null))
            return;
        // For example, an 800x600 applet with 16-pixel bars and a 30-pixel toolbar gives the
        // canvas 784 by 554.
        m_cnvs.adjSize(d.width - m_sbV.getSize().width,
                       d.height - m_sbH.getSize().height -
                       m_proXml.getSize().height);

        if (m_cnvs.m_ZoomPanWnd != null && m_cnvs.m_ZoomPanWnd.isVisible())
        {
            m_cnvs.m_ZoomPanWnd.checkWindow();
        }

        if (m_cnvs.getFitZm() > m_cnvs.getZm()) // if too much space
        {
            if (m_cnvs.getMode() != null && m_cnvs.getMode() instanceof ModePan)
                m_cnvs.setMode(null);
        }
        // init already called resetZmPrv before the applet had its laid-out size, so this repeats
        // it once with the real size.
        if (m_bResetZmPrv) // first resize after init
        {
            m_cnvs.resetZmPrv();
            m_bResetZmPrv = false;
        }
    }

    @Override
    public void setSize(int w, int h)
    {
        // validate lays out the BorderLayout before the canvas re-reads its size; m_cnvs must
        // already exist, so this needs init to have run.
        super.setSize(w, h);
        validate();
        m_cnvs.resetSize();
        m_cnvs.repaint();
    }

    public XMLData getData() { return m_data; }
    public XMLCnvs getCnvs() { return m_cnvs; }

    /**
     * Per instance, while m_cookies is static and shared; m_cookies also holds values kept by
     * maybeSetCookie when JavaScript fails.
     */
    private boolean m_gotCookiesThisTime = false;
    private static Hashtable m_cookies;
    // Get cookie value from JavaScript
    public String maybeGetCookie (String cookieName)
    {
        String cookie; int begname, begval, endval;

        // document.cookie is parsed at most once per instance, but the flag is only set after a
        // non-empty string, so an empty cookie is read again on the next call.
        if (m_gotCookiesThisTime == false)
        {
            try
            {
                JSObject win = JSObject.getWindow(this);
                JSObject doc = (JSObject)win.getMember("document");
                cookie = (String)doc.getMember("cookie");
                if (cookie != null && cookie.length() > 0)
                {
                    begname = 0;
                    endval = 0;
                    begval = cookie.indexOf("=", begname);
                    // Each pass takes the name from begname up to '=' and the value from after '='
                    // up to the next ';' or the end. For "a=1; b=2" the first pass stores a=1,
                    // endval is 3, begname becomes 4, and the next pass stores " b" trimmed to "b"
                    // with value "2". Values are not trimmed, and an '=' at index 0 also ends the
                    // loop.
                    while (begval > 0)
                    {
                        String name = cookie.substring(begname, begval);
                        endval = cookie.indexOf(";", begval);
                        if (endval < 0)
                            endval = cookie.length();
                        if (endval > begval)
                        {
                            String val = cookie.substring(begval+1, endval);
                            if (m_cookies == null)
                                m_cookies = new Hashtable();
                            m_cookies.put(name.trim(), val);
                        }
                        if (endval < cookie.length())
                        {
                            begname = endval+1;
                            begval = cookie.indexOf("=", begname);
                        }
                        else
                        {
                            // Setting begval to 0 is how the end of the string stops the loop.
                            begval = 0;
                        }
                    }
                    m_gotCookiesThisTime = true;
                }
            }
            catch(JSException e) { System.out.println(e); }
            catch(Throwable e) { System.out.println(e); }
        }
        // Lookup is by exact name, so it must match the trimmed key.
        if (m_cookies == null || !m_cookies.containsKey(cookieName))
			return null;
		else
			return (String)m_cookies.get(cookieName);
    }
    // Set cookie value using JavaScript
    public void maybeSetCookie (String name, String value)
    {
        try
        {
            JSObject win = JSObject.getWindow(this);
            JSObject doc = (JSObject)win.getMember("document");
            // The value is written as is, with path set to the site root.
            doc.setMember("cookie", name + "=" + value + "; path=/");
        }
		catch(Throwable e) 
		{  
				// JavaScript not available: keep the value locally
				if (m_cookies == null)
					m_cookies = new Hashtable();
				// Locally kept values can later be returned by maybeGetCookie from the shared
				// table.
				m_cookies.put(name, value);		
		}
    }
    // member var m_cnvs must be valid
    public void setPropID(String id)
    {
        // Does nothing before init or after destroy has cleared the canvas.
        if (!(m_data != null && m_cnvs != null)) return;

        // Only an XMLObject found on the current page is kept; any other result clears the
        // property object.
        XMLSym trg = XMLUtilAct.findSym(m_data.getPg(), id, true, null);
        if (trg != null && trg instanceof XMLObject)
            m_propObj = (XMLObject)trg;
        else
            m_propObj = null;
        m_cnvs.repaint();
    }
    // member var m_cnvs must be valid
    public void setNoteObj(XMLSym trg)
    {
        if (!(m_data != null && m_cnvs != null)) return;

        // Same rule as setPropID, but without a repaint.
        if (trg != null && trg instanceof XMLObject)
            m_noteObj = (XMLObject)trg;
        else
            m_noteObj = null;
    }

    public void adjustmentValueChanged (AdjustmentEvent e)
    {
        // Both bars are read on any event, and a disabled bar leaves its axis alone.
        if (m_sbH.isEnabled()) m_cnvs.setPos (true, m_sbH.getValue());
        if (m_sbV.isEnabled()) m_cnvs.setPos (false, m_sbV.getValue());
        // The flag lets the scrollbars' mouseExited handlers save the view only after real
        // scrolling.
        m_cnvs.m_bCanvasScrolled = true;
        m_cnvs.repaint();
    }

    public Image loadImg (String name)
    {
        // The document-base location is tried first. If the tracker reports an error, the class
        // resource of the same name is tried. If both fail, the failed first image is returned,
        // not null.
        Image img = getImage (getDocBase(), name);

        if (!imgWait (img))
        {
            Image archiveImg = getImageFromArchive (name);

            if (archiveImg != null)
            {
                imgWait (archiveImg);
                img = archiveImg;
            }
        }

        return (img);
    }

    public Image getScaleImg(Image img, int xMax, int yMax)
    {
        // getScaledInstance rejects zero sizes, so zero is raised to 1; negative values pass
        // through, and for that method -1 keeps the aspect ratio.
        if (xMax == 0) xMax = 1;
        if (yMax == 0) yMax = 1;
        Image img2 = img.getScaledInstance(xMax, yMax, Image.SCALE_FAST);
        imgWait(img2);

        return img2;
    }

    public boolean imgWait(Image theImage)
    {
        // A new tracker per call means ID 0 covers only this image. The call blocks until it loads
        // or fails, and returns false on a load error or an interrupt.
        MediaTracker mediatracker = new MediaTracker(this);
        boolean gotImg = false;
        try
        {
            mediatracker.addImage(theImage, 0);
            mediatracker.waitForID(0);
            gotImg = !mediatracker.isErrorAny();
        }
        catch (InterruptedException e)
        {
            System.out.println(e);
        }
        return gotImg;
    }

    public Image getImgFiltered(Image img, ImageFilter filter)
    {
        Image img2 = createImage(new FilteredImageSource(img.getSource(), filter));
        imgWait(img2);

        return img2;
    }

    public Image dropImgClr(Image srcImg, int border)
    {
        // The border value is passed to the XMLTrans filter, and the call waits for the filtered
        // image.
        XMLTrans xmlTrans = new XMLTrans(border);
        Image destImg = createImage(new FilteredImageSource(srcImg.getSource(), xmlTrans));
        imgWait(destImg);

        return destImg;
    }

    public void setScroll(boolean isH, int value, int largeChange, int max, boolean enable)
    {
        // The block increment is max/10 with a floor of 20: a max of 640 gives 64, while 150 gives
        // 15, raised to 20.
        int smallChange = max/10;
        if (smallChange < 20)
            smallChange = 20;
        Scrollbar sb = isH ? m_sbH : m_sbV;
        // Disabling returns before setValues, so a disabled bar keeps its old values.
        if (enable == false)
        {
            sb.setEnabled(false);
            return;
        }
        if (sb.isEnabled() == false)
            sb.setEnabled(true);
        sb.setValues(value, largeChange, 0, max);
        sb.setUnitIncrement(20);
        sb.setBlockIncrement(smallChange);
    }

    // Escape text for use inside a double-quoted JavaScript string
    private static String jsEscape(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' || c == '"')
                sb.append('\\').append(c);
            else if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else
                sb.append(c);
        }
        return sb.toString();
    }

    public void showUrl(String szUrl, String frameName)
    {
        if (szUrl != null)
        {
            // A '#' link moves the canvas find position to the text after it and never leaves the
            // page.
            if (szUrl.charAt(0) == '#')
            {
                m_cnvs.setLastFindPos(szUrl.substring(1));
                return;
            }
        }

        URL url;
        // szURL starts as the raw link and is replaced by the resolved one only after resolution
        // succeeds; the final catch logs it.
        String szURL = szUrl;
        String szHost;
        int portNum;
        String szProto;
        String szFile;
       
        
        try 
        {
        	//
        	// Mail addresses are handed to the browser
        	//
        	if (szUrl.indexOf(g_szMail+":") == 0)
        	{   
        	    String szScript = "location.href=\"" + jsEscape(szUrl) + "\";";
        	    JSObject win = JSObject.getWindow(this);
        	    win.eval(szScript);
        	    return;
        	}
        	
        	URL url2 = getDocBase();
        	szFile = url2.getFile();
        	szHost = url2.getHost();
        	portNum = url2.getPort();
        	szProto = url2.getProtocol();
        	
        	
        	// A UNC document path such as "/\\host\share\a.xml" gets its leading slash doubled
        	// before the base URL is rebuilt.
        	if (szFile.indexOf("/\\\\") == 0) // windows: fix slashes
        		szFile = "//" + szFile.substring(1);

                
        	url = new URL(szProto, szHost, portNum, szFile);
          
        	    
        	
            if (szUrl.indexOf("file:///") == 0)  // fix slashes: should be sent as: "file:///\\" for UNC
                szUrl = szUrl.replace("\\", "/");
             

        	// case where we open: "\\broot\broot.tif"
        	//                and link is: "/bLink.tif"
        	if (szUrl.length() > 1 && szUrl.charAt(0) == '/' && szUrl.charAt(1) != '/' &&
                szProto.equalsIgnoreCase(g_szFile) && szFile.length() > 2 &&
                szFile.charAt(0) == '/' && szFile.charAt(2) == ':' && szFile.charAt(3) == '/')
        	{
        	    szUrl = szFile.substring(0, 3) + szUrl;
        	}

            try
            {
                /* Resolve the link against the applet document's URL.
                 * If the result is 'file:/' with only a host part,
                 * rebuild it with the document's host.
                 */
                URL fullURL = new URL(url, szUrl);
                String szFullURL;
                url = fullURL;
                // A file URL whose path is "/" is rebuilt with the document host, and the resolved
                // host becomes the file part.
                if (fullURL.getProtocol().indexOf("file") == 0 &&
                    fullURL.getFile().equals("/"))
                {      
                    url = new URL(fullURL.getProtocol(),
                                  szHost,
                                  fullURL.getPort(),
                                  fullURL.getHost());
                }
                szFullURL = url.toString();

                /* For anything but file URLs, new URL(szFullURL) is used
                 * to collapse relative paths (http://host/go/../stop).
                 */
                if (szFullURL.indexOf("file:") != 0)
                    url = new URL(szFullURL);
                
                szFullURL = url.toString();
                szURL = szFullURL;
                boolean showImg = true;
                
                // target frame, a new window by default
                String szTarget;
                // Without a frame name, the link opens as "_blank".
                if(frameName != null)
                	szTarget = frameName;
                else
                	szTarget = "_blank";
                	
                // In mode 2 the page's showAppletUrl gets the URL, target and PC_REPURL (or ""),
                // and only a result of "true", in any case, stops showDocument. Mode 1 always
                // stops it after window.open. If eval throws before showImg is cleared,
                // showDocument still runs.
                if (m_iJavaScriptLinkMode > 0)
                {  
                  try
                  {
                    String szScript;
                    if (m_iJavaScriptLinkMode == 2)
                    {
                        String szRepURL = m_JavaScriptRepURL != null ? m_JavaScriptRepURL : "";
                        szScript = "showAppletUrl(\"" + jsEscape(szFullURL) + "\",\""  + jsEscape(szTarget) + "\",\"" + jsEscape(szRepURL) + "\");";
                        JSObject win = JSObject.getWindow(this);
                        Object result = win.eval(szScript);
                        if (result != null && result.toString().equalsIgnoreCase("true"))
                        	showImg = false;
                    }
                    else
                    {
                        szScript = "window.open(\"" + jsEscape(szFullURL) + "\",\"" + jsEscape(szTarget) + "\");";
                        JSObject win = JSObject.getWindow(this);
                        win.eval(szScript);
                        showImg = false;
                    }
                  }
                  catch (Exception e)
                  {
                    System.out.println(e);
                  }
                }    
                if (showImg)
                	getAppletContext().showDocument(url, szTarget);
            }
            catch (MalformedURLException e) 
            {
            	// 
            	// Workaround
            	//
            	System.out.println(e);
            	// Only links that cannot be parsed as URLs reach this branch.
            	System.out.print("Attempting JavaScript workaround: ");
        	    // The raw link, not a resolved one, is assigned to location.href when it cannot be
        	    // parsed as a URL; a javascript: link never is.
        	    if (IgxProjTree.isScriptUrl(szUrl))
        	        return;
        	    String szScript = "location.href=\"" + jsEscape(szUrl) + "\";";
        	    System.out.println(szScript);
        	    JSObject win = JSObject.getWindow(this);
        	    win.eval(szScript);
            	
            }
        }
        catch (Exception e)
        {
        	System.out.print(e);
        	System.out.println(" \'" + szURL + "\' mode: " + m_iJavaScriptLinkMode );
        	
        }
    }

    @Override
    public void stop()
    {
        // The find dialog is hidden before the applet stops; afterwards the canvas's imgOSclear is
        // called if a canvas exists.
        if (m_proXml != null)
			m_proXml.hideDlgFind();

        super.stop();

        if (m_cnvs != null)
        {
            m_cnvs.imgOSclear();
        }
    }

    @Override
    public void destroy()
    {
        // After destroy the canvas is gone; setPropID and setNoteObj then return early.
        m_cnvs = null;
        super.destroy();
    }

    public void reloadFile()
    {
        // Re-reads only the File parameter, never FILEDATA.
        getFile(getParameter("File"));
        if (m_data != null)
        {
            // Any running find is ended before the canvas switches to the new data.
            if (m_proXml != null && m_proXml.m_tool != null)
                m_proXml.m_tool.endFind();
            m_cnvs.setData(m_data);
            m_data.scale(m_cnvs.getZm());
            if (m_cnvs.m_ZoomPanWnd != null && m_cnvs.m_ZoomPanWnd.isVisible())
            { // need to re-capture the image
                m_cnvs.m_ZoomPanWnd.reloadWindow();
            }
            m_cnvs.repaint();
        }
        else
        {
            // getFile leaves m_data null on failure, so the canvas's current data is restored and
            // the old content stays shown.
            m_data = m_cnvs.getData();
        }
    }

    @Override
    public synchronized void init()
    {
        // All setup below runs only when VersionCheck returns a version string.
        String szVersion = VersionCheck.GetCompatibleVersion(this);
        if (szVersion != null)
        {
            // Find out whether the OS is Apple
            try
            {
                String szOsName = System.getProperty("os.name");
                if (szOsName.startsWith("Mac OS"))
                    m_bAppleOS = true;
            }
            catch (SecurityException e)
            {
            }

            // The theme is loaded before any component is built, because the colours are read just
            // below.
            Theme.load(getParameter("STYLE"));
            XMLBllnItem.load(this);
        
            // LINKMODE: 1 opens links with window.open, 2 passes them to the page's showAppletUrl
            String szM = getParameter("LINKMODE");
            // Any value other than "1" or "2" leaves mode 0, where only the applet context opens
            // links.
            if (szM != null)
            {
            	if (szM.equalsIgnoreCase("2"))
            	{	
            		m_iJavaScriptLinkMode = 2;
            		m_JavaScriptRepURL = getParameter("PC_REPURL");
            	}
            	else if (szM.equalsIgnoreCase("1"))
            		m_iJavaScriptLinkMode = 1;
            }
            
            
            // Stays false unless data loads, so componentResized does not reset the zoom for an
            // applet that has no data.
            m_bResetZmPrv = false;
            jCode = null;
            addComponentListener(this);

            jUtils = new J12Util(this);

            // A version string starting with "1.3" gets J12Code; every other string gets J14Code.
            if (szVersion.indexOf("1.3") != 0)
            	jCode = new J14Code();
            else
            	jCode = new J12Code();
            
            m_cnvs = new XMLCnvs(this);
            setBackground(Theme.g_clrWnd);

            // Value 0, visible 20 and range 0 to 640 hold until setScroll sets real values.
            m_sbV = new Scrollbar(Scrollbar.VERTICAL, 0, 20, 0, 640);
            m_sbV.setBackground(Theme.g_clrScrl);
            m_sbV.addAdjustmentListener(this);
            m_sbV.addMouseListener(
                new MouseAdapter()
                {
                    @Override
                    public void mouseExited(MouseEvent m)
                    {
                        m_cnvs.saveViewIfScrolled();
                    }
                }
            );

            // a placeholder range of 0 to 840
            m_sbH = new Scrollbar(Scrollbar.HORIZONTAL, 0, 20, 0, 840);
            m_sbH.setBackground(Theme.g_clrScrl);
            m_sbH.addAdjustmentListener(this);
            m_sbH.addMouseListener(
                new MouseAdapter()
                {

                    @Override
                    public void mouseExited(MouseEvent m)
                    {
                        m_cnvs.saveViewIfScrolled();
                    }

                }
        );


            (m_proXml = new ProXml()).init(this);
            setLayout(new BorderLayout());
            add(m_cnvs, "Center");
            add(m_sbV, "East");
            add(m_sbH, "South");
            add(m_proXml, "North");
            validate();

            // The canvas keeps its own reference to the toolbar, so this must follow ProXml's
            // init.
            m_cnvs.m_proXml = m_proXml;

            jCode.AddMouseWheelListener(this, m_cnvs, m_sbV);

            // "0" ignores headers and footers, and "2" shows them. Any other value, such as "1",
            // turns both flags off. An absent parameter shows them.
            String szM2 = getParameter("HDRFTR");
            if (szM2 != null)
            {
                m_bIgnoreHdrFtrs = szM2.equalsIgnoreCase("0");
                m_bShowHdrFtrs = szM2.equalsIgnoreCase("2");
            }
            else
            {
                m_bIgnoreHdrFtrs = false;
                m_bShowHdrFtrs = true;
            }

            // Load injected file data if given, otherwise the file
            String szFileData = getParameter("FILEDATA");
            // Non-empty FILEDATA takes precedence over the File URL.
            if (szFileData != null && (szFileData.length() > 0))
                getFileData(szFileData);
            else
                getFile(getParameter("File"));
            if (m_data != null)
            {
                // Are we overriding the UID from a file with one from
                // the wrapping document?
                String szUID = getParameter("OVERRIDEUID");
                if (szUID != null)
                {
                    // The UID is replaced only after a successful load, because m_data is null on
                    // failure.
                    m_data.m_szUID = szUID;
                }
                // HEIGHT and WIDTH are of applet to paint into
                m_cnvs.setWxH(XMLUtil.parseInt(getParameter("WIDTH"), 700), 
                    XMLUtil.parseInt(getParameter("HEIGHT"), 600));

                // zoom as % to actual size, or FITALL
                String szZoom = getParameter("ZOOM");
                if (szZoom != null)
                {
                	
                	if (szZoom.equalsIgnoreCase("FITALL") )
                	{
                	    m_cnvs.m_iStartupZoom = XMLCnvs.g_iStartupZoomAll;
                		m_cnvs.m_fStartupZoom = 1.0;
                	}
                	else
                	{	
                		// -2 serves as the sign that the text is not a number; in that case the
                		// startup zoom is left unchanged. Otherwise "150" gives a factor of 1.5.
                		if (XMLUtil.parseInt(szZoom, -2) != -2)
                		{
                        	m_cnvs.m_iStartupZoom = XMLCnvs.g_iStartupZoomLvl;
                        	m_cnvs.m_fStartupZoom = XMLUtil.parseInt(szZoom,100)/100F; 
                		}
                	}
                }
                
                // the canvas paints from here on, so the startup zoom is set first
                m_cnvs.init(m_data);

                String szDrwApp = getParameter("DRWAPPOUTLINE");
                // Drawing is on unless the parameter is exactly "0".
                m_cnvs.m_bDrwApp = szDrwApp == null || !(szDrwApp.equals("0"));

                String szActID = getParameter("ACTID");
                // m_actObj stays null unless the ACTID symbol is an XMLObject on the current page.
                if (szActID != null && m_data != null && m_cnvs != null)
                {
                    XMLSym trg = XMLUtilAct.findSym(m_data.getPg(), szActID, true, null);
                    if (trg != null && trg instanceof XMLObject)
                        m_actObj = (XMLObject)trg;
                }
                m_proXml.enableToolbar();
                m_cnvs.resetZmPrv();
                m_bResetZmPrv = true; // componentResized resets it again
                
                // Script to call when objects are moused down
                String onObjMouseDown = getParameter("OnObjMouseDn");
                // An empty parameter counts as absent, and the canvas flag stays unset.
                if (onObjMouseDown != null && onObjMouseDown.length() > 0)
               {
                    m_cnvs.m_bOnObjMouseDn = true;
                    m_cnvs.m_strOnObjMouseDn = onObjMouseDown;
               }
                
                m_context = new ContextMenuData();
                // Callers see a null m_context when its init returns false.
                if ( !m_context.init(this) ) { m_context = null; }
                
            }
            else
            {   
            	// The canvas and scrollbars are removed but the toolbar stays; returning here also
            	// skips MODE=PRINT.
            	closeFile();
                return;
            }
        }

        // Also reached when no compatible version was found; then there is no canvas to print.
        String szMode = getParameter("MODE");
        if(m_cnvs != null && szMode != null && szMode.equalsIgnoreCase("PRINT"))
            jUtils.printCnvs(m_cnvs, "Pro", false);
    }

    /**
     * Set in init and null when ContextMenuData's init fails.
     */
    public ContextMenuData m_context;
    public boolean m_bAppleOS = false;
    public boolean m_bIgnoreHdrFtrs;
    public boolean m_bShowHdrFtrs;
    /**
     * 0 lets showDocument open links; 1 and 2 route them through page JavaScript, as in showUrl.
     */
    public int m_iJavaScriptLinkMode = 0;
    public int m_srcDPI =  96;
    
    private XMLData m_data;
    private Scrollbar m_sbH;
    private Scrollbar m_sbV;
    public XMLCnvs m_cnvs;
    private ProXml m_proXml;
    public XMLObject m_actObj;
    public XMLObject m_noteObj;
    public XMLObject m_propObj;
    /**
     * true from the end of init until the first componentResized.
     */
    private boolean m_bResetZmPrv;
    
    /**
     * Cached lazily by GetRequestedLanguage from the HTTP_ACCEPT_LANGUAGE parameter.
     */
    private String m_RequestedLanguage;
    /**
     * The current language is m_Language; the first entry of the content list is
     * m_DefaultLanguage, which GetContentLanguage reports as null.
     */
    private String m_Language;
    private String m_DefaultLanguage;
    private String m_JavaScriptRepURL;
    
    /**
     * Takes the content languages as a comma-separated list. With no content languages, m_Language
     * becomes "" and the default becomes null. Otherwise m_proXml must exist to fill the menu.
     */
    public void SetAvailableContentLanguages(String languages)
    {
        // Get the cookie that records the last language, unless
        // 'langui' is set to something other than 'normal'
        String cookie = null;
        // The lastlang cookie is used only when langui is absent or "normal", the same rule
        // SetContentLanguage follows when writing it.
        String tmpstr = getParameter("langui");
        if (tmpstr == null || tmpstr.equals("normal"))
            cookie = maybeGetCookie("lastlang");

        // Establish what languages the user asked for
        String[] asked = GetAcceptLanguages(cookie);
        
        // Establish the content languages
        String[] content = XMLUtil.parseStr(languages, ",");
        m_Language = BestLanguageTagMatch(asked, content);
        
        if (content != null && content.length > 0)
        {
            // Populate the language menu
            m_proXml.SetAvailableContentLanguages(content, m_Language);
            m_DefaultLanguage = content[0];
        }
        else
        {
            m_DefaultLanguage = null;
        }
    }

    public String GetContentLanguage()
    {
        // Returns null both when no language is set and when the default (first listed) language
        // is chosen.
        if (m_Language == null) return null;
        if (m_Language.equals(m_DefaultLanguage)) return null;
        return m_Language;
    }
    
    public String GetRequestedLanguage()
    {
        // A missing parameter leaves the field null, so it is read again on every call.
        if (m_RequestedLanguage == null)
            m_RequestedLanguage = getParameter("HTTP_ACCEPT_LANGUAGE");
        return m_RequestedLanguage;
    }
    
    public void SetContentLanguage(String language)
    {
        // Needs m_cnvs, so this must not be called before init or after destroy.
        m_Language = language;

        // reset find, repaint, tell overview to reload
        if (m_proXml != null && m_proXml.m_tool != null)
            m_proXml.m_tool.endFind();
        m_cnvs.repaint();
        if (m_cnvs.m_ZoomPanWnd != null)
            m_cnvs.m_ZoomPanWnd.reloadWindow();

        // Remember this setting in a cookie
        String tmpstr = getParameter("langui");
        if (tmpstr == null || tmpstr.equals("normal"))
            maybeSetCookie("lastlang",m_Language);
    } 
    
    /**
     * Returns null when HTTP_ACCEPT_LANGUAGE is absent, and then the cookie language passed in is
     * ignored too.
     */
    private String[] GetAcceptLanguages(String lang)
    {
        String str = getParameter("HTTP_ACCEPT_LANGUAGE");
        if (str == null) return null;

		// Break the string into tokens
		String[] tokens = XMLUtil.parseStr(str,",");
        
        // Masks out invalid and q=0 tags, then store as tag, quality pairs
        // 'insertsort' as they are processed to create a new sorted list
        Vector tags = new Vector();
        Vector qs = new Vector();
        for (int i = 0; i < tokens.length; i++)
        {
            // Separate the quality from the tag 
            String tag;
            int channel;
            float quality = (float)1.0;
            // The same index variable first holds the ';' position and then the '=' position
            // inside the quality part.
            channel = tokens[i].indexOf(';');
            if (channel >= 0)
            {
                tag = tokens[i].substring(0,channel);
                if (channel+1 < tokens[i].length())
                {
                    String q = tokens[i].substring(channel+1);
                    channel = q.indexOf('=');
                    // "q=" with nothing after keeps quality 1.0; for text after '=', 0 is passed
                    // as the fallback, and a result of 0 drops the tag below.
                    if (channel >= 0 && (channel+1 < q.length()))
                        quality = XMLUtil.parseFloat(
                                    q.substring(channel+1).trim(), 0);
                }
            }
            else
            {
                tag = tokens[i];
            }
            
            // Stop processing if the quality is 0
            if (quality <= 0) continue;
            
            // Stop processing if the tag is empty
            tag = tag.trim().toLowerCase();
            if (tag.length() <= 0) continue;
            
            // Find position of this tag in the list
            int where = 0;
            // Insertion keeps qualities descending, and >= places equal qualities after earlier
            // ones, so header order is kept. For "en;q=0.5,de,fr;q=0" the result is [de, en], and
            // fr is dropped.
            while (where < qs.size() && ((Float)qs.elementAt(where)).floatValue() >= quality)
                where++;
            
            // Insert quality and tag at location in list
            qs.add(where,new Float(quality));
            tags.add(where,tag);
            
        }
        
        // If a language is given, put it first in the tag list
        if (lang != null)
        {
            // The cookie language goes first and is not lowercased, unlike the header tags.
            tags.add(0,lang);
        }
        
        // Convert the resulting vector to an array and return it
        String[] result = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++)
            result[i] = (String)tags.elementAt(i);
        return result;
    }
    
    /**
     * Each pass checks all preferences before the next pass starts. So for preferences [de-at, en]
     * and alternatives [en-US, de], pass one already returns en-US through "en", although pass two
     * would match de for the higher preference. All comparisons are case-sensitive.
     */
    private static String BestLanguageTagMatch(
        String[] preferences, String[] alternatives)
    {
		// Return blank if no alternatives provided
		if (alternatives == null || alternatives.length == 0)
			return "";
		
		// Return first alternative of no preferences provided
        if (preferences == null || preferences.length == 0 )
            return alternatives[0];
        
        // Return preference as result if it is a prefix of an alternative
        for (int i = 0; i < preferences.length; i++)
        {
            String tag = preferences[i];
            for (int j = 0; j < alternatives.length; j++)
                if (IsLanguageTagPrefix(tag,alternatives[j]))
                    return alternatives[j];
        }
        
        // Return alternative if it is a prefix of a preference
        for (int i = 0; i < preferences.length; i++)
        {
            String tag = preferences[i];
            for (int j = 0; j < alternatives.length; j++)
                if (IsLanguageTagPrefix(alternatives[j],tag))
                    return alternatives[j];
        }
        
        // Return alternative if shares a primary prefix with a preference
        for (int i = 0; i < preferences.length; i++)
        {
            String tag = preferences[i];
            for (int j = 0; j < alternatives.length; j++)
                if (DoLanguageTagsHaveSharedPrefix(alternatives[j],tag))
                    return alternatives[j];
        }
        
        // Return first alternative
        return alternatives[0];
    }
    
    /**
     * True when a equals b or a is b's leading part followed by '-': "en" matches "en-GB" but not
     * "eng".
     */
    private static boolean IsLanguageTagPrefix(String a, String b)
    {
        int a_length = a.length();
        if (b.startsWith(a))
        {
            if (a_length == b.length()) return true;
            if (a_length < b.length() && b.charAt(a_length) == '-') return true;
        }
        return false;
    }
    
    private static boolean DoLanguageTagsHaveSharedPrefix(String a, String b)
    {
        // Both tags need '-' at the same position past zero, so "en-US" and "en-GB" share "en",
        // while "en" and "en-GB" do not; that case is left to the prefix passes.
        int a_prefixlength = a.indexOf('-');
        int b_prefixlength = b.indexOf('-');
        if (a_prefixlength == b_prefixlength && a_prefixlength > 0)
            if (a.regionMatches(0,b,0,a_prefixlength))
                return true;
        return false;
    }
    
    private void closeFile()
    {
        // The toolbar is kept; only the canvas and the scrollbars are taken out.
        setBackground(Theme.g_clrCtrlShd);

        if (m_sbV != null) remove(m_sbV);
        if (m_sbH != null) remove(m_sbH);
        if (m_cnvs != null) remove(m_cnvs);
    }

    /**
     * Filled lazily by getDocBase; it stays null if both lookups fail, so retried on the next
     * call.
     */
    public URL g_base = null;

    public URL getDocBase()
    {
        try
        {
         
            // Cached in a field, so each instance keeps the first base found for its own page.
            // Falls back to window.location.href when the applet context gives no base. On
            // failure null is returned.
            if (g_base == null)
            {   
                g_base = getDocumentBase();
                
                
                if (g_base == null)
                {
                    JSObject win = JSObject.getWindow(this);
                 
                    Object o = win.eval("window.location.href") ;
                    
                    g_base = new URL(o.toString());
                    
                }
            }
        } 
        catch(Exception e)
        {
            System.out.println(e);
        }

        return g_base;
    }

    private synchronized void getFile(String szFile)
    {
        // Both paths restore the cursor, because every exception is caught inside.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // hookup memfile
            m_data = new XMLDataPro( m_cnvs);
            m_data.init(this);

            
            // A relative File value is resolved against the document base.
            URL url = new URL(getDocBase(), szFile);
            
            URLConnection connection = url.openConnection();
            String sAL = getParameter("HTTP_ACCEPT_LANGUAGE");
            // The applet's HTTP_ACCEPT_LANGUAGE parameter is sent as the request's Accept-Language
            // header.
            if (sAL != null && sAL.length() > 0)
                connection.setRequestProperty("ACCEPT-LANGUAGE", sAL);
        
            InputStream is = connection.getInputStream();
            if ( ! m_data.processFile( url, is)) {

                System.out.println ("Error during load");
                m_data = null;
            } 
     
        } catch (Exception e) {

            System.out.println(e);
            m_data = null;
        }
        setCursor(Cursor.getDefaultCursor());
    }

    private synchronized void getFileData(String szFileData)
    {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try
        {
            // hookup memfile
            m_data = new XMLDataPro( m_cnvs);
            m_data.init(this);

			// The parameter text is encoded as UTF-8 bytes, and processFile gets a null URL
			// because the data has no location.
			ByteArrayInputStream is = new ByteArrayInputStream(szFileData.getBytes("UTF-8"));
            if ( !m_data.processFile( null, is)) {

                System.out.println ("Error during load");
                m_data = null;
            } 
        } catch (Exception e) {

            System.out.println(e);
            m_data = null;
        }
        setCursor(Cursor.getDefaultCursor());
    }
    
    public synchronized void printAll(Graphics g)
    {
        // Printing is skipped only when BTNPRINT is exactly "0"; an absent parameter prints.
        if(!"0".equals(getParameter("BTNPRINT")))
            m_cnvs.printBrwsr(g, getSize());
    }

    protected Image getImageFromArchive(String theImageName)
    {
        if(theImageName == null)
            return null;
        
        Image theImage = null;
        Toolkit theToolkit = Toolkit.getDefaultToolkit();
        // A name without a leading '/' is resolved relative to this class's package.
        InputStream theInputStream = getClass().getResourceAsStream(theImageName);
        ByteArrayOutputStream theByteArrayOutputStream = new ByteArrayOutputStream();
        if(theInputStream != null)
        {
            try
            {
                int byteread;
                // Copies the resource one byte at a time into memory before building the image.
                while((byteread = theInputStream.read()) >= 0)
                    theByteArrayOutputStream.write(byteread);
                
                byte arrayOfByte[] = theByteArrayOutputStream.toByteArray();
                // createImage does not wait for decoding; loadImg waits on the result through
                // imgWait.
                theImage = theToolkit.createImage(arrayOfByte);
            }
            catch(Exception e)
            {
                System.out.println(e + " getting Image From Archive " + theImageName);
                return null;
            }
            finally
            {
                try { theInputStream.close(); } catch(Exception e) { }
            }
        }
        // null when the resource is missing or reading fails.
        return theImage;
    }
}
