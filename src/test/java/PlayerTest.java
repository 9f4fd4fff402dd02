/*
 * Tests the player applet as a page opens it, driven through the toolbar, the zoom choice, canvas
 * mouse and key events, scrollbars and the wheel. After start(), checks read the zoom, the scroll
 * position m_ptPos, the current mode, the history cookie, pixel counts of renders and recorded
 * output. Printing goes through the real JPrintDlg with its printer job replaced by PageCapture,
 * so the printed page is read as an image and no printer is used. Static theme state that a page
 * changes is saved and restored within the test.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class PlayerTest extends PlayerCase
{
    @Test
    public void startDrawsEveryKindOfElement() throws Exception
    {
        start("");
        // The canvas sits directly inside the applet.
        assertSame(player, cnvs.getParent());
        BufferedImage img = render();
        // shapes, and images by URL, by IMAGEDEF, by PNG id, GIF bits and data URL
        int[] colours = { RECEIVE_FILL, SHIP_FILL, 0x40c0c0, 0xc00000, 0x0000c0, 0x00a000, 0xc0c000, 0xc000c0 };
        // More than 5 matching pixels count as drawn; the message gives the colour in hex and the
        // count found.
        for (int i = 0; i < colours.length; i++)
            assertTrue(Integer.toHexString(colours[i]) + " " + count(img, colours[i]), count(img, colours[i]) > 5);
        XMLDataPro data = (XMLDataPro) player.getData();
        // Header, footer, watermark and pagination all come from the example drawing, so all four
        // must be loaded by start.
        assertNotNull(data.m_biHeader[0]);
        assertNotNull(data.m_biFooter[1]);
        assertNotNull(cnvs.m_wm);
        assertNotNull(data.m_Pagination);
    }

    @Test
    public void inlineFileDataIsLoadedInsteadOfTheFile() throws Exception
    {
        // FILEDATA carries the drawing as HTML-escaped XML. Its 200 by 100 page replaces the file,
        // and the green rectangle covering it gives well over 1000 matching pixels.
        start("<param name=\"FILEDATA\" value=\"&lt;D&gt;&lt;PAGE UID=&quot;inline&quot; DIM=&quot;200,100&quot;&gt;&lt;LAYER&gt;"
            + "&lt;RECT COORD=&quot;0,0,200,100&quot; BRUSHCOLOR=&quot;#00ff00&quot;/&gt;&lt;/LAYER&gt;&lt;/PAGE&gt;&lt;/D&gt;\">");
        assertEquals(new Dimension(200, 100), cnvs.getPgDim());
        assertTrue(count(render(), 0x00ff00) > 1000);
    }

    @Test
    public void eachPageReadsTheDrawingOfItsOwnFolder() throws Exception
    {
        start("");
        // Opened straight from examples/proc, the page's relative o2c.xml resolves in that folder
        // and yields the same page size as the absolute URL used by start.
        XMLPlayer second = (XMLPlayer) Pages.open("examples/proc/o2c.htm");
        assertNotNull(second.getData());
        assertEquals(cnvs.getPgDim(), second.getCnvs().getPgDim());
    }

    @Test
    public void pageParametersSetUpTheView() throws Exception
    {
        // Theme.g_clrCtrl is static, so the STYLE toolbar colour would outlast this test unless
        // the finally block puts it back.
        Color ctrl = Theme.g_clrCtrl;
        try
        {
            // These params follow the OVERRIDEUID that Pages.player adds, so "other" wins; ZOOM
            // 150 becomes a zoom of 1.5.
            start("<param name=\"ZOOM\" value=\"150\"><param name=\"OVERRIDEUID\" value=\"other\">"
                + "<param name=\"HDRFTR\" value=\"0\"><param name=\"ACTID\" value=\"10\">"
                + "<param name=\"DRWAPPOUTLINE\" value=\"0\"><param name=\"STYLE\" value=\"toolbar: #c0c0ff\">");
            assertEquals(1.5, cnvs.getZm(), 1e-9);
            assertEquals("other", player.getData().m_szUID);
            assertNull(((XMLDataPro) player.getData()).m_biHeader);
            assertEquals("10", player.m_actObj.getName());
            assertFalse(cnvs.m_bDrwApp);
            assertEquals(new Color(0xc0c0ff), Theme.g_clrCtrl);
            // everything but the ACTID object is washed out
            BufferedImage img = render();
            // Only the ACTID object keeps its fill: RECEIVE_FILL is still found and SHIP_FILL is
            // gone.
            assertTrue(count(img, RECEIVE_FILL) > 100);
            assertEquals(0, count(img, SHIP_FILL));
        }
        finally
        {
            Theme.g_clrCtrl = ctrl;
        }
    }

    @Test
    public void toolbarAndChoiceZoom() throws Exception
    {
        start("");
        // The page opens at fit zoom; zoom in doubles it and zoom out halves it back.
        double fit = cnvs.getFitZm();
        assertEquals(fit, cnvs.getZm(), 1e-9);
        button(ZOOM_IN);
        assertEquals(2 * fit, cnvs.getZm(), 1e-9);
        button(ZOOM_OUT);
        assertEquals(fit, cnvs.getZm(), 1e-9);
        button(ACTUAL);
        assertEquals(1.0, cnvs.getZm(), 1e-9);
        button(FIT);
        assertTrue(cnvs.m_bZmFit);
        assertEquals(fit, cnvs.getZm(), 1e-9);
        java.awt.Choice choice = (java.awt.Choice) find(cnvs.m_proXml, java.awt.Choice.class);
        // The choice item "200%" sets zoom 2.0.
        cnvs.m_proXml.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, "200%", ItemEvent.SELECTED));
        assertEquals(2.0, cnvs.getZm(), 1e-9);
    }

    @Test
    public void zoomStaysBetweenFitAndSixteen() throws Exception
    {
        start("");
        // A scale of 100 is clamped to 16, and 0.01 is raised to the fit zoom.
        cnvs.zmScale(100);
        assertEquals(16, cnvs.getZm(), 1e-9);
        cnvs.zmScale(0.01);
        assertEquals(cnvs.getFitZm(), cnvs.getZm(), 1e-9);
    }

    @Test
    public void previousViewAndTheLastViewOfADrawingComeBack() throws Exception
    {
        // A fixed UID lets the second start in this test find the history cookie that the first
        // one saves.
        start("<param name=\"OVERRIDEUID\" value=\"again\">");
        button(ACTUAL);
        button(ZOOM_IN);
        assertEquals(2.0, cnvs.getZm(), 1e-9);
        button(PREVIOUS);
        assertEquals(1.0, cnvs.getZm(), 1e-9);
        button(ZOOM_IN);
        Point pos = new Point(cnvs.m_ptPos);
        // The history entry records the scroll position and the zoom in percent, z=200 for zoom
        // 2.0.
        assertTrue(cookies().contains("history=<!again|x=" + pos.x + "|y=" + pos.y + "|z=200|!>"));

        // A new page with the same UID restores both zoom and position from the cookie.
        start("<param name=\"OVERRIDEUID\" value=\"again\">");
        assertEquals(2.0, cnvs.getZm(), 1e-9);
        assertEquals(pos, cnvs.m_ptPos);
    }

    @Test
    public void overviewClickMovesTheViewAndKeepsItsPlace() throws Exception
    {
        start("");
        button(ZOOM_IN);
        button(ZOOM_IN);
        button(OVERVIEW);
        assertTrue(cnvs.m_ZoomPanWnd.isVisible());
        Point before = new Point(cnvs.m_ptPos);
        // the window starts 10 px from the canvas's top right corner; click its middle
        int x = cnvs.m_dim.width - 110, y = 110;
        // The window thus spans 200 px in each direction, from width-210 to width-10 and from 10
        // to 210, and this point is its centre.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, 0);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0);
        assertFalse(before.equals(cnvs.m_ptPos));
        // a=1 records the overview as shown; a=0 later records it hidden.
        assertTrue(cookies().contains("|a=1|!>"));
        // its left edge dragged past its right one leaves the smallest window
        mouse(MouseEvent.MOUSE_PRESSED, cnvs.m_dim.width - 209, 110, 0);
        // The press at width-209 is 1 px inside the left edge; releasing at width-5 drags that
        // edge past the right one at width-10, and the width saved is the minimum, 50.
        mouse(MouseEvent.MOUSE_RELEASED, cnvs.m_dim.width - 5, 110, 0);
        assertTrue(cookies().contains("|w=50|"));
        button(OVERVIEW);
        assertFalse(cnvs.m_ZoomPanWnd.isVisible());
        assertTrue(cookies().contains("|a=0|!>"));
    }

    @Test
    public void panToolAltDragScrollbarsWheelAndEscape() throws Exception
    {
        start("");
        button(ACTUAL);
        button(ZOOM_IN);
        button(PAN);
        assertTrue(cnvs.getMode() instanceof ModePan);
        Point p = new Point(cnvs.m_ptPos);
        // Dragging from (200,200) to (150,170) moves the view by the pointer's offset, so the
        // position grows by (50,30).
        drag(200, 200, 150, 170, 0);
        assertEquals(new Point(p.x + 50, p.y + 30), cnvs.m_ptPos);
        // Typing the Escape character leaves pan mode.
        cnvs.dispatchEvent(new KeyEvent(cnvs, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\u001b'));
        assertTrue(cnvs.getMode() instanceof ModeDefault);

        // An Alt drag pans from the default mode without switching modes: a further (20,10), so
        // (70,40) from the start.
        drag(200, 200, 180, 190, InputEvent.ALT_DOWN_MASK);
        assertEquals(new Point(p.x + 70, p.y + 40), cnvs.m_ptPos);
        assertTrue(cnvs.getMode() instanceof ModeDefault);

        // the browser leaves the page and comes back to it
        player.stop();
        player.start();
        // The last vertical scrollbar among the applet's children is taken.
        Scrollbar bar = null;
        Component[] parts = player.getComponents();
        for (int i = 0; i < parts.length; i++)
            if (parts[i] instanceof Scrollbar && ((Scrollbar) parts[i]).getOrientation() == Scrollbar.VERTICAL)
                bar = (Scrollbar) parts[i];
        bar.setValue(5);
        // Scrollbar.setValue does not fire adjustment events, so the event is sent by hand to make
        // the applet read 5 into the y position.
        player.adjustmentValueChanged(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 5));
        assertEquals(5, cnvs.m_ptPos.y);
        // One wheel notch with a unit scroll of 1 moves the view down one unit increment.
        player.dispatchEvent(new MouseWheelEvent(player, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
            MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
        assertEquals(5 + bar.getUnitIncrement(), cnvs.m_ptPos.y);
    }

    /** Stands between the print dialog and the printer: renders the first page it is given. */
    static class PageCapture extends PrinterJob
    {
        BufferedImage m_page;
        Pageable m_pageable;

        public void setPageable(Pageable document) { m_pageable = document; }
        public void print() throws java.awt.print.PrinterException
        {
            // Only page 0 is rendered, onto a white page of its format's size, so black frame
            // lines and fills stand out; the print must report that the page exists.
            PageFormat pf = m_pageable.getPageFormat(0);
            m_page = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = m_page.getGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, m_page.getWidth(), m_page.getHeight());
            assertEquals(Printable.PAGE_EXISTS, m_pageable.getPrintable(0).print(g, pf, 0));
        }
        /**
         * The remaining overrides return their input, fixed values or nothing, so no native dialog
         * or printer is reached.
         */
        public PageFormat validatePage(PageFormat page) { return page; }
        public void setPrintable(Printable painter) { }
        public void setPrintable(Printable painter, PageFormat format) { }
        public boolean printDialog() { return false; }
        public PageFormat pageDialog(PageFormat page) { return page; }
        public PageFormat defaultPage(PageFormat page) { return page; }
        public void setCopies(int copies) { }
        public int getCopies() { return 1; }
        public String getUserName() { return ""; }
        public void setJobName(String jobName) { }
        public String getJobName() { return ""; }
        public void cancel() { }
        public boolean isCancelled() { return false; }
    }

    /**
     * Depth-first search for the first Swing button whose text is exactly szText.
     */
    static AbstractButton buttonLabelled(Container c, String szText)
    {
        Component[] parts = c.getComponents();
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i] instanceof AbstractButton && szText.equals(((AbstractButton) parts[i]).getText()))
                return (AbstractButton) parts[i];
            if (parts[i] instanceof Container)
            {
                AbstractButton b = buttonLabelled((Container) parts[i], szText);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Print button, then the dialog's Print, with the page captured. */
    PageCapture printThroughTheDialog() throws Exception
    {
        // The toolbar click runs on its own thread so that the test thread stays free to find the
        // dialog and press its Print while the click is still in progress.
        Thread click = new Thread()
        {
            public void run()
            {
                button(PRINT);
            }
        };
        click.start();
        JPrintDlg dlg = (JPrintDlg) showing(JPrintDlg.class);
        assertNotNull(dlg);
        PageCapture capture = new PageCapture();
        // The job is swapped before Print is pressed, so the output lands in the capture.
        dlg.printerJob = capture;
        final AbstractButton ok = buttonLabelled(dlg, "Print");
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                ok.doClick();
            }
        });
        // The join waits up to 10 s for the click to finish; the page must have been captured by
        // then.
        click.join(10000);
        assertNotNull(capture.m_page);
        return capture;
    }

    @Test
    public void printButtonPrintsTheDrawingThroughTheDialog() throws Exception
    {
        start("");
        PageCapture capture = printThroughTheDialog();
        assertTrue(count(capture.m_page, RECEIVE_FILL) > 100);
        assertTrue(count(capture.m_page, SHIP_FILL) > 100);
    }

    @Test
    public void framedRowsPrintTheirFrameOnThePage() throws Exception
    {
        // A single framed print page with 360-unit margins and one rectangle; the markup is
        // escaped at the next step so it fits in the FILEDATA value.
        String szXml = "<D><PAGE UID=\"rows\" DIM=\"800,600\"><PAGINATION mode=\"1\" frame=\"1\" pageswide=\"1\" pagestall=\"1\""
            + " cx=\"800\" cy=\"600\"><MARGINS left=\"360\" top=\"360\" right=\"360\" bottom=\"360\"/>"
            + "<PAGINATED x=\"0\" y=\"0\" cx=\"800\" cy=\"600\"/></PAGINATION>"
            + "<LAYER><RECT COORD=\"100,100,200,100\" BRUSHCOLOR=\"#ffe080\"/></LAYER></PAGE></D>";
        start("<param name=\"FILEDATA\" value=\"" + szXml.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\">");
        BufferedImage page = printThroughTheDialog().m_page;
        // the frame's top edge lies in the page's top quarter
        boolean bTop = false;
        // Looks for a black pixel down the centre column of the top quarter of the page.
        for (int y = 0; y < page.getHeight() / 4; y++)
            bTop |= (page.getRGB(page.getWidth() / 2, y) & 0xffffff) == 0;
        assertTrue(bTop);
    }

    @Test
    public void printUrlOpensThatPageInsteadAtStart() throws Exception
    {
        // Recording starts before the page opens because MODE PRINT acts as soon as the page
        // starts, sending the viewer to PRINTURL.
        Pages.record();
        player = Pages.player("<param name=\"MODE\" value=\"PRINT\"><param name=\"PRINTURL\" value=\"print.htm\">");
        assertTrue(Pages.printed(), Pages.printed().contains("print.htm"));
        assertTrue(Pages.printed().contains("showDocument "));
    }

    @Test
    public void printAllDrawsTheCurrentViewAtTheAppletsSize() throws Exception
    {
        start("");
        // The size of the first page is reused for the second, which is opened with printing
        // turned off and prints no drawing.
        Dimension d = player.getSize();
        BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        player.printAll(img.getGraphics());
        assertTrue(count(img, RECEIVE_FILL) > 100);

        start("<param name=\"BTNPRINT\" value=\"0\">");
        img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
        player.printAll(img.getGraphics());
        assertEquals(0, count(img, RECEIVE_FILL));
    }

    @Test
    public void zoomBoxStaysEnabledWithoutFindButtons() throws Exception
    {
        // ZOOM_BOX is position 0, so it is clicked at the same place whether or not the find
        // buttons are shown.
        start("<param name=\"BTNFIND\" value=\"0\">");
        button(ZOOM_BOX);
        assertTrue(cnvs.getMode() instanceof ModeZoom);
    }
}
