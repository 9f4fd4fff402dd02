/**
 * Records the DID attributes of an XML node. MaybeDescribes returns null when the node has no DID
 * attribute; otherwise it builds an instance, and Integer.parseInt throws NumberFormatException if
 * DIDType is not an integer.
 */
public class Describes
{
	String m_szName;
	String m_szID;
	int m_iType;
	String m_szType;
	String m_szTargetType;

	Describes(String szName, String szID, int iType, String szType, String szTargetType)
	{
		m_szName = szName;
		m_szID = szID;
		m_iType = iType;
		m_szType = szType;
		m_szTargetType = szTargetType;
	}
	
	static Describes MaybeDescribes(TinyXMLNode xmlNode)
	{
		Describes output = null;
		
		String szID = (String)xmlNode.Attributes.get("DID");
		if (szID != null)
		{
			output = new Describes(
				(String)xmlNode.Attributes.get("DIDName"),
				szID,
				Integer.parseInt((String)xmlNode.Attributes.get("DIDType")),
				(String)xmlNode.Attributes.get("DIDTypeStr"),
				(String)xmlNode.Attributes.get("DIDTargetTypeStr"));
		}
		
		return output;
	}
}
