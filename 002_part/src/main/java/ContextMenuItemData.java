/**
 * Holds one context-menu entry split from a "|"-separated parameter: name, URL, target, then
 * object type.
 */
public
class ContextMenuItemData
{
	/**  0 Menu Name, 1 Url, 2 Target, 3 ObjectType */
	public String m_Name;
	public String m_Url;
	public String m_Type;
	public String m_Target;

	public ContextMenuItemData(String sInput)
	{
		String[] sFields= XMLUtil.parseStr(sInput, "|");
        m_Name= sFields[0];
		m_Url= sFields[1];
		m_Target= sFields[2];
		m_Type= sFields[3];
	}
        
}
