/** This class is thrown by the TinyXMLNode class when a parse error occurs whilst reading XML. */
/** The text parameter should be a string describing the error. */
/** See* TinyXMLNode.Read() */

public class TinyXMLParseError extends Exception
{
    /**
     * Text becomes the message returned by getMessage().
     */
    public TinyXMLParseError(String Text)
    {
        super(Text);
    }
}
