/*
 * Drives a running player the way a user and the host page would. It sends synthetic mouse events
 * to the canvas, presses toolbar and dialog buttons and makes page calls, then checks the player's
 * state and what it printed to the page through Pages.printed. Modal messages are handled by
 * running the blocking action on a second thread while the test thread reads and closes the
 * message. The annotation tests start a local HTTP server on a free port and always stop it in a
 * finally block.
 */
import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class InteractionTest extends PlayerCase
{
    // the chart's entry names the object before the chart
    static final String CHART_MENU = "<param name=\"CONTEXTMENU2\" value=\"About this chart|about.htm?obj={%1}&amp;doc={%2}|content|CHART\">";

    void click(Point p, int modifiers, int button)
    {
        // The move comes first so the canvas sees the point under the mouse, as a real user would.
        // Press, release and click then follow at the same point with the same modifiers and
        // button.
        mouse(MouseEvent.MOUSE_MOVED, p.x, p.y, 0);
        cnvs.dispatchEvent(new MouseEvent(cnvs, MouseEvent.MOUSE_PRESSED, 0, modifiers, p.x, p.y, 1, false, button));
        cnvs.dispatchEvent(new MouseEvent(cnvs, MouseEvent.MOUSE_RELEASED, 0, modifiers, p.x, p.y, 1, false, button));
        cnvs.dispatchEvent(new MouseEvent(cnvs, MouseEvent.MOUSE_CLICKED, 0, modifiers, p.x, p.y, 1, false, button));
    }

    void click(Point p)
    {
        click(p, 0, MouseEvent.BUTTON1);
    }

    void rightClick(Point p)
    {
        // The button-3 down mask travels as the event's modifiers, alongside BUTTON3 as the
        // button.
        click(p, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
    }

    /** A canvas point over no object. */
    Point background()
    {
        // Scans from near the bottom-right corner toward the origin in 3 px steps. Each view point
        // becomes a content point by adding the scroll position before hit testing, and the first
        // point that hits nothing is returned.
        for (int x = cnvs.m_dim.width - 5; x > 0; x -= 3)
            for (int y = cnvs.m_dim.height - 5; y > 0; y -= 3)
                if (cnvs.getData().HitTestObject(new Point(x + cnvs.m_ptPos.x, y + cnvs.m_ptPos.y)) == null)
                    return new Point(x, y);
        throw new AssertionError("no background");
    }

    /** The middle of an annotation's marker, in view coordinates. */
    Point marker(Annotation ann)
    {
        // Content becomes view coordinates by subtracting the scroll position and adding the data
        // offsets, and the +4 in each axis moves in from the marker's position.
        return new Point(ann.GetPosition().x - cnvs.m_ptPos.x + cnvs.getData().m_iOffsetx + 4,
            ann.GetPosition().y - cnvs.m_ptPos.y + cnvs.getData().m_iOffsety + 4);
    }

    static String page(String szName) throws Exception
    {
        // Gives the absolute file URL under target/pages with the name appended, matching the URLs
        // the player prints.
        return new File("target/pages").getAbsoluteFile().toURI().toURL() + szName;
    }

    /** The popup menu that shows. */
    static JPopupMenu shownMenu() throws InterruptedException
    {
        // Polls at most 50 times, 100 ms apart, so it gives up after about five seconds.
        for (int i = 0; i < 50; i++)
        {
            Window[] windows = Window.getWindows();
            for (int k = 0; k < windows.length; k++)
            {
                JPopupMenu menu = (JPopupMenu) find(windows[k], JPopupMenu.class);
                if (menu != null && menu.isShowing())
                    return menu;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no menu shows");
    }

    static JMenuItem item(Container menu, String szText)
    {
        // A JMenu keeps its items in its popup, so getMenuComponents is needed there. Only direct
        // children are searched, by exact text.
        Component[] parts = menu instanceof javax.swing.JMenu ? ((javax.swing.JMenu) menu).getMenuComponents() : menu.getComponents();
        for (int i = 0; i < parts.length; i++)
            if (parts[i] instanceof JMenuItem && szText.equals(((JMenuItem) parts[i]).getText()))
                return (JMenuItem) parts[i];
        throw new AssertionError("no item " + szText);
    }

    /** Runs what opens a modal message, closes the message and returns its text. */
    static String message(Runnable r) throws InterruptedException
    {
        // The message is modal and blocks the thread that opens it, so the action runs on its own
        // thread. The join waits at most 10 s after the message is disposed.
        Thread t = new Thread(r);
        t.start();
        Window msg = showing(ProMsg.class);
        String szText = ((Label) find(msg, Label.class)).getText();
        msg.dispose();
        t.join(10000);
        return szText;
    }

    ProFnd openFind(String szText) throws InterruptedException
    {
        button(FIND);
        ProFnd dlg = (ProFnd) showing(ProFnd.class);
        ((TextField) find(dlg, TextField.class)).setText(szText);
        return dlg;
    }

    static void press(final ProFnd dlg)
    {
        // Calls the dialog's handler directly with the command "  Find  ", spaces included,
        // without going through a real button.
        dlg.actionPerformed(new ActionEvent(dlg, ActionEvent.ACTION_PERFORMED, "  Find  "));
    }

    @Test
    public void findMarksCentresWrapsAndClears() throws Exception
    {
        start("");
        final ProFnd dlg = openFind("order");
        press(dlg);
        // A hit leaves dLastFound at -1 or above and hides the dialog.
        assertTrue(dlg.dLastFound > -1);
        assertFalse(dlg.isVisible());
        // the hit is shown at actual size
        assertEquals(1.0, cnvs.getZm(), 1e-9);

        assertEquals("Search complete", message(new Runnable()
        {
            public void run()
            {
                // until it comes back to the first hit
                do
                    button(FIND_NEXT);
                while (dlg.dLastFound != dlg.dFirstFound);
            }
        }));
        button(FIND_CLEAR);
        // Clearing resets the last hit to -1.
        assertEquals(-1, dlg.dLastFound, 0);
    }

    @Test
    public void findLooksInNotesAndForWholeWords() throws Exception
    {
        start("");
        // the page's call
        assertTrue(cnvs.m_proXml.initFind("mail"));
        // The call marks object "10", whose note holds the word.
        assertEquals("10", player.m_noteObj.getName());

        // whole words by default; a '*' lifts the check at its end
        final ProFnd dlg = openFind("Receiv");
        // "Receiv" is not a whole word of the text, so the search fails with a message; "Receiv*"
        // then matches.
        assertEquals("Not found", message(new Runnable()
        {
            public void run()
            {
                press(dlg);
            }
        }));
        ((TextField) find(dlg, TextField.class)).setText("Receiv*");
        press(dlg);
        assertTrue(dlg.dLastFound > -1);
    }

    @Test
    public void searchParameterFindsAtStart() throws Exception
    {
        start("<param name=\"SRCH\" value=\"invoice now\">");
        assertEquals(1.0, cnvs.getZm(), 1e-9);
        // Fixes StrInStr's results for whole-word and plain searches from different start
        // positions.
        assertEquals(2, XMLUtil.StrInStr("a cat cat", "cat", -1, true));
        // a hit inside a longer word does not end the search
        assertEquals(1, XMLUtil.StrInStr("cats cat", "cat", -1, true));
        assertEquals(5, XMLUtil.StrInStr("cats cat", "cat", 1, true));
        assertEquals(2, XMLUtil.StrInStr("cats cat", "cat", -1, false));
        assertEquals(6, XMLUtil.StrInStr("a cat cat", "cat", 2, true));
    }

    @Test
    public void objectWithOneLinkOpensIt() throws Exception
    {
        start("");
        click(pointOn("10"));
        // A single-link object opens the link in "content" and tells the page which object was
        // clicked. Shift-click sends the link to "_blank".
        assertTrue(Pages.printed().contains("showDocument " + page("order.htm") + " content"));
        // the page hears of the object clicked
        assertTrue(Pages.printed().contains("eval objectClicked(10)"));
        click(pointOn("10"), InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
        assertTrue(Pages.printed().contains("showDocument " + page("order.htm") + " _blank"));
    }

    @Test
    public void linkModesGoThroughThePageScript() throws Exception
    {
        start("<param name=\"LINKMODE\" value=\"1\">");
        click(pointOn("10"));
        // LINKMODE 1 opens the link through window.open in the page script and never calls
        // showDocument. LINKMODE 2 calls showAppletUrl with the report URL and still calls
        // showDocument.
        assertTrue(Pages.printed().contains("eval window.open(\"" + page("order.htm") + "\",\"content\");"));
        assertFalse(Pages.printed().contains("showDocument"));

        start("<param name=\"LINKMODE\" value=\"2\"><param name=\"PC_REPURL\" value=\"rep\">");
        click(pointOn("10"));
        assertTrue(Pages.printed().contains("eval showAppletUrl(\"" + page("order.htm") + "\",\"content\",\"rep\");"));
        assertTrue(Pages.printed().contains("showDocument " + page("order.htm") + " content"));
    }

    @Test
    public void severalLinksShowAMenuWhoseItemsFollowThem() throws Exception
    {
        start("");
        click(pointOn("30"));
        JPopupMenu menu = shownMenu();
        // every item gets its full width
        Component[] items = menu.getComponents();
        for (int i = 0; i < items.length; i++)
            if (items[i] instanceof JMenuItem)
                assertTrue(items[i].getWidth() >= items[i].getPreferredSize().width);
        item(menu, "Write to shipping").doClick();
        assertTrue(Pages.printed().contains("eval location.href=\"mailto:shipping@example.com\";"));
        javax.swing.JMenu more = (javax.swing.JMenu) item(menu, "More");
        item(more, "Tell the page").doClick();
        assertTrue(Pages.printed().contains("eval alert('shipped')"));
        // another page's player makes menu items of its own; this menu's items stay with this player
        XMLCnvs first = cnvs;
        // The canvas is swapped so that the right-click builds the other page's menu, then
        // restored. An item of the first menu must still act on the first canvas: "#10" moves the
        // view and nothing is navigated.
        cnvs = ((XMLPlayer) Pages.open("examples/proc/o2c.htm")).getCnvs();
        rightClick(pointOn("10"));
        cnvs = first;
        Point before = new Point(cnvs.m_ptPos);
        item(more, "Receive order").doClick();
        // "#10" centres object 10 instead of navigating
        assertFalse(before.equals(cnvs.m_ptPos));
        assertFalse(Pages.printed().contains("showDocument"));
    }

    @Test
    public void contextMenusFillInTheObjectAndTheChart() throws Exception
    {
        start(CHART_MENU);
        rightClick(pointOn("10"));
        JMenuItem props = item(shownMenu(), "Properties");
        props.doClick();
        assertTrue(Pages.printed().contains("showDocument " + page("props.htm?obj=10") + " content"));
        // a LIKETYPE counts as the type
        rightClick(pointOn("40"));
        item(shownMenu(), "Properties").doClick();
        assertTrue(Pages.printed().contains("showDocument " + page("props.htm?obj=40") + " content"));

        // on the background: the chart's entry, with the page's describes
        rightClick(background());
        // On the background the menu entry carries the chart's name, and obj becomes 0.
        JMenuItem about = item(shownMenu(), "Order to cash");
        about.doClick();
        assertTrue(Pages.printed().contains("showDocument " + page("about.htm?obj=0&doc=42") + " content"));
    }

    @Test
    public void altMouseModeOpensTheChartsDescribesOnTheBackground() throws Exception
    {
        start("<param name=\"MOUSEMODE\" value=\"1\">" + CHART_MENU);
        // With MOUSEMODE 1 a plain left click on the background opens the chart entry without a
        // menu.
        click(background());
        assertTrue(Pages.printed().contains("showDocument " + page("about.htm?obj=0&doc=42") + " content"));
    }

    @Test
    public void hoveringShowsNotesAndAnnotations() throws Exception
    {
        start("");
        Point p = pointOn("10");
        mouse(MouseEvent.MOUSE_MOVED, p.x, p.y, 0);
        // Hovering an object shows its note, and hovering an annotation marker shows the author
        // with the text.
        assertEquals("Orders arrive by mail and by phone.", cnvs.getMode().m_Balloon.getBlln().trim());

        Point m = marker(cnvs.getData().getAnnotations().elementAt(0));
        mouse(MouseEvent.MOUSE_MOVED, m.x, m.y, 0);
        String szBalloon = cnvs.getMode().m_Balloon.getBlln();
        assertTrue(szBalloon, szBalloon.contains("Bob - ") && szBalloon.contains("Check the carrier"));
    }

    @Test
    public void annotateMarkerShowsOnAWhiteHighlightTheme() throws Exception
    {
        // The STYLE parameter changes this static colour, so it is saved and restored in finally
        // so that later tests are not affected.
        Color hglt = Theme.g_clrTxtHglt;
        try
        {
            start("<param name=\"STYLE\" value=\"text: #ffffff\">");
            button(ANNOTATE);
            mouse(MouseEvent.MOUSE_MOVED, 300, 300, 0);
            // The annotate marker is drawn onto an all-white image, and at least one black pixel
            // proves that it shows.
            BufferedImage img = new BufferedImage(cnvs.getWidth(), cnvs.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            ((ModeAnnotate) cnvs.getMode()).drawOrErase(g);
            assertTrue(count(img, 0x000000) > 0);
        }
        finally
        {
            Theme.g_clrTxtHglt = hglt;
        }
    }

    /** Presses a button of the dialog on the event thread, as a click does. */
    static void press(final AnnEditDlg dlg, final String szButton) throws Exception
    {
        // invokeAndWait runs the handler on the event thread and returns only after it has
        // finished.
        java.awt.EventQueue.invokeAndWait(new Runnable()
        {
            public void run()
            {
                dlg.actionPerformed(new ActionEvent(dlg, ActionEvent.ACTION_PERFORMED, szButton));
            }
        });
    }

    @Test
    public void annotationsArePostedEditedAndDeleted() throws Exception
    {
        // Port 0 lets the server pick a free port, which goes into PC_BASEURL below.
        HttpServer server = AnnotationServer.start(0, "ann", "Ann");
        try
        {
            start("<param name=\"PC_BASEURL\" value=\"http://localhost:" + server.getAddress().getPort() + "/annotate\">");
            Annotations anns = cnvs.getData().getAnnotations();
            button(ANNOTATE);
            Point p = new Point(300, 300);
            mouse(MouseEvent.MOUSE_MOVED, p.x, p.y, 0);
            click(p);
            AnnEditDlg dlg = (AnnEditDlg) showing(AnnEditDlg.class);
            ((TextArea) find(dlg, TextArea.class)).setText("Ship before noon");
            press(dlg, "OK");
            // the server's reply replaced the local annotation
            Annotation ann = anns.elementAt(anns.size() - 1);
            assertEquals(1, ann.m_ID);
            assertEquals("ann", ann.m_Author);
            assertEquals("Ship before noon", ann.GetText());

            // its author clicks it to edit, then to delete
            Point m = marker(ann);
            click(m);
            dlg = (AnnEditDlg) showing(AnnEditDlg.class);
            ((TextArea) find(dlg, TextArea.class)).setText("Ship by two");
            press(dlg, "OK");
            assertEquals("Ship by two", ann.GetText());
            click(m);
            press((AnnEditDlg) showing(AnnEditDlg.class), "Delete");
            // Only the page's original annotation remains after the delete.
            assertEquals(1, anns.size());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    public void serverErrorIsShownAndAFailedPostDropsTheNewAnnotation() throws Exception
    {
        HttpServer server = AnnotationServer.start(0, "bob", "Bob");
        try
        {
            // bob may edit his annotation, but this server run does not know it
            start("<param name=\"ANNOTATOR\" value=\"bob\"><param name=\"PC_BASEURL\" value=\"http://localhost:"
                + server.getAddress().getPort() + "/annotate\">");
            Annotation ann = cnvs.getData().getAnnotations().elementAt(0);
            click(marker(ann));
            final AnnEditDlg dlg = (AnnEditDlg) showing(AnnEditDlg.class);
            ((TextArea) find(dlg, TextArea.class)).setText("Carrier checked");
            // The server does not know annotation 7 and answers with an error, which the player
            // shows as a message. press is wrapped because Runnable cannot throw checked
            // exceptions.
            assertEquals("Unknown annotation 7", message(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        press(dlg, "OK");
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }));
            // The failed edit adds and removes nothing.
            assertEquals(1, cnvs.getData().getAnnotations().size());
        }
        finally
        {
            server.stop(0);
        }

        // with the server gone, a new annotation is taken back
        button(ANNOTATE);
        click(new Point(300, 300));
        AnnEditDlg dlg = (AnnEditDlg) showing(AnnEditDlg.class);
        ((TextArea) find(dlg, TextArea.class)).setText("Lost");
        press(dlg, "OK");
        assertEquals(1, cnvs.getData().getAnnotations().size());
    }

    @Test
    public void languagesSwitchTheDrawingAndAreRemembered() throws Exception
    {
        start("");
        assertNull(player.GetContentLanguage());
        Choice langs = null;
        Component[] parts = cnvs.m_proXml.getComponents();
        // The last Choice among the panel's components is taken. select fires no item event, so
        // itemStateChanged is called directly.
        for (int i = 0; i < parts.length; i++)
            if (parts[i] instanceof Choice)
                langs = (Choice) parts[i];
        langs.select(1);
        cnvs.m_proXml.itemStateChanged(new ItemEvent(langs, ItemEvent.ITEM_STATE_CHANGED, langs.getItem(1), ItemEvent.SELECTED));
        assertEquals("de", player.GetContentLanguage());
        // The choice is saved in the lastlang cookie, and the note balloon now shows the German
        // text.
        assertTrue(cookies().contains("lastlang=de"));
        Point p = pointOn("10");
        mouse(MouseEvent.MOUSE_MOVED, p.x, p.y, 0);
        assertTrue(cnvs.getMode().m_Balloon.getBlln().contains("Auftraege"));

        // the browser's languages pick the best content language: "de" serves "de-CH"
        start("<param name=\"langui\" value=\"noui\"><param name=\"HTTP_ACCEPT_LANGUAGE\" value=\"fr;q=0.9, de-CH;q=0.5\">");
        assertEquals("de", player.GetContentLanguage());
        // the remembered language comes first
        start("<param name=\"HTTP_ACCEPT_LANGUAGE\" value=\"fr;q=0.9, de-CH;q=0.5\">");
        assertEquals("de", player.GetContentLanguage());
        // Once "en" has been chosen, a later start reads back null even though the header asks for
        // "de".
        player.SetContentLanguage("en");
        start("<param name=\"HTTP_ACCEPT_LANGUAGE\" value=\"de\">");
        assertNull(player.GetContentLanguage());
    }

    @Test
    public void pageCallsReachThePlayer() throws Exception
    {
        start("");
        // setPropID selects the properties object by id.
        player.setPropID("30");
        assertEquals("30", player.m_propObj.getName());
        XMLData before = player.getData();
        player.reloadFile();
        // A reload builds new data, and the canvas must share it with the player.
        assertNotSame(before, player.getData());
        assertSame(player.getData(), cnvs.getData());
        player.showUrl("order.htm", "content");
        assertTrue(Pages.printed().contains("showDocument " + page("order.htm") + " content"));
        // a script link is never handed to location.href
        player.showUrl("javascript:alert(1)", null);
        assertFalse(Pages.printed().contains("alert(1)"));
        player.SetContentLanguage("de");
        assertEquals("de", player.GetContentLanguage());
    }
}
