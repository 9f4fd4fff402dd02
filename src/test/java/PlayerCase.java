/*
 * Base class for the player tests. start() opens the example page with extra params through
 * Pages.player, keeps the applet and its canvas, begins recording output and paints once, so it
 * must run before any helper that reads cnvs. The helpers then act as a user would: button()
 * clicks toolbar positions, mouse() and drag() send left-button events to the canvas, and
 * pointOn() finds a view point over a named object. render() and count() turn a paint into pixel
 * counts. tearDown restores System.out and disposes every frame after each test.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;


import org.junit.After;

/** A player page started as AppletViewer starts it, with the ways a user reaches it. */
abstract class PlayerCase
{
    // toolbar positions on the example page: 13 hints, find, print and annotate
    static final int ZOOM_BOX = 0, ZOOM_IN = 1, ZOOM_OUT = 2, PREVIOUS = 3, ACTUAL = 4, FIT = 5,
        OVERVIEW = 6, PAN = 7, FIND = 8, FIND_NEXT = 9, FIND_CLEAR = 10, PRINT = 11, ANNOTATE = 12;
    /**
     * Fill colours of two shapes on the example drawing, which tests count in rendered images to
     * tell whether those shapes are drawn.
     */
    static final int RECEIVE_FILL = 0xffe080, SHIP_FILL = 0x80c0ff;

    XMLPlayer player;
    XMLCnvs cnvs;

    /**
     * Closing all frames and restoring System.out after every test keeps pages and recording from
     * leaking into the next test.
     */
    @After
    public void tearDown()
    {
        Pages.closeAll();
    }

    /**
     * May be called more than once in a test; each call opens a new page, and recording starts
     * only after it opens, so printed() holds nothing from loading.
     */
    void start(String szParams) throws Exception
    {
        player = Pages.player(szParams);
        cnvs = player.getCnvs();
        Pages.record();
        render();
    }

    /**
     * Paints into an off-screen RGB image of the canvas's current size so pixels can be read; a
     * zero-sized canvas would make the BufferedImage constructor throw.
     */
    BufferedImage render()
    {
        BufferedImage img = new BufferedImage(cnvs.getWidth(), cnvs.getHeight(), BufferedImage.TYPE_INT_RGB);
        cnvs.paint(img.getGraphics());
        return img;
    }

    static int count(BufferedImage img, int rgb)
    {
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
            {
                int p = img.getRGB(x, y);
                // A pixel counts when each of red, green and blue is within 9 of the target. For
                // RECEIVE_FILL 0xffe080, 0xf6e689 differs by 9, 6 and 9 and counts, but 0xf5e080
                // differs by 10 in red and does not.
                if (Math.abs((p >> 16 & 255) - (rgb >> 16 & 255)) < 10 && Math.abs((p >> 8 & 255) - (rgb >> 8 & 255)) < 10
                    && Math.abs((p & 255) - (rgb & 255)) < 10)
                    n++;
            }
        return n;
    }

    String cookies()
    {
        // Reads document.cookie of the page's window through the JavaScript bridge, where tests
        // look for the saved view history.
        return (String) ((netscape.javascript.JSObject) netscape.javascript.JSObject.getWindow(player).getMember("document")).getMember("cookie");
    }

    static Component find(Container c, Class k)
    {
        Component[] parts = c.getComponents();
        for (int i = 0; i < parts.length; i++)
        {
            if (k.isInstance(parts[i]))
                return parts[i];
            if (parts[i] instanceof Container && find((Container) parts[i], k) != null)
                return find((Container) parts[i], k);
        }
        return null;
    }

    /** A canvas point (view coordinates) over the object with that id, as a user would find it. */
    Point pointOn(String szId)
    {
        // Scans every third view pixel from (2,2) and adds the scroll position m_ptPos to hit-test
        // in drawing coordinates; an object lying between sample points is missed and the method
        // throws.
        for (int x = 2; x < cnvs.m_dim.width; x += 3)
            for (int y = 2; y < cnvs.m_dim.height; y += 3)
            {
                XMLObject obj = cnvs.getData().HitTestObject(new Point(x + cnvs.m_ptPos.x, y + cnvs.m_ptPos.y));
                if (obj != null && szId.equals(obj.getName()))
                    return new Point(x, y);
            }
        throw new AssertionError("no object " + szId);
    }

    /** Waits for a window of that class to show. */
    static Window showing(Class k) throws InterruptedException
    {
        // Polls 100 times at 100 ms, so it gives up after about ten seconds.
        for (int i = 0; i < 100; i++)
        {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++)
                if (k.isInstance(windows[w]) && windows[w].isShowing())
                    return windows[w];
            Thread.sleep(100);
        }
        throw new AssertionError("no " + k.getName() + " shows");
    }

    void button(int bi)
    {
        ProTool tool = cnvs.m_proXml.m_tool;
        // the buttons' enabled states are brought up to date when the toolbar paints
        tool.paint(new BufferedImage(400, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
        // Hits 12 px into the button's cell at height 12, taking buttons as laid out from x 0 at a
        // fixed width; with width W, ZOOM_OUT is clicked at 2W+12.
        int x = bi * ProTool.g_iBtnW + 12;
        tool.dispatchEvent(new MouseEvent(tool, MouseEvent.MOUSE_PRESSED, 0, 0, x, 12, 1, false));
        tool.dispatchEvent(new MouseEvent(tool, MouseEvent.MOUSE_RELEASED, 0, 0, x, 12, 1, false));
    }

    void mouse(int id, int x, int y, int modifiers)
    {
        // The button-1 mask is added to every event, so a drag is read as a left-button drag and
        // an Alt drag keeps the button as well.
        cnvs.dispatchEvent(new MouseEvent(cnvs, id, 0, modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    void drag(int x0, int y0, int x1, int y1, int modifiers)
    {
        // One press, a single drag step and a release make up a whole drag.
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0, modifiers);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, modifiers);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1, modifiers);
    }

}
