import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

//****************************************************************************
//*
//*   T I N Y X M L N O D E 
//*
//* Simple XML parser class
//****************************************************************************




public class TinyXMLNode 
{

   public String     Name;
   
   // Node types
   public static final int ELEMENT   = 0;
   public static final int TEXT      = 1;
   public int       Type;

   // Attributes of this node
   public Properties Attributes;

   // Children of this node
   public Vector     Children;

   //*********************************************************************
   //*
   //*    R E A D
   //* Reads an XML file or stream.
   //*********************************************************************
   public void Read( BufferedInputStream is ) throws IOException, TinyXMLParseError{

      //-- Try to determine the character set
      String csname = null;
      byte[] bom    = new byte[ 2 ];
      // Marks the stream start so the no-BOM branch can rewind, letting the two sampled bytes be
      // decoded as content.
      is.mark( 2 );
      int n_read = is.read( bom, 0, 2 );
      // A UTF-8 BOM is three bytes. The first two were just read and the extra read discards the
      // third, so decoding starts after the whole mark.
      if ( bom[ 0 ] == (byte)0xEF && bom[ 1 ] == (byte)0xBB ){
         is.read();
         csname = "UTF8";
      } else if ( bom[ 0 ] == (byte)0xFE && bom[ 1 ] == (byte)0xFF ){
         csname = "UnicodeBig";
      } else if ( bom[ 0 ] == (byte)0xFF && bom[ 1 ] == (byte)0xFE ){
         csname = "UnicodeLittle";
      } else {
         //-- No BOM; try to autodetect
         is.reset();
         // Without a BOM, a zero in the first or second byte is read as UTF-16 text whose first
         // character is ASCII, such as '<'. Any other pair falls back to UTF-8.
         if      ( bom[ 0 ] == 0 ) csname = "UnicodeBig";    // First char is NULL - big endian
         else if ( bom[ 1 ] == 0 ) csname = "UnicodeLittle"; // Second char is NULL - little endian
         else                      csname = "UTF8";          // Otherwise, assume UTF8
      } // end else

      //-- Wrap a reader around the stream, and read from there
      InputStreamReader isreader = new InputStreamReader( is, csname );
      BufferedReader     buffer = new BufferedReader( isreader );
      ReadPrivate( buffer, true );
   }



   //*********************************************************************
   //*
   //*    R E A D   P R I V A T E
   //* Recursive method to read (a portion of) an XML file.
   //*********************************************************************
   private void ReadPrivate( BufferedReader is, boolean bStripWhiteSpace ) throws IOException, TinyXMLParseError {
      // Every peek below depends on mark/reset. Without mark support nothing is read and this node
      // stays empty.
      if ( is.markSupported() == false ) return;
      
      boolean bContinue = true;
      // Processing instructions, DOCTYPE blocks and comments yield no node, so the loop continues.
      // The next element, text or CDATA section becomes this node and ends the loop.
      while( bContinue ){
         
         //-- Skip whitespace
         if ( bStripWhiteSpace ) SkipWhitespace( is );
         
         //-- Peek at next character to see what we have
         is.mark( 10 );
         char nc = ReadChar( is );
         if ( nc == '<' ){
            // The mark stays before the '<', so an end tag can be left for the parent to read.
            nc = ReadChar( is );
            if ( nc == '?' ){
               //-- Skip (ignore) processing information
               SkipPI( is );
            } else if ( nc == '!' ){
               //-- Doctype, comment or CDATA
               nc = ReadChar( is );
               if ( nc == 'D' ){
                  //-- Doctype block; validate + skip rest
                  String str = ReadToWhitespace( is );
                  // Requires whitespace right after "DOCTYPE". "<!DOCTYPE>" reads past the '>' and
                  // fails this check.
                  if ( str.equals( "OCTYPE" ) == false )
                     throw new TinyXMLParseError( "Invalid characters following <!" );
                  SkipDOCTYPE( is );
               } else if ( nc == '-' ) {
                  //-- Comments
                  nc = ReadChar( is );
                  if ( nc != '-' )
                     throw new TinyXMLParseError( "Invalid Comment Start" );
                  nc = ReadChar( is );
                  // After "<!--" the next character must not be '-', so "<!---" is rejected. The
                  // character read here is consumed before SkipComment starts.
                  if ( nc == '-' )
                     throw new TinyXMLParseError( "Invalid Comment Start" );
                  //-- Skip the rest
                  SkipComment( is );
               } else if ( nc == '[' ){
                  //-- Section Read CData Section
                  String str = ReadString( is, 6 );
                  if ( str.equals( "CDATA[" ) == false )
                     throw new TinyXMLParseError( "Invalid characters following <![" );
                  ReadCData( is );
                  bContinue = false;
               } else
                  throw new TinyXMLParseError( "Invalid character following <!" );

            } else if ( nc == '/' ){
               //-- The parent's end tag follows a comment or PI: this node is empty text
               is.reset();
               Type = TEXT;
               Name = "";
               bContinue = false;
            } else {
               //-- Read an element; ReadElement starts just past the '<'
               is.reset();
               ReadChar( is );
               ReadElement( is );
               bContinue = false;
            } // end else 

         } else { 
            //-- Read text
            is.reset();
            ReadText( is );
            bContinue = false;
         } // end else
         
      } // end while
      
   }

   //*********************************************************************
   //*
   //*    R E A D   T E X T 
   //* Reads a block of text---that is, a collection of non-element
   //* characters---beginning from the current position of the passed-in
   //* reader.
   //*********************************************************************
   private void ReadText( BufferedReader is ) throws IOException, TinyXMLParseError {
      boolean bWhiteSpace = SkipWhitespace( is );
      Type = TEXT;
      // Stops before '<' and leaves it unread. Text that reaches end of input without a '<' throws
      // "Unexpected EOF".
      Name = ReadToChar( is, '<' );
      // Each whitespace run at either end collapses to one space. "\n  a b \n" becomes " a b ",
      // and a whitespace-only run between children becomes " ".
      boolean bWhiteSpaceAtEnd = Name.length() > 0 && Character.isWhitespace( Name.charAt(Name.length()-1) );
      Name = Name.trim();
      if (bWhiteSpace)    Name = " " + Name;
      if (bWhiteSpaceAtEnd) Name = Name + " ";
      Name = ProcessEntities(Name);
   }


   //*********************************************************************
   //*
   //*    R E A D   C D A T A 
   //* Reads a CDATA section
   //*********************************************************************
   private void ReadCData( BufferedReader is ) throws IOException, TinyXMLParseError {
      Type = TEXT;
      // CDATA content is kept verbatim, with no trimming and no entity replacement.
      Name = ReadPastString( is, "]]>" );
   }
   

   //*********************************************************************
   //*
   //*    R E A D   E L E M E N T 
   //* Reads an Element, including tag, attributes, and children.
   //*********************************************************************
   private void ReadElement( BufferedReader is ) throws IOException, TinyXMLParseError {

      Type       = ELEMENT;
      Attributes = new Properties();
      Children   = new Vector();
      
      //-- Skip leading whitespace & read name
      SkipWhitespace( is );
      // The name ends at whitespace, '>' or '/', and that character is left unread for the
      // attribute loop.
      Name = ReadToCharsOrWhitespace( is, '>', '/' );

      boolean bContinue = true;
      while( bContinue ){
         
         //-- Skip whitespace
         SkipWhitespace( is );

         //-- Peek at next character to see what we have
         is.mark( 10 );
         char nc = ReadChar( is );

         if ( nc == '>' ){
            //-- Tag end - read children
            ReadElementChildren( is );
            bContinue = false;
         } else if ( nc == '/' ){
            //-- Tag end - no children
            SkipWhitespace( is );
            nc = ReadChar( is );
            if ( nc == '>' ){
               //-- Good tag
               bContinue = false;
            } else 
               throw new TinyXMLParseError( "Bad tag close" );
         } else {
            //-- A character; check for attribute
            is.reset();
            ReadElementAttribute( is );
         } // end else
         
      } // end while
      
   }



   //*********************************************************************
   //*
   //*    R E A D   E L E M E N T   A T T R I B U T E 
   //* Reads one attribute within an element tag
   //*********************************************************************
   private void ReadElementAttribute( BufferedReader is ) throws IOException, TinyXMLParseError {
      String attrName = ReadToCharOrWhitespace( is, '=' );
      SkipWhitespace( is );
      char nc = ReadChar( is );
      if ( nc != '=' ) throw new TinyXMLParseError( "Missing '='" );
      
      SkipWhitespace( is );
      
      nc = ReadChar( is );
      // Only double-quoted values are accepted; single quotes are rejected.
      if ( nc != '"' ) throw new TinyXMLParseError( "Unquoted Attr" );
      
      //-- Read in the value 
      String attrValue = ReadToChar( is, '"' );
      attrValue = ProcessEntities( attrValue );
      // A repeated attribute name overwrites the earlier value.
      Attributes.put( attrName, attrValue );
      // ReadToChar leaves the closing quote unread, so it is consumed here.
      nc = ReadChar( is );  // Skip the closing quote
   }

   
   //*********************************************************************
   //*
   //*    R E A D   E L E M E N T   C H I L D R E N 
   //* Reads all children of an element tag until the ending tag.
   //*********************************************************************
   private void ReadElementChildren( BufferedReader is ) throws IOException, TinyXMLParseError {
      boolean bDone = false;
      while( bDone == false ){
         //-- Peek at next character to see what we have
         is.mark( 10 );
         char nc = ReadChar( is );
         if ( nc == '<' ){
            //-- Possible close of this tag
            nc = ReadChar( is );
            if ( nc == '/' ){
               //-- Try to read the closing tag
               SkipWhitespace( is );
               String szTag = ReadToCharOrWhitespace( is, '>' );
               // End tag names must match exactly, including case. Whitespace is allowed after
               // "</" and before '>'.
               if ( szTag.equals( Name) == false )
                  throw new TinyXMLParseError( "Unmatched end tag" );
               SkipWhitespace( is );
               nc = ReadChar( is );
               if ( nc != '>' )
                  throw new TinyXMLParseError( "Bad end tag" );
               bDone = true;
            }
         } // end if
         
         if ( bDone == false ){
            //-- Not our end tag; read child node and add to list
            is.reset();
            TinyXMLNode child = new TinyXMLNode();
            // Children keep whitespace (no stripping), so whitespace between tags becomes TEXT
            // nodes.
            child.ReadPrivate( is, false );
            Children.addElement( child );
         } // end if
         
      } // end while
   }


   
   //*******************************************************************
   //****************************************************************
   //    U T I L I T Y   M E T H O D S 
   //****************************************************************
   //*******************************************************************

   //*********************************************************************
   //*
   //*    R E A D   C H A R 
   //* Reads one character from file; throws an exception 
   //* if the end of file is reached.
   //*********************************************************************
   private char ReadChar( BufferedReader f ) throws IOException, TinyXMLParseError {
      int ch = f.read();
      // Turning end of input into a parse error guarantees every read loop ends on truncated
      // input.
      if ( ch == -1 ) throw new TinyXMLParseError( "Unexpected EOF" );
      return (char)ch;
   }


   //*********************************************************************
   //*
   //*    R E A D   S T R I N G 
   //* Reads a specified number of characters from the file
   //*********************************************************************
   private String ReadString( BufferedReader f, int len ) throws IOException, TinyXMLParseError {
      char[] str = new char[ len ];
      int l = f.read( str, 0, len );
      // A single read returning fewer than len characters is reported as EOF.
      if ( l != len )
         throw new TinyXMLParseError( "Unexpected EOF" );
      return new String( str );
   }

   
   //*********************************************************************
   //*
   //*    S K I P   W H I T E S P A C E 
   //* Skips whitespace; returns true if any whitespace skipped,
   //* false otherwise
   //*********************************************************************
   private boolean SkipWhitespace( BufferedReader f ) throws IOException, TinyXMLParseError {
      boolean bWS = false;
      while( true ){
         // Re-marking before each character lets the reset back up just one character, leaving the
         // reader on the first non-whitespace one. End of input while skipping throws.
         f.mark( 10 );
         char c = ReadChar( f );
         if ( Character.isWhitespace( c ) == false ) break;
         bWS = true;
      }
      f.reset();
      return bWS;
   }
   

   //*********************************************************************
   //*
   //*    R E A D   T O   C H A R 
   //* Returns the string up to, but not including, the specified 
   //* character 
   //*********************************************************************
   private String ReadToChar( BufferedReader f, char stopch ) throws IOException, TinyXMLParseError {
      StringBuffer sb = new StringBuffer();
      char c = 0;
      do {
         // The stop character is read, then un-read by the reset, so callers see it next.
         f.mark( 10 );
         c = ReadChar( f );
         if ( c != stopch ) sb.append( c );
      } while( c != stopch );
      f.reset();
      return new String( sb );
   }

   
   //*********************************************************************
   //*
   //*    R E A D   T O   W H I T E S P A C E
   //* Returns the string up to, but not including, the next whitespace
   //* character (blank, tab, line char...)
   //*********************************************************************
   private String ReadToWhitespace( BufferedReader f ) throws IOException, TinyXMLParseError {
      return ReadToCharOrWhitespace( f, ' ' );
   }

   
   //*********************************************************************
   //*
   //*    R E A D   T O   C H A R   O R   W H I T E S P A C E
   //* Returns the string up to, but not including, the specified 
   //* character OR a whitespace character (blank, tab, line char...)
   //*********************************************************************
   private String ReadToCharOrWhitespace( BufferedReader f, char stopch ) throws IOException, TinyXMLParseError {
      StringBuffer sb = new StringBuffer();
      char c = 0;
      do {
         f.mark( 10 );
         c = ReadChar( f );
         if ( Character.isWhitespace( c ) == false && c != stopch ) sb.append( c );
      } while( ( Character.isWhitespace( c ) == false ) && ( c != stopch ) );
      f.reset();
      return new String( sb );
   }

   
   //*********************************************************************
   //*
   //*    R E A D   T O   C H A R S   O R   W H I T E S P A C E
   //* Returns the string up to, but not including, either of the 
   //* two specified characters. Whitespace will also terminate 
   //* the string.
   //*********************************************************************
   private String ReadToCharsOrWhitespace( BufferedReader f, char stopch1, char stopch2 ) throws IOException, TinyXMLParseError {
      StringBuffer sb = new StringBuffer();
      char c = 0;
      do {
         f.mark( 10 );
         c = ReadChar( f );
         if ( Character.isWhitespace( c ) == false && c != stopch1 && c != stopch2 ) sb.append( c );
      } while( ( Character.isWhitespace( c ) == false ) && ( ( c != stopch1 ) && ( c != stopch2 ) ) );
      f.reset();
      return new String( sb );
   }


   
   //*********************************************************************
   //*
   //*    R E A D   P A S T   S T R I N G 
   //* Reads the file contents up to and past the given string and
   //* returns what came before it (the match itself is stripped).
   //* The match is checked backwards, from the end of the string
   //* to its beginning.
   //*********************************************************************
   private String ReadPastString( BufferedReader f, String csz ) throws IOException, TinyXMLParseError {
      // An empty search string matches at once, and nothing is consumed.
      if ( csz.length() == 0 ) return "";

      StringBuffer sb = new StringBuffer();
      int          cwMax = csz.length();
      char         cLast = csz.charAt( cwMax-1 );
      boolean      bReading = true;

      while ( bReading ){
         //-- Read next character
         char ch = ReadChar( f );

         sb.append( ch );

         // The whole tail is compared on every candidate, so overlapping input works. With "]]>",
         // input "a]]]>" returns "a]".
         if ( cLast == ch && sb.length() >= cwMax ){ 
            boolean bMatch = true;
            for( int i=1; i<cwMax && bMatch; i++ ){ 
               if ( sb.charAt( sb.length()-1-i ) != csz.charAt( cwMax-1-i ) ) 
                  bMatch = false; 
            } // end for
            bReading = !bMatch;
         } // end if
         
      } // end while

      // Strip the match
      int cwOut = sb.length()-csz.length();
      // Example: "ab]]>" with "]]>" leaves "ab". After a match the length is always at least the
      // pattern length.
      if ( cwOut >= 0 ) sb.setLength( cwOut );
      
      
      return new String( sb );
   }


   /**
    * Parallel to g_EntChars by index. "&amp;" is replaced last so "&amp;lt;" decodes to "&lt;",
    * not "<".
    */
   private static final String[] g_Entities = {
	   	"&#160;",
   	    "&quot;",
        "&apos;", 
        "&lt;", 
        "&gt;", 
        "&nbsp;",
        "&amp;"
   };

   private static final String[] g_EntChars = {
   		" ",
   		"\"", 
        "'", 
        "<", 
        ">",
        " ",
        "&"
   };

   
   
   private static final String replaceStr( String str, String strSearch, String strRep ){
      String strNew = str;
      int search;
      int iPos = 0;
      int searchLength = strSearch.length();
      while ( ( search = strNew.indexOf( strSearch, iPos ) ) != -1 ){
         strNew = strNew.substring(0, search) + strRep + strNew.substring(search + searchLength);
         // Scanning resumes after the inserted text, so replacements are not rescanned.
         // "&amp;amp;" becomes "&amp;".
         iPos = search + strRep.length();
      }
      return strNew;
   }

   
   //*********************************************************************
   //*
   //*    P R O C E S S   E N T I T I E S 
   //* Replaces any known XML entities with their character equivalents
   //*********************************************************************
   private static final String ProcessEntities( String str ){
	   String strNew = str;
	   // A null input is returned as null, and strings without '&' are returned unchanged.
	   // Entities not in the table are left as they are.
	   if(strNew != null && strNew.indexOf('&') >= 0)
	   {
		   int nCount = g_Entities.length;
		   for( int i = 0; i < nCount; i++)
		   {
			   strNew = replaceStr(strNew, g_Entities[i], g_EntChars[i]);  
		   }
	   }
	   return strNew;
   }

   //*********************************************************************
   //*
   //*    S K I P   P R O C E S S   I N S T R U C T I O N 
   //* Skip a processing instruction block.
   //*********************************************************************
   private void SkipPI( BufferedReader is ) throws IOException, TinyXMLParseError {
      ReadPastString( is, "?>" );
   }


   //*********************************************************************
   //*
   //*    S K I P   C O M M E N T  
   //* Skip a comment block.
   //*********************************************************************
   private void SkipComment( BufferedReader is ) throws IOException,TinyXMLParseError {
      ReadPastString( is, "-->" );
   }


   //*********************************************************************
   //*
   //*    S K I P   D O C T Y P E 
   //  Skip a DOCTYPE block.
   //*********************************************************************
   private void SkipDOCTYPE( BufferedReader is ) throws IOException, TinyXMLParseError {
      boolean bContinue = true;
      while( bContinue ){
         char c = ReadChar( is );
         if ( c == '>' ){
            bContinue = false;
         } else if ( c == '[' ){
            // Skips a bracketed internal subset, so a '>' inside it does not end the DOCTYPE.
            ReadPastString( is, "]" );
         }
      } // end while
   }

}
