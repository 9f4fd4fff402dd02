/*
 * Lays a balloon's text out into wrapped lines for a given width. The constructor splits the text
 * into paragraphs, measures each character's cumulative pixel width and height from its formatting
 * run, and passes each paragraph to DoWrap, which cuts it into lines stored through
 * ShiftWidthsForLine. Three parallel vectors hold, per line, the string, line-relative cumulative
 * widths and per-character heights; the getters read them and trimToHeight shortens them with an
 * ellipsis.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Vector;

public class XMLBllnWrap {
    public int GetLength() {
        return m_v.size();
    }

    /**
     * Tallest entry in the line; an empty array gives 0.
     */
    public int GetHeight( int i ) {
        int[] iHgt = GetHeights( i );
        int iMax = 0;

        for ( int j = 0; j < iHgt.length; j++ ) {
            if ( iHgt[j] > iMax ) {
                iMax = iHgt[j];
            }
        }

        return iMax;
    }

    public int GetHeightTo( int i ) {
        int iTot = 0;

        for ( int j = 0; j < m_hv.size() && j < i; j++ ) {
            iTot += GetHeight( j );
        }

        return iTot;
    }

    public int GetTotalHeight() {
        int iTot = 0;
        for ( int i = 0; i < m_hv.size(); i++ ) {
            iTot += GetHeight( i );
        }
        return iTot;
    }

    public int GetWidest() {
        int iMax = 0;

        for ( int i = 0; i < m_wv.size(); i++ ) {
            int iWid = GetWidth( i );
            if ( iWid > iMax ) {
                iMax = iWid;
            }
        }

        return iMax;
    }

    /**
     * Widths are cumulative, so the last entry is the line width; trailing whitespace has no entry
     * and is not counted.
     */
    public int GetWidth( int i ) {
        int iW = 0;
        int[] iWid = GetWidths( i );
        if ( iWid.length > 0 ) {
            iW = iWid[iWid.length - 1];
        }
        return iW;
    }

    public int[] GetWidths( int i ) {
        return ( int[] ) m_wv.elementAt( i );
    }

    public int[] GetHeights( int i ) {
        return ( int[] ) m_hv.elementAt( i );
    }

    public String GetString( int i ) {
        return ( String ) m_v.elementAt( i );
    }

    /**
     * Example: "aa bb" at 10px per character with iRgt 35 gives widths 10 to 50; iLength stops at
     * 3 (40 reaches 35), the space at 2 makes iBreak 3, so "aa " is emitted and "bb" follows with
     * iThisLine 30.
     */
    private void DoWrap( String s, int[] iWid, int[] iHgt, int[] iHeight, int iRgt, int iPos ) {
        int iLength = 0, iStart = 0;
        int iThisLine = 0;
        boolean bWrap = false;
        // The wrap width shrinks by the indent of the run at the paragraph's first character.
        iRgt -= m_Blln.getFormatAt( iPos ).iIndent;

        if ( s.length() > 0 ) {
            // Remaining width is the cumulative width of the last character minus iThisLine, the
            // width already emitted.
            while ( iWid[( s.length() - 1 ) + iStart] - iThisLine > iRgt ) {
                // Advances iLength to the first character whose right edge reaches iRgt or to the
                // array end; iBreak ends at least 1, so each pass consumes a character and the
                // loop ends.
                do {
                    iLength++;
                } while ( ( iLength + iStart < iWid.length ) && iWid[iLength + iStart] - iThisLine < iRgt );

                // Prefers the last space at or before iLength, then hyphen, colon, semicolon; with
                // none the line ends before the character at iLength, and the break character
                // stays on the current line.
                int iBreak = s.lastIndexOf( ' ', iLength );
                if ( iBreak == -1 ) {
                    iBreak = s.lastIndexOf( '-', iLength );
                }
                if ( iBreak == -1 ) {
                    iBreak = s.lastIndexOf( ':', iLength );
                }
                if ( iBreak == -1 ) {
                    iBreak = s.lastIndexOf( ';', iLength );
                }
                if ( iBreak == -1 ) {
                    iBreak = iLength;
                    iBreak--;
                }

                iBreak++;

                ShiftWidthsForLine( s.substring( 0, iBreak ), iWid, iHgt, iHeight, iStart, iThisLine );

                s = s.substring( iBreak, s.length() );
                iStart = iStart + iBreak;
                iLength = 0;
                iThisLine = iWid[iStart - 1];
                bWrap = true;
            }
        }

        // After a wrap, a whitespace-only remainder is dropped; an unwrapped paragraph is always
        // emitted.
        if ( ( bWrap == false ) || ( bWrap && ( s.trim().length() > 0 ) ) ) {
            ShiftWidthsForLine( s, iWid, iHgt, iHeight, iStart, iThisLine );
        }
    }

    /**
     * Appending one '\r' ends the last piece too; empty pieces become one space, so
     * ShiftWidthsForLine can call charAt(0). "ab\r\rc" gives "ab", " ", "c"; empty text gives
     * none.
     */
    private void MakePara() {
        String s = new String( m_Blln.getBlln() );
        Vector v = new Vector();

        if ( s.length() > 0 ) {
            final char CHAR = '\r';
            s = s + CHAR;
            for ( ; ( s.indexOf( CHAR ) > -1 ); ) {
                String sPart = s.substring( 0, s.indexOf( CHAR ) );
                if ( sPart.length() == 0 ) {
                    sPart = " ";
                }
                v.addElement( sPart );

                if ( s.lastIndexOf( CHAR ) == s.length() ) {
                    s = null;
                } else {
                    s = s.substring( s.indexOf( CHAR ) + 1 );
                }
            }
        }

        m_Para = new String[v.size()];
        v.copyInto( m_Para );
    }

    /**
     * Drops last lines until the total height is within ht, then truncates the new last line so
     * its text plus "..." fits avail, and returns the character position just past the kept text.
     */
    public int trimToHeight(int ht,int avail,XMLBllnTags[] fmt)
    {
        int nChars = 0;
        int line;
        while(GetTotalHeight()>ht)
        {
            m_v.removeElementAt(m_v.size()-1);
            m_wv.removeElementAt(m_wv.size()-1);
            m_hv.removeElementAt(m_hv.size()-1);
        }
        line = m_v.size()-1;
        nChars = 0;
        for(int i=0;i<line;++i)
            nChars+=((int[]) m_wv.elementAt(i)).length+1;
        int[] iWid;
        int iSpaceWid;      
        FontMetrics fm2 = null;
        iWid = GetWidths(line);
        int len = iWid.length;
        // Tests prefixes from the full line down, measuring "..." in the run at the last kept
        // character; e.g. widths 10, 20, 30, 40, avail 35 and "..." 9 keep two characters (20+9
        // fits).
        for(;;)        
        {
          XMLBllnTags curTag = XMLBllnTags.getFormatAt(fmt,nChars+len-1);
          Font font = new Font(curTag.szFace,(curTag.iStyle&Font.BOLD)+(curTag.iStyle&Font.ITALIC),curTag.iSize);
          fm2 = Toolkit.getDefaultToolkit().getFontMetrics(font);
          iSpaceWid = fm2.stringWidth("...");        
          --len;
          if(iWid[len ]+iSpaceWid<=avail)
              break;
        }
        ++len;
        String ts = (String) m_v.elementAt(line);
        ts = ts.substring(0,len);
        ts+="...";                
        int iDotWid = fm2.stringWidth(".");
        int[] l = new int[len+3];
        for(int i=0;i<len;++i)
           l[i] = iWid[i];
        // The three dots are extended one "." width each from the last kept character.
        l[len ] = l[len -1]+iDotWid;
        l[len +1] = l[len]+iDotWid;
        l[len+2] = l[len+1]+iDotWid;
        m_wv.setElementAt(l,line);
        m_v.setElementAt(ts,line);
        return nChars+len;
    }


    public XMLBllnWrap( XMLBllnItem pBlln, int iRgt, XMLGrp grp ) {
        m_Blln = pBlln;

        MakePara();

        m_v = new Vector();
        m_wv = new Vector();
        m_hv = new Vector();

        // Absolute text position of the paragraph's first character; each paragraph advances it by
        // its length plus one for the '\r'.
        int iPos = 0;

        for ( int n = 0; n < m_Para.length; n++ ) {
            String s = m_Para[n];

            int[] iWid = new int[s.length()];
            int[] iHgt = new int[s.length()];
            int[] iHeight = new int[s.length()];

            int i, iEnd = -1;
            XMLBllnTags pTags = null;
            Font fnt = null;
            FontMetrics fm = null;
            int k = 0;
            String cur = "";

            for ( i = 0; i < s.length(); i++ ) {
                XMLBllnTags curTag = m_Blln.getFormatAt( i + iPos );

                // Font and metrics are rebuilt only at the first character or a run change; cur
                // restarts so in-run widths come from measuring the run text so far.
                if ( ( i == 0 ) || ( XMLBllnTags.compareTags( pTags, curTag ) == false ) ) {
                    k = curTag.iSize;

                    // subscript or superscript
                    if ( ( curTag.iStyle & ( XMLBllnItem.g_SUPERSCRIPT | XMLBllnItem.g_SUBSCRIPT ) ) != 0 ) {
                        // Sub- and superscript use 60% size, e.g. 12 becomes 7.
                        k = ( int ) ( 0.6 * k );
                    }

                    fnt = new Font( curTag.szFace, ( curTag.iStyle & Font.BOLD ) + ( curTag.iStyle & Font.ITALIC ), k );
                    fm = Toolkit.getDefaultToolkit().getFontMetrics( fnt );
                    iEnd = i - 1;
                    pTags = new XMLBllnTags( curTag );
                    cur = "";
                }

                //iHeight gives the height of the characters.
                //iHgt gives the interline spacing.
                if ( curTag.szSymDef == null ) {

                    String s2 = s.substring( i, i + 1 );
                    cur += s2;
                    k = fm.stringWidth( cur );
                    int iOfst = 0;
                    if ( iEnd >= 0 ) {
                        iOfst = iWid[iEnd];
                    }
                    // Run start offset plus run text width so far; a previous run ending at 30
                    // with "ab" measuring 7 then 14 gives 37, 44.
                    iWid[i] = iOfst + k;
                    iHeight[i] = fm.getHeight();

                } else {
                    cur += '?'; // just to have the correct length to calculate offset for splitting lines properly. 
                    int iOfst = 0;
                    if ( iEnd >= 0 ) {
                        iOfst = iWid[iEnd];
                    }
                    iWid[i] = iOfst;
                    iHeight[i] = 0;
                    XMLGrp defs = grp.getImmediateChildByName( "DEFS" );
                    if(defs!=null) {
                    // Sets symDef on the run object returned by getFormatAt; with no DEFS child or
                    // no match the character adds no width and has height 0.
                    curTag.symDef = defs.getSymDefByName(curTag.szSymDef);
                    if(curTag.symDef != null) {
                       Dimension symDims = curTag.symDef.getBounds().getSize();
                        iWid[i] = iOfst + symDims.width;
                        iHeight[i] = symDims.height;
                    }
                    }

                }

                if ( curTag.bLineSpacingIsPts ) {
                    // Points to pixels, 12 gives 16; otherwise a percentage of glyph height, e.g.
                    // 15px at 150 gives 22.
                    iHgt[i] = ( int ) ( curTag.iLineSpacing * ( 4. / 3. ) );
                } else {
                    iHgt[i] = ( int ) ( ( double ) iHeight[i] * curTag.iLineSpacing / 100. );
                }
            }

            DoWrap( s, iWid, iHgt, iHeight, iRgt, iPos );
            iPos = iPos + s.length() + 1;
        }
    }

    /**
     * Arrays cover leading whitespace plus trimmed text, so trailing whitespace is dropped; widths
     * become line-relative by subtracting iThisLine, and leading-whitespace entries stay 0.
     */
    private void ShiftWidthsForLine( String sVal, int[] wid, int[] htWithSpacing, int[] hgt, int iStart, int iThisLine ) {
        int i;

        m_v.addElement( sVal );

        String sTrim = sVal.trim();

        if ( sTrim.length() == 0 ) {
            sTrim = sVal;
        }

        // Index of the first non-whitespace character, i.e. the leading whitespace count; 0 for an
        // all-whitespace line.
        int iPos = sVal.indexOf( sTrim.charAt( 0 ) );
        int[] iWid = new int[sTrim.length() + iPos];
        int[] iHgt = new int[sTrim.length() + iPos];

        for ( i = iStart + iPos; i < ( iStart + iPos + sTrim.length() ); i++ ) {
            iWid[i - iStart] = wid[i] - iThisLine;

            // The first line overall uses bare glyph height; later lines use the spacing-adjusted
            // height.
            if ( m_v.size() == 1 ) {
                iHgt[i - iStart] = hgt[i];
            } else {
                iHgt[i - iStart] = htWithSpacing[i];
            }
        }

        m_wv.addElement( iWid );
        m_hv.addElement( iHgt );
    }


    private Vector m_v;

    private Vector m_wv;

    private Vector m_hv;

    private String[] m_Para;

    private XMLBllnItem m_Blln;
}
