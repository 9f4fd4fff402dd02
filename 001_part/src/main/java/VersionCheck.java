/*
 * Shows a version warning inside an applet when the running Java is too old. GetCompatibleVersion
 * reads the java.version property and returns it for acceptable versions; otherwise it builds a
 * VersionCheck canvas from the applet's JAVA13REQ parameter or a built-in message, fills the
 * applet with it and returns null. The constructor splits the message into lines once, and paint
 * draws those stored lines.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class VersionCheck extends Canvas
{
  private String[] m_error;

  private Font m_font = null;

  public VersionCheck(String userVerError, Applet parent)
  {
    try
    {
      // Each ". " becomes "." followed by a newline, so every sentence gets its own line; "A. B."
      // becomes "A.\nB.".
      while (userVerError.indexOf(". ")>=0)
      {
        userVerError = userVerError.substring(0,userVerError.indexOf(". ")+1)+"\n"+userVerError.substring(userVerError.indexOf(". ")+2);
      }
      // The line count is the number of newlines plus one. The second pass keeps each line's
      // trailing newline, giving "A.\n" and "B." for the example above.
      int newlines = 1;
      int pos = 0;
      while ((pos=userVerError.indexOf('\n',pos))>=0)
      {
        newlines++;
        pos++;
      }
      m_error = new String[newlines];
      newlines = 0;
      int nextpos = 0;
      pos = 0;
      while ((nextpos=userVerError.indexOf('\n',pos))>=0)
      {
        m_error[newlines] = userVerError.substring(pos, nextpos+1);
        pos = nextpos+1;
        newlines++;
      }
      m_error[newlines] = userVerError.substring(pos);
      
      m_font = new Font("Sans Serif", Font.PLAIN, 12);
      setFont(m_font);
    }
    catch (Exception e)
    {
    }
  }
  public synchronized void paint(Graphics g)
  {
    try
    {
      // Lines are spaced at the font size plus 7 pixels, which is 19 for the 12-point font,
      // starting at y 20 and x 10.
      int lineHeight = getFont().getSize()+3;
      int baseline = 0;
      for (int i=0;i<m_error.length;i++)
      {
        g.drawString(m_error[i],10,20+baseline);
        baseline += (lineHeight+4);
      }
    }
    catch (Exception e)
    {
    }
  }
  
  public static String GetCompatibleVersion(Applet parent)
  {
    String version=null;
    try
    {
      version = System.getProperty("java.version");
    }
    catch (SecurityException se) { }
    
    boolean hasCorrectVersion = true;
    // Version strings starting with 1.0, 1.1 or 1.2 are rejected; any other version passes.
    if (version.indexOf("1.0")==0 ||
        version.indexOf("1.1")==0 ||
        version.indexOf("1.2")==0)
    {
      hasCorrectVersion = false;
    }

    if (hasCorrectVersion)
    {
      return version;
    }
    else
    {
      String userVerError = parent.getParameter("JAVA13REQ");
      if (userVerError == null || userVerError.length()==0)
      {
        userVerError = "A Sun\u00AE Java\u2122 Runtime is required. 32-bit browsers require version 1.3 or later. 64-bit browsers require version 1.6 update 12 or later.";
      }

      VersionCheck message = new VersionCheck(userVerError,parent);
      parent.setBackground(Color.white);
      parent.setLayout(new BorderLayout());
      parent.add(message,BorderLayout.CENTER);
      parent.validate();
      System.out.println("Error: " + userVerError);
      return null;
    }
  }
}
