/*
 * Holds one run of balloon text formatting (face, size, style bits, color, alignment, indents,
 * symbol and line spacing) that applies from character position iStartPos onward. Runs sit in
 * arrays that getFormatAt searches per character, and compareTags tells when a new run starts.
 */
import java.awt.Color;

public class XMLBllnTags {

    String szFace = "SansSerif";
    int iSize = 12;
    int iStartPos = 0;
    int iStyle = 0;
    Color cColor = Theme.g_clrBllnTxt;
    int iAlignment = 0;
    int iIndent = 0;
    int iSingleIndent = 20;
    int iSymbol = 0;
    XMLSymDef symDef = null;
    String szSymDef;
    String szTag = "";
    int iLineSpacing = 100;
    boolean bLineSpacingIsPts = false;

    String m_recolor;

    public XMLBllnTags() {
    }

    public XMLBllnTags( String sz, int iS, Color c, int iStl, int iAl ) {
        szFace = sz;
        iSize = iS;
        cColor = c;
        iStyle = iStl;
        iAlignment = iAl;
    }


    /**
     * Field-by-field copy; object fields such as cColor and symDef are shared references, not
     * cloned.
     */
    public XMLBllnTags( XMLBllnTags i ) {
        szFace = i.szFace;
        iSize = i.iSize;
        iStartPos = i.iStartPos;
        iStyle = i.iStyle;
        cColor = i.cColor;
        iAlignment = i.iAlignment;
        iIndent = i.iIndent;
        iSymbol = i.iSymbol;
        szTag = i.szTag;
        szSymDef = i.szSymDef;
        symDef = i.symDef;
        iLineSpacing = i.iLineSpacing;
        bLineSpacingIsPts = i.bLineSpacingIsPts;
        iSingleIndent = i.iSingleIndent;
        m_recolor = i.m_recolor;
    }


    /**
     * Scans from the last entry down to index 1, returns the first whose start is at or before
     * iPos and falls back to entry 0, so the array must be ordered by start; e.g. starts 0, 5, 10
     * with iPos 7 give the run at 5. An empty array throws.
     */
    public static final XMLBllnTags getFormatAt( XMLBllnTags[] i, int iPos ) {
        for ( int j = i.length - 1; j > 0; j-- ) {
            if ( i[j].iStartPos <= iPos ) {
                return i[j];
            }
        }
        return i[0];
    }

    /**
     * Object fields are compared by reference, so equal values held in distinct objects count as
     * different; iStartPos and szTag are not compared.
     */
    public static final boolean compareTags( XMLBllnTags a, XMLBllnTags b ) {
        return a.cColor == b.cColor &&
                a.iAlignment == b.iAlignment &&
                a.iIndent == b.iIndent &&
                a.iSize == b.iSize &&
                a.iStyle == b.iStyle &&
                a.iSymbol == b.iSymbol &&
                a.szFace == b.szFace &&
                a.iLineSpacing == b.iLineSpacing &&
                a.bLineSpacingIsPts == b.bLineSpacingIsPts &&
                a.szSymDef == b.szSymDef &&
                ( a.szSymDef == null || a.szSymDef.equals( b.szSymDef ) ) &&
                a.symDef == b.symDef &&
                a.iSingleIndent == b.iSingleIndent &&
                a.m_recolor == b.m_recolor;
    }
}
