// Stand-in for the browser Java plug-in's JSException: thrown by JSObject when a script call fails.
package netscape.javascript;

public class JSException extends RuntimeException
{
    public JSException(String szMessage)
    {
        super(szMessage);
    }
}
