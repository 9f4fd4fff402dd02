/*
 * Saves and restores the canvas position and zoom for one UID in a "history" cookie, which it
 * reads and writes through the player. The cookie holds entries shaped "<!uid|x=..|y=..|z=..|!>".
 * setupView pulls this UID's entry out and keeps up to nine others. saveView writes the current
 * view ahead of those kept entries, so setupView must run first or the other UIDs' entries are
 * lost.
 */
import java.awt.Point;

public class ViewMgr{

	private static final String m_szHistory = "history";
	/**
	 * Entries of other UIDs kept by setupView; it stays empty until setupView finds a cookie.
	 */
	private String m_szOldCookies = "";

	private XMLCnvs m_cnvs;
	private XMLPlayer m_player;

	private String m_szUID = "";

	public ViewMgr(XMLCnvs cnvs, XMLPlayer player, String uid){
		m_player = player;
		m_cnvs = cnvs;
		m_szUID = uid;
	}


	/**
	 * Copies whole entries ending in "!>" from the front, at most nMax of them; e.g.
	 * "<!a|x=1|!><!b|x=2|!>" with nMax 9 returns both entries unchanged.
	 */
	private String getSomeHistory(String szAll, int nMax){
		String szRet = "";
		
		if (szAll.lastIndexOf("!>") > 0){
			
			String szTemp = szAll.substring(0, szAll.lastIndexOf("!>")+2);
			int nIndex = 0, nCount = 0;
			int nMaxLoc = szAll.indexOf(";");
			if(nMaxLoc == -1){
				nMaxLoc = szAll.length()+1;	
			}
			while(nCount<nMax && ((nIndex = szTemp.indexOf("!>"))>0) && (nIndex<nMaxLoc)){
				szRet = szRet+ szTemp.substring(0, nIndex+2);
				szTemp = szTemp.substring(nIndex+2);
				nCount++;
			}
		}
		
		return szRet;
	}


	private String getViewAndSaveHistory(String szAll){
		
		String szLast;
		
		int nIndex;
		// Removes this UID's entry from the jar, so the saved history never holds it twice.
		if((nIndex = szAll.indexOf("<!"+m_szUID+"|")) > -1){
			szLast = szAll.substring(nIndex);
			int nSemicolon = szLast.indexOf("!>")+2;
			szLast = szLast.substring(0, nSemicolon);
			szAll = szAll.substring(0, nIndex) + szAll.substring(nIndex + nSemicolon);
		} 
		else{
			szLast = "";
		}
		m_szOldCookies = getSomeHistory(szAll, 9);
		
		return szLast;
	}


	public boolean setupView(){
		
		String szCookieJar = "";
		
		szCookieJar = m_player.maybeGetCookie(m_szHistory);
		
		if (szCookieJar != null && szCookieJar.length() > 0 && m_szUID.length()>0){

			String szLastView = getViewAndSaveHistory(szCookieJar);
			
			String szX, szY, szZ;
			if((szX = XMLUtil.getParam(szLastView, 'x')).length() > 0 &&
				(szY = XMLUtil.getParam(szLastView, 'y')).length() > 0 && 
				(szZ = XMLUtil.getParam(szLastView, 'z')).length() > 0){
				
				int nX = Integer.parseInt(szX.trim());
				int nY = Integer.parseInt(szY.trim());
				// Zoom is stored as a percent: 150 gives 1.5, while a saved fit value of -1 gives
				// -0.01, so no pan follows.
				double dZ = Double.valueOf(szZ.trim()).doubleValue()/100;
				
				m_cnvs.zmScale(dZ);
				if(dZ > 0){
					m_cnvs.panTo(new Point(nX, nY));
				}
				return true;	
			}
		}
		return false;		
	}
	

	public void saveView(){
		
		if(m_szUID.length() > 0){
			try{
				String szFit;
				 
				if(m_cnvs.m_bZmFit){
					szFit = "-1";
				}
				else{
					szFit = Integer.toString((int)(m_cnvs.m_fZm*100));
				}
				// The current entry goes first, so the history holds at most ten entries.
				String szValue = "<!" +  m_szUID +
						"|x=" + Integer.toString(m_cnvs.m_ptPos.x) + 
						"|y=" + Integer.toString(m_cnvs.m_ptPos.y) + 
						"|z=" + szFit +
						"|!>" + m_szOldCookies;

				m_player.maybeSetCookie(m_szHistory, szValue);
			}
			catch(Exception exc){
				System.out.println(exc);
			} 
		}
	}
}
