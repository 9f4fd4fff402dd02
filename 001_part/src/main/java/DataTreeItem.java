/**
 * Holds a tree item's path, type, shortcut flag and shortcut kind; equalsPath turns forward
 * slashes in the stored path into backslashes, then compares it to the given path exactly and
 * case-sensitively.
 */
public class DataTreeItem
{
	public String	m_path;
	public boolean	m_shortcut;
	public String	m_type;
	public int	m_sctype;
	
	public static final int	SHORTCUT_CHILD	=0;
	public static final int	SHORTCUT_PARENT	=1;


DataTreeItem(String path, String type, boolean shortcut, int sctype)
{
	m_path		=path;
	m_type		=type;
	m_shortcut	=shortcut;
	m_sctype	=sctype;
}

public boolean	equalsPath(String path)
{
	return	m_path.replace('/', '\\').compareTo(path)==0;
}

}
