import java.applet.Applet;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Opens pages through AppletViewer as a user would, and records what the program prints. */
class Pages
{
    private static final PrintStream g_out = System.out;
    private static ByteArrayOutputStream g_buf;
    private static int g_iPage = 0;

    static Applet open(String szPage) throws Exception
    {
        return AppletViewer.open(new File(szPage).getAbsoluteFile().toURI().toURL(), "_blank");
    }

    /**
     * Opens the example player page with more params after its own (a later one wins), its
     * drawing named by absolute URL from a page under target/.
     */
    static XMLPlayer player(String szParams) throws Exception
    {
        String szPage = new String(Files.readAllBytes(Paths.get("examples/proc/o2c.htm")), "UTF-8");
        String szFile = new File("examples/proc/o2c.xml").getAbsoluteFile().toURI().toString();
        szPage = szPage.replace("value=\"o2c.xml\"", "value=\"" + szFile + "\"").replace("</applet>",
            "<param name=\"OVERRIDEUID\" value=\"page" + (++g_iPage) + "\">" + szParams + "</applet>");
        File page = new File("target/pages/p" + g_iPage + ".htm");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), szPage.getBytes("UTF-8"));
        Files.copy(Paths.get("examples/proc/logo.png"), Paths.get("target/pages/logo.png"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return (XMLPlayer) open(page.getPath());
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
