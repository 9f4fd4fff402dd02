// Stand-in for the web server's annotation endpoint that XMLPlayer posts to (PC_BASEURL). It
// serves one user, named on the command line as the signed-in user, on a loopback port, and keeps
// the annotations in memory for its run.
// Usage: AnnotationServer <port> <user> [<display name>]
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Splits each request body on '&' into URL-decoded fields; with an annid field it replaces that
 * annotation's text and date, deleting it when the text is empty, and otherwise stores a new one
 * under the next counter id for the configured user. Both cases answer with one XML ANNOTATION
 * element with entity-escaped attributes and text, and an unknown annid gets an ERROR element.
 * Reads and writes of the annotations happen under the instance's lock.
 */
public class AnnotationServer implements HttpHandler
{
    private final String m_szUser;
    private final String m_szDisplay;
    private final Hashtable m_anns = new Hashtable(); // id -> Hashtable of the reply's attributes and "text"
    private int m_nNextID = 1;

    public AnnotationServer(String szUser, String szDisplay)
    {
        m_szUser = szUser;
        m_szDisplay = szDisplay;
    }

    public static HttpServer start(int nPort, String szUser, String szDisplay) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), nPort), 0);
        server.createContext("/", new AnnotationServer(szUser, szDisplay));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : args[1]);
        System.out.println("AnnotationServer on port " + server.getAddress().getPort() + " for " + args[1]);
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        Hashtable form = new Hashtable();
        String[] pairs = new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            int iEq = pairs[i].indexOf('=');
            if (iEq > 0)
                form.put(pairs[i].substring(0, iEq), URLDecoder.decode(pairs[i].substring(iEq + 1), "UTF-8"));
        }
        String szText = field(form, "annotate");

        String szReply;
        synchronized (this)
        {
            Hashtable ann;
            if (form.containsKey("annid"))
            {
                // edit; an empty text deletes
                ann = (Hashtable) m_anns.get(form.get("annid"));
                if (ann == null)
                    szReply = "<ERROR>Unknown annotation " + escape((String) form.get("annid")) + "</ERROR>";
                else
                {
                    ann.put("text", szText);
                    ann.put("date", now());
                    if (szText.length() == 0)
                        m_anns.remove(form.get("annid"));
                    szReply = reply(ann);
                }
            }
            else
            {
                ann = new Hashtable();
                ann.put("id", Integer.toString(m_nNextID++));
                ann.put("author", m_szUser);
                ann.put("author-display", m_szDisplay);
                ann.put("object-id", field(form, "annobjid"));
                ann.put("rel-x", field(form, "annrelx"));
                ann.put("rel-y", field(form, "annrely"));
                ann.put("abs-x", field(form, "annabsx"));
                ann.put("abs-y", field(form, "annabsy"));
                ann.put("date", now());
                ann.put("text", szText);
                m_anns.put(ann.get("id"), ann);
                szReply = reply(ann);
            }
        }

        byte[] body = szReply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static String field(Hashtable form, String szName)
    {
        return form.containsKey(szName) ? (String) form.get(szName) : "";
    }

    private static String now()
    {
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        return fmt.format(new Date());
    }

    private static String reply(Hashtable ann)
    {
        String[] names = { "id", "author", "author-display", "object-id", "rel-x", "rel-y", "abs-x", "abs-y", "date" };
        StringBuffer sb = new StringBuffer("<ANNOTATION");
        for (int i = 0; i < names.length; i++)
            sb.append(' ').append(names[i]).append("=\"").append(escape((String) ann.get(names[i]))).append('"');
        return sb.append('>').append(escape((String) ann.get("text"))).append("</ANNOTATION>").toString();
    }

    private static String escape(String sz)
    {
        return sz.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
