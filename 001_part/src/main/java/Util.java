/*
 * Parses small text formats into values for a TreeControl: delimited lists of strings and
 * integers, CSS-style colours, and a semicolon-separated style sheet. loadTheme splits the sheet
 * into declarations with parseStr, maps hyphenated property names to tag and item indexes through
 * getLTagIndex and the name tables below, and reads values with parseCSSColorString, which in turn
 * uses parseColorString, getInts and the named colour table. Colour settings are written onto the
 * control's fields as each declaration is read, while font settings build up in locals and are
 * applied with one setFont call at the end.
 */
import java.awt.Color;
import java.awt.Font;
import java.util.StringTokenizer;
import java.util.Vector;

public class Util
{
  /**
   * Splits without padding; passing -1 turns off the minimum-size pass in the overload below.
   */
  public static final String[] parseStr( String szValue, String szDM )
  {
    return parseStr( szValue, szDM, -1 );
  }

  /**
   * Each character of szDM is a separate delimiter, runs of delimiters yield no empty tokens, and
   * tokens are trimmed. If nAddToSize is zero or more, the result is padded with "<???>" up to
   * that length but never truncated, so parseStr("a;;b", ";", 4) gives a, b, <???>, <???>. Null
   * input returns null.
   */
  public static final String[] parseStr( String szValue, String szDM, int nAddToSize )
  {
    if( szValue == null ) return null;

    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer( szValue, szDM );

    while( st.hasMoreTokens() )
    {
      v.addElement( st.nextToken().trim() );
    }

    if( nAddToSize > -1 )
    {
      while( v.size() < nAddToSize )
      {
        v.addElement( "<???>" );
      }
    }

    String szResult[] = new String[v.size()];
    v.copyInto( szResult );

    return szResult;
  }

  /**
   * Stores 0 for any token that fails to parse, so "1, x, 3" split on "," yields 1, 0, 3; the
   * array length always equals the token count.
   */
  public static final int[] getInts( String szNum, String szDM )
  {
    String szParams[] = parseStr( szNum, szDM );
    int nParams = szParams.length;
    int[] nNum = new int[ nParams];

    for( int rr=0; rr < nParams; rr++ )
    {
      try
      {
        nNum[rr] = Integer.valueOf( szParams[rr].trim() ).intValue();
      }
      catch( Exception e )
      {
        nNum[rr] = 0;
      }
    }

    return nNum;
  }

  /**
   * Returns the first index whose entry equals the lowercased, trimmed item, or -1 if none does;
   * entries are compared exactly, so table entries must already be lowercase to match.
   */
  public static final int getLTagIndex( String szItem, String szArray[] )
  {
    String szTest = szItem.toLowerCase().trim();
    int nNumFound = -1;

    for( int rr=0; rr < szArray.length; rr++ )
    {
      if( szTest.equals( szArray[rr] ) )
      {
        nNumFound = rr;
        break;
      }
    }

    return nNumFound;
  }

  /**
   * Index i of this table names the colour at index i of cssClr; both hold 16 entries and must
   * stay in the same order.
   */
  public final static String[] cssClrNames = { "aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon",
                                        "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow" };

  /**
   * Values follow the CSS basic palette, so green is 0,128,0 while lime uses Color.green, which is
   * 0,255,0.
   */
  public final static Color[]  cssClr      = { Color.cyan, Color.black, Color.blue, Color.magenta, Color.gray, new Color(0,128,0),
                                        Color.green, new Color(128,0,0), new Color(0,0,128),
                                        new Color(128,128,0), new Color(128,0,128), Color.red,
                                        new Color(192,192,192), new Color(0,128,128), Color.white,
                                        Color.yellow };

  /**
   * Tries, in order, a leading # read as six hex digits, an rgb(r,g,b) form, and Color.decode. If
   * none of these yields a colour, the trimmed, lowercased text is looked up among the CSS names,
   * and cDefColor is returned when that also fails.
   */
  public static Color parseCSSColorString( String szValue, Color cDefColor )
  {
    String szTest = szValue.trim().toLowerCase();

    int ncSbegin = szTest.indexOf("#");
    int ncRGBbegin = szTest.indexOf("rgb(");
    int ncRGBend = szTest.indexOf(")");
    int[] rgb;

    if( ncSbegin == 0 ) return parseColorString( szTest, cDefColor );
    else if( ncRGBbegin > -1 && ncRGBend > ( ncRGBbegin+4 ) )
    {
      // The closing parenthesis must come at least two characters past the start of "rgb(", so
      // "rgb(0,128,255)" leaves the text 0,128,255 here.
      szTest = szTest.substring( ncRGBbegin+4, ncRGBend );
      rgb = getInts( szTest, "," );
      // A value without exactly three numbers from 0 to 255 falls through to the name lookup,
      // which then finds nothing.
      if( rgb.length == 3 )
      {
        try
        {
          return new Color( rgb[0], rgb[1], rgb[2] );
        }
        catch(IllegalArgumentException e) { }
      }
    }
    else
    {
      try
      {
        // Color.decode accepts decimal and 0x-prefixed numbers, so a bare number such as "12"
        // becomes the colour 0,0,12 and never reaches the name lookup.
        return Color.decode( szTest);
      }
      catch(Exception e) { }
    }

    // fall back to a named CSS colour
    int rr = getLTagIndex( szTest, cssClrNames );

    if( rr != -1 )
    {
      return cssClr[rr];
    }

    return cDefColor;
  }

  public static Color parseColorString( String szValue, Color cDefColor )
  {
    Color c;

    try
    {
      // Replacing # with a space and trimming accepts the value with or without the #. The first
      // six characters are read as red, green and blue hex pairs, so "#ff8000" gives 255,128,0;
      // fewer than six characters or a non-hex pair yields cDefColor.
      String szTemp = szValue.replace('#', ' ').trim();
      int nR = Integer.valueOf( szTemp.substring( 0, 2), 16 ).intValue();
      int nG = Integer.valueOf( szTemp.substring( 2, 4), 16 ).intValue();
      int nB = Integer.valueOf( szTemp.substring( 4, 6), 16 ).intValue();

      c = new Color( nR, nG, nB );
    }
    catch( Exception e )
    {
      c = cDefColor;
    }

    return c;
  }

  /**
   * The tag constants below are indexes into this table and must match its order.
   */
  public final static String[] szTags = { "line", "canvas", "node", "font" };
        public final static int taLine         = 0;
        public final static int taCanvas       = 1;
        public final static int taNode         = 2;
        public final static int taFont         = 3;

  public final static String[] szItem = { "background", "border", "highlight", "text", "family", "size", "style", "weight", "antialias" };
        /**
         * itNone marks a property with no hyphenated item part; itError equals the -1 that
         * getLTagIndex returns for an unknown item name.
         */
        public final static int itNone         = -2;
        public final static int itError        = -1;
        public final static int itBackground   = 0;
        public final static int itBorder       = 1;
        public final static int itHighlight    = 2;
        public final static int itText         = 3;
        public final static int itFamily       = 4;
        public final static int itSize         = 5;
        public final static int itStyle        = 6;
        public final static int itWeight       = 7;
        public final static int itAntialias    = 8;

  /**
   * Each declaration has the form tag-item: value, for example node-text: #ffffff or font-size:
   * 12, and the item part is optional. Declarations apply in order, so a later colour for the same
   * field overrides an earlier one. The first unrecognised declaration is printed and ends the
   * parse at once, keeping colours already set and skipping the font. Returns false only when
   * szCSS is null.
   */
  public static boolean loadTheme( TreeControl c, String szCSS )
  {
    String szFontFamily = "Dialog";
    int nFontStyle = Font.PLAIN;
    int nFontSize = 10;
    int nTag = -1;
    int nItem = -1;
    boolean bCreateFont = false;
    boolean bError = false;

    if( szCSS != null )
    {
      String szStyle[] = parseStr( szCSS, ";" );
      for( int rr=0; rr < szStyle.length; rr++ )
      {
        String szTemp = szStyle[rr];
        // A declaration with no colon, or a colon at position 0, is skipped without flagging an
        // error.
        int i = szTemp.indexOf(":");
        bError = false;

        if( i > 0 )
        {
          String szProperty[] = parseStr( szTemp.substring( 0, i ), "-" );

          if( szProperty.length > 0 )
          {
            nTag = getLTagIndex( szProperty[0], szTags );
            nItem = itNone;

            if( szProperty.length > 1 )
              nItem = getLTagIndex( szProperty[1], szItem );

            // Every value is first tried as a colour. A font size passes this check because
            // Color.decode accepts a plain number, while the four listed font items are let
            // through even when their value is not a colour.
            Color cColor = parseCSSColorString( szTemp.substring( i+1 ), null );
            if( cColor != null ||
                (nTag == taFont && ( nItem == itStyle ||
                                     nItem == itWeight ||
                                     nItem == itFamily ||
                                     nItem == itAntialias ) )
              )
            {
              switch( nTag )
              {
                // The line tag ignores the item part, so any line-item declaration sets the line
                // colour.
                case taLine:
                  c.m_lineColor = cColor;
                  break;

                case taCanvas:
                  switch( nItem )
                  {
                    case itNone:
                    case itBackground:
                      c.m_bgColour = cColor;
                      break;
                    case itText:
                      c.m_textColor = cColor;
                      break;
                    default:
                      bError = true;
                      break;
                  }
                  break;

                case taNode:
                  switch( nItem )
                  {
                    case itNone:
                    case itHighlight:
                      c.m_highlightColor = cColor;
                      break;
                    case itText:
                      c.m_highlightTextColor = cColor;
                      break;
                    default:
                      bError = true;
                      break;
                  }
                  break;

                case taFont:
                  String szValue = szTemp.substring( i+1 ).trim();
                  // Style bits are OR-ed together, so bold and italic combine. A weight other than
                  // bold changes nothing, whereas any style value, even normal, still triggers
                  // font creation.
                  switch( nItem )
                  {
                    case itWeight:
                      if( szValue.equalsIgnoreCase("bold") )
                      {
                        nFontStyle |= Font.BOLD;
                        bCreateFont = true;
                      }
                      break;
                    case itStyle:
                      if( szValue.equalsIgnoreCase("italic") )
                      {
                        nFontStyle |= Font.ITALIC;
                      }
                      bCreateFont = true;
                      break;
                    case itFamily:
                    // A bare font property with no item part is taken as the family.
                    case itNone:
                      szFontFamily = szValue;
                      bCreateFont = true;
                      break;
                    case itSize:
                      try
                      {
                        // An unparsable size is ignored, keeping the earlier or default size of
                        // 10.
                        nFontSize = Integer.valueOf( szValue ).intValue();
                        bCreateFont = true;
                      }
                      catch( Exception e ) { }
                      break;
                    case itAntialias:
                      // Any value except off or false, compared without regard to case, turns
                      // antialiasing on.
                      c.m_antialias = !szValue.equalsIgnoreCase("off") && !szValue.equalsIgnoreCase("false");
                      break;
                    default:
                      bError = true;
                      break;
                  }
                  break;
     
                default:
                  bError = true;
                  break;
              }
            }
            else
            {
              bError = true;
            }
          }
        }
        if( bError )
        {
          System.out.println( "Unknown Style:" + szTemp );
          return bError;
        }
      }

      if( bCreateFont )
      {
        // The defaults Dialog, plain and 10 fill in whatever the sheet did not set.
        c.setFont( new Font( szFontFamily, nFontStyle, nFontSize ));
      }

      return true;
    }
  
    return false;
  }
    
}
