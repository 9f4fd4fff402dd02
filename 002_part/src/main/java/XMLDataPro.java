/*
 * Builds a drawing model from an XML document. processFile reads the stream into a TinyXMLNode
 * tree and then calls run. run records which of the substitutable fonts are missing, loads the
 * encoded color table, and walks the tree with runrecurse. runrecurse chooses a handler from each
 * element's position in g_TagMains to create symbols, groups, layers, images and page settings,
 * and after an element's children are done it closes the group, layer or header/footer that
 * element opened. Fields such as the current transform, the washing flag, the header/footer
 * section arrays and the current shape-field border carry state from one handler to the next
 * during the walk.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;

// Parses an XML drawing document into pages, layers, groups and symbols

public class XMLDataPro extends XMLData implements Runnable
{
    /**
     * Set by run when runrecurse reports a failure; processFile checks it afterwards and returns
     * false.
     */
    private boolean m_bRunError = false; // true if the run encountered an error

    /**
     * Set when a HEADER or FOOTER element closes; the next LAYER close builds the header/footer
     * text groups and clears it again.
     */
    private boolean m_bHdrLayer = false; // in a header/footer layer
    /**
     * Guards against a LAYER nested in another LAYER; runrecurse throws if it is already set, and
     * the layer's close handling clears it.
     */
    private boolean m_bInLayer = false; // in a layer
    /**
     * While true, getColor and processTagImg pass colors and images through wash. runrecurse
     * clears it for the subtree of the group whose numeric name equals m_iDontWashID and sets it
     * again once that subtree is done.
     */
    private boolean m_bWashing = false; // gray out everything that is not needed for interaction
    /**
     * Group id taken from the ACTID parameter; -1 means no group is exempt, and run switches
     * washing on only for values of 0 or more.
     */
    private int m_iDontWashID = -1;

    /**
     * Set by processFile and dropped at the end of run once the model has been built.
     */
    private TinyXMLNode m_nData; // root of the parsed document
    /**
     * Indexed 0 left, 1 center, 2 right; holds the section that has no LANG attribute, and a new
     * HEADER element replaces the whole array.
     */
    public XMLBllnItem[] m_biHeader;
    /**
     * Same layout as m_biHeader, filled from the sections inside FOOTER.
     */
    public XMLBllnItem[] m_biFooter;
    /**
     * Heights measured by processTagHdrFtr for each of the three sections; 0 marks a section with
     * no content, and finalizeHdrFtr skips it.
     */
    private int[] m_iHeaderHeight, m_iFooterHeight;
    /**
     * One map per section, keyed by the section's LANG value, holding the language-specific
     * variants of that section.
     */
    private HashMap[] m_biHeaderLangs, m_biFooterLangs;

    /**
     * Images from PNG and IMAGEDEF elements keyed by their ID; IMAGE elements look them up by
     * PNGID or DEFID.
     */
    private Hashtable m_imgByID = new Hashtable();
    /**
     * Color strings from EncodedColor elements, keyed by the idx attribute exactly as written.
     */
    private Hashtable m_colorByIdx = new Hashtable();

    /**
     * Uppercase font names, each followed by "||", after a leading "||", so that any entry can be
     * matched as "||NAME||"; with Arial missing it would read "||ARIAL||".
     */
    private String m_szMissingFontList = "||";

    /**
     * Current transform set by TRANSFORM elements and handed to each new symbol through setTrans;
     * nothing in this class restores an earlier value when a group closes, so it applies to every
     * later symbol until another TRANSFORM changes it.
     */
    private AffineTransform m_trans = new AffineTransform();

    // xml tags
    public static final int g_iTagArc = 0; // must start with 0, so index lookup in ordered array works
    /**
     * Each tag index is the previous one plus one, so every constant equals the position of its
     * name in g_TagMains and both lists must grow together.
     */
    public static final int g_iTagBezLn = ( g_iTagArc + 1 );
    public static final int g_iTagBezPoly = ( g_iTagBezLn + 1 );
    public static final int g_iTagEllipse = ( g_iTagBezPoly + 1 );
    public static final int g_iTagImage = ( g_iTagEllipse + 1 );
    public static final int g_iTagLn = ( g_iTagImage + 1 );
    public static final int g_iTagPoly = ( g_iTagLn + 1 );
    public static final int g_iTagRect = ( g_iTagPoly + 1 );
    public static final int g_iTagRectR = ( g_iTagRect + 1 );
    public static final int g_iTagText = ( g_iTagRectR + 1 );
    public static final int g_iTagGrp = ( g_iTagText + 1 );
    public static final int g_iTagLyr = ( g_iTagGrp + 1 );
    public static final int g_iTagPg = ( g_iTagLyr + 1 );
    public static final int g_iTagObj = ( g_iTagPg + 1 );
    public static final int g_iTagLinks = ( g_iTagObj + 1 );
    public static final int g_iTagNote = ( g_iTagLinks + 1 );
    public static final int g_iTagTextBlock = ( g_iTagNote + 1 );
    public static final int g_iTagAnnotations = ( g_iTagTextBlock + 1 );
    public static final int g_iTagTextPara = ( g_iTagAnnotations + 1 );
    public static final int g_iTagTextWrap = ( g_iTagTextPara + 1 );
    public static final int g_iTagWatermark = ( g_iTagTextWrap + 1 );
    public static final int g_iTagHeader = ( g_iTagWatermark + 1 );
    public static final int g_iTagFooter = ( g_iTagHeader + 1 );
    public static final int g_iTagLeftSection = ( g_iTagFooter + 1 );
    public static final int g_iTagCenterSection = ( g_iTagLeftSection + 1 );
    public static final int g_iTagRightSection = ( g_iTagCenterSection + 1 );
    public static final int g_iTagSymDef = ( g_iTagRightSection + 1 );
    public static final int g_iTagTransform = ( g_iTagSymDef + 1 );
    public static final int g_iTagPath = ( g_iTagTransform + 1 );
    public static final int g_iTagPngs = ( g_iTagPath + 1 );
    public static final int g_iTagPng = ( g_iTagPngs + 1 );
    public static final int g_iTagBackground = ( g_iTagPng + 1 );
    public static final int g_iTagPagination = ( g_iTagBackground + 1 );
    public static final int g_iTagMargins = ( g_iTagPagination + 1 );
    public static final int g_iTagDepartments = ( g_iTagMargins + 1 );
    public static final int g_iTagPhases = ( g_iTagDepartments + 1 );
    public static final int g_iTagPaginated = ( g_iTagPhases + 1 );
    public static final int g_iTagSubSym = ( g_iTagPaginated + 1 );
    public static final int g_iTagShapeField = (g_iTagSubSym + 1);

    /**
     * The image-definition tags continue the same sequence, matching the last two entries of
     * g_TagMains.
     */
    public static final int g_iTagImageDefs = (g_iTagShapeField + 1);
    public static final int g_iTagImageDef = (g_iTagImageDefs + 1);

    // padding around the used page area
    public static final int g_Pad = 12;

    // must be in same order as indexes of above tags
    public static final String[] g_TagMains = {
            "ARC", "BEZIERLINE", "BEZIERPOLY", "ELLIPSE", "IMAGE", "POLYLINE", "POLYGON", "RECT",
            "ROUNDRECT", "TEXT", "GROUP", "LAYER", "PAGE", "OBJECT", "LINKS", "NOTE",
            "TEXTBLOCK", "ANNOTATIONS", "P", "TEXTWRAP", "WATERMARK", "HEADER", "FOOTER",
            "LEFTSECTION", "CENTERSECTION", "RIGHTSECTION", "SYMDEF", "TRANSFORM", "PATH", "PNGS",
            "PNG", "BACKGROUND", "PAGINATION", "MARGINS", "DEPARTMENTS", "PHASES", "PAGINATED", "SUBSYM",
            "SHAPEFIELD", "IMAGEDEFS", "IMAGEDEF"
    };

    /**
     * Passes the canvas to the base class; all parsing state starts at its field defaults.
     */
    public XMLDataPro( XMLCnvs cnvs )
    {
        super( cnvs );
    }

    //
    // wash out an argb value, keeping its alpha
    //
    public static int wash( int rgb )
    {
        // Keeps the alpha byte and maps each color channel c to 0xCC + 0.2*c, so 0 becomes 204 and
        // 255 becomes 255; for example a channel of 128 gives 229.6, truncated to 229.
        int nRet = ( rgb >> 24 & 0xFF ) << 24; // alpha
        nRet |= (int)(0xCC + 0.20*(rgb>>16 & 0xff) ) << 16;
        nRet |= (int)(0xCC + 0.20*(rgb>>8 & 0xff) ) << 8;
        nRet |= (int)(0xCC + 0.20*(rgb & 0xff) );
        return nRet;
    }

    /**
     * Lightens the channels the same way as the int version, but also raises alpha to at least
     * 215, so a fully transparent color comes back at alpha 215.
     */
    public static Color wash( Color clr )
    {
        int alpha = clr.getAlpha();
        double newRed    = 204.0 + 0.2 * clr.getRed();
        double newGreen  = 204.0 + 0.2 * clr.getGreen();
        double newBlue   = 204.0 + 0.2 * clr.getBlue();

         // Make sure the alpha is >= 215, since there is so much white in a washed color.
        alpha = Math.max(alpha, 215);

        // The casts truncate, and the largest result is 204 + 51 = 255, so every channel stays in
        // range.
        return new Color((int) newRed, (int) newGreen, (int) newBlue, alpha);
    }


    //
    // create/cache the color
    //
    protected Color getColor( int iClr, int iTrans )
    {
        // Builds a color from the low 24 bits, applies transparency or the alpha byte, washes it
        // when washing is on, and returns one shared instance per distinct color from the
        // inherited m_vColor list.
        Color clr;
        clr = new Color( iClr & 0x00FFFFFF ); // dump alpha
        if ( iTrans > 0 )
        {
            // iTrans is a percentage; 25 gives (100 - 25) * 255 / 100 = 191 in integer arithmetic,
            // and 100 gives alpha 0.
            int nA = ( 100 - iTrans ) * 255 / 100;
            clr = new Color( clr.getRed(), clr.getGreen(), clr.getBlue(), nA );
        }
        else if ( ( iClr & 0xFF000000 ) != 0 ) // check alpha bits
        {
            // The alpha byte of iClr is used only when no positive transparency was given; a zero
            // high byte leaves the color opaque.
            clr = new Color( iClr, true );
        }

        // Washing runs after the alpha has been set, so wash raises even a transparent color's
        // alpha to 215.
        if ( m_bWashing )
            clr = wash( clr );

        // check cache
        int i = 0;
        // indexOf compares with Color.equals, which covers all four channels, so equal colors
        // resolve to the instance stored first and the list grows only by new colors.
        if ( ( i = m_vColor.indexOf( clr ) ) == -1 )
        { // not found
            // create new color
            m_vColor.addElement( clr );
            return clr;
        }

        // was found
        return (Color) m_vColor.elementAt( i );
    }

    // returns the encoded color stored for an index as a hex string
    protected String getEncodedColorByIdx(int idx)
    {
        // The key is the decimal string because processEncodedColor stored the idx attribute text;
        // an idx written with leading zeros would not match.
        String szIdx = Integer.toString(idx);

        String szColor = (String) m_colorByIdx.get(szIdx);

        if (szColor != null)
        {
            // parse the stored color value
            int clr = XMLUtil.parseInt(szColor, 0x7d7d7d);

            // OR-ing in 0x1000000 forces seven hex digits so substring(1) keeps exactly six
            // zero-padded ones; a stored value of 0xFF gives "10000ff" and then "#0000ff".
            return "#" + Integer.toHexString(0x1000000 | clr).substring(1);
        }

        // An index with no stored color gets the same gray used as the parse fallback above.
        return "#7d7d7d";
    }

    // font names that we substitute
    private String[][] m_fntSubList = new String[][]
    {
            { "Arial", "SansSerif" },
            { "Times New Roman", "Serif" },
            { "Courier New", "Monospaced" },
            { "WingDings", "ZapfDingbats" },
            { "Arial Unicode MS", "Dialog" }
    };

    /**
     * Returns a substitute only when the name is in the missing list and has an entry in
     * m_fntSubList; with Times New Roman missing, "times new roman" becomes "Serif", and any other
     * name comes back unchanged.
     */
    public String checkFntName( String szFntName )
    {
        String szRet = null;
        // The "||" on both sides makes only whole names match, so a missing "ARIAL" entry does not
        // match "ARIAL UNICODE MS".
        if ( m_szMissingFontList.indexOf( "||" + szFntName.toUpperCase() + "||" ) != -1 )
        { // font is missing on this system, look for a substitute
            // The loop stops at the first match because szRet is no longer null.
            for ( int i = 0; i < m_fntSubList.length && szRet == null; ++i )
            {
                if ( szFntName.equalsIgnoreCase( m_fntSubList[ i ][ 0 ] ) )
                {
                    szRet = m_fntSubList[ i ][ 1 ];
                }
            }
        }

        return szRet == null ? szFntName : szRet; // no substitute
    }

    /**
     * Returns the base64 payload of a data:image/ URL from the DATAURL attribute; any other value,
     * including null, is returned unchanged.
     */
    private String processDataUrl(TinyXMLNode nNode)
    {
        String szDataUrl = (String)nNode.Attributes.get("DATAURL");
        if ( szDataUrl != null && szDataUrl.length() > 0 )
        {
            // indexOf returns -1 when ";base64," is absent, giving an offset of 7, which the > 8
            // test rejects; for "data:image/png;base64,AAAA" the marker is at 14, so the offset is
            // 22 and the payload is "AAAA".
            int iDataOfs = szDataUrl.indexOf(";base64,") + 8;
            if ( (szDataUrl.indexOf("data:image/") == 0) && (iDataOfs > 8) )
            {
                szDataUrl = szDataUrl.substring(iDataOfs);
            }
        }

        return szDataUrl;
    }

    /**
     * Tries the inline sources in the order PNGBITS, GIFBITS, DATAURL; only when all three are
     * absent or empty does it hand the URL attribute to the player's loadImg.
     */
    private Image getImageFromNode(TinyXMLNode nNode)
    {

        Image img = null;

        String szImg = (String)nNode.Attributes.get("PNGBITS");
        if ( szImg == null || szImg.length() == 0 )
            szImg = (String)nNode.Attributes.get("GIFBITS");
        if ( szImg == null || szImg.length() == 0 )
            szImg = processDataUrl(nNode);

        if ( szImg != null && szImg.length() > 0 )
        {
            // decode the inline image bits
            byte [] bits = java.util.Base64.getMimeDecoder().decode(szImg);

            ByteArrayInputStream bais = new ByteArrayInputStream(bits);

            try
            {
                // ImageIO.read returns null when no installed reader recognises the bytes, and an
                // IOException is only printed, so img may still be null here.
                img = ImageIO.read(bais);
            }
            catch ( IOException e )
            { System.err.println( e ); }

            m_player.imgWait( img );
        }
        else
        {
            // process image URL
            String szImgUrl = (String) nNode.Attributes.get( "URL" );

            // The URL attribute is passed as read, even when it is absent.
            img = m_player.loadImg( szImgUrl );
        }

        return img;
    }

    /**
     * Stores an image under its ID only when the ID is non-empty and an image was produced; a
     * later element with the same ID replaces the earlier entry.
     */
    private void processImage( TinyXMLNode nNode )
    {
        String szID = (String)nNode.Attributes.get("ID");

        if (szID != null && szID.length() > 0)
        {
            Image imgByID = getImageFromNode(nNode);

            if (imgByID != null)
            {
                m_imgByID.put(szID, imgByID);
            }
        }
    }

    private void processEncodedColor( TinyXMLNode nNode )
    {
        // These attribute names are lowercase, unlike most other tags here; the idx text becomes
        // the key that getEncodedColorByIdx rebuilds from an int.
        String szColorIdx = (String)nNode.Attributes.get("idx");
        String szColor    = (String)nNode.Attributes.get("color");

        if (szColorIdx != null && szColorIdx.length() > 0)
        {
            m_colorByIdx.put(szColorIdx, szColor);
        }
    }

    /**
     * Image filter that applies wash to every pixel, keeping each pixel's alpha and ignoring its
     * position.
     */
    private static class WashImage extends RGBImageFilter
    { // washes out img
        public WashImage()
        {
        }

        public int filterRGB( int x, int iy, int iRgb )
        {
            return wash( iRgb );
        }
    }
    //
    // create symbol image
    //
    private void processTagImg( TinyXMLNode nNode )
    {
        // runrecurse calls this right after addSym with a new XMLImg, so m_sym should already be
        // that image; anything else only prints a message.
        if ( ! ( m_sym instanceof XMLImg ) )
        {
            System.err.println( "ASSERT processTagImg" );
            return;
        }

        Image img;
        String sz;

        // position on page
        sz = (String) nNode.Attributes.get( "COORD" );
        // Without a COORD attribute the symbol gets no bounds, name, image or hotspot flag.
        if ( sz != null && sz.length() > 0 )
        {

            // left,top,w,h
            int[] aLTWH = XMLUtil.getInts( sz, "," );
            m_sym.setBounds( aLTWH[ 0 ], aLTWH[ 1 ], aLTWH[ 2 ], aLTWH[ 3 ] );

            Rectangle r = new Rectangle( aLTWH[ 0 ], aLTWH[ 1 ], aLTWH[ 2 ], aLTWH[ 3 ] );
            ( (XMLImg) m_sym ).setShape( r );

            setSymName( m_sym, (String) nNode.Attributes.get( "ID" ) );

            // load image by id, or inline
            img = null;

            // PNGID is preferred over DEFID; the inline attributes are decoded only when no ID is
            // given or the ID has no stored image.
            String szID = (String) nNode.Attributes.get( "PNGID" );
            if ( szID == null || szID.length() == 0 )
                szID = (String) nNode.Attributes.get( "DEFID" );

            if ( szID != null && szID.length() > 0 )
                img = (Image) m_imgByID.get( szID );
            // load image inline
            if ( img == null )
                img = getImageFromNode(nNode);
            // The drop color is applied before washing, so it is matched against the unwashed
            // pixels.
            sz = (String) nNode.Attributes.get( "DROPCOLOR" );
            if ( img != null && sz != null && sz.length() > 0 ) {
                int iClr = XMLUtil.parseInt( sz, 0 );
                img = m_player.dropImgClr( img, iClr );
            }

            if ( img != null && m_bWashing )
            {
                // Washing makes a filtered copy of the image, so a cached image in m_imgByID stays
                // unwashed for other uses.
                FilteredImageSource prod = new FilteredImageSource(img.getSource(), new XMLDataPro.WashImage());
                Image nImage = m_player.createImage(prod);

                m_player.imgWait( nImage );

                ( (XMLImg) m_sym ).setImage( nImage );
            }
            else
            {
                ( (XMLImg) m_sym ).setImage( img );
            }

            // Any image with a COORD is marked as a hotspot, whatever its content.
            m_sym.m_bHotSpot = true;

            // The image is passed as both symbol and rectangle target for the current transform.
            m_sym.setTrans( m_trans, (XMLRect) m_sym );
        }
    }

    //
    // create a text symbol for each text line
    //
    private void processTagTxtEx( TinyXMLNode nNode )
    {
        // Expects the XMLTextEx that runrecurse just added; otherwise it only prints a message.
        if ( ! ( m_sym instanceof XMLTextEx ) )
        {
            System.err.println( "ASSERT processTagTxtEx" );
            return;
        }

        // Color, brush, angle, font and text all come from attributes of this one TEXT element.
        setSymName( m_sym, (String) nNode.Attributes.get( "ID" ) );

        // text color
        int iClr = XMLUtil.parseInt( (String) nNode.Attributes.get( "COLOR" ), 0 );
        ( (XMLTextEx) m_sym ).setColorText( getColor( iClr, 0 ) );

        // brush
        iClr = XMLUtil.parseInt( (String) nNode.Attributes.get( "BRUSHCOLOR" ), 16777215 );
        // The brush goes to the inherited m_symRect, with 16777215 (0xFFFFFF, white) as the
        // fallback.
        m_symRect.setColorFill( getColor( iClr, 0 ) );
        // The text angle is set only when ANGLE is present and non-empty.
        String sz = (String) nNode.Attributes.get( "ANGLE" );
        if ( sz != null && sz.length() > 0 ){
            int angle = XMLUtil.StringToInt( sz );
            ((XMLTextEx)m_sym).setTxtAngle( angle );
        }
        // font
        String szFontName = (String) nNode.Attributes.get( "FONTNAME" );
        String szText = (String) nNode.Attributes.get( "STRING" );

        // The text is adjusted using the original font name, before that name is replaced by a
        // substitute.
        szText = XMLUtil.MaybeFixupNonUnicodeFontTextForSunJVM( szFontName, szText );

        // Missing fonts are replaced by their substitutes before the glyph check below, so the
        // check tests the font that will really be used.
        szFontName = checkFntName( szFontName );

        // if the font can't display any character of the text, fall back to the unicode font
        Font fntCannedPrivate = new Font( szFontName, Font.PLAIN, 10 );
        // canDisplayUpTo returns -1 only when every character can be shown; otherwise the loop
        // below looks for any character the font can show.
        boolean bHangingCharItem = ( fntCannedPrivate.canDisplayUpTo( szText ) != -1 );
        if ( bHangingCharItem )
        {
            int i = 0;
            // The loop stops at the first character the font can show, so text with at least one
            // such character keeps its font.
            while ( i < szText.length()
                    && !fntCannedPrivate.canDisplay( szText.charAt( i ) ) )
            {
                i++;
            }
            // Only when no character is displayable does the font switch, and the fallback also
            // goes through checkFntName, so a missing Arial Unicode MS becomes Dialog.
            if ( i == szText.length() )
            szFontName = checkFntName( "Arial Unicode MS" );
        }

        // FONTSTYLE is passed to setFont as parsed; FONTSIZE falls back to 12.
        int nStyle = XMLUtil.parseInt( (String) nNode.Attributes.get( "FONTSTYLE" ), 0 );
        int nSize = XMLUtil.parseInt( (String) nNode.Attributes.get( "FONTSIZE" ), 12 );

        ( (XMLTextEx) m_sym ).setFont( szFontName, nStyle, nSize );
        ( (XMLTextEx) m_sym ).setText( szText );

        // XY must hold at least two numbers, the x and y of the text position.
        int[] aXY = XMLUtil.getInts( (String) nNode.Attributes.get( "XY" ), "," );
        m_sym.setPosition( aXY[ 0 ], aXY[ 1 ] );

        // The rectangle passed with the transform is m_symRect, the same object that received the
        // brush color above.
        m_sym.setTrans( m_trans, m_symRect );
    }
    //
    // create the header/footer text groups
    //
    private void finalizeHdrFtr( TinyXMLNode nNode ,XMLBllnItem[] bi, int[] iHeight,HashMap[] biLangs, boolean bHdr )
    {
        // one text group per section that has content, plus one per language
        for ( int i = 0 ; i < 3 ; ++i )
            if ( iHeight[ i ] > 0 )
            {


                // Builds one text group for each section with a measured height, placed across the
                // padded new page width at the top for a header or the bottom for a footer; the
                // header y is m_iNewOy + 6 and the footer y is m_dimPg.height - m_iOy - 6.
                int x = m_iNewOx + g_Pad;
                int y = bHdr ? m_iNewOy + g_Pad / 2 : m_dimPg.height - m_iOy - g_Pad / 2;
                int w = m_dimNewPg.width - g_Pad * 2;
                int h = iHeight[ i ];

                // newGrp leaves the new group in m_sym, which makeTextEx fills; the section index
                // i becomes the horizontal alignment (0 left, 1 center, 2 right) and the vertical
                // alignment is 0 for a header and 2 for a footer.
                newGrp( nNode );
                bi[ i ].makeTextEx( (XMLGrp) m_sym, m_player, true, x, y, w, h, 0, i, bHdr ? 0 : 2, 2, m_bWashing, null, null, false );

                // Each language variant gets its own group, nested inside the section's group and
                // tagged with the LANG key as m_lcid.
                Iterator it = biLangs[i].entrySet().iterator();
                while ( it.hasNext() )
                {
                    Map.Entry pairs = (Map.Entry) it.next();
                    newGrp( nNode );
                    m_sym.m_lcid = (String) pairs.getKey();
                    ( (XMLBllnItem) pairs.getValue() ).makeTextEx( (XMLGrp) m_sym, m_player, true, x, y, w, h, 0, i, bHdr ? 0 : 2, 2, m_bWashing, null, null, false );
                    // Closes the language group so that the next variant opens beside it rather
                    // than inside it.
                    closeGrp();
                }

                // Closes the section group after all of its language variants, keeping the open
                // and close calls balanced.
                closeGrp();
            }

    }

    //
    // measure the header/footer sections and grow the page to fit them
    //
    private void processTagHdrFtr( TinyXMLNode nNode, boolean bHdr )
    {
        // TopLeft,TopCent,TopRight; TopLeft + TopCent + TopRight <= TotalPageWidth
        //

        int iPageHeight = bHdr ? m_dimPg.height : m_dimNewPg.height;
        // Measures each defined section with XMLBllnWrap, records its height, and grows
        // m_dimNewPg, moving the origin up for a header; a header measures against the original
        // page size, while a footer measures against the already adjusted new page, so footer room
        // is added on top of header room.
        int iPageWidth = bHdr ? m_dimPg.width : m_dimNewPg.width;
        int[] iWidth = new int[ 3 ]; // need

        XMLBllnItem bi;

        for ( int i = 0 ; i < 3 ; ++i )
        { // do each
            bi = bHdr ? m_biHeader[ i ] : m_biFooter[ i ];

            if ( bi != null && bi.m_bInit )
            { // got one
                XMLBllnWrap bw = new XMLBllnWrap( bi, m_dimActualPg.width, m_pg );

                int h = bw.GetTotalHeight();
                int w = 0;

                // Three extra units are added to the widest line of each section.
                iWidth[ i ] = bw.GetWidest() + 3;

                if ( bHdr )
                {
                    // All three header sections share the top edge, so only the tallest one moves
                    // the origin; with m_iOy 12, m_iNewOy -12 and h 30, -42 < -12, so m_iNewOy
                    // becomes -42 and the height grows by 30.
                    if ( -h - m_iOy < m_iNewOy )
                    { // header -- adjust by the height increment for more room at top
                        m_iNewOy = -h - m_iOy;
                        m_dimNewPg.height = iPageHeight + h;
                    }
                }
                else
                { // footer
                    // The footer grows the new height only when page height plus this section's
                    // height exceeds it, so the tallest section wins.
                    if ( iPageHeight + h > m_dimNewPg.height )
                        m_dimNewPg.height = iPageHeight + h;
                }

                // The height is recorded for every section that exists; finalizeHdrFtr later
                // builds text only for sections with a height above 0.
                if ( bHdr )
                    m_iHeaderHeight[ i ] = h;
                else
                    m_iFooterHeight[ i ] = h;
            }
        }

        if ( bHdr )
        { // get the combined width and re-jigger the page
            int z;
            // With m_iOy 40 the excess over the pad is 28; when the HDRZERO parameter is "1", the
            // origin moves down by 28 and the height shrinks by 28.
            if ( ( z = m_iOy - g_Pad ) > 0 )
            { // top offset diff is greater than a margin
                // if the HDRZERO parameter is set, remove the diff
                String s = m_player.getParameter( "HDRZERO" );
                if ( s != null && s.equalsIgnoreCase( "1" ) )
                {
                    m_iNewOy += z;
                    m_dimNewPg.height -= z;
                }
            }
        }
        int iWideSum;
        // Center width plus twice the wider side keeps the center section centered; widths of 100,
        // 200 and 150 give 200 + 150 * 2 = 500, capped at the actual page width.
        if ( ( iWideSum = iWidth[ 1 ] + ( iWidth[ 0 ] > iWidth[ 2 ] ? iWidth[ 0 ] : iWidth[ 2 ] ) * 2 ) > m_dimActualPg.width )
            iWideSum = m_dimActualPg.width; // limit to real width
        if ( iWideSum > iPageWidth )
        { // wider than current page
            // The page is widened by half the excess on the left, plus the pad; a header uses
            // m_iOx and a footer the current -m_iNewOx, so with m_iOx 12, width 500 and a 400-wide
            // page, m_iNewOx becomes -(12 + 50) - 12 = -74 and the width 524.
            m_iNewOx = -( ( bHdr ? m_iOx : -m_iNewOx ) + ( iWideSum - iPageWidth ) / 2 ) - g_Pad;
            m_dimNewPg.width = iWideSum + g_Pad * 2;
        }

    }

    //
    // create multiple lined text
    //
    private void processTagTxtWrap( TinyXMLNode nNode )
    {

        // runrecurse has already opened a group for this element, and it closes that group even
        // when this method returns early.
        String szCoord = (String) nNode.Attributes.get( "COORD" );
        if ( szCoord == null || szCoord.length() < 1 )
            return;

        int iClr = XMLUtil.parseInt( (String) nNode.Attributes.get( "COLOR" ), 0 );
        Color clr = getColor( iClr, 0 );

        int iFntSize = XMLUtil.parseInt( (String) nNode.Attributes.get( "FONTSIZE" ), 12 );
        int iFntStyle = XMLUtil.parseInt( (String) nNode.Attributes.get( "FONTSTYLE" ), 0 );

        // SansSerif is used only when FONTNAME is absent; a given name goes through font
        // substitution.
        String szFntFam = (String) nNode.Attributes.get( "FONTNAME" );
        if ( szFntFam == null )
            szFntFam = "SansSerif";
        else
            szFntFam = checkFntName( szFntFam );

        // The angle is passed to makeTextEx as parsed from ANGLE, and stays 0 without it.
        int iAngle = 0;
        String sz = (String) nNode.Attributes.get( "ANGLE" );
        if ( sz != null && sz.length() > 0 )
        {
            iAngle = XMLUtil.StringToInt( sz );
        }

        // check to see if position is absolute
        boolean bAbs = true;
        // MODE "1" is the only value that makes the position relative; any other value keeps it
        // absolute.
        sz = (String) nNode.Attributes.get( "MODE" );
        if ( sz != null && sz.equals( "1" ) )
            bAbs = false;

        // check to see if position is relative to an object
        boolean bRelObj = false;
        // RELTO="OBJ" ties the text to the inherited current object m_obj instead of the page.
        sz = (String) nNode.Attributes.get( "RELTO" );
        if ( sz != null && sz.equalsIgnoreCase( "OBJ" ) )
            bRelObj = true;

        // COORD supplies x, y, width and height, the first four numbers.
        int[] aCoords = XMLUtil.getInts( szCoord, "," );

        // alignment
        int iHorzAlign = 1; // center
        int iVertAlign = 1; // center
        int iLetterAlign = -1; // none

        // Alignment codes are 0, 1 and 2 for left/top, center and right/bottom; unrecognised
        // values keep the centered default.
        sz = (String)nNode.Attributes.get("ALIGN");
        if ( sz != null )
        {
            if ( sz.equalsIgnoreCase( "LEFT" ) )
                iHorzAlign = 0; // left
            else if ( sz.equalsIgnoreCase( "RIGHT" ) )
                iHorzAlign = 2; // right

        }

        sz = (String)nNode.Attributes.get("VALIGN");
        if ( sz != null )
        {
            if ( sz.equalsIgnoreCase( "TOP" ) )
                iVertAlign = 0; // top
            else if ( sz.equalsIgnoreCase( "BOTTOM" ) )
                iVertAlign = 2; // bottom

        }

        // Letter alignment stays -1 unless LETTERALIGN names TOP, MIDDLE or BOTTOM.
        sz = (String)nNode.Attributes.get("LETTERALIGN");
        if ( sz != null ) {
            if ( sz.equalsIgnoreCase( "TOP" ) )
                iLetterAlign = 0;
            else if ( sz.equalsIgnoreCase( "MIDDLE" ) )
                iLetterAlign = 1;
            else if ( sz.equalsIgnoreCase( "BOTTOM" ) )
                iLetterAlign = 2;
        }

        // The language id comes from the group just opened for this element, so wrapped text
        // inside a language group carries that language.
        XMLBllnItem bi = new XMLBllnItem( "",
                nNode,
                new XMLBllnTags( szFntFam,
                        iFntSize,
                        clr,
                        iFntStyle,
                        0 ),
                this,
                ( (XMLGrp) m_sym ).m_lcid ); // group from when this element was started

        // The border rectangle and ruled flag of an enclosing SHAPEFIELD, if any, are passed
        // through so the text can be drawn in that field's frame.
        bi.makeTextEx( (XMLGrp) m_sym, m_player, bAbs, aCoords[ 0 ], aCoords[ 1 ], aCoords[ 2 ], aCoords[ 3 ], iAngle, iHorzAlign, iVertAlign, iLetterAlign, m_bWashing, bRelObj ? m_obj : null, m_curFieldBorderAttrRect, m_curFieldIsRuled );


    }
    /**
     * Border formatting of the SHAPEFIELD currently open; set only when that field had a brush or
     * pen color, and cleared when the field closes.
     */
    private XMLRect m_curFieldBorderAttrRect = null;
    /**
     * True inside a SHAPEFIELD whose TYPE matches one specific data-field value; cleared with the
     * border rectangle.
     */
    private boolean m_curFieldIsRuled = false;

    /**
     * Applies brush, pen and dot formatting from the node to rect, and returns true only when
     * neither BRUSHCOLOR nor PENCOLOR was read; processTagRect then treats the shape as a bare
     * hotspot, and SHAPEFIELD skips its border.
     */
    private boolean processTagFormat( TinyXMLNode nNode, XMLRect rect )
    {
        int iClr;
        String szBrushTrans, szPenTrans;
        int nBrushTrans=0, nPenTrans=0;

        // Read the values for Brush Transparency and Pen Transparency
        // and convert them to integers.
        // Store these values to be used in converting color numbers to
        // color objects.
        szBrushTrans = (String) nNode.Attributes.get("BRUSHTRANS");
        // Transparency percentages stay 0 when absent, which lets getColor fall back to the
        // color's own alpha bits.
        if (szBrushTrans != null)
            nBrushTrans = XMLUtil.parseInt(szBrushTrans, 0);

        szPenTrans = (String) nNode.Attributes.get("PENTRANS");
        if (szPenTrans != null)
            nPenTrans = XMLUtil.parseInt(szPenTrans, 0);

        // brush color
        // check for gradient next
        // check for pattern next
        // color
        // angle
        // gradient expand object

        String szClr = (String) nNode.Attributes.get( "BRUSHCOLOR" );
        // With BRUSHCOLOR alone the fill is solid; with COLOR as well, GRADIENT selects a
        // gradient, otherwise PATTERN selects a pattern, and with neither only a message is
        // printed and no fill is set.
        if ( szClr != null && szClr.length() > 0 )
        {
            iClr = XMLUtil.parseInt( szClr, 0xFFFFFF );
            Color clr1 = getColor( iClr, nBrushTrans );  // gradient brush color

            String szColor = (String) nNode.Attributes.get( "COLOR" );
            if ( szColor != null && szColor.length() > 0 )
            {
                // COLOR is the second color of the gradient or pattern, with the same brush
                // transparency.
                iClr = XMLUtil.parseInt( szColor, 0xFFFFFF );
                Color clr2 = getColor( iClr, nBrushTrans );

                String szGradient = (String) nNode.Attributes.get( "GRADIENT" );
                if ( szGradient != null && szGradient.length() > 0 )
                { // gradient fill
                    int iGradient = XMLUtil.parseInt( szGradient, 0 );
                    // angle, focus, expand
                    String szAngle = (String) nNode.Attributes.get( "ANGLE" );
                    String szXc = (String) nNode.Attributes.get( "XP" );
                    String szYc = (String) nNode.Attributes.get( "YP" );
                    int iAngle, iXc, iYc;
                    iAngle = iXc = iYc = 0;
                    if ( szAngle != null && szAngle.length() > 0 )
                        iAngle = XMLUtil.parseInt( szAngle, 0 );
                    if ( szXc != null && szXc.length() > 0 )
                        iXc = XMLUtil.parseInt( szXc, 0 );
                    if ( szYc != null && szYc.length() > 0 )
                        iYc = XMLUtil.parseInt( szYc, 0 );

                    // The gradient kind, angle and the XP/YP focus point are passed through as
                    // parsed, each 0 when absent.
                    rect.setColorFillGradient( clr1, clr2, iGradient, iAngle, iXc, iYc );
                }
                else
                {
                    String szPattern = (String) nNode.Attributes.get( "PATTERN" );
                    if ( szPattern != null && szPattern.length() > 0 )
                    { // pattern fill
                        int iPattern = XMLUtil.parseInt( szPattern, 0 );

                        rect.setColorFillPattern( clr1, clr2, iPattern );
                    }
                    else
                    {
                        System.out.println( "Unknown Brush Style" );
                    }
                }
            }
            else
            { // color fill only
                // Parses the same BRUSHCOLOR text again, so this solid fill equals clr1.
                rect.setColorFill( getColor( XMLUtil.parseInt( szClr, 0xFFFFFF ), nBrushTrans ) );
            }
        }

        // edge
        // thickness
        // style
        // dots
        // color
        int iStyle;

        // The pen width is taken as parsed from PENTHICK; SHAPEFIELD later scales it down.
        String szThick =(String)nNode.Attributes.get( "PENTHICK" );
        if ( szThick != null && szThick.length() > 0 )
            rect.setPenWidth( XMLUtil.parseInt( szThick, 0 ) );

        boolean bSkipSetColor = false;

        // the extended pen style takes precedence over the legacy pen style
        String szStyle = (String) nNode.Attributes.get( "PENSTYLEEX" );
        // A present PENSTYLEEX, even an empty one, stops the legacy PENSTYLE from being read.
        if ( szStyle != null )
        {
            if ( szStyle.length() > 0 )
            {
                iStyle = XMLUtil.parseInt( szStyle, 0 );
                rect.setPenStyle( iStyle ); // 0-solid(color) else dotted(noncolor)
            }
        }
        else
        { // otherwise, we have a legacy drawing to handle pens

            szStyle = (String) nNode.Attributes.get( "PENSTYLE" );
            if ( szStyle != null && szStyle.length() > 0 )
            {
                iStyle = XMLUtil.parseInt( szStyle, 0 );

                // style 5 becomes solid without a pen color; styles above 5 become solid
                if ( iStyle == 5 ) {
                    // Legacy style 5 becomes solid with no pen color or count applied, and the
                    // return value then counts the pen as absent; a style above 5, such as 7,
                    // becomes solid but keeps PENCOLOR.
                    iStyle = 0;
                    bSkipSetColor = true;
                }
                else if ( iStyle > 5 )
                    iStyle = 0;
                rect.setPenStyle( iStyle );
            }
        }

        // A DOTS value of 1 selects square dots; any other value clears the square setting.
        String szDots = (String) nNode.Attributes.get( "DOTS" );
        if ( szDots != null && szDots.length() > 0 )
        { // square, round
            iStyle = XMLUtil.parseInt( szDots, 0 );
            rect.setSquareDots( iStyle==1 ); // square dots
        }

        String szPenClr = null;
        // When the pen color is skipped, PENCOUNT is skipped too.
        if ( !bSkipSetColor ) // this considers the pen style
        {
            szPenClr = (String) nNode.Attributes.get( "PENCOLOR" );
            if ( szPenClr != null && szPenClr.length() > 0 )
            {
                iClr = XMLUtil.parseInt( szPenClr, 0 );
                rect.setColorEdge( getColor( iClr, nPenTrans ) );
            }

            String szCount = (String )nNode.Attributes.get("PENCOUNT");
            if ( szCount != null && szCount.length() > 0 )
            {
                rect.setPenCount( XMLUtil.parseInt(szCount,1) );
            }

        }

        // A style-5 pen leaves szPenClr null, so such a shape with no brush also returns true.
        return szClr == null && szPenClr == null;
    }

    /**
     * Reads lowercase x, y, cx and cy, each parsed with 0 as the fallback.
     */
    private Rectangle processPaginationRect ( TinyXMLNode nNode ) {
        Rectangle rect = new Rectangle();
        rect.x = XMLUtil.parseInt( (String) nNode.Attributes.get( "x" ), 0 );
        rect.y = XMLUtil.parseInt( (String) nNode.Attributes.get( "y" ), 0 );
        rect.width = XMLUtil.parseInt( (String) nNode.Attributes.get( "cx" ), 0 );
        rect.height = XMLUtil.parseInt( (String) nNode.Attributes.get( "cy" ), 0 );
        return rect;
    }

    /**
     * Sets up every shape tag except IMAGE and TEXT; it formats the inherited m_symRect and reads
     * COORD bounds for box shapes or X/Y lists for polylines and polygons.
     */
    private void processTagRect( TinyXMLNode nNode )
    {
        int[] aX = null, aY = null; // polys, polylines

        setSymName( m_sym, (String)nNode.Attributes.get("ID"));

        // The result is kept for the hotspot decision below.
        boolean bSkip = processTagFormat( nNode, m_symRect );

        String szCoord = (String) nNode.Attributes.get( "COORD" );
        if ( szCoord != null && szCoord.length() > 0 )
        {
            // left,top,w,h,radx,rady
            int[] aLTWH = XMLUtil.getInts( szCoord, "," );
            m_sym.setBounds( aLTWH[ 0 ], aLTWH[ 1 ], aLTWH[ 2 ], aLTWH[ 3 ] );

            Rectangle r = new Rectangle( aLTWH[ 0 ], aLTWH[ 1 ], aLTWH[ 2 ], aLTWH[ 3 ] );
            // The checks run in this order, so the first matching type sets the shape and the
            // final XMLRect branch runs only when none of the earlier ones matched.
            if ( m_symRect instanceof XMLRectR )
                ( (XMLRectR) m_symRect ).setShape( r, aLTWH[ 4 ], aLTWH[ 5 ] );

            else if ( m_symRect instanceof XMLArc )
                ( (XMLArc) m_symRect ).setShape( r, aLTWH[ 4 ], aLTWH[ 5 ] );

            else if ( m_symRect instanceof XMLOval )
                ( (XMLOval) m_symRect ).setShape( r );
            else if ( m_symRect instanceof XMLRect )
                m_symRect.setShape( r );
        }

        // polylines and polygons
        String szX = (String) nNode.Attributes.get( "X" );
        // A point list is used only when both X and Y are present and m_symPoly is set.
        if ( szX != null && szX.length() > 0 )
            aX = XMLUtil.getInts( szX, "," );

        String szY = (String) nNode.Attributes.get( "Y" );
        if ( szY != null && szY.length() > 0 )
            aY = XMLUtil.getInts( szY, "," );

        if ( aX != null && aY != null && m_symPoly != null )
            m_symPoly.setShape( aX, aY );

        // A shape with no brush or pen color but with geometry is still clickable; an empty COORD
        // string counts as given here.
        if ( bSkip && ( szCoord != null || ( szX != null && szY != null ) ) )
            m_sym.m_bHotSpot = true;

        // The transform is applied after the shape is set.
        m_sym.setTrans( m_trans, m_symRect );
    }


    /**
     * Names the page, sets the source DPI, sizes the page from USEDRECT, DIM or a default, and
     * records the UID, description and content languages.
     */
    private void processTagPg( TinyXMLNode nNode )
    {
        setSymName( m_pg, (String) nNode.Attributes.get( "ID" ) );

        // The player's source DPI comes from SRCDPI, with 96 as the fallback.
        m_player.m_srcDPI = XMLUtil.parseInt( (String) nNode.Attributes.get( "SRCDPI"), 96 );

        String sz;
        boolean bDim = false;

        sz = (String) nNode.Attributes.get( "USEDRECT" );
        if ( sz != null && sz.length() > 0 )
        { // set the used rect
            // USEDRECT is left,top,right,bottom; 100,50,600,450 gives a page of 524 by 424 and an
            // offset of -88, -38, so the used area sits 12 units in from each edge.
            int[] aL = XMLUtil.getInts( sz, "," );
            // A zero right or bottom value leaves USEDRECT unused.
            if ( aL[ 2 ] != 0 && aL[ 3 ] != 0 )
            {
                setPgDim( aL[ 2 ] - aL[ 0 ] + g_Pad * 2, aL[ 3 ] - aL[ 1 ] + g_Pad * 2 );
                setUsedOffset( -( aL[ 0 ] - g_Pad ), -( aL[ 1 ] - g_Pad ) );
                bDim = true;
            }
        }

        // DIM always sets the actual page size, but sets the displayed size only when USEDRECT did
        // not.
        sz = (String) nNode.Attributes.get( "DIM" );
        if ( sz != null && sz.length() > 0 )
        { // set the page size
            int[] aL = XMLUtil.getInts( sz, "," );
            setActualPgDim( aL[ 0 ], aL[ 1 ] );
            if ( !bDim ) {
                setPgDim( aL[ 0 ], aL[ 1 ] );
                bDim = true;
            }
        }
        // Without USEDRECT or DIM the page defaults to 850 by 1100.
        if ( !bDim ) // set a default size
            setPgDim( 850, 1100 );

        sz = (String) nNode.Attributes.get( "UID" );
        if ( sz != null && sz.length() > 0 )
        {
            m_szUID = sz; // uid
        }

        // The result replaces any description kept from an earlier page.
        m_Describes = Describes.MaybeDescribes( nNode );

        sz = (String)nNode.Attributes.get("LANGS");
        if ( sz != null && sz.length() > 0 )
        {
            // The LANGS text is passed to the player as read.
            m_player.SetAvailableContentLanguages(sz);
        }
    }
    /**
     * Each ANNOTATIONS element replaces the previous annotations.
     */
    private void processTagAnnotations ( TinyXMLNode nNode ) {
        m_Annotations = new Annotations( nNode, this );
    }
    /**
     * MODE absent or -1 replaces the transform with MATRIX, 0 resets it to identity, 2
     * concatenates MATRIX so it acts on points before the existing transform, and other values
     * change nothing; the six numbers are in AffineTransform constructor order m00, m10, m01, m11,
     * m02, m12.
     */
    private void processTagTransform( TinyXMLNode nNode )
    {
        String szMatrix = (String) nNode.Attributes.get( "MATRIX" );
        int iMode = XMLUtil.parseInt( (String) nNode.Attributes.get( "MODE" ), -1 );

        float[] aMatrix = XMLUtil.getFloats( szMatrix, " " );
        if ( iMode == -1 )
            m_trans = new AffineTransform( aMatrix[ 0 ], aMatrix[ 1 ], aMatrix[ 2 ], aMatrix[ 3 ], aMatrix[ 4 ], aMatrix[ 5 ] );
        else if ( iMode == 0 )
            m_trans = new AffineTransform();
        else if ( iMode == 2 )
            m_trans.concatenate( new AffineTransform( aMatrix[ 0 ], aMatrix[ 1 ], aMatrix[ 2 ], aMatrix[ 3 ], aMatrix[ 4 ], aMatrix[ 5 ] ) );
    }

    /**
     * A NOTE attaches only when the current group is an XMLObject; otherwise it is ignored.
     */
    protected void processTagNote( TinyXMLNode nNode )
    {
        if ( m_grp instanceof XMLObject )
        {
            ( (XMLObject) m_grp ).setNoteBalloon( nNode, this );
        }
    }
    private void processTagWatermark ( TinyXMLNode nNode ) {
        /*
        <WATERMARK angle="-450" cx="381" cy="133" font-face="Arial" font-size="33" intensity="25" space_a="-359" space_d="-359" text="Draft">
		 </WATERMARK>
        */
        double theta = XMLUtil.parseInt( (String) nNode.Attributes.get( "angle" ), -450 ) / 10.0 * ( Math.PI / 180.0 );
        // The angle is in tenths of a degree: -450 becomes -45 degrees, or -pi/4 radians.
        int space_a = XMLUtil.parseInt( (String) nNode.Attributes.get( "space_a" ), 0 );
        int space_d = XMLUtil.parseInt( (String) nNode.Attributes.get( "space_d" ), 0 );
        // Spacing values are scaled by 96/1440 and truncated toward zero, so -359 gives
        // -34464/1440, which is -23.
        int lineSpace = space_a * 96 / 1440;
        int charSpace = space_d * 96 / 1440;
        // Font size is scaled by 96/7200; 1200 gives 16, and values under 75 give 0.
        int fontSize = XMLUtil.parseInt( (String) nNode.Attributes.get( "font-size" ), 0 ) * 96 / 7200;
        int intensity = XMLUtil.parseInt( (String) nNode.Attributes.get( "intensity" ), 25 );
        String text = (String) nNode.Attributes.get( "text" );
        String font_face = (String) nNode.Attributes.get( "font-face" );
        // The canvas keeps a single default watermark, replaced by each WATERMARK element.
        m_cnvs.m_wm = new Watermark( theta, lineSpace, charSpace, intensity, text, font_face, fontSize );
        // Every attribute named "text_" plus a suffix adds a watermark for that language;
        // "text_xx" is stored under "xx" with the same angle, spacing and font.
        Enumeration en = nNode.Attributes.keys();
        while ( en.hasMoreElements() ) {
            String key = (String)en.nextElement();
            // The length check skips a bare "text_" key, and the plain "text" attribute is too
            // short to match.
            if ( key.length() > 5 && key.substring( 0, 5 ).equals( "text_" ) ) {
                String lcid = key.substring( 5 );
                String langtext = (String)nNode.Attributes.get( key );
                m_cnvs.m_LanguageWatermarks.put( lcid, new Watermark( theta, lineSpace, charSpace, intensity, langtext, font_face, fontSize ) );
            }
        }
    }
    /**
     * Each BACKGROUND element replaces the background rectangle, formatted like any other shape.
     */
    private void processTagBackground ( TinyXMLNode nNode ) {
        m_symBackground = new XMLRect( m_player );
        processTagFormat( nNode, m_symBackground );
    }
    //
    // process a node subtree
    //
    public boolean runrecurse( TinyXMLNode nNode )
    {
        // Handles one node, then its children when bRecurse is set, then its close handling; it
        // returns false on the first exception and every caller returns false at once, so the walk
        // stops.
        boolean bRecurse = false; // recurse node at end of loop
        // Set only when this node turned washing off, so it is turned back on after the node's
        // children.
        boolean bWasWashing = false; // state has change upon finish washing

        String sz = null;

        try
        {
            // A null node does nothing and counts as success.
            if ( nNode != null )
            {
                // Non-element nodes skip the switch, so bRecurse stays false and their children
                // are not visited.
                if ( nNode.Type == TinyXMLNode.ELEMENT )
                {

                    // A name with no match in g_TagMains falls through to the default case.
                    int iType = XMLUtil.getTagIndex( nNode.Name, g_TagMains );
                    switch ( iType )
                    {
                        case g_iTagArc:
                            addSym( new XMLArc( m_player ) );
                            processTagRect( nNode );
                            break;

                        case g_iTagBezLn: // do both
                        case g_iTagBezPoly:
                            // Bezier lines and polygons share one class; m_bClose is true only for
                            // BEZIERPOLY.
                            addSym( new XMLPolyBez( m_player ) );
                            ( (XMLPoly) m_sym ).m_bClose = ( iType == g_iTagBezPoly );
                            processTagRect( nNode );
                            break;

                        case g_iTagEllipse:
                            addSym( new XMLOval( m_player ) );
                            processTagRect( nNode );
                            break;

                        case g_iTagImage:
                            addSym( new XMLImg( m_player ) );
                            processTagImg( nNode );
                            break;

                        // POLYLINE and POLYGON likewise share XMLPoly and differ only in m_bClose.
                        case g_iTagLn: // do both
                        case g_iTagPoly:
                            addSym( new XMLPoly( m_player ) );
                            ( (XMLPoly) m_sym ).m_bClose = ( iType == g_iTagPoly );
                            processTagRect( nNode );
                            break;

                        case g_iTagRect:
                            addSym( new XMLRect( m_player ) );
                            processTagRect( nNode );
                            break;

                        case g_iTagRectR:
                            addSym( new XMLRectR( m_player ) );
                            processTagRect( nNode );
                            break;

                        case g_iTagText:
                            addSym( new XMLTextEx( m_player ) );
                            processTagTxtEx( nNode );
                            break;

                        case g_iTagGrp:
                        case g_iTagObj:
                        case g_iTagTextBlock:
                        case g_iTagPath:
                            // These four tags open a group, walk their children, and close it in
                            // the close handling below.
                            newGrp( nNode );
                            if ( m_bWashing )
                            {
                                // With ACTID 42, the group named "42" and everything inside it is
                                // drawn unwashed; the flag is restored after its children.
                                int id = XMLUtil.parseInt( m_sym.getName(), -1 );
                                if ( m_iDontWashID == id )
                                {
                                    m_bWashing = false;
                                    bWasWashing = true;
                                }
                            }
                            bRecurse = true;
                            break;

                        case g_iTagTextWrap:
                            // TEXTWRAP does not recurse; processTagTxtWrap reads everything from
                            // the node itself.
                            newGrp( nNode ); // text wrap gets its own group
                            processTagTxtWrap( nNode );
                            break;

                        case g_iTagLyr:
                            // The thrown exception is caught at the end of this method, which
                            // turns it into a false return and, in run, into m_bRunError.
                            if ( m_bInLayer )
                                throw new Exception( "Error: Layer in Layers" );
                            m_bInLayer = true;

                            newLyr( nNode );
                            bRecurse = true;
                            break;

                        case g_iTagPg:
                            // updateData runs after the page size is set but before any child
                            // symbols are built.
                            processTagPg( nNode );
                            m_cnvs.updateData();
                            bRecurse = true;
                            break;
                        case g_iTagAnnotations:
                            processTagAnnotations ( nNode );
                            break;
                        case g_iTagLinks:
                            // LINKS elements are handed to the inherited processTagMenu.
                            processTagMenu( nNode );
                            break;
                        case g_iTagNote:
                            processTagNote( nNode );
                            break;
                        case g_iTagSubSym: {
                            newGrp( nNode );
                            String szT = (String)nNode.Attributes.get("TYPE");
                            if (szT != null && szT.length() > 0)
                            {
                                // SUBSYM records a TYPE attribute on the current group, but only
                                // when it is non-empty.
                                m_grp.m_symbolType = szT;
                            }
                            bRecurse = true;
                        }
                        break;
                        case g_iTagShapeField: {
                            newGrp( nNode );

                            XMLRect attrRect =  new XMLRect( m_player );

                            // The border is kept only when the field had a brush or pen color; a
                            // field without one leaves any earlier border unchanged until the
                            // close handling clears it.
                            if ( !processTagFormat( nNode, attrRect ) )
                            {
                                m_curFieldBorderAttrRect = attrRect;

                                // The pen size is divided by 16 and truncated, so 40 becomes 2 and
                                // anything under 16 becomes 0.
                                m_curFieldBorderAttrRect.m_iPenSz = (int) (m_curFieldBorderAttrRect.m_iPenSz * (1/16.0));

                                String szT = (String)nNode.Attributes.get("TYPE");

                                // The field is ruled only when TYPE equals that exact string,
                                // compared case-sensitively.
                                m_curFieldIsRuled = szT!= null && szT.compareTo("iGrafx.Field.DataFieldBlockValues") == 0;
                            }

                            bRecurse = true;
                        }

                        break;
                        case g_iTagTextPara: {
                            // A P element appends a space to the current text symbol, so
                            // consecutive paragraphs do not run together.
                            if ( m_sym instanceof XMLTextEx )
                                ((XMLTextEx) m_sym).setText( ((XMLTextEx) m_sym).getText() + " " );
                            bRecurse = true;
                        }

                        break;
                        case g_iTagHeader:
                            if ( !m_player.m_bIgnoreHdrFtrs )
                            {
                                // bLastHeader tells the sections inside, and the close handling,
                                // that they belong to the header.
                                bLastHeader = true;
                                bRecurse = true;
                                // Each HEADER starts with fresh arrays and empty language maps,
                                // dropping sections from any earlier header.
                                m_biHeader = new XMLBllnItem[ 3 ];
                                m_biHeaderLangs = new HashMap[ 3 ];
                                for ( int i = 0; i < 3; i++)
                                    m_biHeaderLangs[i] = new HashMap();
                                m_iHeaderHeight = new int[ 3 ];
                            }
                            break;

                        case g_iTagFooter:
                            if ( !m_player.m_bIgnoreHdrFtrs )
                            {
                                bLastHeader = false;
                                bRecurse = true;
                                m_biFooter = new XMLBllnItem[ 3 ];
                                m_biFooterLangs = new HashMap[ 3 ];
                                for ( int i = 0; i < 3; i++)
                                    m_biFooterLangs[i] = new HashMap();
                                m_iFooterHeight = new int[ 3 ];
                            }
                            break;

                        case g_iTagLeftSection:
                        case g_iTagCenterSection:
                        case g_iTagRightSection:
                            if ( !m_player.m_bIgnoreHdrFtrs )
                            {
                                // The tag picks the slot: left 0, center 1, right 2.
                                int idx = iType == g_iTagLeftSection ? 0 : iType == g_iTagCenterSection ? 1 : 2;
                                sz = (String)nNode.Attributes.get("LANG");
                                // A section without LANG fills the default slot; one with LANG
                                // goes into that slot's map, and a repeat of the same slot and
                                // LANG replaces the earlier entry.
                                XMLBllnItem b = new XMLBllnItem( "", nNode, new XMLBllnTags(), this, sz);
                                // Sections are sorted by the most recent HEADER or FOOTER seen,
                                // since they carry no owner of their own.
                                if ( bLastHeader )
                                {
                                    if ( sz == null )
                                        m_biHeader[ idx ] = b;
                                    else
                                        m_biHeaderLangs[idx].put(sz,b);
                                }
                                else
                                {
                                    if ( sz == null )
                                        m_biFooter[ idx ] = b;
                                    else
                                        m_biFooterLangs[idx].put(sz,b);
                                }
                            }
                            break;

                        case g_iTagSymDef:
                            // When newSymDef returns false, a plain group is opened without
                            // recursing; SYMDEF is in the close list below, so either way a group
                            // is closed afterwards.
                            if ( newSymDef( nNode ) )
                                bRecurse = true;
                            else
                                // alternate group <include>
                                newGrp( nNode );
                            break;

                        case g_iTagTransform:
                            processTagTransform( nNode );
                            break;

                        case g_iTagBackground:
                            processTagBackground( nNode );
                            break;
                        case g_iTagWatermark:
                            processTagWatermark( nNode );
                            break;
                        case g_iTagPagination:
                            bRecurse = true;
                            // PAGINATION resets all pagination state; its children fill in
                            // margins, departments, phases and the page rectangles.
                            m_Pagination = new Pagination();
                            m_Pagination.m_Pages = new Vector();
                            m_Pagination.m_rectAllPages = new Rectangle( 0, 0, 0, 0 );
                            m_Pagination.m_iMode = XMLUtil.parseInt( (String) nNode.Attributes.get( "mode" ), 0 );
                            m_Pagination.m_iOrder = XMLUtil.parseInt( (String) nNode.Attributes.get( "order" ), 0 );
                            m_Pagination.m_iOverlap = XMLUtil.parseInt( (String) nNode.Attributes.get( "overlap" ), 0 );
                            m_Pagination.m_iOrientation = XMLUtil.parseInt( (String) nNode.Attributes.get( "orientation" ), -1 );
                            m_Pagination.m_iPagesWide = XMLUtil.parseInt( (String) nNode.Attributes.get( "pageswide" ), 0 );
                            m_Pagination.m_iPagesTall = XMLUtil.parseInt( (String) nNode.Attributes.get( "pagestall" ), 0 );
                            // The total size is one page's cx and cy times the page counts; cx 800
                            // with 3 pages wide gives a width of 2400.
                            m_Pagination.m_dimAllPages = new Dimension( XMLUtil.parseInt( (String) nNode.Attributes.get( "cx" ), 0 ) * m_Pagination.m_iPagesWide,
                                    XMLUtil.parseInt( (String) nNode.Attributes.get( "cy" ), 0 ) * m_Pagination.m_iPagesTall );
                            m_Pagination.m_iHeaderHeight = XMLUtil.parseInt( (String) nNode.Attributes.get( "hy" ), 0 );
                            m_Pagination.m_iFooterHeight = XMLUtil.parseInt( (String) nNode.Attributes.get( "fy" ), 0 );
                            m_Pagination.m_bFrame =  XMLUtil.parseInt( (String) nNode.Attributes.get( "frame" ), 0 ) != 0;
                            break;
                        case g_iTagMargins :
                            // MARGINS, DEPARTMENTS, PHASES and PAGINATED are ignored unless a
                            // PAGINATION element came before them.
                            if  ( m_Pagination != null ) {
                                m_Pagination.m_iMarginLeft = XMLUtil.parseInt( (String) nNode.Attributes.get( "left" ), 0 );
                                m_Pagination.m_iMarginTop = XMLUtil.parseInt( (String) nNode.Attributes.get( "top" ), 0 );
                                m_Pagination.m_iMarginRight = XMLUtil.parseInt( (String) nNode.Attributes.get( "right" ), 0 );
                                m_Pagination.m_iMarginBottom = XMLUtil.parseInt( (String) nNode.Attributes.get( "bottom" ), 0 );
                            }
                            break;
                        case g_iTagDepartments :
                            if  ( m_Pagination != null ) {
                                m_Pagination.m_bDepartments = true;
                                m_Pagination.m_bDeptHorz = XMLUtil.parseInt( (String) nNode.Attributes.get( "horz" ), 0 ) != 0;
                                m_Pagination.m_bDeptRepeat = XMLUtil.parseInt( (String) nNode.Attributes.get( "repeat" ), 0 ) != 0;
                                m_Pagination.m_iDeptPos = XMLUtil.parseInt( (String) nNode.Attributes.get( "pos" ), 0 );
                                m_Pagination.m_rectDept = processPaginationRect( nNode );
                            }
                            break;
                        case g_iTagPhases :
                            if  ( m_Pagination != null ) {
                                m_Pagination.m_bPhases = true;
                                m_Pagination.m_bPhaseVert = XMLUtil.parseInt( (String) nNode.Attributes.get( "vert" ), 0 ) != 0;
                                m_Pagination.m_bPhaseRepeat = XMLUtil.parseInt( (String) nNode.Attributes.get( "repeat" ), 0 ) != 0;
                                m_Pagination.m_iPhasePos = XMLUtil.parseInt( (String) nNode.Attributes.get( "pos" ), 0 );
                                m_Pagination.m_rectPhase = processPaginationRect( nNode );
                            }
                            break;
                        case g_iTagPaginated :
                            if  ( m_Pagination != null ) {
                                Rectangle rect = processPaginationRect ( nNode );
                                // The first PAGINATED rectangle fixes the used page size; later
                                // ones only add pages.
                                if ( m_Pagination.m_Pages.isEmpty() )
                                    m_Pagination.m_dimUsedPage = new Dimension( rect.width, rect.height);
                                m_Pagination.m_Pages.add( rect );
                                // The union starts from a zero-size rectangle at the origin, so
                                // the combined area always includes (0,0).
                                m_Pagination.m_rectAllPages.add( rect );
                            }
                            break;
                        case g_iTagPng:
                        case g_iTagImageDef:
                            // PNG and IMAGEDEF both store an image by ID for later IMAGE elements.
                            processImage( nNode );
                            break;
                        case g_iTagPngs:
                        case g_iTagImageDefs:
                            // PNGS and IMAGEDEFS only pass their children through.
                            bRecurse = true;
                            break;
                        default: // unknown tags just pass their children through
                            bRecurse = true;
                            break;
                    }
                }
                // Children are walked depth-first in document order; the do-while is safe because
                // the size is checked first.
                if ( bRecurse && nNode.Children != null && nNode.Children.size() > 0 )
                {
                    Enumeration enu = nNode.Children.elements();
                    do // process the node list
                            if ( !runrecurse( (TinyXMLNode) enu.nextElement() ) )
                            {
                                return false;
                            }
                        while ( enu.hasMoreElements() );
                }

                // Restored after the children so that only the exempt group's own subtree is drawn
                // unwashed.
                if ( bWasWashing )
                    m_bWashing = true;

                // Close handling runs after the children, so every group, layer and header/footer
                // opened above is closed here in nesting order.
                if ( nNode.Type == TinyXMLNode.ELEMENT )
                {
                    // Header and footer names match here without regard to case; measurement uses
                    // bLastHeader from when the element opened.
                    boolean bProcessHdrFtr = m_player.m_bIgnoreHdrFtrs ? false :
                            ( nNode.Name.equalsIgnoreCase( g_TagMains[ g_iTagHeader ] ) ||
                                    nNode.Name.equalsIgnoreCase( g_TagMains[ g_iTagFooter ] ) );

                    if ( bProcessHdrFtr )
                    {
                        processTagHdrFtr( nNode, bLastHeader );
                        // The header/footer text is built later, when the enclosing layer closes.
                        m_bHdrLayer = true;
                    }
                    else if ( nNode.Name.equals( g_TagMains[ g_iTagPath ] ) )
                    {
                        // A PATH group's rectangle-based children are converted into a path before
                        // the group is closed.
                        m_grp.makeRectBasedIntoPath();
                        closeGrp();
                    }
                    else if ( nNode.Name.equals( g_TagMains[ g_iTagGrp ] ) ||
                            nNode.Name.equals( g_TagMains[ g_iTagObj ] ) ||
                            nNode.Name.equals( g_TagMains[ g_iTagTextBlock ] ) ||
                            nNode.Name.equals( g_TagMains[ g_iTagTextWrap ] ) ||
                            nNode.Name.equals( g_TagMains[ g_iTagSymDef ] ) ||
                            nNode.Name.equals( g_TagMains[ g_iTagSubSym ] ))
                    {
                        if ( nNode.Name.equals( g_TagMains[ g_iTagObj ] ) )
                        {
                            // Leaving an OBJECT clears m_obj, so RELTO="OBJ" text outside it has
                            // no object to follow.
                            m_obj = null; // finished
                        }

                        closeGrp();
                    }
                    else if ( nNode.Name.equals( g_TagMains[ g_iTagLyr ] ) )
                    {
                        // Header and footer groups are created inside the layer before it closes,
                        // header first, using the heights and page changes made when each element
                        // closed.
                        if ( m_bHdrLayer )
                        { // finalize the header text
                            if ( m_biHeader != null )
                                finalizeHdrFtr( nNode, m_biHeader, m_iHeaderHeight, m_biHeaderLangs, true );
                            if ( m_biFooter != null )
                                finalizeHdrFtr( nNode, m_biFooter, m_iFooterHeight, m_biFooterLangs, false );
                            m_bHdrLayer = false;
                        }

                        // The layer group is closed and nesting is allowed again for the next
                        // layer.
                        closeGrp();
                        m_bInLayer = false;
                    }
                    else if ( nNode.Name.toUpperCase().equals( g_TagMains[ g_iTagPagination ] ) )
                    { // get rid of this if it is empty
                        // A PAGINATION element that produced no PAGINATED pages leaves no
                        // pagination at all.
                        if ( m_Pagination != null && ( m_Pagination.m_Pages == null || m_Pagination.m_Pages.isEmpty() ) )
                            m_Pagination = null;
                    }
                    else if ( nNode.Name.toUpperCase().equals( g_TagMains[ g_iTagShapeField ] ) )
                    {
                        // The shape-field state is cleared before its group closes, so text after
                        // the field gets no border.
                        m_curFieldBorderAttrRect = null;
                        m_curFieldIsRuled = false;
                        closeGrp();
                    }
                }
            }

            return true; // pass through case
        }
        catch ( Exception ex )
        {
            // The failing node's name is printed before the exception itself.
            if ( nNode != null )
                System.out.print( nNode.Name + " : " );
            System.out.println( ex );
            return false;
        }
    }
    /**
     * Looks only at the direct children of the root, processes the EncodedColor entries of the
     * first EncodedColors child, and returns right after it.
     */
    private void loadEncodedColors(TinyXMLNode roots)
    {
        if (roots != null && roots.Children != null && roots.Children.size() > 0)
        {
            Enumeration enumer = roots.Children.elements();
            do
            {
                TinyXMLNode childNode = (TinyXMLNode) enumer.nextElement();

                String szNodeName = childNode.Name;

                if (szNodeName.equalsIgnoreCase("EncodedColors"))
                {
                    // An EncodedColors element with no children ends the search without loading
                    // anything.
                    if (childNode.Children.size() == 0)
                        return;
                    Enumeration enumer2 = childNode.Children.elements();

                    do
                    {
                        TinyXMLNode encodedChild = (TinyXMLNode) enumer2.nextElement();
                        String szEncodedNode = encodedChild.Name;
                        // Other child names inside EncodedColors are skipped.
                        if (szEncodedNode.equalsIgnoreCase("EncodedColor"))
                        {
                            processEncodedColor(encodedChild);
                        }

                    } while (enumer2.hasMoreElements());
                    return;
                }

            } while (enumer.hasMoreElements());
        }

        return;
    }
    //
    // runnable that builds the data from the parsed document
    //
    public void run()
    {
        // The installed font family names are read once and compared against each name in
        // m_fntSubList.
        String[] aFntName = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        // A non-negative ACTID turns washing on for the whole document except the group with that
        // numeric name.
        String sz = m_player.getParameter( "ACTID" );
        if ( sz != null )
        {
            m_iDontWashID = XMLUtil.parseInt( sz, -1 );
            if ( m_iDontWashID >= 0 )
            {
                m_bWashing = true;
            }
        }
        /*
        * build the 'new' font settings
        */
        for ( int i = 0 ; i < m_fntSubList.length ; ++i ) // check the desired font list
        {
            // j reaches the array length only when no installed family matched, ignoring case.
            int j;
            for ( j = 0 ; j < aFntName.length ; ++j )
                if ( aFntName[ j ].equalsIgnoreCase( m_fntSubList[ i ][ 0 ] ) )
                    break;
            if ( j == aFntName.length ) // item is not in the system, so add it to the missing list
                m_szMissingFontList += m_fntSubList[ i ][ 0 ].toUpperCase() + "||";
        }
        // get encoded colors
        loadEncodedColors(m_nData);
        /*
		 * run the xml data engine
		 */
        if ( !runrecurse( m_nData ) )
        {
            // A failed walk sets the error flag and skips postLoad, leaving m_nData in place.
            m_bRunError = true;
            return;
        }

        // postLoad runs only after the whole tree has been walked without error.
        postLoad();

        // Dropping the tree frees it once the model has been built.
        m_nData = null; // release the parsed document
    }
    /**
     * Reads the whole stream into a fresh tree, closes it, and builds the model on the calling
     * thread; returns false when reading or building throws or when the walk reported an error.
     */
    public boolean processFile( URL surl, InputStream iStrm )
    {
        m_nData = new TinyXMLNode();
        try
        {
            BufferedInputStream bf = new BufferedInputStream( iStrm );

            // The tree is read completely before any handler runs, so run sees the whole document.
            m_nData.Read( bf );
            bf.close();
            // Closing the buffered stream also closes iStrm; the second close has no further
            // effect.
            iStrm.close();

            // run the code on the main thread
            run();

        }
        catch ( Exception ex )
        {
            System.out.println( ex );
            // The stream is closed again on failure, and any error from that close is ignored.
            try { iStrm.close(); } catch ( Exception e ) { }
            return false;
        }
        // run catches walk failures itself, so its result arrives through m_bRunError rather than
        // an exception.
        if ( m_bRunError )
            return false;

        return true;
    }
}
