/*
 * Tests the project tree applet of examples/index.htm. Each test opens the page anew and records
 * output, then acts on TreeControl with mouse events placed on item rectangles minus the scroll
 * offsets. Navigation is checked through "showDocument <url> <target>" lines in the recorded
 * output, selection through m_selected and expansion through isExpanded. Further tests load tree
 * files directly, call highlightPath and FollowLink, and apply themes through Util.loadTheme.
 */
import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TreeTest
{
    IgxProjTree applet;
    TreeControl tree;

    @Before
    public void setUp() throws Exception
    {
        applet = (IgxProjTree) Pages.open("examples/index.htm");
        tree = applet.m_tree;
        // Recording begins after the page has opened, so only what the test itself causes is
        // checked, such as no navigation at all.
        Pages.record();
    }

    @After
    public void tearDown()
    {
        Pages.closeAll();
    }

    TreeControlItem top(String szName)
    {
        // Top-level items are children of the root folder.
        return child(tree.getFolder(), szName);
    }

    static TreeControlItem child(TreeControlItem parent, String szName)
    {
        // The first child with that exact text wins; items named alike under different parents are
        // told apart by the parent passed in.
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i).m_text.equals(szName))
                return parent.getChildAt(i);
        throw new AssertionError("no item " + szName);
    }

    static DataTreeItem data(TreeControlItem item)
    {
        return (DataTreeItem) item.GetUserData();
    }

    /**
     * A press and a release at the same point; with clicks 2 the tree reads a double click.
     */
    void mouse(int x, int y, int modifiers, int clicks)
    {
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, modifiers, x, y, clicks, false));
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, modifiers, x, y, clicks, false));
    }

    // on the label, in view coordinates
    void click(TreeControlItem item, int modifiers, int clicks)
    {
        Rectangle r = item.m_label;
        // Item rectangles are in tree coordinates, so the scroll offsets are subtracted to get
        // view coordinates.
        mouse(r.x + r.width / 2 - tree.m_offsetx, r.y + r.height / 2 - tree.m_offsety, modifiers, clicks);
    }

    void clickBox(TreeControlItem item)
    {
        Rectangle r = item.getRect();
        // The +/- box sits INDENT/2 from the row's left edge, halfway down the row.
        mouse(r.x + TreeControlItem.INDENT / 2 - tree.m_offsetx, r.y + r.height / 2 - tree.m_offsety, 0, 1);
    }

    // on the event thread, so no paint of the window shares the tree's buffer meanwhile
    BufferedImage render() throws Exception
    {
        final BufferedImage img = new BufferedImage(tree.getWidth(), tree.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.EventQueue.invokeAndWait(new Runnable()
        {
            public void run()
            {
                tree.paint(img.getGraphics());
            }
        });
        return img;
    }

    String document(String szPath, String szTarget) throws Exception
    {
        // The line the viewer prints for a navigation: the absolute file URL under examples/
        // followed by the target frame.
        return "showDocument " + new File("examples/" + szPath).getAbsoluteFile().toURI().toURL() + " " + szTarget;
    }

    @Test
    public void startShowsTheTreeFileStyledByTheParameters() throws Exception
    {
        // The example tree has 6 top-level items, and the page's params set grey lines, a navy
        // highlight and a 13 pt font.
        assertEquals(6, tree.getFolder().getChildCount());
        assertEquals("Processes", tree.getFolder().getChildAt(0).m_text);
        assertEquals(new Color(0x808080), tree.m_lineColor);
        assertEquals(new Color(0x000080), tree.m_highlightColor);
        assertEquals(13, tree.getFont().getSize());

        BufferedImage img = render();
        TreeControlItem proc = top("Processes");
        Rectangle r = proc.getRect();
        // the +/- box's top edge is drawn in the line colour
        assertEquals(0x808080, img.getRGB(r.x + TreeControlItem.INDENT / 2, r.y + r.height / 2 - 4) & 0xffffff);
        // the label is drawn in the font colour somewhere in its rectangle
        boolean bText = false;
        for (int x = proc.m_label.x; x < proc.m_label.x + proc.m_label.width; x++)
            for (int y = proc.m_label.y; y < proc.m_label.y + proc.m_label.height; y++)
                bText |= (img.getRGB(x, y) & 0xffffff) == 0;
        assertTrue(bText);
    }

    @Test
    public void plusBoxAndDoubleClickExpandAndCollapse()
    {
        TreeControlItem proc = top("Processes");
        // The Quick links row's position is noted before expanding, so collapsing must bring it
        // back exactly.
        int y = top("Quick links").getRect().y;
        clickBox(proc);
        assertTrue(proc.isExpanded());
        // the rows below move down under the children
        assertTrue(top("Quick links").getRect().y > y);
        clickBox(proc);
        assertFalse(proc.isExpanded());
        assertEquals(y, top("Quick links").getRect().y);

        // A double click on the label also expands.
        click(proc, 0, 2);
        assertTrue(proc.isExpanded());
    }

    @Test
    public void clickOpensTheItemsPageInTheContentFrame() throws Exception
    {
        TreeControlItem proc = top("Processes");
        clickBox(proc);
        TreeControlItem o2c = child(proc, "Order to cash");
        // A single click selects the item and opens its page in the "content" frame.
        click(o2c, 0, 1);
        assertSame(o2c, tree.m_selected);
        assertTrue(Pages.printed(), Pages.printed().contains(document("proc/o2c.htm", "content")));
        // the page holds the player: it opens with its drawing
        boolean bPlayer = false;
        for (Enumeration e = applet.getAppletContext().getApplets(); e.hasMoreElements();)
        {
            Applet a = (Applet) e.nextElement();
            bPlayer |= a instanceof XMLPlayer && ((XMLPlayer) a).getData() != null;
        }
        assertTrue(bPlayer);

        click(top("Components"), 0, 1);
        // Shift-click opens the item's file in a new window, target "_blank".
        click(top("Spec"), InputEvent.SHIFT_MASK, 1);
        assertTrue(Pages.printed().contains(document("docs/spec.pdf", "_blank")));
    }

    @Test
    public void itemWithoutPathIsOnlySelected()
    {
        // Glossary has no path, so a click only selects it.
        click(top("Glossary"), 0, 1);
        assertSame(top("Glossary"), tree.m_selected);
        assertFalse(Pages.printed().contains("showDocument"));
    }

    @Test
    public void malformedLinkFallsBackToScriptButNeverForJavascript()
    {
        // A link with an unknown scheme is handed to the page as a location.href script; a
        // javascript: link is never passed on.
        applet.FollowLink("nosuch:page", false);
        assertTrue(Pages.printed().contains("eval location.href=\"nosuch:page\";"));
        applet.FollowLink("javascript:alert(1)", false);
        assertFalse(Pages.printed().contains("alert"));
    }

    @Test
    public void childShortcutJumpsToTheRealItemAndOpensIt() throws Exception
    {
        TreeControlItem links = top("Quick links");
        clickBox(links);
        // A child shortcut under Quick links selects the real item under Processes, expanding its
        // folder and opening its page.
        click(child(links, "Order to cash"), 0, 1);
        TreeControlItem proc = top("Processes");
        assertTrue(proc.isExpanded());
        assertSame(child(proc, "Order to cash"), tree.m_selected);
        assertTrue(Pages.printed().contains(document("proc/o2c.htm", "content")));
    }

    @Test
    public void parentShortcutSelectsItsFirstChild()
    {
        TreeControlItem proc = top("Processes");
        clickBox(proc);
        TreeControlItem billing = child(proc, "Billing");
        // A parent shortcut selects its own first child rather than itself.
        click(billing, 0, 1);
        assertSame(child(billing, "Invoice run"), tree.m_selected);
    }

    @Test
    public void scrollbarAndWheelScrollATallTree()
    {
        // Two open folders make the tree taller than its view, so the scrollbar appears.
        clickBox(top("Processes"));
        clickBox(top("Components"));
        assertTrue(tree.m_vbar.isVisible());
        // Two wheel notches scroll the tree by two unit increments.
        applet.dispatchEvent(new MouseWheelEvent(applet, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 2));
        assertEquals(2 * tree.m_vbar.getUnitIncrement(), tree.m_offsety);
        // after scrolling, a click on the label selects and one on the box collapses
        TreeControlItem comp = top("Components");
        click(comp, 0, 1);
        assertSame(comp, tree.m_selected);
        assertTrue(comp.isExpanded());
        clickBox(comp);
        assertFalse(comp.isExpanded());
    }

    @Test
    public void highlightPathSelectsAndRevealsWithoutNavigating()
    {
        applet.highlightPath("proc/o2c.htm");
        TreeControlItem proc = top("Processes");
        assertTrue(proc.isExpanded());
        assertSame(child(proc, "Order to cash"), tree.m_selected);

        // Backslash separators and a %20 escape still match the Invoice run item.
        applet.highlightPath("proc\\invoice%20run.htm");
        assertSame(child(child(proc, "Billing"), "Invoice run"), tree.m_selected);
        assertFalse(Pages.printed().contains("showDocument"));
    }

    @Test
    public void highlightPathPrefersTheRealItemOverANearerShortcut()
    {
        TreeControlItem links = top("Quick links");
        // Selecting Quick links first puts its shortcut nearer the selection, yet the real item is
        // still chosen.
        click(links, 0, 1);
        applet.highlightPath("proc/o2c.htm");
        assertSame(child(top("Processes"), "Order to cash"), tree.m_selected);
    }

    @Test
    public void fileItemsShowTheIconOfTheirExtension() throws Exception
    {
        TreeControlItem spec = top("Spec");
        // Spec's pdf extension gets its own icon, and AddFileIcon returns that same instance;
        // Notes falls back to the plain file icon.
        assertNotSame(IgxProjTree.GetIcon("file"), spec.m_icon);
        assertSame(applet.AddFileIcon("pdf"), spec.m_icon);
        assertSame(IgxProjTree.GetIcon("file"), top("Notes").m_icon);
        Rectangle r = spec.getRect();
        // Samples the drawn icon 8 px past the indent, halfway down the row.
        assertEquals(0xc81e1e, render().getRGB(r.x + TreeControlItem.INDENT + 8, r.y + r.height / 2) & 0xffffff);
    }

    @Test
    public void treeFileReadsNestingShortcutsAndTypes()
    {
        // The root holds the tree page's own path.
        assertEquals("index.htm", data(tree.getFolder()).m_path);
        TreeControlItem proc = top("Processes");
        assertEquals(3, proc.getChildCount());
        assertEquals("folder", data(proc).m_type);
        DataTreeItem billing = data(child(proc, "Billing"));
        assertTrue(billing.m_shortcut);
        assertEquals(DataTreeItem.SHORTCUT_PARENT, billing.m_sctype);
        DataTreeItem link = data(child(top("Quick links"), "Order to cash"));
        assertTrue(link.m_shortcut);
        assertEquals(DataTreeItem.SHORTCUT_CHILD, link.m_sctype);
        assertFalse(data(child(proc, "Order to cash")).m_shortcut);
        assertEquals("document", data(top("Glossary")).m_type);
        assertNull(data(top("Glossary")).m_path);
    }

    @Test
    public void unreadableTreeFileLeavesAnEmptyTreeThatStillSearches() throws Exception
    {
        try
        {
            // A missing file throws IOException and leaves the root empty; highlightPath then
            // finds nothing and selects the root.
            new TreeLoad(applet).LoadFromXmlFile(tree.getFolder(), new File("examples/none.xml").toURI().toURL());
            fail();
        }
        catch (java.io.IOException e)
        {
        }
        assertTrue(tree.getFolder().isEmpty());
        applet.highlightPath("proc/o2c.htm");
        assertSame(tree.getFolder(), tree.m_selected);
    }

    @Test
    public void themeEntriesSetColoursAndFont()
    {
        // Colours may be given as hex, rgb() or names, and the font entries are combined into one
        // font; a parsed theme returns true.
        assertTrue(Util.loadTheme(tree, "line: #ff0000; canvas-background: #00ff00; canvas-text: #0000ff;"
            + " node: #111111; node-text: rgb(1,2,3); font-family: Serif; font-size: 15; font-weight: bold;"
            + " font-style: italic; font-antialias: on"));
        assertEquals(Color.red, tree.m_lineColor);
        assertEquals(Color.green, tree.m_bgColour);
        assertEquals(Color.blue, tree.m_textColor);
        assertEquals(new Color(0x111111), tree.m_highlightColor);
        assertEquals(new Color(1, 2, 3), tree.m_highlightTextColor);
        assertEquals("Serif", tree.getFont().getName());
        assertEquals(15, tree.getFont().getSize());
        assertEquals(java.awt.Font.BOLD | java.awt.Font.ITALIC, tree.getFont().getStyle());
        assertTrue(tree.m_antialias);

        assertTrue(Util.loadTheme(tree, "line: olive; canvas-background: teal"));
        // Named colours follow the CSS values: olive is (128,128,0) and teal is (0,128,128).
        assertEquals(new Color(128, 128, 0), tree.m_lineColor);
        assertEquals(new Color(0, 128, 128), tree.m_bgColour);

        // an unknown entry stops the theme before its font is made
        assertTrue(Util.loadTheme(tree, "font-size: 20; bogus: red"));
        assertEquals(15, tree.getFont().getSize());
        // A null theme is rejected with false.
        assertFalse(Util.loadTheme(tree, null));
    }

    @Test
    public void styleParameterOverridesTheColourParameters() throws Exception
    {
        // On this page the STYLE param wins over the colour params, and the tree still loads its 6
        // items.
        IgxProjTree styled = (IgxProjTree) Pages.open("src/test/resources/styled.htm");
        assertEquals(Color.red, styled.m_tree.m_lineColor);
        assertEquals(Color.yellow, styled.m_tree.m_bgColour);
        assertEquals(6, styled.m_tree.getFolder().getChildCount());
    }
}
