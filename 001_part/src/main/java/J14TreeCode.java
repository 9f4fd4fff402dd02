/*
 * Adds a wheel listener to the applet that scrolls the tree's vertical scrollbar.
 */
import java.awt.Scrollbar;

public class J14TreeCode
{
         public void AddMouseWheelListener(IgxProjTree applet,
            						TreeControl tree, Scrollbar sb)
         {
                applet.addMouseWheelListener(new J14TreeWheelListener(tree,sb));
         }

}
