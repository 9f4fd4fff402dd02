import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * A collection of Utility Commands
 */

public class XMLUtil
{
    /*
     * Limit the size of a value
     */
    static public final String fmtVal(double val, int size)
    {
        // Digits beyond size places after the point are cut off without rounding, so 3.14159 with
        // 2 gives "3.14".
        String temp = String.valueOf(val);
        int left = temp.indexOf('.') + (size + 1);
        int len = temp.length();
        if (left >= len)
            return temp.substring(0, len);
        return temp.substring(0, left);
    }
    /**
     * Get Integers from a string
     */
    static public final int[] getInts(String todo, String delim)
    {
        String[] item = parseStr(todo, delim);
        int[] ret = new int[item.length];
        for (int i = 0; i < item.length; i++)
            ret[i] = parseInt(item[i].trim(), 0);
        return ret;
    }
    /**
     * Get Floats from a string
     */
    static public final float[] getFloats(String todo, String delim)
    {
        String[] item = parseStr(todo, delim);
        float[] ret = new float[item.length];
        for (int i = 0; i < item.length; i++)
            ret[i] = parseFloat(item[i].trim(), 0);
        return ret;
    }

    static public final String extractFile(String val)
    {
        int index;
        // A backslash is preferred over '/'. A separator at index 0 is kept, so "/x" stays "/x".
        if ((index = val.lastIndexOf('\\')) > 0)
        {
            return val.substring(index + 1);
        }
        else if ((index = val.lastIndexOf('/')) > 0)
        {
            return val.substring(index + 1);
        }
        return val;
    }
    /**
     * Get Tag Index
     */
    static public final int getTagIndex(String tag, String list[])
    {
        for (int i = 0; i < list.length; i++)
            if (tag.toUpperCase().equals(list[i]))
                return i;
        return -1;
    }
    /**
     * Get Tag Index
     */
    static public final int getLTagIndex(String tag, String list[])
    {
        // list entries must be lowercase and untrimmed-free, since only the tag is lowercased and
        // trimmed.
        String ltag = tag.toLowerCase().trim();
        for (int i = 0; i < list.length; i++)
            if (ltag.equals(list[i]))
                return i;
        return -1;
    }
    /**
     * Get Integer Value
     */
    static public final int parseInt(String intVal, int defVal)
    {
        int val = defVal;
        /*
         * crash?
         */
        try
        {
            // A '#' prefix means hex, so "#1A" gives 26. Null or empty input also yields defVal.
            if (intVal != null && intVal.charAt(0) == '#')
                val = Integer.parseInt(intVal.substring(1), 16);
            else
                val = Integer.parseInt(intVal);
        }
        catch (Exception e)
        {
            return defVal;
        }
        return val;
    }
    /**
     * Get Float Value
     */
    static public final float parseFloat(String floatVal, int defVal)
    {
        float val = defVal;
        /*
         * crash?
         */
        try
        {
            return Float.parseFloat(floatVal);
        }
        catch (Exception e)
        {
            return defVal;
        }
    }
    /**
     * Split up a String
     *
     * @param str   String to Split up
     * @param split String to use as delimiter
     * @return String result[]
     */
    public static final String[] parseStr(String str, String split)
    {
        return parseStr(str, split, -1);
    }

    /**
     * Split up a String
     *
     * @param str     String to Split up
     * @param split   String to use as delimiter
     * @param minSize Minimum String array size to return, -1 for none
     * @return String result[]
     */
    public static final String[] parseStr(String str, String split, int minSize)
    {
        if (str == null)
            return null;
        Vector v = new Vector();
        // Each character of split is its own delimiter, and empty tokens are dropped, so "1,,2"
        // gives ["1","2"].
        StringTokenizer st = new StringTokenizer(str, split);
        while (st.hasMoreTokens())
            v.addElement(st.nextToken().trim()); /*
                                                              * notice the TRIM?
							      */
        if (minSize > -1)
        {
            // Padding with "<???>" guarantees at least minSize entries.
            while (v.size() < minSize)
                v.addElement("<???>");
        }
        String element[] = new String[v.size()];
        v.copyInto(element);
        return element;
    }
    /**
     * Split up a String by Line Ends
     *
     * @param str String to Split up
     * @return String result[]
     * @see String
     */
    public static final String[] getStrLines(String str)
    {
        if (str == null)
            return null;
        Vector v = new Vector();
        int i1 = str.indexOf('\n');
        int i = 0;
        String s1;
        while (i1 != -1)
        {
            s1 = str.substring(i, i1);
            /*
	     * strip \r fomr \r\n?
	     */
            if (s1.length() > 0 && s1.charAt(s1.length() - 1) == '\r')
                s1 = s1.substring(0, s1.length() - 1);

            v.addElement(s1);
            i = i1 + 1;
            i1 = str.indexOf('\n', i);
        }
        // The text after the last '\n' is always added, so "a\r\nb\n" gives ["a","b",""] and the
        // result is never empty.
        v.addElement(str.substring(i));
        /*
         * we will copy the elements over
         */
        String element[] = new String[v.size()];
        v.copyInto(element);
        return element;
    }
    /**
     * Reformat points with negative data to
     * a point easier to make a rectangle from
     *
     * @param pt1 Point #1
     * @param pt2 Point #2
     * @return Rectangle data in x1,y1,x2,y2 format
     */
    public static final Rectangle reFmtPt(Point pt1, Point pt2)
    {
        Rectangle r;

        // The returned Rectangle holds x1,y1,x2,y2 in x,y,width,height. For (10,5) and (2,8) this
        // gives 2,5,10,8.
        if (pt1.x < pt2.x && pt1.y < pt2.y)
            r = new Rectangle(pt1.x, pt1.y, pt2.x, pt2.y); /*
						  * UpLeft to DownRight
						  */
        else if (pt1.x < pt2.x && pt1.y > pt2.y)
            r = new Rectangle(pt1.x, pt2.y, pt2.x, pt1.y); /*
						  * DownLeft to UpRight
						  */
        else if (pt1.x > pt2.x && pt1.y < pt2.y)
            r = new Rectangle(pt2.x, pt1.y, pt1.x, pt2.y); /*
						  * UpRight to DownLeft
						  */
        else
            r = new Rectangle(pt2.x, pt2.y, pt1.x, pt1.y); /*
						  * DownRight to UpLeft
						  */
        return r;
    }
    /**
     * Used to verify that regions are proper
     *
     * @param pt1
     * @param pt2
     * @return Rectangle
     */
    public static final Rectangle makeRect(Point pt1, Point pt2)
    {
        Rectangle r = reFmtPt(pt1, pt2);
        // This turns the far corner into a size: 2,5,10,8 becomes width 8 and height 3.
        r.width -= r.x;
        r.height -= r.y;
        return r;
    }

    /**
     * Clear all marking information
     */
    public static final void clearMark(XMLGrp grp, boolean clear)
    {
        int i, hits = grp.getCount();
        XMLSym c;
        for (i = 0; i < hits; i++)
        {
            c = grp.getSymByIdx(i);
            if (c instanceof XMLTextEx)
                ((XMLTextEx) c).setMark(0, 0, false);
            if (c instanceof XMLGrp)
                clearMark((XMLGrp) c, clear);
        }
    }

    public static final XMLSym GetGrpFromID(XMLGrp grp, int id)
    {
        int i, hits = grp.getCount();
        XMLSym c, n = null;
        for (i = 0; i < hits; i++)
        {
            c = grp.getSymByIdx(i);
            if (c.getID() == id)
            {
                // For a matching non-group symbol, the group that contains it is returned. The
                // search is depth-first, and the first hit wins.
                return (c instanceof XMLGrp)
                        ? c
                        : grp;
            }
            if (c instanceof XMLGrp)
            {
                n = GetGrpFromID((XMLGrp) c, id);
                if (n != null)
                    return n;
            }
        }
        return n;
    }

    public static final XMLSym GetSymFromName(XMLGrp grp, String name)
    {
        int i, hits = grp.getCount();
        XMLSym c, n = null;
        for (i = 0; i < hits; i++)
        {
            c = grp.getSymByIdx(i);
            // Only XMLObject names are compared, but groups are still searched below.
            if (c instanceof XMLObject)
            {
                if (c.getName() != null && c.getName().equals(name))
                    return c;
            }
            if (c instanceof XMLGrp)
            {
                n = GetSymFromName((XMLGrp) c, name);
                if (n != null)
                    return n;
            }
        }
        return n;
    }

    private static final Rectangle GetFromGrp(XMLGrp grp, boolean mark)
    {
        int i, hits = grp.getCount();
        XMLSym c;
        // -1 marks an empty bound. width and height hold the right and bottom edges, not sizes.
        Rectangle r = new Rectangle(-1, -1, -1, -1);
        Rectangle b;

        for (i = 0; i < hits; i++)
        {
            c = grp.getSymByIdx(i);
            b = c.getTransformedBounds();

            if (!mark && c instanceof XMLSym)
            {
                if (r.x == -1 || b.x < r.x)
                    r.x = b.x;
                if (r.y == -1 || b.y < r.y)
                    r.y = b.y;
                if (b.x + b.width > r.width)
                    r.width = b.x + b.width;
                if (b.y + b.height > r.height)
                    r.height = b.y + b.height;
            }

            if (mark && c instanceof XMLTextEx && ((XMLTextEx) c).isMarked())
            {
                if (r.x == -1 || b.x < r.x)
                    r.x = b.x;
                if (r.y == -1 || b.y < r.y)
                    r.y = b.y;
                if (b.x + b.width > r.width)
                    r.width = b.x + b.width;
                if (b.y + b.height > r.height)
                    r.height = b.y + b.height;
            }
            if (c instanceof XMLGrp)
            {
                b = GetFromGrp((XMLGrp) c, mark);
                if (b.x > -1)
                {
                    if (r.x == -1 || b.x < r.x)
                        r.x = b.x;
                    if (r.y == -1 || b.y < r.y)
                        r.y = b.y;
                    if (b.width > r.width)
                        r.width = b.width;
                    if (b.height > r.height)
                        r.height = b.height;
                }
            }
        }
        return r;
    }
    /*
     * Bounds of all symbols in a group
     */
    public static final Rectangle GetBoundsFromGrp(XMLGrp grp)
    {
        return GetFromGrp(grp, false);
    }
    /*
     * when in MARKING mode we can use this
     */
    public static final Rectangle GetMarkedXYFromGrp(XMLGrp grp)
    {
        // a group with no marked text, such as an object whose note was found, gives all its bounds
        Rectangle r = GetFromGrp(grp, true);
        return r.x > -1 ? r : GetFromGrp(grp, false);
    }
    /*
     * markText()
     * Mark Text by marking XMLTextEx
     * called recursivly
     */
    public static final double markText
    (
            XMLGrp grp,         // intial group
            String todo,        // search text
            boolean sArea,      // search whole group, not only the viewport?
            boolean ignoreCase, // compare in upper case?
            boolean Wrds,       // words Only?
            Rectangle boundsLast,   // viewport if used
            double startPt,     // id of last mark, -1 to start at the top
            XMLPlayer tXMLPlayer,// player with lcid
            String contentId    // the 'lcid' of grp
    )
    {
        boolean startMark = true;
        boolean found = false;
        int i, n, cnt, strin;
        cnt = grp.getCount();
        int eIdx;
        int sIdx[] = new int[cnt];
        int eOfs[] = new int[cnt];    // offset
        int inc[] = new int[cnt];
        String Txt;
        XMLSym c;
        double getId = -1;
        int bingo = 0;
        if (startPt > -1)
            startMark = false;
        String ttextStr = todo;

        String LangTag = tXMLPlayer.GetContentLanguage();

        for (i = 0; i < cnt; i++)
        {
            c = grp.getSymByIdx(i);
            n = 0;
            strin = 0;

            /*
       * Search sub-groups whose lcid matches
       */
            if (c instanceof XMLGrp)
            {
                if (sArea || boundsLast.intersects(c.getTransformedBounds()))
                {
                    // A group without an lcid is active only when no contentId is in force.
                    // Otherwise the lcids must be equal.
                    boolean bGrpIsActive =
                            ((c.m_lcid == null)
                                    ? (contentId == null)
                                    : (contentId != null && contentId.equals(c.m_lcid)));

                    if (bGrpIsActive)
                    {
						// Once the start point has been passed, the subgroup is searched from its
						// top (-1). Otherwise it still has to find startPt itself.
						getId = markText((XMLGrp) c, todo, sArea, ignoreCase, Wrds, boundsLast, ((startMark) ? -1 : startPt),
								tXMLPlayer, ((XMLGrp) c).lcidFor(LangTag));
                        if (getId > -1) found = true;
                        // -2 from the subgroup means the previous mark was passed there without a
                        // new match, so the next hit in this group gets marked.
                        if (getId == -2) startMark = true;
                    }
                }
            }
            /*
       * Run of consecutive text symbols
       */
            else if (c instanceof XMLTextEx && (contentId == null || contentId.equals(c.m_lcid)))
            {
                Txt = ((XMLTextEx) c).getText();
                // sIdx/eOfs hold each symbol's start and end offsets in the joined Txt, and inc
                // holds its index in grp. A run can't be longer than cnt, so the arrays never
                // overflow.
                sIdx[n] = 0;
                eIdx = Txt.length();
                eOfs[n] = eIdx;
                inc[n] = i;     // index if not NextSibling
                // Absorbs every following XMLTextEx sibling into one string, so a phrase split
                // across symbols can match. On a non-text sibling, i is stepped back so the outer
                // loop visits it.
                do
                {
                    bingo = 0;
                    if (i + 1 < cnt)
                    {
                        i++;
                        c = grp.getSymByIdx(i);
                        if (c instanceof XMLTextEx)
                        {
                            bingo = 10; // complete
                            n++;
                            Txt = Txt + ((XMLTextEx) c).getText();
                            sIdx[n] = eOfs[n - 1];
                            eIdx = Txt.length();
                            eOfs[n] = eIdx;
                            inc[n] = i;
                        }
                        else
                            i--;
                    }
                } while (bingo == 10);
                strin = 0;
                for (bingo = 0; bingo <= n; bingo++)
                {
                    // The whole run counts as visible if any one of its symbols intersects the
                    // viewport.
                    if (boundsLast.intersects(grp.getSymByIdx(inc[bingo]).getTransformedBounds()))
                        strin = 1;
                }

                if (sArea || strin != 0)
                {
                    bingo = 0;
                    if (ignoreCase)
                    {
                        Txt = Txt.toUpperCase();
                        // ttextStr stays uppercased for the rest of the loop. This matters only
                        // when ignoreCase is set, and it is constant for the whole call.
                        ttextStr = ttextStr.toUpperCase();
                    }
                    /*
                 * Now we should have eIdx = # of chars to search
                 * search for them!
                 */
                    strin = 0;
                    strin = StrInStr(Txt, ttextStr, -1, Wrds);
                    if (strin > 0)
                    {

                        for (bingo = 1; bingo <= strin; bingo++)
                        {
                            // Matches up to and including the previous mark, startPt, are skipped.
                            // Marking resumes with the next one.
                            if (c.getID() + (bingo * 0.001) == startPt)
                            {
                                startMark = true;
                            }
                            else if (startMark)
                            {
                                int pos = StrInStr(Txt, ttextStr, bingo, Wrds);
                                // findStr strips the wildcard asterisks, so len is the length of
                                // the text actually matched in Txt.
                                int len = findStr(ttextStr).length();

                                // s = first text symbol of the match, f = last one
                                int f, s, k;
                                // s is the last text symbol starting at or before the match and f
                                // the first one ending at or after it. For the texts "ab", "cd",
                                // "ef" (sIdx 0,2,4; eOfs 2,4,6), a match "bcde" at pos 1 with len
                                // 4 gives s=0 and f=2. That marks "b", all of "cd", and then "e"
                                // (length 5-4=1).
                                for (s = n; sIdx[s] > pos; s--) ;
                                for (f = 0; eOfs[f] < pos + len; f++) ;
                                if (s == f)
                                {
                                    ((XMLTextEx) grp.getSymByIdx(inc[s])).setMark
                                            (
                                                    pos - sIdx[s],
                                                    len,
                                                    true
                                            );
                                }
                                if (f - s > 0)
                                {
                                    ((XMLTextEx) grp.getSymByIdx(inc[s])).setMark
                                            (
                                                    pos - sIdx[s],
                                                    eOfs[s] - pos,
                                                    true
                                            );
                                    ((XMLTextEx) grp.getSymByIdx(inc[f])).setMark
                                            (
                                                    0,
                                                    pos + len - sIdx[f],
                                                    true
                                            );
                                    if (f - s > 1)
                                    {    // 3 or more
                                        for (k = s + 1; k < f; k++)
                                        {
                                            XMLSym m = grp.getSymByIdx(inc[k]);
                                            ((XMLTextEx) m).setMark(0, ((XMLTextEx) m).getText().length(), true);
                                        }
                                    }
                                }
                                found = true;

                                // Match ids are a symbol ID plus the match ordinal times 0.001, so
                                // the second match on ID 12 becomes 12.002. The value 0.999 is
                                // kept for the note balloon, so a run must hold fewer than 999
                                // matches.
                                getId = c.getID() + (bingo * 0.001);
                                // Pushes bingo past strin so only one new mark is set per call.
                                bingo = strin + 1;
                            }
                        }
                    }
                }
            }

            /*
             * search the note balloon of an object
             */
            if (!found && c instanceof XMLObject)
            {
                boolean bNoteIsActive =
                        ((c.m_lcid == null)
                                ? (contentId == null)
                                : (contentId != null && contentId.equals(c.m_lcid)));

                if (bNoteIsActive)
                {
                    // A note balloon is searched only after the start point has been passed and
                    // when it isn't itself the previous mark (ID + 0.999).
                    if (startMark && c.getID() + 0.999 != startPt)
                    {
                        if (((XMLObject) c).m_NoteBalloon != null)
                        {
                            String blln = ((XMLObject) c).getNoteBalloon(LangTag).getBlln();
                            if (ignoreCase)
                            {
                                blln = blln.toUpperCase();
                                ttextStr = ttextStr.toUpperCase();
                            }
                            if (StrInStr(blln, ttextStr, -1, Wrds) > 0)
                            {
                                getId = c.getID() + 0.999;
                                tXMLPlayer.setNoteObj(c);
                                found = true;
                            }
                        }
                    }
                    else if (!startMark && c.getID() + 0.999 == startPt)
                    {
                        /*
                 * last mark reached, continue after it
                 */
                        getId = -1;
                        startMark = true;
                    }
                }
            }
            if (found)
                return getId;
        }

        // -2 tells the caller the end of this group was reached after the start point with nothing
        // new. -1 means the start point was never reached here.
        if (getId == -1 && startMark)
            getId = -2;     // end of document
        return getId;
    }

    public static String findStr(String str)
    {
        String ret = str;
        if (ret.startsWith("*"))
            ret = ret.substring(1);
        if (ret.endsWith("*"))
            ret = ret.substring(0, ret.length() - 1);
        return ret;
    }

    /**
     * With n = -1 this returns the number of matches. With n >= 1 it returns the start index of
     * the n-th match in sInStr, or -1.
     */
    public static int StrInStr(String sInStr,
                               String sSrchStrIn,
                               int n,
                               boolean bFullWords)
    {

        int retVal = 0;        // number of matches found
        int curRetVal = 0;     // offset of sInStrIn within sInStr
        boolean bWordB4 = false;
        boolean bWordAfter = false;
        String sInStrIn = sInStr;

        String sSrchStr = sSrchStrIn;
        String sSrchStrOrig = sSrchStrIn;

        // In whole-word mode, a leading '*' lifts the check before the match and a trailing '*'
        // lifts the check after it. Only a space counts as a word boundary.
        if (bFullWords)
        {
            sSrchStr = findStr(sSrchStrIn);

            if (!sSrchStrOrig.startsWith("*"))
                bWordB4 = true;
            if (!sSrchStrOrig.endsWith("*"))
                bWordAfter = true;
        }

        //Find the first instance of the phrase or word
        int idx = sInStrIn.indexOf(sSrchStr);

        while (idx > -1)
        {
            // curIdx - 1 is the index just after the match, so (curIdx - 1) == length means the
            // match ends the string.
            int curIdx = idx + sSrchStr.length() + 1;

            //If a whole word search look for char before char after
            if (
                    (((idx > 0) && bWordB4 && (sInStrIn.charAt(idx - 1) == ' '))
                            || ((0 == idx) && bWordB4)
                            || (!bWordB4))
                    &&
                    ((curIdx < sInStrIn.length()) && bWordAfter && (sInStrIn.charAt(curIdx - 1) == ' ')
                            || ((curIdx - 1) == sInStrIn.length())
                            || (!bWordAfter))
                    )
            {
                retVal++;

                int matchIdx = curRetVal + idx;        // index of the match in the orig sInStr
                if (retVal == n)
                    return matchIdx;

                // Searching resumes after the match, and curRetVal keeps the offset into the
                // original string. In "a cat cat", "cat" is found at 2, then at 1 in " cat", which
                // gives 6.
                sInStrIn = sInStrIn.substring(idx + sSrchStr.length());
                curRetVal = matchIdx + sSrchStr.length();        // now on next word in orig sInStr
                idx = sInStrIn.indexOf(sSrchStr);
                continue;
            }
            // not a whole word here: look for the next occurrence
            idx = sInStrIn.indexOf(sSrchStr, idx + 1);
        }

        // only change value if last occurance has been defined.
        if (n == -1)
            return retVal;
        else
            return -1;
    }

    public static int StringToInt(String sIn)
    {
        int retVal = -1;
        String tStr = sIn.trim();
        try
        {
            retVal = Integer.parseInt(tStr);
        }
        catch (NumberFormatException nfe)
        {
            // Unparsable input and the text "-1" both give -1.
            retVal = -1;
        }
        return retVal;
    }

    public static final String[] cssClrNames =
            {
                    "aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon", "navy",
                    "olive", "purple", "red", "silver", "teal", "white", "yellow"
            };

    /**
     * This array is parallel to cssClrNames by index, so both must keep the same length and order.
     */
    public static final Color[] cssClr =
            {
                    Color.cyan, Color.black, Color.blue, Color.magenta, Color.gray, new Color(0, 128, 0),
                    Color.green, new Color(128, 0, 0), new Color(0, 0, 128), new Color(128, 128, 0),
                    new Color(128, 0, 128), Color.red, new Color(192, 192, 192), new Color(0, 128, 128),
                    Color.white, Color.yellow
            };


    /**
     * The order is '#' hex first, then "rgb(r,g,b)", then Color.decode, and finally a CSS name. A
     * malformed rgb() falls through to the name lookup. A null str throws.
     */
    public static Color parseCSSColorString(String str, Color defColor)
    {
        String tStr = str.trim().toLowerCase();
        //@rgb (Red, Green, Blue #, ffffff) (Red/0-255, Green/0-255, Blue/0-255, 0x0-0xFF)

        int hexColor = tStr.indexOf("#");

        int rgbCol = tStr.indexOf("rgb(");
        int strEnd = tStr.indexOf(")");

        //Must be a hex color
        if (hexColor == 0)
            return parseColorString(tStr, defColor);
        else
        {
            if (((rgbCol > -1) && (strEnd > (rgbCol + 4))))
            {
                tStr = tStr.substring(rgbCol + 4, strEnd);
                int vals[] = getInts(tStr, ",");
                // Non-numeric parts become 0 through getInts. Values outside 0-255 fall through to
                // the name lookup, which then finds nothing.
                if (vals.length == 3)
                {
                    try
                    {
                        return new Color(vals[0], vals[1], vals[2]);
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
            else
            {
                try
                {
                    return Color.decode(tStr);
                }
                catch (Exception e)
                {
                }

            }
        }
        //last try

        int i = getLTagIndex(tStr, cssClrNames);

        if (i != -1)
            return cssClr[i];
        return defColor;
    }

    public static Color parseColorString(String str, Color defColor)
    {
        Color col = null;
        try
        {
            String rgb = str.replace('#', ' ').trim();
            // Exactly the first six hex digits after '#' are read, so "#ff8000" gives 255,128,0.
            // Shorter input falls back to defColor, and extra characters are ignored.
            int r = Integer.valueOf(rgb.substring(0, 2), 16).intValue();
            int g = Integer.valueOf(rgb.substring(2, 4), 16).intValue();
            int b = Integer.valueOf(rgb.substring(4, 6), 16).intValue();
            col = new Color(r, g, b);
        }
        catch (Exception e)
        {
            col = defColor;
        }
        return col;
    }


    public static Frame getFrm(Component c)
    {
        // The search starts at the parent, so c itself is never returned.
        while ((c = c.getParent()) != null)
            if (c instanceof Frame)
                return (Frame) c;
        return null;
    }

    /**
     * Extract the value of a flag from a parameter string. The value starts after
     * "flag=" and goes up to the next | or to the end of the string.
     *
     * @param params String   the parameter string
     * @param flag   char     flag we are looking for
     * @return String the value, or the empty string if the flag is not found
     */
    public static String getParam(String params, char flag)
    {
        String ret = "";
        if (params.indexOf(flag + "=") > -1)
        {
            // The +2 skips the flag and its '=', so "a=1|b=2" with 'b' gives "2".
            ret = params.substring(params.indexOf(flag + "=") + 2);
            if (ret.indexOf("|") > -1) ret = ret.substring(0, ret.indexOf("|"));
        }
        return ret;
    }


   public static String UrlEncode( String s, String enc )
       throws UnsupportedEncodingException
   {
      BitSet dontNeedEncoding = new BitSet( 256 );

       for( int i = 'a'; i <= 'z'; i++ )
           dontNeedEncoding.set( i );
       for( int i = 'A'; i <= 'Z'; i++ )
           dontNeedEncoding.set( i );
       for( int i = '0'; i <= '9'; i++ )
           dontNeedEncoding.set( i );
       // Space is in the unencoded set only so that it reaches the '+' branch.
       dontNeedEncoding.set( ' ' ); /*
                * space is encoded as + below
                */
       dontNeedEncoding.set( '-' );
       dontNeedEncoding.set( '_' );
       dontNeedEncoding.set( '.' );
       dontNeedEncoding.set( '*' );


       boolean somethingElse = false;
       boolean bWroteUnencoded = false;
       int maxBytesPerChar = 10; // initial size of the byte buffer

       StringBuffer out = new StringBuffer( s.length() );
       ByteArrayOutputStream buf = new ByteArrayOutputStream( maxBytesPerChar );
       OutputStreamWriter writer = new OutputStreamWriter( buf, enc );

       for( int i = 0; i < s.length(); i++ )
       {
           int c = s.charAt( i );
           if( dontNeedEncoding.get( c ) )
           {
               if( c == ' ' )
               {
                   somethingElse = true;
                   c = '+'; // encode spaces as '+'
               }
               out.append( (char)c );
               bWroteUnencoded = true;
           }
           else
           {
               // convert to external encoding before hex conversion
               try
               {
                   // After plain characters have been appended, a fresh writer is made before the
                   // next encoded character.
                   if( bWroteUnencoded )
                   {
                       writer = new OutputStreamWriter( buf, enc );
                       bWroteUnencoded = false;
                   }

                   writer.write( (char)c );

                   /*
                    * If this character represents the start of a Unicode
                    * surrogate pair, then pass in two characters. It's not
                    * clear what should be done if a bytes reserved in the
                    * surrogate pairs range occurs outside of a legal
                    * surrogate pair. For now, just treat it as if it were
                    * any other character.
                    */
                   if( c >= 0xD800 && c <= 0xDBFF )
                   {
                       if( ( i + 1 ) < s.length() )
                       {
                           int d = s.charAt( i + 1 );
                           if( d >= 0xDC00 && d <= 0xDFFF )
                           {
                               writer.write( (char)d );
                               i++;
                           }
                       }
                   }

                   writer.flush();
               }
               catch( IOException e )
               {
                   // If the character can't be encoded, it is dropped from the output.
                   buf.reset();
                   continue;
               }
               byte[] ba = buf.toByteArray();
               for( int j = 0; j < ba.length; j++ )
               {
                   out.append( '%' );
                   // Masking with 0xF drops the sign extension of the byte. In UTF-8, 'é' gives
                   // bytes C3 A9 and so "%C3%A9".
                   char ch = Character.forDigit( ( ba[j] >> 4 ) & 0xF, 16 );
                   // converting to use uppercase letter as part of
                   // the hex value if ch is a letter.
                   if( Character.isLetter( ch ) )
                   {
                       // Character.forDigit gives lowercase 'a'-'f', and subtracting 32 turns them
                       // into uppercase.
                       ch -= 32;
                   }
                   out.append( ch );
                   ch = Character.forDigit( ba[j] & 0xF, 16 );
                   if( Character.isLetter( ch ) )
                   {
                       ch -= 32;
                   }
                   out.append( ch );
               }

               somethingElse = true;
               buf.reset();
           }
       }

       // When nothing needed encoding or '+', the input string itself is returned.
       return ( somethingElse )
           ? out.toString()
           : s;
   }

	public static String MaybeFixupNonUnicodeFontTextForSunJVM(String fontName, String fontText)
	{
		// This applies to any font name starting with WINGDINGS or WEBDINGS. Characters 0x00-0xFF
		// are moved to 0xF000-0xF0FF, so 'J' (0x4A) becomes 0xF04A. Characters already at 0xF0xx
		// are kept, and all others pass unchanged.
		if (fontName.toUpperCase().indexOf("WINGDINGS") == 0
			|| fontName.toUpperCase().indexOf("WEBDINGS") == 0)
		{
			StringBuffer fixedUpText = new StringBuffer(fontText.length());
			for (int x = 0; x < fontText.length(); x++)
			{
				int charCode = fontText.charAt(x);
				// 0x0178 = "CAPITAL LETTER Y WITH DIAERESIS"
				if (charCode == 0x0178 && fontName.equalsIgnoreCase("WINGDINGS"))
				{
					// This happens only for the exact name WINGDINGS, ignoring case. The result is
					// then moved on to 0xF09F.
					charCode = 0x9F;
				}
				if (charCode >> 8 == 0xF0)
				{
					// This is a character already in the private-use unicode space -- leave as is.
				}
				else if (charCode >> 8 == 0)
				{
					charCode |= 0xF000; // move into the private-use unicode space
				}
				fixedUpText.append((char) charCode);
			}
			return fixedUpText.toString();
		}
		return fontText;
	}


}
