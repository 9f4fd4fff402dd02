/*
 * Same rotation as J12Code, but registers an XWheelListener on the player.
 */
import java.awt.Scrollbar;

public class J14Code extends J12Code
{
	public void AddMouseWheelListener(XMLPlayer player, XMLCnvs cnvs, Scrollbar scrollbar)
	{
		player.addMouseWheelListener(new XWheelListener(cnvs, scrollbar));
	}
}
