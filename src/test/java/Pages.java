import java.applet.Applet;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/** Opens pages through AppletViewer as a user would, and records what the program prints. */
class Pages
{
    private static final PrintStream g_out = System.out;
    private static ByteArrayOutputStream g_buf;

    static Applet open(String szPage) throws Exception
    {
        // the applets cache their document base in statics; each page starts afresh
        IgxProjTree.g_base = null;
        XMLPlayer.g_base = null;
        return AppletViewer.open(new File(szPage).getAbsoluteFile().toURI().toURL(), "_blank");
    }

    /** Starts recording System.out; printed() returns what was printed since. */
    static void record()
    {
        g_buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(g_buf, true)
        {
            public void write(byte[] b, int off, int len)
            {
                super.write(b, off, len);
                g_out.write(b, off, len);
            }
        });
    }

    static String printed()
    {
        return g_buf.toString();
    }

    static void closeAll()
    {
        System.setOut(g_out);
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++)
            frames[i].dispose();
    }
}
