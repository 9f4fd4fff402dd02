/*
 * Turns a parsed tree of HTML-like formatting tags into a flat text string plus an ordered array
 * of formatting runs, then renders that text in three ways. nodeRecurse walks the tree, appending
 * each text node to m_szBlln with CR for breaks and pushing the current XMLBllnTags into a Vector;
 * Init then splits runs by font coverage and freezes them into m_Tags. drw paints a self-sizing
 * balloon note, drwHdrFtr paints header or footer text inside a page rectangle, and makeTextEx
 * builds text, bullet and symbol objects into a group. All three walk the lines of an XMLBllnWrap
 * (drw and makeTextEx build theirs from this item), keeping a running index into m_szBlln to fetch
 * each char's format and detect paragraph starts. The static load supplies the date settings Init
 * reads, and page fields are filled with 1 at build time or with real values by the copy
 * constructor.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

//==== XMLBllnItem
//====
public class XMLBllnItem
{
  /**
   * Pixel offset added to dLeft in drw before the note is clamped to the canvas, so the balloon
   * starts 20 px right of the requested left edge.
   */
  public static final int m_iIndentSize = 20;

  /**
   * These two field chars are inserted into the text by the FIELD PageNum and PageCount branches
   * of nodeRecurse; FixupFieldsInString later swaps them for digits, and the copy constructor
   * shifts run positions by the extra digits.
   */
  public final static char g_chFldNum = 26; //Current page number field (Replace in text with integer)
  public final static char g_chFldCnt = 27; //Total page count (Replace in text with integer)

  // colored bar markers inside [FIELD] text
  public final static char g_chFldRed    = '\u2591'; // 0x2591
  public final static char g_chFldYellow = '\u2592'; // 0x2592
  public final static char g_chFldGreen  = '\u2593'; // 0x2593
  public final static char g_chFldGray   = '\u25A0'; // 0x25A0
  /**
   * In a block field, each of the four marker chars above, or an encoded-color char, is replaced
   * by this bar char wrapped in a FONT node of the matching color.
   */
  public final static char g_chFldBar    = '\u2580'; // 0x2580

  // tags in the XML that supply attribute names
  // <A ATTRIBUTENAME=(a constant tag)

  public final static String g_szTagLeft        = "LEFT";
  public final static String g_szTagCenter      = "CENTER";
  public final static String g_szTagRight       = "RIGHT";

  public final static String g_szTagAlign       = "ALIGN";
  public final static String g_szTagStyle       = "STYLE";
  //TEXT TAGS AND THEIR RESPECTIVE ATTRIBUTES
  //  The SIZE Attribute  (range 0-7)
  //  The SIZEPTS Attr  (point size, takes precedence over SIZE)
  public final static String g_szTagIndent      = "margin-left:";
  public final static String g_szTagColor       = "COLOR";
  public final static String g_szTagFace        = "FACE";
  public final static String g_szTagSize        = "SIZE";
  public final static String g_szTagSizePts     = "SIZEPTS";

  public final static String g_szTagSymbol      = "SYMBOL";
  public final static String g_szTagSymIndent   = "INDENT";

  // symbol instance ref
  public final static String g_szTagSDID        = "SDID";

  /**
   * The line-height value is taken as a percentage when it ends with "%", as points when it ends
   * with "pt", and otherwise falls back to 100 percent.
   */
  public final static String g_szTagLineHeight  = "line-height:";
  public final static String g_szTagSpan        = "SPAN";
  /**
   * Prefix of a SPAN STYLE that marks a bullet: "left:0.25in" gives a hanging indent of -24 px
   * when the span holds exactly one text child.
   */
  public final static String g_szTagStyleLeft   = "left:";

  // Data Field tags
  public final static String g_szTagField       = "FIELD";
  /**
   * The datatype attribute is compared case-insensitively with "date"; TYPE selects page number,
   * page count or a block of colored markers.
   */
  public final static String g_szTagDataType    = "datatype";
  public final static String g_szTagType        = "TYPE";

  // Text Tag Types (indices into g_TagHtml)

  public final static int g_iTagBold          = 0;
  public final static int g_iTagItalic        = 1;
  public final static int g_iTagUnderline     = 2;
  public final static int g_iTagStrikethrough = 3;
  public final static int g_iTagSuperscript   = 4;
  public final static int g_iTagSubscript     = 5;
  public final static int g_iTagFont          = 6;

  // paragraph support
  public final static int g_iTagListItem      = 7;
  public final static int g_iTagDiv           = 8;
  public final static int g_iTagCenter        = 9;
  public final static int g_iTagBreak         = 10;

  public final static int g_iTagSymbol        = 11;
  public final static int g_iTagSDID = 12;
  public final static int g_iTagSpan = 13;
  public final static int g_iTagField = 14;

  // all text/formatting/html tags handled by XMLBllnItem:
  public final static String[] g_TagHtml =

  { "B", "I", "U", "S", "SUP", "SUB", "FONT", "LI", "DIV", "CENTER", "BR", "SYMBOL", "SDID", "SPAN", "FIELD"  };
  //    0    1    2     3    4      5    6      7     8          9      10       11     12        13        14

  public final static int g_BOLD          = 0x0001;
  public final static int g_ITALIC        = 0x0002;
  public final static int g_UNDERLINE     = 0x0004;
  public final static int g_STRIKETHROUGH = 0x0008;
  public final static int g_OPAQUE        = 0x0010;
  public final static int g_SUPERSCRIPT   = 0x0020;
  public final static int g_SUBSCRIPT     = 0x0040;

  /**
   * CR separates paragraphs in m_szBlln: isParaBreak tests for it, Init strips trailing ones, and
   * the drawing loops step over one when it follows the last char of a wrapped line.
   */
  public final static char m_cBR = '\r';  // paragraph/line separator in the balloon text

  /**
   * Static and shared by all items: load sets it from the player, Init reads it to choose the date
   * pattern, and a failure in Init clears it for every later item.
   */
  public static String m_szLocaleDateString = null;
  public static String m_DayMonthYearTimePattern = "E d/M/yy h:mm a";
  public static String m_MonthDayYearTimePattern = "E M/d/yy h:mm a";
  public static String m_YearMonthDayTimePattern = "E yyyy/M/d h:mm a";
  private XMLDataPro m_data;
  /**
   * Both formatters are static; m_sdfDateOut is built by the first Init after load and reused, and
   * while it is null FIELD date reformatting is skipped. Field text is parsed with the fixed
   * m_sdfDateIn pattern.
   */
  public static SimpleDateFormat m_sdfDateIn;
  public static SimpleDateFormat m_sdfDateOut;

  /**
   * Its settings take effect for items built after it runs. It clears the locale sample and the
   * output formatter so the next Init rebuilds the formatter; a pattern parameter that is missing
   * or empty leaves the previous pattern, default or earlier value, in place.
   */
  public static void load(XMLPlayer cp){
    m_szLocaleDateString = null;
    m_sdfDateOut = null;
    String szArg = cp.getParameter("dateformat"); // sample of the locale's date string, used to pick the date pattern
    if ((szArg != null) && (szArg.length() > 0)) {
      m_szLocaleDateString = szArg;
    }
    //
    // Date patterns can be overridden with the following parameters.
    // Invalid patterns will cause exceptions.
    //
    szArg = cp.getParameter("pattern-dmy"); // Pattern for Day/Month/Year dates
    if ((szArg != null) && (szArg.length() > 0)) {
      m_DayMonthYearTimePattern = szArg;
    }
    szArg = cp.getParameter("pattern-mdy"); // Pattern for Month/Day/Year dates
    if ((szArg != null) && (szArg.length() > 0)) {
      m_MonthDayYearTimePattern = szArg;
    }
    szArg = cp.getParameter("pattern-ymd"); // Pattern for Year/Month/Day dates
    if ((szArg != null) && (szArg.length() > 0)) {
      m_YearMonthDayTimePattern = szArg;
    }
  }
  /**
   * Display text: text-node contents concatenated in document order, CR for breaks, with page
   * field chars already replaced by digits.
   */
  private String m_szBlln = "";
  private String m_szRawBlln = ""; // text before page field substitution
  /**
   * Format in force while recursing. Text nodes add this very object to m_vTags, and each node
   * ends by replacing it with a fresh copy of the state saved on entry, so a recorded run is not
   * altered by later tags.
   */
  private XMLBllnTags m_currentTag;
  /**
   * Runs in text order with rising iStartPos: nodeRecurse appends them and the font split inserts
   * pieces right after the run they come from; getFormatAt searches this array.
   */
  private XMLBllnTags[] m_Tags;
  private Vector m_vTags; //used internally then copied
  /**
   * Largest indent in px from LI or DIV; drw adds it to the widest wrapped line when sizing the
   * note, and the copy constructor carries it over.
   */
  private int m_iMaxIndent = 0;

  public boolean m_bInit = false;
  public XMLBllnWrap m_cacheBllnWrap = null;
  /**
   * Cache of the last drw layout: the wrap and note size are reused while the canvas size matches
   * m_cacheDimCanvas; the three are written together at the end of drw.
   */
  public Dimension m_cacheDimCanvas = null, m_cacheDimNote = null;
  public boolean m_bMSJVM = false;

  /**
   * Delegates to XMLBllnTags.getFormatAt on the array built by Init or the copy constructor; the
   * draw loops treat a null result as an error and stop drawing.
   */
  public XMLBllnTags getFormatAt(int nChar) {
    return XMLBllnTags.getFormatAt(m_Tags, nChar);
  }

  public int getMaxIndent() {
    return m_iMaxIndent;
  }

  /**
   * A paragraph starts at position 0 and right after a CR. For "ab\rc", nChar 3 is a break because
   * charAt(2) is CR; nChar equal to the length is still tested, larger values give false.
   */
  public boolean isParaBreak(int nChar) {
    if (nChar > m_szBlln.length()) {
      return false;
    }
    if (nChar == 0) {
      return true;
    }
    if (m_szBlln.charAt(nChar - 1) == m_cBR) {
      return true;
    }
    return false;
  }

  // Splits tags whose text the requested font cannot display; the undisplayable runs use a Unicode font
  private void ProcessFontCompatibility(XMLDataPro data) {
    if (data != null) {
      XMLBllnTags xtmp, xtagsAND;
      // Example: a run "abXc" where only X cannot be shown. The else branch cuts the run to "ab"
      // and inserts "Xc"; the next pass cuts "X", gives it the fallback face and inserts "c"; the
      // next end index equals the length and the loop stops, leaving "ab", "X", "c" starting at s,
      // s+2 and s+3.
      for (int nTag = 0; nTag < m_vTags.size(); nTag++) {
        xtmp = (XMLBllnTags)m_vTags.elementAt(nTag);
        // xtagsAND keeps the run's original text and start while xtmp, the Vector element, is cut
        // down. canDisplayUpTo gives -1 when the face shows the whole run, else the index of the
        // first char it cannot show; bCanDisplay is true when that index is 0.
        xtagsAND = new XMLBllnTags((XMLBllnTags)m_vTags.elementAt(nTag));
        Font font = new Font(xtmp.szFace, Font.PLAIN, 10); // size does not matter
        int iPreviousCheckIdx = 0;
        int iCheckIdx = font.canDisplayUpTo(xtmp.szTag);
        boolean bCanDisplay = (iCheckIdx == 0);
        boolean bHasRange = (iCheckIdx != -1);
        //
        // If requested font cannot display everything, find all 'split' points and split into a new XMLBllnTags
        // Yes this means we intentionally reference a Vector element we are modifying (that's the whole point)
        //
        while (bHasRange) {
          // Re-read each pass because nTag has moved on to the piece inserted in the previous
          // pass.
          xtmp = (XMLBllnTags)m_vTags.elementAt(nTag);
          if (bCanDisplay) {
            // current run starts with undisplayable chars: find where they end
            iCheckIdx = iPreviousCheckIdx;
            while (iCheckIdx < xtagsAND.szTag.length()) {
              if (font.canDisplay(xtagsAND.szTag.charAt(iCheckIdx))) {
                break;
              }
              iCheckIdx++;
            }
            XMLBllnTags xremain = null;
            if (iCheckIdx < xtagsAND.szTag.length()) {
              xremain = new XMLBllnTags(xtagsAND);
              xremain.szTag = xtagsAND.szTag.substring(iCheckIdx);
              xremain.iStartPos = xtagsAND.iStartPos + iCheckIdx;
              m_vTags.insertElementAt(xremain, nTag + 1);
              nTag++;
            }
            // The undisplayable piece keeps only those chars and gets the fallback face resolved
            // through data.checkFntName; a run that cannot be shown at all ends here with no
            // remainder.
            xtmp.szTag = xtagsAND.szTag.substring(iPreviousCheckIdx, iCheckIdx);
            xtmp.szFace = data.checkFntName("Arial Unicode MS");
            iPreviousCheckIdx = iCheckIdx;
            if (xremain == null) {
              break;
            }
            // The next split point is the first undisplayable char of the remainder, or its end,
            // shifted by iPreviousCheckIdx back into the original run's indices.
            iCheckIdx = font.canDisplayUpTo(xremain.szTag);
            if (iCheckIdx == -1) {
              iCheckIdx = xremain.szTag.length();
            }
            iCheckIdx += iPreviousCheckIdx;
            bCanDisplay = false;
          }
          else {
            XMLBllnTags xtmp2 = new XMLBllnTags(xtagsAND);
            xtmp2.szTag = xtagsAND.szTag.substring(iCheckIdx);
            xtmp2.iStartPos = xtagsAND.iStartPos + iCheckIdx;
            m_vTags.insertElementAt(xtmp2, nTag + 1);
            nTag++;
            xtmp.szTag = xtagsAND.szTag.substring(iPreviousCheckIdx, iCheckIdx);
            iPreviousCheckIdx = iCheckIdx;
            // -1 with bCanDisplay true sends the next pass into the scan branch; being below the
            // length it also keeps the loop going.
            iCheckIdx = -1;
            bCanDisplay = true;
          }
          bHasRange = (iCheckIdx < xtagsAND.szTag.length());
        }// split loop
      }// existing tags loop
    }// not null test
  }

  /**
   * The steps must stay in this order: date formatter, recursion into the Vector, font split on
   * the Vector, copy to the array, trailing-CR trim, raw copy, then field substitution.
   */
  private void Init(String szContent, TinyXMLNode node, XMLBllnTags defaults, XMLDataPro data, String szLoadingLang) {
    m_data = data;
    if (m_szLocaleDateString != null) {
        try {
          if (m_sdfDateOut == null) {
            // The locale date string is a sample date (29 Nov 2040 or similar) formatted by the client;
            // the positions of year, month and day in it select the output pattern.
            m_sdfDateIn = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
            String szPattern = "E M/d/yy";
            String szInput = XMLBllnItem.m_szLocaleDateString;
            // Examples: "11/29/2040" has year at 6, day at 3 and 11 at 0, so month/day/year;
            // "29/11/2040" puts 11 after the day, so day/month/year; "2040/11/29" has year first,
            // so year/month/day. Without a year or day the default "E M/d/yy" stays.
            int nYrPos = szInput.indexOf("2040");
            if (nYrPos == -1) {
              nYrPos = szInput.indexOf("40");
            }
            int nElevenPos = szInput.indexOf("11");
            int nDayPos = szInput.indexOf("29");          //check 29 before 28, no point in checking 31
            if (nDayPos == -1) {
              nDayPos = szInput.indexOf("28");
              if (nDayPos == -1) {
                nDayPos = szInput.indexOf("30");
              }
            }
            if ((nYrPos >= 0) && (nDayPos >= 0)) {
              if (nYrPos < nDayPos) { // year first
                szPattern = XMLBllnItem.m_YearMonthDayTimePattern;
              }
              else if (nElevenPos >= 0) {
                szPattern = (nElevenPos > nDayPos)
                  ? XMLBllnItem.m_DayMonthYearTimePattern
                  : XMLBllnItem.m_MonthDayYearTimePattern;
              }
              else {
                // month not numeric: if anything other than separators lies between day and year,
                // the month follows the day
                int nUnused = 0;
                int nSeparators = 0;
                String szSeparators = " ,.-_=+{}[];:'\"<>/?`~!@#$%^&*()";
                // Example: in "29 Nov 2040" the text between day and year, " Nov ", has 3
                // non-separator chars, so day/month/year; in "Nov 29, 2040" it is ", ", all
                // separators, so month/day/year.
                String szToCheck = szInput.substring(nDayPos+2, nYrPos);
                int nSz = szToCheck.length();
                for (int i=0; i<nSz; i++) {
                    if (szSeparators.indexOf(szToCheck.charAt(i)) > -1) {
                        nSeparators++;
                    }
                }
                if (nSz - nSeparators > 0) {
                    szPattern = XMLBllnItem.m_DayMonthYearTimePattern;
                }
                else {
                    szPattern = XMLBllnItem.m_MonthDayYearTimePattern;
                }
              }
            }
            // Locale comes from the player's requested language, else the loading language:
            // "en-US" gives ("en","US"), a single segment "fr" gives ("fr","fr"), and none keeps
            // the default locale.
            Locale loc = Locale.getDefault();
            String szLang = m_data != null ? m_data.m_player.GetRequestedLanguage() : null;
            if ((szLang == null) || (szLang.length() == 0)) {
              szLang = szLoadingLang;
            }
            if ((szLang != null) && (szLang.length() > 0)) {
              String[] aSegments = XMLUtil.parseStr(szLang, "-");
              if (aSegments.length > 1) {
                loc = new Locale(aSegments[0], aSegments[1]);
               }
              else if (aSegments.length == 1) {
                loc = new Locale(aSegments[0], aSegments[0]);
              }
            }
            m_sdfDateOut = new SimpleDateFormat(szPattern, loc);
          }
        }
        catch (Exception e1) { // gracefully skip date formatting
          System.out.println(e1);
          XMLBllnItem.m_szLocaleDateString = null;
          m_sdfDateOut = null;
        }
    } // end if (m_szLocaleDateString != null)
    m_vTags = new Vector();     // !!function works with a Vector internally, but
    if (defaults != null) {
      m_currentTag = defaults;  // then converts to array (faster lookups)
    }
    else {
      m_currentTag = new XMLBllnTags();
    }
    nodeRecurse(node);          // !!recurse now and build BALLOON TEXT
    // Must run before the array copy, since splitting inserts into the Vector.
    ProcessFontCompatibility(m_data);
    //
    // !!USE ARRAY FROM THIS POINT FORWARD
    //
    m_Tags = new XMLBllnTags[m_vTags.size()];
    for (int i = 0; i < m_vTags.size(); i++) {
      m_Tags[i] = (XMLBllnTags)m_vTags.elementAt(i);
    }
    // trailing CRs are dropped
    m_vTags.removeAllElements();
    // Strips every trailing CR, so "a\r\r" becomes "a" and text made only of CRs becomes empty.
    while ((m_szBlln.length() > 0) && (m_szBlln.lastIndexOf(m_cBR) == (m_szBlln.length() - 1))) {
      m_szBlln = m_szBlln.substring(0, (m_szBlln.length() - 1));
    }
    m_szRawBlln = m_szBlln; // keep the unsubstituted text for the page copy constructor
    // A standalone item shows page 1 of 1; the copy constructor substitutes real values from
    // m_szRawBlln.
    m_szBlln = FixupFieldsInString(m_szBlln, "1", "1");
    m_bInit = true;

  }

// helper function
  private String FixupFieldsInString(String szContent, String szPage, String szPageCount) {
    // replaceAll takes a regex, but the two control chars have no regex meaning and the
    // replacements are digit strings, so each field char becomes the given text.
    String szTmp = szContent;
    szTmp = szTmp.replaceAll((new Character(g_chFldNum)).toString(), szPage);
    szTmp = szTmp.replaceAll((new Character(g_chFldCnt)).toString(), szPageCount);
    return szTmp;
  }

  public XMLBllnItem(String szContent, TinyXMLNode node, XMLBllnTags defaults, String szLoadingLang) {
    Init(szContent, node, defaults, null, szLoadingLang);
  }

  public XMLBllnItem(String szContent, TinyXMLNode node, XMLBllnTags defaults, XMLDataPro data, String szLoadingLang) {
    Init(szContent, node, defaults, data, szLoadingLang);
  }

  // copy from another XMLBllnItem and substitute the page number (zero-based) and page count fields
  public XMLBllnItem(XMLBllnItem pExistingItem, int pSubsNum, int pSubsMax) {
    // Each field char grows from one char to the length of its digits, so the offsets are length
    // minus one: page index 11 gives "12" (+1), a count of 120 gives "120" (+2).
    String szPg = Integer.toString(pSubsNum +1);
    int dPageNumOffset = szPg.length() -1;
    String szPx = Integer.toString(pSubsMax);
    int dPageMaxOffset = szPx.length() -1;
    m_Tags = new XMLBllnTags[pExistingItem.m_Tags.length];
    m_szRawBlln = pExistingItem.m_szRawBlln;
    m_szBlln = pExistingItem.m_szRawBlln;
    // each substituted field char grows the text, so shift the start positions of the following tags
    int dReplacementPosOffset = 0;
    for (int ix = 0; ix < pExistingItem.m_Tags.length; ix++) {
      // Each run is a new object whose start moves by the growth of the field chars in earlier
      // runs; with one page-number and one page-count char in run 0 and the values above, every
      // later run shifts by 3.
      m_Tags[ix] = new XMLBllnTags(pExistingItem.m_Tags[ix]);
      m_Tags[ix].iStartPos = m_Tags[ix].iStartPos + dReplacementPosOffset;
      // get string from m_szRawBlln, from start of cur tag until start of next tag (or one char, if last tag)
      int ixx = (ix < pExistingItem.m_Tags.length -1) ? (pExistingItem.m_Tags[ix +1].iStartPos) : (pExistingItem.m_Tags[ix].iStartPos + 1);
      String szTmpLn = m_szRawBlln.substring(pExistingItem.m_Tags[ix].iStartPos, ixx);
      for (int ii = 0; ii < szTmpLn.length(); ii++) {
        if ((dPageNumOffset > 0) && (szTmpLn.charAt(ii) == g_chFldNum)) {
          dReplacementPosOffset += dPageNumOffset;
        }
        if ((dPageMaxOffset > 0) && (szTmpLn.charAt(ii) == g_chFldCnt)) {
          dReplacementPosOffset += dPageMaxOffset;
        }
      }
    }
    m_szBlln = FixupFieldsInString(m_szBlln, szPg, szPx);
    // An item without text runs has an empty m_Tags and starts from plain formatting.
    m_currentTag = m_Tags.length > 0 ? m_Tags[0] : new XMLBllnTags();
    // m_data and the draw cache are not copied, so the copy has a null m_data and computes its
    // layout on its first drw.
    m_iMaxIndent = pExistingItem.getMaxIndent();
    m_bInit = true;
  }

  /**
   * Returns false only when an exception is caught; a false child stops its siblings and is passed
   * up, skipping the format restore of each level it crosses. temp is the format on entry and is
   * restored at the end, so element formatting applies only inside the element, while changes
   * written into temp outlast it.
   */
  public boolean nodeRecurse(TinyXMLNode node) {
    boolean bRecurseChildren = true;
    boolean bLineBreak = false;
    boolean bParaBreak = false;
    try {
      if (node != null) {
        XMLBllnTags temp = new XMLBllnTags(m_currentTag); // formatting restored after this node
        if (node.Type == TinyXMLNode.ELEMENT) {
          // Tags not handled here fall to the default case, so only their children are processed,
          // with the current format.
          switch (XMLUtil.getTagIndex(node.Name, g_TagHtml)) {
            case g_iTagUnderline:
              // Style flags are ORed, so a flag that is already set stays as it is.
              m_currentTag.iStyle |= g_UNDERLINE;
              break;
            case g_iTagStrikethrough:
              m_currentTag.iStyle |= g_STRIKETHROUGH;
              break;
            case g_iTagBold:
              m_currentTag.iStyle |= g_BOLD;
              break;
            case g_iTagItalic:
              m_currentTag.iStyle |= g_ITALIC;
              break;
            case g_iTagSuperscript:
              m_currentTag.iStyle |= g_SUPERSCRIPT;
              break;
            case g_iTagSubscript:
              m_currentTag.iStyle |=  g_SUBSCRIPT;
              break;
            case g_iTagFont:
              String szArg;
              // COLOR is parsed with the theme text color as fallback and FACE replaces the face;
              // SIZEPTS, when present, wins over SIZE.
              szArg = node.Attributes.getProperty(g_szTagColor);
              if (szArg != null) {
                m_currentTag.cColor = XMLUtil.parseColorString(szArg, Theme.g_clrBllnTxt);
              }

              szArg = node.Attributes.getProperty(g_szTagFace);
              if (szArg != null) {
                m_currentTag.szFace = szArg;
              }
              //The point size takes precedence
              szArg = node.Attributes.getProperty(g_szTagSizePts);
              if (szArg != null) {
                int nSize = XMLUtil.StringToInt(szArg);
                // Points become 96 dpi pixels, truncated: 12 pt gives 16, 10 pt gives 13.
                m_currentTag.iSize = (int)(nSize * 96.0 / 72.00); // points to 96 dpi pixels
              }
              else {
                szArg = node.Attributes.getProperty(g_szTagSize);
                if (szArg != null) {
                  int iVal = XMLUtil.StringToInt(szArg);
                  // SIZE 0 to 7 map to pixel heights 11 to 27, with 0 and 1 both 11; any other
                  // number gives 13.
                  switch (iVal) {
                    case 0:
                      m_currentTag.iSize = 11;
                      break;
                    case 1:
                      m_currentTag.iSize = 11;
                      break;
                    case 2:
                      m_currentTag.iSize = 13;
                      break;
                    case 3:
                      m_currentTag.iSize = 16;
                      break;
                    case 4:
                      m_currentTag.iSize = 19;
                      break;
                    case 5:
                      m_currentTag.iSize = 21;
                      break;
                    case 6:
                      m_currentTag.iSize = 24;
                      break;
                    case 7:
                      m_currentTag.iSize = 27;
                      break;
                    default:
                      m_currentTag.iSize = 13;
                      break;
                  }
                }
              }
              break;
            case g_iTagListItem: // <LI SYMBOL="nn" INDENT=".25in">
              szArg = node.Attributes.getProperty(g_szTagSymbol);
              if (szArg != null) {
                // LI acts only with SYMBOL. INDENT drops its two-char unit and is read as inches,
                // ".25in" giving 24 px; without INDENT the inherited iSingleIndent is used. The
                // amount adds to the current indent, so nested items step further right.
                m_currentTag.iSymbol = XMLUtil.StringToInt(szArg);
                szArg = node.Attributes.getProperty(g_szTagSymIndent);
                if (szArg != null) {
                  double iIndent = Double.valueOf(szArg.substring(0, (szArg.length() - 2))).doubleValue(); // unit suffix dropped
                  m_currentTag.iSingleIndent = (int)(iIndent * 96);
                }
                m_currentTag.iIndent += m_currentTag.iSingleIndent; //add to
                if (m_currentTag.iIndent > m_iMaxIndent) {
                   m_iMaxIndent = m_currentTag.iIndent;
                }
                bParaBreak=true;
                // With no children the symbol is also written into temp, so it stays in force
                // after the element ends and the following text gets the bullet.
                if ((node.Children == null) || (node.Children.size() == 0)) {
                  temp.iSymbol = m_currentTag.iSymbol;
                }
              }
              break;
            case g_iTagDiv:
              szArg = node.Attributes.getProperty(g_szTagStyle);
              if (szArg != null) {
                // margin-left replaces the indent instead of adding to it; the unit is dropped as
                // for LI.
                if (szArg.startsWith(g_szTagIndent)) {
                    int iEndIdx = szArg.indexOf(";");
                    if (iEndIdx == -1) {
                      iEndIdx = szArg.length();
                    }
                    double iIndent = Double.valueOf(szArg.substring(g_szTagIndent.length(), (iEndIdx - 2))).doubleValue(); // unit suffix dropped
                    m_currentTag.iIndent = (int)(iIndent * 96);
                    if (m_currentTag.iIndent > m_iMaxIndent) {
                      m_iMaxIndent = m_currentTag.iIndent;
                    }
                 }
                 else if (szArg.startsWith(g_szTagLineHeight)) {
                   int iEndIdx = szArg.indexOf(";");
                   if (iEndIdx == -1) {
                     iEndIdx = szArg.length();
                   }
                   // Examples: "line-height:150%;" gives 150 as a percentage, "line-height:12pt"
                   // gives 12 as points, "line-height:normal" gives 100 as a percentage.
                   String szIncrement = szArg.substring(g_szTagLineHeight.length(), iEndIdx);

                   String szInteger = "100";                              // 100% = normal line spacing
                   if (szIncrement.endsWith("%")) {
                     m_currentTag.bLineSpacingIsPts = false;
                     szInteger = szIncrement.substring(0, (szIncrement.length() - 1));
                    }
                   else if (szIncrement.endsWith("pt")) {
                     m_currentTag.bLineSpacingIsPts = true;
                     szInteger = szIncrement.substring(0, (szIncrement.length() - 2));
                    }
                   else {
                     m_currentTag.bLineSpacingIsPts = false;
                   }
                   m_currentTag.iLineSpacing = Integer.valueOf(szInteger).intValue();
                 }
                 // Any STYLE value, parsed or not, starts a new paragraph after the DIV.
                 bParaBreak = true;
              }
              szArg = node.Attributes.getProperty(g_szTagAlign);
              if (szArg != null) {
                if (szArg.equals(g_szTagLeft)) {
                  m_currentTag.iAlignment = 0;
                }
                if (szArg.equals(g_szTagCenter)) {
                  m_currentTag.iAlignment = 1;
                }
                if (szArg.equals(g_szTagRight)) {
                  m_currentTag.iAlignment = 2;
                }
                bParaBreak = true;
              }
              break;
            case g_iTagCenter:
              bParaBreak=true;
              m_currentTag.iAlignment = 1;
              break;
            case g_iTagBreak:
              bLineBreak=true;
              break;

            case g_iTagSymbol: // <SYMBOL SDID="..."> may recurse into the symbol's text definition
              String szSDID = node.Attributes.getProperty(g_szTagSDID);
              if (szSDID != null) {
                // Symbol text definitions come from m_data.m_htSymTextRef keyed by SDID; when one
                // exists its node is recursed in place of the element's children.
                TinyXMLNode ndSym = (TinyXMLNode)m_data.m_htSymTextRef.get(szSDID);
                if (ndSym != null) {
                  int nFontStyle = XMLUtil.parseInt((String)ndSym.Attributes.get("FONTSTYLE"), 0);
                  // OPAQUE is added only when the definition's FONTSTYLE has it and the current
                  // format lacks it, so the XOR afterwards clears only what was added here; the
                  // recursion restores its own saved state, which still has the bit.
                  boolean bCloseTag = (((m_currentTag.iStyle & g_OPAQUE) == 0) && ((nFontStyle & g_OPAQUE) == g_OPAQUE));
                  if (bCloseTag) {
                     m_currentTag.iStyle |=  g_OPAQUE;
                  }
                  nodeRecurse(ndSym);
                  if (bCloseTag) {
                     m_currentTag.iStyle ^=  g_OPAQUE;
                  }
                }
                else {
                  // Set symbol def ID
                  m_currentTag.szSymDef = szSDID;
                  String szRecolor = node.Attributes.getProperty("RECOLOR");
                  if (szRecolor != null) {
                    m_currentTag.m_recolor = szRecolor;
                  }
                  // placeholder char for the symbol
                  TinyXMLNode tmp = new TinyXMLNode();
                  tmp.Type = TinyXMLNode.TEXT;
                  tmp.Name = "?";
                  // The one-char run carries szSymDef, and the renderers draw the symbol at that
                  // run instead of the char.
                  nodeRecurse(tmp);
                }
                // With an SDID present the element's own children are never recursed.
                bRecurseChildren = false;
              }
              break;

            case g_iTagSpan:
              String szSpanStyle = node.Attributes.getProperty(g_szTagStyle);
              if ((szSpanStyle != null) && (szSpanStyle.startsWith(g_szTagStyleLeft) == true)) {
                int iEndIdx = szSpanStyle.indexOf(";");
                if (iEndIdx == -1) {
                  iEndIdx = szSpanStyle.length();
                }
                double iIndent = Double.valueOf(szSpanStyle.substring(g_szTagStyleLeft.length(), (iEndIdx - 2))).doubleValue(); // unit suffix dropped
                // The span counts as a bullet only with exactly one text child; the hanging indent
                // and symbol go into temp so they apply to the text after the span, and the bullet
                // char itself never reaches the text.
                if ((node.Children != null) && (node.Children.size() == 1)) {
                  TinyXMLNode nodeChild = (TinyXMLNode)node.Children.elementAt(0);
                  if (nodeChild.Type == TinyXMLNode.TEXT) { // a bullet char
                    temp.iSingleIndent = -(int)(iIndent * 96); // use temp

                    // map the Unicode bullet to its Wingdings code
                    switch (nodeChild.Name.charAt(0)) {
                      case '\u25A0':
                        m_currentTag.iSymbol = 167; // Wingdings Bk Square
                        break;
                      case '\u25CF':
                        m_currentTag.iSymbol = 159; // Wingdings Blk Circle
                        break;
                      case '\u25C6':
                        m_currentTag.iSymbol = 119; // Wingdings Blk Diamond
                        break;
                      case '\u25B6':
                        m_currentTag.iSymbol = 216; // Wingdings, Filled Right-pointing triangle
                        break;
                      case '\u2713':
                        m_currentTag.iSymbol = 252; // Check in box
                        break;
                      case '\u2717':
                        m_currentTag.iSymbol = 251; // X in box
                        break;
                      default:
                        m_currentTag.iSymbol = 159;
                        break;
                    }

                    temp.iSymbol = m_currentTag.iSymbol;
                    bRecurseChildren = false;
                  }
                }
              }
              break; //end of g_iTagSpan

            case g_iTagField:
              // Reformatting needs m_sdfDateOut from Init, datatype "date" and a single text child
              // in the m_sdfDateIn form such as "11/29/2040 09:15:00 AM"; if parsing fails the
              // exception is printed and the raw child is recursed normally.
              if (m_sdfDateOut != null) {
                String szDataType = node.Attributes.getProperty(g_szTagDataType);
                boolean bIsDateType = ((szDataType != null) && (szDataType.equalsIgnoreCase("date") == true));
                if ((bIsDateType == true) && (node.Children != null) && (node.Children.size() == 1)) {
                  TinyXMLNode nodeChild = (TinyXMLNode)node.Children.elementAt(0);
                  if ((nodeChild.Type == TinyXMLNode.TEXT) && (nodeChild.Name != null)) {
                    try {
                        TinyXMLNode tmp = new TinyXMLNode();
                        tmp.Type = TinyXMLNode.TEXT;
                        tmp.Name = m_sdfDateOut.format(m_sdfDateIn.parse(nodeChild.Name));
                        //
                        // Recurse at this level with locally scoped child instead.
                        //
                        nodeRecurse(tmp);
                        bRecurseChildren = false;
                    }
                    catch (Exception e2) {
                      System.out.println(e2);
                    }
                  }
                }
              }
              // The TYPE check runs after any date handling. A page number or count field becomes
              // one field char and its own children are skipped.
              String szFieldType = node.Attributes.getProperty(g_szTagType);
              if (szFieldType != null) {
                if (szFieldType.equalsIgnoreCase("iGrafx.Field.PageNum") == true) {
                  // Recurse at this level with locally scoped child instead
                  TinyXMLNode tmp = new TinyXMLNode();
                  tmp.Type = TinyXMLNode.TEXT;
                  tmp.Name = (new Character(g_chFldNum)).toString();
                  nodeRecurse(tmp);
                  bRecurseChildren = false;
                  break;
                }
                if ((szFieldType.equalsIgnoreCase("iGrafx.Field.PageCount") == true)) {
                  // Recurse at this level with locally scoped child instead
                  TinyXMLNode tmp = new TinyXMLNode();
                  tmp.Type = TinyXMLNode.TEXT;
                  tmp.Name = (new Character(g_chFldCnt)).toString();
                  nodeRecurse(tmp);
                  bRecurseChildren = false;
                  break;
                }
                if ((szFieldType.equalsIgnoreCase("iGrafx.Field.RisksBlock") == true)
                  || (szFieldType.equalsIgnoreCase("iGrafx.Field.MeasuresBlock") == true)
                  || (szFieldType.equalsIgnoreCase("iGrafx.Field.PerformanceIndicatorBlock") == true)) {
                  // marker chars in the text become colored bars; chars 0xFC00-0xFCFF index the encoded color table
                  if (node.Children != null && node.Children.size() > 0) {
                    // Children are handled in turn: text children are split into bars and plain
                    // text below, other children are recursed as they are.
                    Enumeration e3 = node.Children.elements();
                    for (; ; ) {
                      TinyXMLNode ndChild = (TinyXMLNode)e3.nextElement();
                      if ((ndChild.Type == TinyXMLNode.TEXT) && (ndChild.Name != null)) {
                        try {
                          TinyXMLNode ndParsed = new TinyXMLNode();
                          ndParsed.Name = "";
                          ndParsed.Children = new Vector();
                          String szSource = ndChild.Name;
                          int nLeftRightIdx = 0;
                          int ixNX = 0;
                          int nLen = szSource.length();
                          // Example: "ab", two g_chFldRed chars, then "c" becomes TEXT "ab", FONT
                          // COLOR="#ff4040" holding two g_chFldBar chars, then TEXT "c". The built
                          // FONT nodes pass through the FONT case, so each color is scoped to its
                          // bars.
                          for (ixNX = 0; ixNX < nLen; ixNX++) {
                            String szNewColor = null;
                            char ch = szSource.charAt(ixNX);
                            if (ch == g_chFldRed) {
                               szNewColor = "#ff4040";
                            }
                            else if (ch == g_chFldYellow) {
                               szNewColor = "#ffff80";
                            }
                            else if (ch == g_chFldGreen) {
                               szNewColor = "#80ff00";
                            }
                            else if (ch == g_chFldGray) {
                               szNewColor = "#d3d3d3";
                            }
                            else if ((ch >= 0xFC00) && (ch <= 0xFCFF)) {
                               // Chars 0xFC00 to 0xFCFF give index 0 to 255 for
                               // m_data.getEncodedColorByIdx.
                               int nCustomColorIdx = ch - 0xFC00;
                               szNewColor = m_data.getEncodedColorByIdx(nCustomColorIdx);
                            }
                            if (szNewColor != null) {
                              if (ixNX > nLeftRightIdx) {
                                TinyXMLNode ndStrText = new TinyXMLNode();
                                ndStrText.Type = TinyXMLNode.TEXT;
                                ndStrText.Name = szSource.substring(nLeftRightIdx, ixNX);
                                ndParsed.Children.add(ndStrText);
                              }
                              TinyXMLNode ndFontTag = new TinyXMLNode();
                              ndFontTag.Name = g_TagHtml[g_iTagFont];
                              ndFontTag.Attributes = new Properties();
                              ndFontTag.Attributes.put(g_szTagColor, szNewColor);
                              ndFontTag.Type = TinyXMLNode.ELEMENT;
                              ndFontTag.Children = new Vector();
                              TinyXMLNode ndText = new TinyXMLNode();
                              ndText.Type = TinyXMLNode.TEXT;
                              ndText.Name = (new Character(g_chFldBar)).toString();
                              // one bar char per repeated marker char
                              while (((ixNX+1) < nLen) && (szSource.charAt(ixNX+1) == ch)) {
                                ixNX++;
                                ndText.Name = ndText.Name + g_chFldBar;
                              }
                              nLeftRightIdx = ixNX + 1;
                              ndFontTag.Children.add(ndText);
                              ndParsed.Children.add(ndFontTag);
                            }
                          }
                          // After the loop ixNX equals the length, so this keeps the text after
                          // the last marker.
                          if (ixNX > nLeftRightIdx) {
                            TinyXMLNode ndStrText = new TinyXMLNode();
                            ndStrText.Type = TinyXMLNode.TEXT;
                            ndStrText.Name = szSource.substring(nLeftRightIdx, ixNX);
                            ndParsed.Children.add(ndStrText);
                          }
                          // The built node is recursed only when it received children.
                          if ((ndParsed.Children != null) && (ndParsed.Children.size() > 0)) {
                            nodeRecurse(ndParsed);
                            bRecurseChildren = false;
                          }
                        }
                        catch(Exception ex) {
                          System.out.println(ex);
                        }
                      }
                      else {
                        nodeRecurse(ndChild);
                        bRecurseChildren = false;
                      }
                      if (e3.hasMoreElements() == false) {  // done
                        break;
                      }
                    }
                  } // node.Children != null
                }
              } // szFieldType != null
              break; // g_iTagField end

            default:
              break;
          } //end of switch
        } //end of element node
        else {
          // The run starts at the current text length and records the text as parsed; what is
          // appended to m_szBlln is the value returned by MaybeFixupNonUnicodeFontTextForSunJVM
          // for the run's face, which is also written back into the node.
          m_currentTag.iStartPos = m_szBlln.length();
          m_currentTag.szTag = node.Name;
          m_vTags.addElement(m_currentTag);
          node.Name = XMLUtil.MaybeFixupNonUnicodeFontTextForSunJVM(m_currentTag.szFace, node.Name);
          m_szBlln += node.Name;
        }
        // Children use the format this element set up; recursion stops at the first child that
        // returns false.
        if ((node.Children != null) && node.Children.size() != 0 && bRecurseChildren == true)
        {
          Enumeration i = node.Children.elements();
          do
          {
            if ((nodeRecurse((TinyXMLNode)i.nextElement())) == false) {
              return false;
            }
          } while (i.hasMoreElements());
        }
        // A BR adds a CR after its children every time, while paragraph tags add one only when the
        // text does not already end in CR, so consecutive paragraphs do not stack empty lines but
        // BRs do.
        if (bLineBreak) {
          m_szBlln += m_cBR;
        }
        if(bParaBreak && ((m_szBlln.length() ==0) || (m_szBlln.charAt((m_szBlln.length()-1))) != m_cBR)) {
          m_szBlln += m_cBR; // at most one CR per paragraph
        }
        // Restoring from a copy of temp keeps the element's changes out of its siblings and leaves
        // recorded runs untouched.
        m_currentTag = new XMLBllnTags(temp);
      }
    } catch(Exception e) {
      System.out.println(e);
      return false;
    }
    return true;
  }

  public String getBlln() {
    return m_szBlln;
  }

  /**
   * Example for an LI with INDENT=".25in", left aligned: iHangingIndent is the item's iIndent 24
   * and iSingleIndent is 24, so the bullet sits at iLeft + 2 while the text starts at iLeft + 2 +
   * 24.
   */
  private void drwBllnBullet(Graphics2D g, XMLBllnTags aTrtmt, int iTopEdge, int iHangingIndent, int iLeft, int iBaseline) {
    int iIndent = 2 + iLeft + iHangingIndent - aTrtmt.iSingleIndent; // bullet hangs left of the text indent
    byte[] aty = new byte[1];
    aty[0] = (byte)aTrtmt.iSymbol;
    // The symbol code becomes one byte decoded as ISO-8859-1, giving the char with the same code 0
    // to 255, for example 159 gives U+009F; it is drawn 2 px above the baseline like the text.
    String szBullet = new String(aty, java.nio.charset.StandardCharsets.ISO_8859_1);
    Font font = new Font("Wingdings", Font.PLAIN, aTrtmt.iSize);
    g.setColor(aTrtmt.cColor);
    g.setFont(font);
    g.drawString(XMLUtil.MaybeFixupNonUnicodeFontTextForSunJVM("Wingdings", szBullet) , iIndent, iBaseline - 2);
  }

  private void drwBllnTxt(Graphics g, String szStr, XMLBllnTags aTrtmt, int iLeft, int iBaseline) {
    // Sub- and superscript runs use 60% of the size, truncated, so 16 becomes 9. Text is drawn 2
    // px above iBaseline; superscript rises by the ascent gap between the full and reduced fonts,
    // subscript drops by the reduced font's descent.
    int nShift = 0; // vertical shift for super/subscript
    int iSize = aTrtmt.iSize;
    if (((aTrtmt.iStyle & g_SUBSCRIPT) != 0) || ((aTrtmt.iStyle & g_SUPERSCRIPT) != 0)) {
      iSize = (int)(iSize * .6);
    }

    Font font = new Font(aTrtmt.szFace, (aTrtmt.iStyle & g_BOLD) + (aTrtmt.iStyle & g_ITALIC), iSize);
    g.setFont(font);
    if (aTrtmt.cColor.getRGB() == Theme.g_clrBlln.getRGB()) {
       g.setColor(Theme.g_clrBllnTxt); // text in the balloon color would be invisible
    }
    else {
       g.setColor(aTrtmt.cColor);
    }
    FontMetrics fontMetrics = g.getFontMetrics(font);

    if ((aTrtmt.iStyle & g_SUPERSCRIPT) != 0) {
      Font fontFullSize = new Font(aTrtmt.szFace, Font.PLAIN, aTrtmt.iSize);
      FontMetrics fmFullSize = Toolkit.getDefaultToolkit().getFontMetrics(fontFullSize);
      nShift = fmFullSize.getAscent() - fontMetrics.getAscent();
    }

    if ((aTrtmt.iStyle & g_SUBSCRIPT) != 0) {
      nShift = -fontMetrics.getDescent();
    }
    g.drawString(szStr, iLeft, iBaseline - 2 - nShift);
    // The underline runs along iBaseline, 2 px below the drawn text, across the run's measured
    // width.
    if ((aTrtmt.iStyle & g_UNDERLINE) != 0) {
        g.drawLine(iLeft, iBaseline - nShift, iLeft + fontMetrics.stringWidth(szStr), iBaseline - nShift);
    }
    if ((aTrtmt.iStyle & g_STRIKETHROUGH) != 0) { //draw strikethrough at half the font height above baseline
        g.drawLine(iLeft, iBaseline - ((int)(fontMetrics.getHeight()/2.0)) - nShift, iLeft + fontMetrics.stringWidth(szStr), iBaseline - ((int)(fontMetrics.getHeight()/2.0)) - nShift);
    }
  }


  // Headers and Footers
  public void drwHdrFtr(Graphics2D cv, double dLeft, double dTop, Rectangle2D rectPage, XMLBllnWrap wrap, XMLPlayer cp) {
    // Lays out like drw but at a given position: center and right alignment use the page width,
    // nCount walks m_szBlln in step with the wrapped chars, and a run whose format has szSymDef is
    // drawn as its symDef. Errors are printed and end the drawing.
    int nPageWidth = (int)rectPage.getWidth();

    int nCount = 0;
    XMLBllnTags traitsPrevious = null; // so the first line will be right
    XMLBllnTags aTrtmt;
    String szStr = "";
    int iLeft= 0;
    int iBaseline = 0;
    String szBlln = getBlln();
    try {
    for (int i = 0; i < wrap.GetLength(); i++) { // each wrapped line
      int aiStrWdths[] = wrap.GetWidths(i);
      String line = wrap.GetString(i);
      // GetHeightTo(i+1) plus the top offset is the baseline of line i, shared by every run on it.
      int iNxtBaseline = wrap.GetHeightTo(i+1) + (int)dTop;
      for(int ii = 0; ii < line.length(); ii++) {
        int iCharOffset = 0;
        if (ii > 0 && (ii-1) < aiStrWdths.length) {
          iCharOffset = aiStrWdths[ii-1];  // width of the line up to this char
        }
        String szID = line.substring(ii, ii+1);
        aTrtmt = getFormatAt(nCount);
        if (aTrtmt == null) {
          throw new Exception("Formatting Tag returned null");
        }
        int iIndent;
        if (aTrtmt.iAlignment == 0) { // left
          iIndent = aTrtmt.iIndent;
        }
        else if (aTrtmt.iAlignment == 1) { // center
          iIndent = (nPageWidth - wrap.GetWidth(i)) / 2;
        }
        else { // right
          iIndent = nPageWidth - wrap.GetWidth(i) - 2;
        }
        // isParaBreak is true only at position 0 or right after CR, so bullets appear at paragraph
        // starts.
        if (isParaBreak(nCount) == true) {
          if (aTrtmt.iSymbol > 0) {
            int aiHghts[] = wrap.GetHeights(i);
            drwBllnBullet(cv, aTrtmt, (int)(aiHghts[0]/2.00), iIndent, (int)dLeft, iNxtBaseline);
          }
        }
        // a new run starts at each line start and at each format change
        if (ii ==0 || XMLBllnTags.compareTags(aTrtmt, traitsPrevious) == false) {
          if (szStr.length() > 0) {
            if (traitsPrevious.szSymDef == null) {
              drwBllnTxt(cv, szStr, traitsPrevious, iLeft, iBaseline);
            }
            else {
              // The origin moves to the run's left edge and the line's top (baseline minus line
              // height) so symDef draws in local coordinates; the translate after the draw undoes
              // it.
              cv.translate(iLeft, iBaseline - wrap.GetHeight(i));
              drw_ctx ctx = new drw_ctx(cv,
                new Rectangle((int)rectPage.getX(), (int)rectPage.getY(), (int)rectPage.getWidth(), (int)rectPage.getHeight()), true, true,
                cp.GetContentLanguage(), cp);
              traitsPrevious.symDef.drw(ctx);
              cv.translate(- iLeft, - (iBaseline - wrap.GetHeight(i)));
            }
            szStr = ""; // Reset
          }
          iBaseline = iNxtBaseline;
          // The run starts at the page left plus 2 px padding, plus the width of the line's chars
          // before it, plus the alignment offset.
          iLeft = (int)dLeft + 2 + iCharOffset + iIndent;
          traitsPrevious = new XMLBllnTags(aTrtmt); //By copy!: ref to aTrtmt will mutate
        }
        szStr += szID;
        nCount++;
      }
      // skip the CR that ended this line
      if ((szBlln.length() > nCount) && (szBlln.charAt(nCount) == '\r')) {
        nCount++;
      }
      // draw the rest of the line
      if (szStr.length() > 0) {
        if (traitsPrevious.szSymDef == null) {
          drwBllnTxt(cv, szStr, traitsPrevious, iLeft, iBaseline);
        }
        else {
          cv.translate(iLeft, iBaseline - wrap.GetHeight(i));
          drw_ctx ctx = new drw_ctx(cv,
            new Rectangle((int)rectPage.getX(), (int)rectPage.getY(), (int)rectPage.getWidth(), (int)rectPage.getHeight()), true, true,
            cp.GetContentLanguage(), cp);
          traitsPrevious.symDef.drw(ctx);
          cv.translate(- iLeft, - (iBaseline - wrap.GetHeight(i)));
        }
        szStr = ""; // Reset
      }
    }
    }
    catch(Exception e) {
        System.out.println(e);
    }
  }  // end of drwHdrFtr


  //!!! THE CALLER MUST set/reset all STROKE variables during this method !!!!!
  public int drw(Graphics g, int dLeft, int dTop, Dimension dimBounds) {
    // Returns the height used, h + 20. The wrap is reused while the canvas size equals the cached
    // one; otherwise a width is searched. Text is placed by the same walk as drwHdrFtr, with
    // alignment measured against the note width w.
    XMLBllnWrap wrap = null;
    int h = 100000;
    int w = 300;
    if (m_cacheBllnWrap != null && m_cacheDimCanvas.width == dimBounds.width && m_cacheDimCanvas.height == dimBounds.height) {
      wrap = m_cacheBllnWrap;
      w = m_cacheDimNote.width;
      h = m_cacheDimNote.height;
    }
    else {
      // widen the note until it fits the canvas height or stops getting shorter
      try {
        // Example: canvas 400x200. w starts at 300, under the 380 limit, and h at 100000, so the
        // loop runs. If wrapping at 294 gives height 250, h is 254 and w grows by 50; if the next
        // wrap gives 176, h is 180, 200 is not above 200, and the loop ends. If h stops changing,
        // the last 50 px added are taken back.
        if (w < 40) {
          w = 100;
        }
        if ((w + 20) > dimBounds.width) {
          w = dimBounds.width - 20;
        }
        int prev_h = 0;
        while ((h + 20) > dimBounds.height) {
          if (h == prev_h) {
            break;
          }
          wrap = new XMLBllnWrap(this, w - 6, null);
          // The note is never wider than the widest wrapped line plus the largest indent.
          w = (wrap.GetWidest() + getMaxIndent()) < w ? (wrap.GetWidest() + getMaxIndent()) : w;
          prev_h = h;
          h = wrap.GetTotalHeight() + 4;
          if ((h + 20) > dimBounds.height) {
            w = w + 50;
          }
        } // end of gradual try-increase-width loop
        if (h == prev_h) {
            w = w - 50;
        }
      } catch (Exception e) {
        System.out.println(e);
      }
    } // end of non cached branch

    // Position: shifted right by m_iIndentSize, held at least 10 px from the top and left, then
    // pulled back so the note ends 10 px inside the right and bottom edges; the pull-back runs
    // last, so on a small canvas it wins.
    dLeft = dLeft + m_iIndentSize;
    if (dTop < 10) {
      dTop = 10;
    }
    if (dLeft < 10) {
      dLeft = 10;
    }
    // keep the note inside the canvas
    if (dimBounds != null) {
      if ((dTop + h + 10) > dimBounds.height)
        dTop = dimBounds.height - h - 10;
      if ((dLeft + w + 10) > dimBounds.width)
        dLeft = dimBounds.width - w - 10;
    }
    // The cache is written on every call, including the reuse path.
    m_cacheBllnWrap = wrap;
    m_cacheDimCanvas = new Dimension(dimBounds);
    m_cacheDimNote = new Dimension(w, h);
    g.setColor(Theme.g_clrBlln);
    // Background and border extend 3 px left of, 2 px above and 4 px right of the wrap area.
    g.fillRect(dLeft - 3, dTop - 2, w + 7, h + 2);
    g.setColor(Theme.g_clrBllnLn);
    g.drawRect(dLeft - 3, dTop - 2, w + 7, h + 2);
    g.setColor(Theme.g_clrBllnTxt);
    int iCount = 0; //Index into the balloon text
    XMLBllnTags traitsPrevious = null; // so the first line will be right
    XMLBllnTags aTrtmt;
    String szStr = "";
    int iLeft= 0;
    int iBaseline = 0;
    String szBlln = getBlln();
    try {
    for (int i = 0; i < wrap.GetLength(); i++) { // each wrapped line
      int aiStrWdths[] = wrap.GetWidths(i);
      String line = wrap.GetString(i);
      int iNxtBaseline = wrap.GetHeightTo(i+1) + dTop;
      for(int ii = 0; ii < line.length(); ii++) {
        int iCharOffset = 0;
        if (ii > 0 && (ii-1) < aiStrWdths.length) {
          iCharOffset = aiStrWdths[ii-1];  // width of the line up to this char
        }
        String szID = line.substring(ii, ii+1);
        aTrtmt = getFormatAt(iCount);
        if (aTrtmt == null) {
          throw new Exception("Formatting Tag returned null");
        }
        int iIndent;
        if (aTrtmt.iAlignment == 0) { // left
          iIndent = aTrtmt.iIndent;
        }
        else if (aTrtmt.iAlignment == 1) { // center
          iIndent = (w - wrap.GetWidth(i))/2;
        }
        else { // right
          iIndent = w - wrap.GetWidth(i)-2;
        }
        if (isParaBreak(iCount) == true) {
          if (aTrtmt.iSymbol > 0) {
            int aiHghts[] = wrap.GetHeights(i);
            drwBllnBullet( (Graphics2D)g, aTrtmt, (int) (aiHghts[0] / 2.00), iIndent, dLeft, iNxtBaseline);
          }
        }
        // a new run starts at each line start and at each format change
        if (ii ==0 || XMLBllnTags.compareTags(aTrtmt, traitsPrevious) == false) {
          if (szStr.length() > 0) {
            drwBllnTxt(g, szStr, traitsPrevious, iLeft, iBaseline);
            szStr = ""; // RESET
          }
          iBaseline = iNxtBaseline;
          iLeft = dLeft + 2 + iCharOffset + iIndent;
          traitsPrevious = new XMLBllnTags(aTrtmt); //By copy!: ref to aTrtmt will mutate
        }
        szStr += szID;
        iCount++;
      }
      // skip the CR that ended this line
      if ((szBlln.length() > iCount) && (szBlln.charAt(iCount) == '\r')) {
        iCount++;
      }
      // draw the rest of the line
      if (szStr.length() > 0) {
        drwBllnTxt(g, szStr, traitsPrevious, iLeft, iBaseline);
        szStr = ""; //RESET
      }
    }
    }
    catch(Exception e) {
        System.out.println(e);
    }
    return h + 20;
  }


  //------------------------------------------------------------------------------------
  // Balloon note text built as symbols of a group
  //------------------------------------------------------------------------------------
  private void makeTextTag(XMLGrp obj, XMLBllnTags aTrtmt, int baseLine, XMLBllnWrap wrap, XMLPlayer cp, int iLeft, int iBaseline, boolean bWashIt, String szStr, int i, int ii) {
    int nShift = 0; // vertical shift for the baseline mode
    if (aTrtmt.szSymDef == null) {
      if (baseLine==0){
        nShift = wrap.GetHeight(i) - aTrtmt.iSize;
      }
      else if (baseLine==1){
        nShift = (int)((wrap.GetHeight(i) - aTrtmt.iSize)/2.00);
      }
      makeTxt(obj, cp, szStr, aTrtmt, iLeft, iBaseline - nShift, bWashIt);
    }
    else {
      if (baseLine==0){
        nShift = wrap.GetHeight(i);
      }
      else if (baseLine==1){
        nShift = wrap.GetHeight(i) - (int)((wrap.GetHeight(i) - wrap.GetHeights(i)[ii-1])/2.00) - aTrtmt.symDef.m_Pad.height;
      }
      else if (baseLine==2){
        nShift = wrap.GetHeights(i)[ii-1] - aTrtmt.symDef.m_Pad.height;
      }
      else if (baseLine == -1) {
        nShift = wrap.GetHeight(i) - aTrtmt.symDef.m_Pad.height;
      }
      makeSym( obj, cp, szStr, aTrtmt, iLeft, iBaseline - nShift);
    }
  }

  public void makeTextEx(XMLGrp colGrp, XMLPlayer cp, boolean bRotateBox, int iLeft, int iTop, int dPassedWidth, int dPassedHeight, int angle,
    int h, int v, int baseLine, boolean bWashIt, XMLObject grpCb, XMLRect rectNotch, boolean bRuled)
  {
    // Builds the text as symbols of colGrp relative to a box at (0,0), then moves each text and
    // text-symbol object of colGrp into place: rotation about grpCb's reference point, vertical
    // alignment, rotated-box remapping and the box origin. angle is in tenths of degrees; h and v
    // use 0 for left/top, 1 for center, 2 for right/bottom.
    int dWidth = dPassedWidth;
    int dHeight = dPassedHeight;
    int dLeft = 0;
    int dTop = 0;

    // a box turned by 90 degrees lays its text out with width and height swapped
    if (bRotateBox==true && (angle==900 || angle==-900)) {
      dWidth = dPassedHeight;
      dHeight = dPassedWidth;
    }
    XMLBllnWrap wrap;
    wrap = new XMLBllnWrap(this, dWidth, cp.getData().m_pg);
    int wrapWidest = wrap.GetWidest();
    int originalLeft = iLeft;
    int originalWidth = dPassedWidth;
    // shrink the box to the widest line, shifted by the horizontal alignment
    if (bRotateBox==false && dWidth > wrapWidest) {
      // Example: a box 200 wide with a widest line of 120 and h = 1 moves iLeft by 40 and becomes
      // 120 wide; h = 2 would move it by 80. originalLeft and originalWidth keep the unshrunk box
      // for the rotation center.
      int iShiftOffInt = 0;
      if (h == 2) {
        iShiftOffInt = dWidth - wrapWidest;   // right
      }
      else if (h == 1) {
        iShiftOffInt = (dWidth - wrapWidest)/2; // center
      }
      iLeft = iLeft + iShiftOffInt;
      dWidth = wrapWidest;
      dPassedWidth = wrapWidest;
    }

    String szStr = "";
    int iLeftDrw= 0;
    int iBaselineDrw = 0;
    XMLBllnTags traitsPrevious = null; // so the first line will be right
    String szBlln = getBlln();
    int iCount = 0;
    XMLBllnTags aTrtmt = null;
    boolean bTrimmed = false;
    int nSkipBelow = 0;
    // text taller than its box is cut; a hot spot over the box opens the full note as a balloon
    if (wrap.GetTotalHeight() > dHeight) {
      // Trimming happens only when the parent group sits in an XMLObject; the hot spot is added to
      // that object's parent group with this item as its balloon, bounded by the shifted, shrunk
      // box. trimToHeight's result bounds the chars that get their own format.
      XMLGrp grpParent = colGrp.getParent();
      if (grpParent instanceof XMLObject) {
        nSkipBelow = wrap.trimToHeight(dHeight, dWidth, m_Tags);
        bTrimmed = true;
        XMLGrp grpParent1 = grpParent.getParent();
        XMLObject bdy = new XMLObject(grpParent1);
        XMLRect rctBdy = new XMLRect(cp);
        rctBdy.setBounds(iLeft, iTop, dPassedWidth, dPassedHeight);
        rctBdy.m_bHotSpot = true;
        bdy.setBounds(iLeft, iTop, dPassedWidth, dPassedHeight);
        bdy.m_NoteBalloon = this;
        bdy.addSym(rctBdy);
        bdy.postLoad();
        grpParent1.addSym(bdy);
      }
    }

    try {
    for (int l = 0; l < wrap.GetLength(); l++) { // each wrapped line
      int aiStrWdths[] = wrap.GetWidths(l);
      String line = wrap.GetString(l);
      // dLeft and dTop are 0, so pieces are made relative to the box; the final loop adds iLeft
      // and iTop.
      int iNxtBaseline = wrap.GetHeightTo(l+1) + dTop;
      for(int ii = 0; ii < line.length(); ii++) {
        int iCharOffset = 0;
        if (ii > 0 && (ii-1) < aiStrWdths.length) {
          iCharOffset = aiStrWdths[ii-1];  // width of the line up to this char
        }
        String szID = line.substring(ii, ii+1);

        // past the cut, the last format is kept
        if (bTrimmed == false || iCount < nSkipBelow) {
          aTrtmt = getFormatAt(iCount);
        }
        if (aTrtmt == null) {
          throw new Exception("Formatting Tag returned null");
        }
        int iIntentionalPad;
        if (aTrtmt.iAlignment == 0) { // left
         iIntentionalPad = aTrtmt.iIndent;
        }
        else if (aTrtmt.iAlignment == 1) { // center
          iIntentionalPad = (dWidth - wrap.GetWidth(l))/2;
        }
        else { // right
          iIntentionalPad = dWidth - wrap.GetWidth(l)-2;
        }
        if (isParaBreak(iCount) == true) {
          if (aTrtmt.iSymbol > 0) {
            int aiHghts[] = wrap.GetHeights(l);
            makeBullet(colGrp, cp, aTrtmt, (int) (aiHghts[0] / 2.00), iIntentionalPad, dLeft, iNxtBaseline, bWashIt);
          }
        }
        // a new run starts at each line start and at each format change
        if (ii == 0 || XMLBllnTags.compareTags(aTrtmt, traitsPrevious) == false) {
          if (szStr.length() > 0) {
            makeTextTag(colGrp, traitsPrevious, baseLine, wrap, cp, iLeftDrw, iBaselineDrw, bWashIt, szStr, l, ii);
            szStr = "";
          }

          iBaselineDrw = iNxtBaseline;
          iLeftDrw = dLeft + 2 + iCharOffset + iIntentionalPad;
          traitsPrevious = new XMLBllnTags(aTrtmt); //By copy!: ref to aTrtmt will mutate
        }
        szStr = szStr + szID;
        iCount++;
      }
      // skip the CR that ended this line
      if ((szBlln.length() > iCount ) && (szBlln.charAt(iCount) == '\r')) {
        iCount++;
      }
      // emit the rest of the line
      if (szStr.length() > 0) {
        makeTextTag(colGrp, traitsPrevious, baseLine, wrap, cp, iLeftDrw, iBaselineDrw, bWashIt, szStr, l, line.length());
        szStr = "";
      }
    } // end of line for loop
    }
    catch(Exception e) {
       System.out.println(e);
    }

    // angle is in tenths of degrees
    double dRotate = -angle / 10.0 * 0.017453292519943295;
    // The outline is built only with a style source and text that is neither empty nor a single
    // space. Its five points close the rectangle back to the first corner since m_bClose is false;
    // it encloses the text with 2 px padding and turns about the center of the box as passed.
    if (rectNotch != null && szBlln != null && szBlln.length() > 0 && szBlln.compareTo(" ") != 0) {
      // outline around the text, rotated about the center of the original box
      XMLPoly rctTxtBkgd = new XMLPoly(cp);
      rctTxtBkgd.copyStylingFrom(rectNotch);
      rctTxtBkgd.m_bClose = false;
      Rectangle rectTxt = new Rectangle(iLeft-2, iTop-2, wrap.GetWidest()+4, wrap.GetTotalHeight()+4);

      int[] anXs = new int[] { rectTxt.x, rectTxt.x + rectTxt.width, rectTxt.x+ rectTxt.width, rectTxt.x, rectTxt.x};
      int[] anYs = new int[] { rectTxt.y , rectTxt.y, rectTxt.y + rectTxt.height, rectTxt.y + rectTxt.height, rectTxt.y};
      Point2D ptRotated = new Point2D.Double();
      AffineTransform xform = new AffineTransform();
      xform.rotate(dRotate, originalLeft + originalWidth/2, iTop + dPassedHeight/2);
      for (int iTfrm = 0; iTfrm < 5; iTfrm++) {
         xform.transform(new Point2D.Double(anXs[iTfrm], anYs[iTfrm]), ptRotated);
         anXs[iTfrm] = (int)ptRotated.getX();
         anYs[iTfrm] = (int)ptRotated.getY();
      }
      rctTxtBkgd.setShape(anXs, anYs);
      colGrp.addSym(rctTxtBkgd);

      if (bRuled == true) {
        // separator lines between the wrapped lines
        for (int ic1 = 1; ic1 < wrap.GetLength(); ic1++) {
          XMLPoly rctTxtBkgd2 = new XMLPoly(cp);
          rctTxtBkgd2.copyStylingFrom(rectNotch);
          rctTxtBkgd2.m_bClose = false;
          int[] anXs2 = new int[] { rectTxt.x, rectTxt.x + rectTxt.width};
          int[] anYs2 = new int[] { iTop+wrap.GetHeightTo(ic1)+2, iTop+wrap.GetHeightTo(ic1)+2};
          for (int iTfrm = 0; iTfrm < 2; iTfrm++) {
             xform.transform(new Point2D.Double(anXs2[iTfrm], anYs2[iTfrm]), ptRotated);
             anXs2[iTfrm] = (int)ptRotated.getX();
             anYs2[iTfrm] = (int)ptRotated.getY();
          }
          rctTxtBkgd2.setShape(anXs2, anYs2);
          colGrp.addSym(rctTxtBkgd2);
        }
      }
    }

    // vertical alignment within the box
    int dFixX = 0;
    // dFixX stays 0. Example: a box 100 tall with text 60 tall moves everything down 20 for v = 1
    // and 40 for v = 2.
    int dFixY = 0;
    if (v == 1) {
      dFixY = (dHeight - wrap.GetTotalHeight()) / 2;
    }
    else if (v == 2) {
      dFixY = dHeight - wrap.GetTotalHeight();
    }
    // The loop adjusts each XMLTextEx and XMLTextSym in colGrp, bullets and any that were there
    // before this call included; the outline polygons already use absolute coordinates and are
    // left alone.
    for (int i=0; i<colGrp.getSymCount(); i++)
    {
      XMLSym xSym = colGrp.getSym(i);
      if (xSym instanceof XMLTextEx) {
        XMLTextEx xExt = (XMLTextEx)xSym;
        Point ptLL = xExt.getPtOrg();

        if (angle != 0 && grpCb!=null) {
          Point2D ptRotated = new Point2D.Double();
          AffineTransform xform = new AffineTransform();
          xform.rotate(dRotate, grpCb.m_RefPtXOrg, grpCb.m_RefPtYOrg);
          xform.transform(new Point2D.Double(ptLL.x, ptLL.y), ptRotated);
          ptLL.x = (int)ptRotated.getX();
          ptLL.y = (int)ptRotated.getY();
        }

        ptLL.x += dFixX;
        ptLL.y += dFixY;
        if (bRotateBox==true) {
          // map the position into the turned box
          if (angle == 900) {
            int y = ptLL.y;
            ptLL.y = dPassedHeight - ptLL.x;
            ptLL.x = y;
          }
          else if (angle == 1800) {
            ptLL.x = dPassedWidth - ptLL.x;
            ptLL.y = dPassedHeight - ptLL.y;
          }
          else if (angle == -900) {
            int x = ptLL.x;
            ptLL.x = dPassedWidth - ptLL.y;
            ptLL.y = x;
          }
        }
        xExt.setTxtAngle(angle);
        // Without a rotated box the text turns about its own position when grpCb is given, else
        // about the center of the box as passed.
        if (bRotateBox==false) {
          if (grpCb!=null) {
            xExt.setRotationPoint(ptLL.x, ptLL.y);
          }
          else {
            xExt.setRotationPoint(originalLeft + originalWidth/2, iTop + dPassedHeight/2);
          }
        }
        xExt.setPosition(ptLL.x + iLeft, ptLL.y + iTop);
      }
      else if (xSym instanceof XMLTextSym) {
        // Text symbols get the box origin first, a 3 or 6 px nudge for center or bottom alignment
        // when turned, rotation about grpCb's reference point, then the vertical fix, and their
        // rectangle takes the box size.
        XMLTextSym txSym = (XMLTextSym)xSym;
        txSym.m_rectOrg.x += iLeft;
        txSym.m_rectOrg.y += iTop;
        if (angle!=0 && grpCb!=null) {
          if (v == 1) {
            txSym.m_rectOrg.y += 3;
          }
          else if (v == 2) {
            txSym.m_rectOrg.y += 6;
          }
          Point2D ptRotated = new Point2D.Double();
          AffineTransform xform = new AffineTransform();
          xform.rotate(dRotate, grpCb.m_RefPtXOrg, grpCb.m_RefPtYOrg);
          xform.transform(new Point2D.Double(txSym.m_rectOrg.x, txSym.m_rectOrg.y), ptRotated);
          txSym.m_rectOrg.x = (int)ptRotated.getX();
          txSym.m_rectOrg.y = (int)ptRotated.getY();
          txSym.setRotation(dRotate);
        }
        txSym.m_rectOrg.x += dFixX;
        txSym.m_rectOrg.y += dFixY;
        txSym.m_rectOrg.width = dWidth;
        txSym.m_rectOrg.height = dHeight;
      }
    }
  } // makeTextEx()


  //----------------------
  //Helper method for the bullet of <LI>
  private void makeBullet(XMLGrp colGrp, XMLPlayer cp, XMLBllnTags aTrtmt, int iTopEdge, int iHangingIndent, int iLeft, int iBaseline, boolean bWashIt) {
    // Same horizontal placement as drwBllnBullet; here the symbol code is cast straight to a char
    // and the color is washed when bWashIt is set.
    int iIndent = 2 + iLeft + iHangingIndent - aTrtmt.iSingleIndent; // bullet hangs left of the text indent
    XMLTextEx xBullet = new XMLTextEx(cp);
    colGrp.addSym(xBullet);
    xBullet.setFont("Wingdings", Font.PLAIN, aTrtmt.iSize);

    xBullet.setColorText(bWashIt==true ? XMLDataPro.wash(aTrtmt.cColor) : aTrtmt.cColor);

    String szBullet = String.valueOf((char)aTrtmt.iSymbol);
    szBullet = XMLUtil.MaybeFixupNonUnicodeFontTextForSunJVM("Wingdings", szBullet);

    xBullet.setText(szBullet);
    xBullet.setPosition(iIndent, iBaseline - 2);
  }// end of balloon text listItem generation

  //--- private helper member for makeTextEx
  private void makeSym(XMLGrp colGrp, XMLPlayer cp, String szText, XMLBllnTags aTrtmt, int iLeft, int iBaseline) {
    // The symbol object uses the run's symDef and recolor value and is placed at the shifted
    // baseline from makeTextTag.
    XMLSym txTmp = new XMLTextSym(cp, aTrtmt.symDef, aTrtmt.m_recolor);
    colGrp.addSym(txTmp);
    txTmp.setPosition(iLeft, iBaseline);
  }

  private void makeTxt(XMLGrp colGrp, XMLPlayer cp, String szText, XMLBllnTags aTrtmt, int iLeft, int iBaseline, boolean bWashIt) {
    // Mirrors drwBllnTxt for a text object: the same 60% size, shift and 2 px lift, but the full
    // iStyle goes to setFont and metrics come from a Graphics of the player canvas, disposed right
    // after use.
    XMLTextEx xText = new XMLTextEx(cp);
    colGrp.addSym(xText);

    int iSize = aTrtmt.iSize;
    int nShift = 0; // vertical shift for super/subscript
    if (((aTrtmt.iStyle & g_SUBSCRIPT) != 0)  || ((aTrtmt.iStyle & g_SUPERSCRIPT) != 0)) {
      iSize = (int)(iSize * .6);
    }
    xText.setFont(aTrtmt.szFace, aTrtmt.iStyle, iSize);
    xText.setColorText(bWashIt==true ? XMLDataPro.wash(aTrtmt.cColor) : aTrtmt.cColor);
    xText.setColorFill(Color.white);

    Font font = new Font(aTrtmt.szFace, (aTrtmt.iStyle & g_BOLD) + (aTrtmt.iStyle & g_ITALIC), iSize);

    Graphics g = cp.m_cnvs.getGraphics();
    FontMetrics fontMetrics = g.getFontMetrics(font);
    g.dispose();

    if ((aTrtmt.iStyle & g_SUPERSCRIPT) != 0) {
      Font fontFullSize = new Font(aTrtmt.szFace, Font.PLAIN, aTrtmt.iSize);
      FontMetrics fmFullSize = Toolkit.getDefaultToolkit().getFontMetrics(fontFullSize);
      nShift = fmFullSize.getAscent() - fontMetrics.getAscent();
    }
    if ((aTrtmt.iStyle & g_SUBSCRIPT) != 0) {
      nShift = -fontMetrics.getDescent();
    }
    xText.setText(szText);
    xText.setPosition(iLeft, iBaseline - 2 - nShift);
    xText.setFromMakeTxt(true);
  }
}
