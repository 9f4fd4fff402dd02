// Stand-in for the web browser with its Java plug-in, the host of the two applets. It reads a
// page's first <applet> tag and its <param> tags, shows the applet in a window of that size, then
// calls init() and start(); closing the window calls stop() and destroy(). showDocument prints
// what it was asked and opens a page that holds an applet in the window that the target names.
// Usage: AppletViewer page.html
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletViewer implements AppletStub, AppletContext
{
    private static final String g_szAttrs = "((?:\\s+[\\w-]+(?:\\s*=\\s*(?:\"[^\"]*\"|'[^']*'|[^\\s>]+))?)*)\\s*/?>";
    private static final Pattern g_patApplet = Pattern.compile("<applet" + g_szAttrs, Pattern.CASE_INSENSITIVE);
    private static final Pattern g_patParam = Pattern.compile("<param" + g_szAttrs, Pattern.CASE_INSENSITIVE);
    private static final Pattern g_patEntity = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|quot|apos|amp|nbsp);");
    private static final Pattern g_patAttr = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

    // open windows by name
    private static final Hashtable g_windows = new Hashtable();
    private static int g_iBlank = 0;
    private static boolean g_bExitOnClose = false;

    private final URL m_docBase;
    private final URL m_codeBase;
    private final String m_szName;
    private final Hashtable m_params = new Hashtable(); // lower-case name -> value
    private Applet m_applet;
    private Frame m_frame;
    private boolean m_bActive = false;

    public static void main(String[] args) throws Exception
    {
        g_bExitOnClose = true;
        if (open(new File(args[0]).getAbsoluteFile().toURI().toURL(), "_top") == null)
            System.exit(1);
    }

    /**
     * Opens the page in the window named szTarget (a new one for "_blank"), replacing the applet
     * shown there. Returns the started applet, or null when the page holds no applet.
     */
    public static Applet open(URL page, String szTarget) throws Exception
    {
        String szHtml = read(page);
        Matcher m = g_patApplet.matcher(szHtml);
        if (!m.find())
            return null;

        AppletViewer v = new AppletViewer(page, szTarget, m.group(1), szHtml.substring(m.end()));
        AppletViewer old = (AppletViewer) g_windows.put(v.m_szName, v);
        if (old != null)
            old.close(false);
        v.start();
        return v.m_applet;
    }

    private AppletViewer(URL page, String szTarget, String szAttrs, String szBody) throws Exception
    {
        m_docBase = page;
        m_szName = "_blank".equals(szTarget) ? "_blank" + (++g_iBlank) : szTarget;

        // the tag's own attributes answer getParameter too, as browsers do
        putAttrs(m_params, szAttrs);
        int iEnd = szBody.toLowerCase().indexOf("</applet");
        Matcher m = g_patParam.matcher(iEnd >= 0 ? szBody.substring(0, iEnd) : szBody);
        while (m.find())
        {
            Hashtable attrs = new Hashtable();
            putAttrs(attrs, m.group(1));
            if (attrs.get("name") != null)
                m_params.put(((String) attrs.get("name")).toLowerCase(), attrs.get("value") != null ? attrs.get("value") : "");
        }

        String szCodeBase = getParameter("codebase");
        m_codeBase = new URL(page, szCodeBase != null ? (szCodeBase.endsWith("/") ? szCodeBase : szCodeBase + "/") : ".");

        String szCode = getParameter("code");
        if (szCode.endsWith(".class"))
            szCode = szCode.substring(0, szCode.length() - 6);
        m_applet = (Applet) Class.forName(szCode.replace('/', '.')).getDeclaredConstructor().newInstance();
    }

    // a tag's attributes by lower-case name
    private static void putAttrs(Hashtable attrs, String szAttrs)
    {
        Matcher a = g_patAttr.matcher(szAttrs);
        while (a.find())
            attrs.put(a.group(1).toLowerCase(), attrValue(a));
    }

    private static String attrValue(Matcher a)
    {
        String sz = a.group(2) != null ? a.group(2) : a.group(3) != null ? a.group(3) : a.group(4);
        return unescape(sz);
    }

    // character references in attribute values, as the browser decodes them
    private static String unescape(String sz)
    {
        StringBuffer sb = new StringBuffer();
        Matcher m = g_patEntity.matcher(sz);
        while (m.find())
        {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x"))
                r = String.valueOf((char) Integer.parseInt(e.substring(2), 16));
            else if (e.startsWith("#"))
                r = String.valueOf((char) Integer.parseInt(e.substring(1)));
            else
                r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'" : e.equals("nbsp") ? "\u00a0" : "&";
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String read(URL url) throws Exception
    {
        InputStream is = url.openStream();
        try
        {
            return new String(is.readAllBytes(), "UTF-8");
        }
        finally
        {
            is.close();
        }
    }

    private void start()
    {
        m_applet.setStub(this);
        m_frame = new Frame(m_docBase.toString());
        m_frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                close(true);
            }
        });
        int w = Integer.parseInt(getParameter("width"));
        int h = Integer.parseInt(getParameter("height"));
        m_applet.setPreferredSize(new Dimension(w, h));
        m_frame.add(m_applet);
        m_frame.pack();
        // a browser shows the applet before init
        m_frame.setVisible(true);
        m_applet.init();
        m_frame.validate();
        m_bActive = true;
        m_applet.start();
    }

    private void close(boolean bForget)
    {
        m_bActive = false;
        m_applet.stop();
        m_applet.destroy();
        m_frame.dispose();
        if (bForget)
            g_windows.remove(m_szName);
        if (g_bExitOnClose && g_windows.isEmpty())
            System.exit(0);
    }

    // AppletStub
    public boolean isActive() { return m_bActive; }
    public URL getDocumentBase() { return m_docBase; }
    public URL getCodeBase() { return m_codeBase; }
    public AppletContext getAppletContext() { return this; }

    public String getParameter(String szName)
    {
        return (String) m_params.get(szName.toLowerCase());
    }

    public void appletResize(int width, int height)
    {
        m_applet.setPreferredSize(new Dimension(width, height));
        if (m_frame != null)
            m_frame.pack();
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * A browser's AppletContext returns the applet on the page that has this name, but this stub
     * returns null for every name, even while that applet is open.
     */
    public Applet getApplet(String szName) { return null; }

    public Enumeration getApplets()
    {
        Vector v = new Vector();
        for (Iterator it = g_windows.values().iterator(); it.hasNext();)
            v.addElement(((AppletViewer) it.next()).m_applet);
        return v.elements();
    }

    public void showDocument(URL url)
    {
        showDocument(url, "_self");
    }

    public void showDocument(final URL url, String szTarget)
    {
        System.out.println("showDocument " + url + " " + szTarget);
        final String szWnd = (szTarget == null || szTarget.length() == 0 || szTarget.equals("_self") || szTarget.equals("_parent") || szTarget.equals("_top"))
            ? m_szName : szTarget;
        Runnable navigate = new Runnable()
        {
            public void run()
            {
                try
                {
                    open(url, szWnd);
                }
                catch (Exception e)
                {
                    System.out.println(e);
                }
            }
        };
        // like a browser, an applet's init never runs on the event thread
        if (EventQueue.isDispatchThread())
            new Thread(navigate).start();
        else
            navigate.run();
    }

    public void showStatus(String szStatus)
    {
        // A browser shows this text in its status bar; this stub only prints it to standard
        // output.
        System.out.println("showStatus " + szStatus);
    }

    /**
     * The AppletContext stream calls do nothing here: setStream drops the stream without storing
     * it, so a later getStream for the same key still gives null and getStreamKeys is always
     * empty, whereas a browser keeps each stream under its key for the applets of that page.
     */
    public void setStream(String szKey, InputStream stream) { }
    public InputStream getStream(String szKey) { return null; }
    public Iterator getStreamKeys() { return new Vector().iterator(); }
}
