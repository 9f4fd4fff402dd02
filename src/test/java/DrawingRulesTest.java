/*
 * Checks how page markup becomes drawing state: page sizes, transforms, fill colours, colour
 * tables, text wrapping and note formatting. setUp builds a fresh player for each test and
 * tearDown closes all pages. Each test loads an in-memory XML document through
 * XMLDataPro.processFile and inspects the symbols and fields found by id or by class. A few tests
 * call static parsing and colour helpers directly instead of loading markup.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DrawingRulesTest
{
    XMLPlayer player;

    @Before
    public void setUp() throws Exception
    {
        player = Pages.player("");
    }

    @After
    public void tearDown()
    {
        Pages.closeAll();
    }

    XMLDataPro load(String szPage) throws Exception
    {
        // szPage supplies the PAGE attributes and the ">" that ends its start tag. For example,
        // "DIM=\"300,200\"><LAYER/>" becomes "<D><PAGE DIM=\"300,200\"><LAYER/></PAGE></D>".
        return loadDocument("<D><PAGE " + szPage + "</PAGE></D>");
    }

    XMLDataPro loadDocument(String szXml) throws Exception
    {
        XMLDataPro data = new XMLDataPro(player.getCnvs());
        data.init(player);
        // The markup goes in as UTF-8 bytes, and the load must report success or the test fails
        // here.
        assertTrue(data.processFile(null, new ByteArrayInputStream(szXml.getBytes("UTF-8"))));
        return data;
    }

    static XMLRect rect(XMLData data, String szId)
    {
        // Searches the current page by id, and the cast fails when the symbol found is not a
        // rectangle.
        return (XMLRect) XMLUtilAct.findSym(data.getPg(), szId, true, null);
    }

    @Test
    public void usedRectSetsThePaddedPageAndDimOnlyTheActualSize() throws Exception
    {
        XMLDataPro data = load("DIM=\"800,600\" USEDRECT=\"100,50,700,550\"><LAYER/>");
        // The used rectangle is 600x500, and the expected page size adds 24 to each dimension,
        // while the actual size stays at DIM. Without USEDRECT the page is DIM, and without DIM it
        // is 850x1100.
        assertEquals(new Dimension(624, 524), data.m_dimPg);
        assertEquals(new Dimension(800, 600), data.m_dimActualPg);
        assertEquals(new Dimension(300, 200), load("DIM=\"300,200\"><LAYER/>").m_dimPg);
        assertEquals(new Dimension(850, 1100), load("><LAYER/>").m_dimPg);
    }

    @Test
    public void transformReplacesMultipliesAndResets() throws Exception
    {
        // The first transform shifts x by 10, and MODE 2 multiplies in a further 5, so a starts at
        // 15. A plain TRANSFORM replaces the matrix, so b starts at 7, and MODE 0 brings c back to
        // 0.
        XMLDataPro data = load("DIM=\"800,600\"><LAYER>"
            + "<TRANSFORM MATRIX=\"1 0 0 1 10 0\"/><TRANSFORM MATRIX=\"1 0 0 1 5 0\" MODE=\"2\"/>"
            + "<RECT ID=\"a\" COORD=\"0,0,20,20\" BRUSHCOLOR=\"0\"/>"
            + "<TRANSFORM MATRIX=\"1 0 0 1 7 0\"/><RECT ID=\"b\" COORD=\"0,0,20,20\" BRUSHCOLOR=\"0\"/>"
            + "<TRANSFORM MATRIX=\"1 0 0 1 0 0\" MODE=\"0\"/><RECT ID=\"c\" COORD=\"0,0,20,20\" BRUSHCOLOR=\"0\"/></LAYER>");
        assertEquals(15, rect(data, "a").m_shapeOrg.getBounds().x);
        assertEquals(7, rect(data, "b").m_shapeOrg.getBounds().x);
        assertEquals(0, rect(data, "c").m_shapeOrg.getBounds().x);
    }

    @Test
    public void brushTransparencyAndWashing() throws Exception
    {
        XMLDataPro data = load("DIM=\"800,600\"><LAYER>"
            + "<RECT ID=\"t\" COORD=\"0,0,20,20\" BRUSHCOLOR=\"#102030\" BRUSHTRANS=\"25\"/>"
            + "<RECT ID=\"h\" COORD=\"0,0,20,20\"/></LAYER>");
        // BRUSHTRANS is a percentage: 25 leaves 75 percent of 255, which is 191 after truncation.
        assertEquals(new Color(0x10, 0x20, 0x30, 191), rect(data, "t").m_clrFill);
        // a shape with neither brush nor pen is an invisible hot spot
        assertTrue(rect(data, "h").m_bHotSpot);
        // Opaque black washes to 0xffcccccc, a fully transparent colour is left as it is, and the
        // Color overload also changes the alpha, from 10 to 215.
        assertEquals(0xffcccccc, XMLDataPro.wash(0xff000000));
        assertEquals(0x00ffffff, XMLDataPro.wash(0x00ffffff));
        assertEquals(new Color(204, 204, 255, 215), XMLDataPro.wash(new Color(0, 0, 255, 10)));
    }

    @Test
    public void encodedColoursKeepTheirLeadingZeros() throws Exception
    {
        XMLDataPro data = loadDocument("<D><EncodedColors><EncodedColor idx=\"1\" color=\"#0088ff\"/></EncodedColors>"
            + "<PAGE DIM=\"100,100\"><LAYER/></PAGE></D>");
        // Index 1 must come back with its leading zero, and index 2 is not in the table, so a
        // fixed default colour is expected.
        assertEquals("#0088ff", data.getEncodedColorByIdx(1));
        assertEquals("#7d7d7d", data.getEncodedColorByIdx(2));
    }

    @Test
    public void validMarkupLoads() throws Exception
    {
        // an empty colour table, a symbol definition without an id, a comment before an end tag
        XMLDataPro data = loadDocument("<D><EncodedColors/><PAGE DIM=\"100,100\"><LAYER>"
            + "<SYMDEF CX=\"5\" CY=\"5\"><RECT COORD=\"0,0,5,5\" BRUSHCOLOR=\"0\"/></SYMDEF>"
            + "<RECT ID=\"a\" COORD=\"0,0,20,20\" BRUSHCOLOR=\"0\"/><!-- last --></LAYER></PAGE></D>");
        assertNotNull(rect(data, "a"));
    }

    @Test
    public void gradientKeepsItsColoursUnderAMirroringTransform()
    {
        // The paint runs from black to white and is rendered through an x-mirroring transform. The
        // single pixel read at device x -5 must give 127 in band 0, halfway between 0 and 255.
        Raster r = new CustomGradientPaint(0, 0, Color.black, new Point2D.Double(10, 10), Color.white, false, 0)
            .createContext(null, null, null, AffineTransform.getScaleInstance(-1, 1), null).getRaster(-5, 0, 1, 1);
        assertEquals(127, r.getSample(0, 0, 0));
    }

    /** The symbols of that class in the group, depth first. */
    static Vector all(XMLGrp grp, Class k, Vector found)
    {
        // Depth first: a matching group is added before its members are searched.
        for (int i = 0; i < grp.getCount(); i++)
        {
            XMLSym s = grp.getSymByIdx(i);
            if (k.isInstance(s))
                found.addElement(s);
            if (s instanceof XMLGrp)
                all((XMLGrp) s, k, found);
        }
        return found;
    }

    @Test
    public void middleAlignedSymbolStaysOnItsOwnLine() throws Exception
    {
        // The hidden first layer defines a 12 px symbol. The second layer wraps "a", "b" and "c"
        // plus the symbol onto three lines, with middle letter alignment.
        XMLDataPro data = load("DIM=\"300,300\"><LAYER SHOW=\"0\"><SYMDEF SDID=\"dot\" CX=\"12\" CY=\"12\">"
            + "<ELLIPSE COORD=\"0,0,12,12\" BRUSHCOLOR=\"0\"/></SYMDEF></LAYER><LAYER>"
            + "<TEXTWRAP COORD=\"0,100,200,100\" FONTSIZE=\"12\" ALIGN=\"LEFT\" VALIGN=\"TOP\" LETTERALIGN=\"MIDDLE\">"
            + "a<BR/>b<BR/>c <SYMBOL SDID=\"dot\"/></TEXTWRAP></LAYER>");
        XMLSym sym = (XMLSym) all(data.getPg(), XMLTextSym.class, new Vector()).elementAt(0);
        Vector texts = all(data.getPg(), XMLTextEx.class, new Vector());
        // its middle lies on the third line, beside "c"
        int iMiddle = sym.m_rectOrg.y + 6;
        int iSecond = ((XMLSym) texts.elementAt(1)).m_rectOrg.y, iThird = ((XMLSym) texts.elementAt(2)).m_rectOrg.y;
        assertTrue(iMiddle > iThird);
        assertTrue(iMiddle < iThird + (iThird - iSecond));
    }

    @Test
    public void noteMarkupBreaksLinesAndSetsStyles() throws Exception
    {
        XMLDataPro data = load("DIM=\"100,100\"><LAYER><OBJECT ID=\"n\"><RECT COORD=\"0,0,9,9\" BRUSHCOLOR=\"0\"/>"
            + "<NOTE>plain <B>bold</B><BR/>next</NOTE></OBJECT></LAYER>");
        XMLBllnItem note = ((XMLObject) XMLUtilAct.findSym(data.getPg(), "n", true, null)).getNoteBalloon();
        // The B tag adds no characters and BR becomes m_cBR. Index 1 is the "l" of "plain" and
        // index 7 is the "o" of "bold".
        assertEquals("plain bold" + XMLBllnItem.m_cBR + "next", note.getBlln());
        assertEquals(0, note.getFormatAt(1).iStyle & XMLBllnItem.g_BOLD);
        assertEquals(XMLBllnItem.g_BOLD, note.getFormatAt(7).iStyle & XMLBllnItem.g_BOLD);

        // block fields, empty or holding elements, keep the text around them once
        data = load("DIM=\"100,100\"><LAYER><OBJECT ID=\"n\"><RECT COORD=\"0,0,9,9\" BRUSHCOLOR=\"0\"/>"
            + "<NOTE>a<FIELD TYPE=\"iGrafx.Field.RisksBlock\"></FIELD>b<FIELD TYPE=\"iGrafx.Field.RisksBlock\"><B>c</B></FIELD>d</NOTE>"
            + "</OBJECT></LAYER>");
        // An empty block field adds nothing, and a field holding <B>c</B> adds only "c", so each
        // surrounding letter appears exactly once.
        assertEquals("abcd", ((XMLObject) XMLUtilAct.findSym(data.getPg(), "n", true, null)).getNoteBalloon().getBlln());
    }

    @Test
    public void parsingHelpers()
    {
        // A "#" prefix means hex, so "#1A" is 26. An unparsable string or null gives the supplied
        // default.
        assertEquals(26, XMLUtil.parseInt("#1A", 0));
        assertEquals(7, XMLUtil.parseInt("x", 7));
        assertEquals(7, XMLUtil.parseInt(null, 7));
        assertEquals(new Color(128, 128, 0), XMLUtil.parseCSSColorString("olive", null));
        assertEquals(new Color(0, 128, 128), XMLUtil.parseCSSColorString("teal", null));
        // A bad list entry becomes 0. getParam returns "" for a missing key. parseStr trims " b"
        // to "b" and pads to the requested count with "<???>".
        assertArrayEquals(new int[] { 1, 0, 3 }, XMLUtil.getInts("1,x,3", ","));
        assertEquals("2", XMLUtil.getParam("<!a=1|b=2|!>", 'b'));
        assertEquals("", XMLUtil.getParam("<!a=1|!>", 'z'));
        assertArrayEquals(new String[] { "a", "b", "<???>" }, XMLUtil.parseStr("a| b", "|", 3));
    }
}
