// Stand-in for the browser's JavaScript window that the Java plug-in hands to an applet. There is
// no script engine: eval prints the script and returns null. The window's document keeps its
// cookie with the browser's rules, shared by every applet of this run as one site's cookies are.
package netscape.javascript;

import java.applet.Applet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSObject
{
    private static final Map g_cookies = new LinkedHashMap();

    private final boolean m_bDocument;

    private JSObject(boolean bDocument)
    {
        m_bDocument = bDocument;
    }

    public static JSObject getWindow(Applet applet) throws JSException
    {
        return new JSObject(false);
    }

    public Object eval(String szScript) throws JSException
    {
        System.out.println("eval " + szScript);
        return null;
    }

    public Object getMember(String szName) throws JSException
    {
        if (!m_bDocument && szName.equals("document"))
            return new JSObject(true);
        if (m_bDocument && szName.equals("cookie"))
        {
            // all pairs as "a=1; b=2"
            StringBuffer sb = new StringBuffer();
            synchronized (g_cookies)
            {
                for (Iterator it = g_cookies.entrySet().iterator(); it.hasNext();)
                {
                    Map.Entry e = (Map.Entry) it.next();
                    if (sb.length() > 0)
                        sb.append("; ");
                    sb.append(e.getKey()).append('=').append(e.getValue());
                }
            }
            return sb.toString();
        }
        throw new JSException("undefined member " + szName);
    }

    public void setMember(String szName, Object value) throws JSException
    {
        if (!(m_bDocument && szName.equals("cookie")))
            throw new JSException("cannot set member " + szName);
        // "name=value; path=/" stores or replaces that one pair; the attributes after ';' are dropped
        String szPair = value.toString();
        int iEnd = szPair.indexOf(';');
        if (iEnd >= 0)
            szPair = szPair.substring(0, iEnd);
        int iEq = szPair.indexOf('=');
        if (iEq <= 0)
            return;
        synchronized (g_cookies)
        {
            g_cookies.put(szPair.substring(0, iEq).trim(), szPair.substring(iEq + 1).trim());
        }
    }
}
