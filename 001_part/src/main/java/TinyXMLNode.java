import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

/**
 * One XML node: either an element with attributes and children, or a run of text. Read fills this
 * instance in place.
 */
public class TinyXMLNode
{
    /////////////////////////////////////////////////////////////////
    public final static int ELEMENT = 0;
    public final static int TEXT = 1;

    public String Name; // Element or text
    public int Type;    // ELEMENT or TEXT
    public Properties Attributes; // Valid only for ELEMENT
    public Vector Children; // Valid only for ELEMENT

    // Read an XML document from a stream, guessing at UTF8, UCS2Big
    // or Ucs2Little encoding.
    public void Read(BufferedInputStream Stream)
        throws IOException, TinyXMLParseError
    {
        String encoding;
        byte[] Buffer = new byte[2];
        // The mark covers the two probe bytes so that the no-BOM branch can put them back.
        Stream.mark(2);
        Stream.read(Buffer, 0, 2);

        // Check for BOMS (byte order marks)
        if (Buffer[0]==(byte)0xEF && Buffer[1]==(byte)0xBB)
        {
            // Consumes the third UTF-8 BOM byte without checking its value.
            Stream.read();
            encoding = "UTF8";
        } 
            // Big endian
        else if (Buffer[0]==(byte)0xFE && Buffer[1]==(byte)0xFF)
        {
            encoding = "UnicodeBig";
        }
            // Little endian
        else if (Buffer[0]==(byte)0xFF && Buffer[1]==(byte)0xFE)
        {
            encoding = "UnicodeLittle";
        }
        else // No BOM - try to guess
        {
            // No BOM, so the probe bytes belong to the document. A zero byte in the first or
            // second position is taken as UTF-16 in that byte order.
            Stream.reset();
            if (Buffer[0]==0)
            {
                encoding = "UnicodeBig";
            } else if (Buffer[1]==0)
            {
                encoding = "UnicodeLittle";
            } else
            {
                encoding = "UTF8";
            }
        }

        InputStreamReader Reader = new InputStreamReader(Stream, encoding);

        ReadPrivate(new BufferedReader(Reader));
    }

    /**
     * Reads exactly one node into this object. Processing instructions, DOCTYPEs and comments are
     * skipped and the loop continues. An element, a text run or a CDATA section ends it.
     */
    private void ReadPrivate(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        // Every helper relies on mark/reset to put back one lookahead character. Without mark
        // support the node is left unread.
        if (!Stream.markSupported()) return;
        boolean bDone = false;

        while (!bDone)
        {
            Stream.mark(10);
            char Ch = ReadChar(Stream);
            if (Ch == '<')
            {
                // Re-marked after '<' so that the element branch resets to the tag name, not to
                // '<'.
                Stream.mark(10);
                Ch = ReadChar(Stream);
                if (Ch == '?')
                {
                    SkipPI(Stream);
                } else if (Ch == '!')
                {
                    Ch = ReadChar(Stream);
                    if (Ch == 'D')
                    {
                        // The 'D' is already consumed, so the rest of the keyword reads as
                        // "OCTYPE".
                        String s = ReadToWhitespace(Stream);
                        if (s.equals("OCTYPE"))
                        {
                            SkipDOCTYPE(Stream);
                        } else
                        {
                            throw new TinyXMLParseError(
                                "Invalid characters following <!");
                        }
                    } // comment
                    else if (Ch == '-')
                    {
                        Ch = ReadChar(Stream);
                        // Requires exactly "<!--" followed by a character other than '-'. That
                        // character is consumed before SkipComment looks for "-->".
                        if (Ch != '-' || ReadChar(Stream) == '-')
                        {
                            throw new TinyXMLParseError("Invalid Comment Start");
                        }
                        SkipComment(Stream);
                    } // CDATA
                    else if (Ch == '[')
                    {
                        String s = ReadString(Stream, 6);
                        if (s.equals("CDATA["))
                        {
                            // CDATA counts as this node's content, so the loop ends as it does for
                            // text.
                            ReadCData(Stream);
                            bDone = true;
                        } else
                        {
                            throw new TinyXMLParseError(
                                "Invalid characters following <![");
                        }
                    } else
                    {
                        throw new TinyXMLParseError(
                            "Invalid character following <!");
                    }
                } // Element
                else
                {
                    Stream.reset();
                    ReadElement(Stream);
                    bDone = true;
                }
            } // Text
            else
            {
                // Put the first character back so that ReadText sees it.
                Stream.reset();
                ReadText(Stream);
                bDone = true;
            }
        }
    }

    // Reads a text node, starting at the next character
    // Continues reading until the next '<' or EOF.
    private void ReadText(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        boolean bPreceedingSpace; // was whitespace present at the start
        boolean bFollowingSpace; // was whitespace present at the end

        // Skip any whitespace before the text
        bPreceedingSpace = SkipWhitespace(Stream);

        // Read the text
        Type = TEXT;
        // The '<' is left unread. A text run that reaches the end of the stream throws instead of
        // ending. Whitespace at either end collapses to a single space: "  a b\n" becomes " a b ".
        Name = ReadToChar(Stream, '<');
        // Checked before trim, because trim removes the evidence.
        bFollowingSpace = (Name.length() > 0 && 
            Character.isWhitespace(Name.charAt(Name.length() - 1)));
        Name = Name.trim();
        if (bPreceedingSpace)
        {
            Name = " " + Name;
        }
        if (bFollowingSpace)
        {
            Name = Name + " ";
        }

        // Entities are decoded after trimming, so spaces produced by them stay.
        Name = ProcessEntities(Name);
    }

    // This routine is a special function that is used 
    // to read CDATA sections which may contain any 
    // character.
    //
    // On entry, the CDATA itself is expected to be the next
    // characters on the stream.  The terminating ]]> is
    // removed before exit and so is just like any 
    // normal Text field
    private void ReadCData(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        Type = TEXT;
        // The content is kept verbatim, with no trimming and no entity decoding.
        Name = ReadPastString(Stream, "]]>");
    }


    // Reads an element, starting at the tag name.  
    // Reads any attributes and recursively reads any child nodes.
    // A call to this routine will read the element's entire subtree.
    private void ReadElement(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        char Ch;
        boolean bDone;

        // Initialise
        Type = ELEMENT;
        // Only elements assign these, so they stay null on a node that was read as text.
        Attributes = new Properties();
        Children = new Vector();

        // Whitespace is allowed between '<' and the tag name. The name then stops at whitespace,
        // '>' or '/', which stays unread.
        SkipWhitespace(Stream);

        // Read the tag name
        Name = ReadToCharsOrWhitespace(Stream, '>', '/');

        // Read attributes
        bDone = false;

        while (!bDone)
        {
            SkipWhitespace(Stream);
            // Marked so that a character that is neither '>' nor '/' can be handed back to the
            // attribute reader as the first letter of the name.
            Stream.mark(10);
            Ch = ReadChar(Stream);
            if (Ch == '>') // End of open tag
            {
                // Read the children
                ReadElementChildren(Stream);
                bDone = true;
            } else if (Ch == '/') // End of <node id=''/ > style node
            {
                // Accepts "/ >" as well as "/>". A self-closing element keeps an empty Children
                // list.
                SkipWhitespace(Stream);
                Ch = ReadChar(Stream);
                if (Ch == '>')
                {
                    bDone = true;
                } else
                {
                    throw new TinyXMLParseError("Bad tag close");
                }
            } else // Read an attribute
            {
                Stream.reset();
                ReadElementAttribute(Stream);
            }
        }
    }

    // Reads an attribute.  Interpretes any character entities.
    // Attributes must be enclosed in double quotes.
    private void ReadElementAttribute(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        String AttrName;
        String AttrValue;

        // The name stops at '=' or whitespace, which is left unread for the checks below.
        AttrName = ReadToCharOrWhitespace(Stream, '=');

        SkipWhitespace(Stream);

        if (ReadChar(Stream) != '=')
        {
            throw new TinyXMLParseError("Missing '='");
        }

        // Skip whitespace after '=' sign but before quote
        SkipWhitespace(Stream);

        if (ReadChar(Stream) != '"')
        {
            throw new TinyXMLParseError("Unquoted Attr");
        }

        // The value runs to the first '"', so a literal quote inside it must be written as &quot;.
        AttrValue = ReadToChar(Stream, '"');
        // Decoding happens after the value is cut at the quote, so &quot; cannot end it early. A
        // repeated name replaces the earlier value in Attributes.
        AttrValue = ProcessEntities(AttrValue);

        // Put the new attribute on the list
        Attributes.put(AttrName, AttrValue);

        // Skip the trailing '"'
        ReadChar(Stream);
    }

    // Reads the text, attribute and child elements from an element
    private void ReadElementChildren(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        char Ch;
        boolean bDone;
        TinyXMLNode ChildNode;

        bDone = false;
        while (!bDone)
        {
            // Marked before '<' so that, when no end tag follows, the reset hands the whole "<..."
            // to the child reader.
            Stream.mark(10);
            Ch = ReadChar(Stream);
            if (Ch == '<')
            {
                Ch = ReadChar(Stream);
                if (Ch == '/') // End tag
                {
                    SkipWhitespace(Stream);
                    // The end tag name must equal this element's name exactly, case included.
                    if (!ReadToCharOrWhitespace(Stream, '>').equals(Name))
                    {
                        throw new TinyXMLParseError("Unmatched end tag");
                    }

                    SkipWhitespace(Stream);
                    Ch = ReadChar(Stream);
                    if (Ch != '>')
                    {
                        throw new TinyXMLParseError("Bad end tag");
                    }

                    bDone = true;
                }
            }
            if (!bDone)
            {
                Stream.reset();
                ChildNode = new TinyXMLNode();
                // Each child is read by ReadPrivate, so whitespace between tags becomes a text
                // child holding " ". For example "<a> <b/></a>" gives a text " " and then element
                // b.
                ChildNode.ReadPrivate(Stream);
                Children.addElement(ChildNode);
            }
        }
    }

    // Generic helper routines
    private char ReadChar(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        // Turns the end of the stream into a parse error, so every loop that reads characters ends
        // on truncated input.
        int ch = Stream.read();
        if (ch == -1)
        {
            throw new TinyXMLParseError("Unexpected EOF");
        }
        return (char) ch;
    }

    private String ReadString(BufferedReader Stream, int Length)
        throws IOException, TinyXMLParseError
    {
        char[] Buf = new char[Length];
        // A short read is treated as the end of the stream.
        if (Stream.read(Buf, 0, Length) != Length)
        {
            throw new TinyXMLParseError("Unexpected EOF");
        }

        return new String(Buf);
    }

    // Returns true is at least one whitespace character was skipped
    private boolean SkipWhitespace(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        char Ch;
        boolean bWhitespaceFound = false;

        boolean bDone = false;
        while (!bDone)
        {
            // Marked before each read so that the first non-whitespace character can be put back.
            // Reaching the end of the stream throws rather than returning.
            Stream.mark(10);
            Ch = ReadChar(Stream);
            if (Character.isWhitespace(Ch))
            {
                bWhitespaceFound = true;
            } else
            {
                bDone = true;
            }
        }
        // Backup one character
        Stream.reset();

        return bWhitespaceFound;
    }

    private String ReadToChar(BufferedReader Stream, char EndCh)
        throws IOException, TinyXMLParseError
    {
        StringBuffer NameBuf = new StringBuffer();
        char Ch;

        boolean bDone = false;
        while (!bDone)
        {
            Stream.mark(10);
            Ch = ReadChar(Stream);
            // The end character is excluded and left unread.
            if (Ch != EndCh)
            {
                NameBuf.append(Ch);
            }
            if (Ch == EndCh)
            {
                bDone = true;
            }
        }

        // Backup one character
        Stream.reset();

        return new String(NameBuf);
    }

    // Read to the next whitespace
    private String ReadToWhitespace(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        // ' ' is itself whitespace, so this stops at any whitespace character.
        return ReadToCharOrWhitespace(Stream, ' ');
    }

    // Read to the next whitespace
    private String ReadToCharOrWhitespace(BufferedReader Stream, char EndCh1)
        throws IOException, TinyXMLParseError
    {
        StringBuffer NameBuf = new StringBuffer();
        char Ch;

        boolean bDone = false;
        while (!bDone)
        {
            Stream.mark(10);
            Ch = ReadChar(Stream);
            if (!Character.isWhitespace(Ch) && Ch != EndCh1)
            {
                NameBuf.append(Ch);
            }

            if (Character.isWhitespace(Ch) || Ch == EndCh1)
            {
                bDone = true;
            }
        }

        // Backup one character
        Stream.reset();

        return new String(NameBuf);
    }

    private String ReadToCharsOrWhitespace(BufferedReader Stream, 
        char EndCh1, char EndCh2)
        throws IOException, TinyXMLParseError
    {
        StringBuffer NameBuf = new StringBuffer();
        char Ch;

        boolean bDone = false;
        while (!bDone)
        {
            Stream.mark(10);
            Ch = ReadChar(Stream);
            if (!Character.isWhitespace(Ch) && Ch != EndCh1 && Ch != EndCh2)
            {
                NameBuf.append(Ch);
            }

            if (Character.isWhitespace(Ch) || Ch == EndCh1 || Ch == EndCh2)
            {
                bDone = true;
            }
        }

        // Backup one character
        Stream.reset();

        return new String(NameBuf);
    }

    /**
     * Consumes input up to and including EndString and returns what came before it. For "a]]>b"
     * with "]]>" it returns "a" and leaves "b".
     */
    private String ReadPastString(BufferedReader Stream, String EndString)
        throws IOException, TinyXMLParseError
    {
        if (EndString.length() == 0) return "";

        StringBuffer Buf = new StringBuffer();
        char Ch;
        int StrLength = EndString.length();
        boolean bDone = false;
        int i;
        char cStrendLast = (EndString.charAt(StrLength - 1));

        while (!bDone)
        {
            Ch = ReadChar(Stream);
            Buf.append(Ch);

            // The full comparison runs only when the last character matches and enough characters
            // have been read.
            if (cStrendLast == Ch && Buf.length() >= StrLength)
            {
                bDone = true;
                for (i = 1; i < StrLength && bDone; i++)
                {
                    if (Buf.charAt(Buf.length() - 1 - i) !=
                        EndString.charAt(StrLength - 1 - i))
                    {
                        bDone = false;
                    }
                }
            }
        }

        i = Buf.length() - EndString.length();
        if (i >= 0) Buf.setLength(i);

        return new String(Buf);
    }

    // A minimal list of HTML entities and their corresponding characters

    private final static String g_Entities[] =
    {
        "&#160;",
        "&quot;",
        "&apos;",
        "&lt;",
        "&gt;",
        "&nbsp;",
        "&amp;"
    };

    /**
     * Parallel to g_Entities: entry i replaces entity i, so both arrays must keep the same length
     * and order.
     */
    private final static String g_EntChars[] =
    {
        " ",
        "\"",
        "'",
        "<",
        ">",
        " ",
        "&"
    };

    /**
     * Replaces every occurrence of sFrom. Scanning resumes after the inserted text, so a
     * replacement is never rescanned.
     */
    private final static String replaceStr(String sIn, String sFrom, String sTo)
    {
        int nLen = sFrom.length();
        String sOut = sIn;
        int nFromPos = 0;
        int i;

        while ((i = sOut.indexOf(sFrom,nFromPos)) != -1)
        {
            sOut = sOut.substring(0,i) + sTo + sOut.substring(i+nLen);
            nFromPos = i + sTo.length();
        }

        return sOut;
    }

    /**
     * "&amp;" is replaced last, so "&amp;lt;" yields "&lt;" rather than "<".
     */
    private final static String ProcessEntities(String sToParse)
    {
        String sProcessed = sToParse;
        // Null is returned unchanged, and strings without '&' skip every pass.
        if (sProcessed != null && 
            sProcessed.indexOf('&') >= 0)
        {
            int nLength = g_Entities.length;
            for (int i = 0; i < nLength; i++)
            {
                sProcessed = replaceStr(sProcessed, g_Entities[i], g_EntChars[i]);
            }
        }

        return sProcessed;
    }

    private void SkipPI(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        ReadPastString(Stream, "?>");
    }

    private void SkipComment(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        ReadPastString(Stream, "-->");
    }

    /**
     * A '[' starts an internal subset that is skipped to the next ']', so a '>' inside it does not
     * end the DOCTYPE. In "<!DOCTYPE x [<!ENTITY e "v">]>" only the final '>' ends it.
     */
    private void SkipDOCTYPE(BufferedReader Stream)
        throws IOException, TinyXMLParseError
    {
        char Ch;

        boolean bDone = false;
        while (!bDone)
        {
            Ch = ReadChar(Stream);
            if (Ch == '>')
            {
                bDone = true;
            } else if (Ch == '[')
            {
                ReadPastString(Stream, "]");
            }
        }
    }

}
