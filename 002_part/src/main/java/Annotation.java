import java.awt.Point;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.SimpleTimeZone;

public
class Annotation { 

	/**
	 * -1 means the annotation has not been stored on the server.
	 */
	public int 		m_ID;			// -1 not saved to server
	public String	m_Text;
	public String	m_Author;
	public String	m_AuthorDisplay;
	public String	m_ObjectID;		// -1 = no object, canvas relative
	public Point	m_ptRel	= new Point();	// relative position to upper,left edge of the object
	public Point	m_ptAbs	= new Point();	// absolute position on given zoom
	/**
	 * The zoomed position m_ptAbs is always recomputed from this one in scale().
	 */
	public Point	m_ptAbsOriginal	= new Point();	// absolute position without zoom

	// the date of this annotation
	public Date m_Date = new Date();
	
	// constructor for a new annotation.
	public Annotation(){ 
		m_ID 		= -1; 
		m_ObjectID 	="-1";
	} 
	
	// constructor for a loaded annotation
	public Annotation(TinyXMLNode node, XMLData data) {
		// The id stays -1 when the node has none, so the annotation still counts as unsaved.
		loadFromXml(node, data);
	}
	
	public void loadFromXml(TinyXMLNode node, XMLData data) {
		Hashtable attrs = node.Attributes;
		
		m_Author 			= (String)attrs.get("author");
		m_AuthorDisplay 	= (String)attrs.get("author-display");
		if(m_AuthorDisplay==null || m_AuthorDisplay.length()==0)
			m_AuthorDisplay = m_Author;
		m_ID 				= XMLUtil.parseInt((String)attrs.get("id"), -1);
		m_ObjectID			= (String)attrs.get("object-id");
		if(m_ObjectID==null || m_ObjectID.length()==0)
			m_ObjectID = "-1";
			
		m_ptRel.x			= XMLUtil.parseInt((String)attrs.get("rel-x"), 0);
		m_ptRel.y			= XMLUtil.parseInt((String)attrs.get("rel-y"), 0);
		m_ptAbs.x			= XMLUtil.parseInt((String)attrs.get("abs-x"), 0);
		m_ptAbs.y			= XMLUtil.parseInt((String)attrs.get("abs-y"), 0);
				
		// Multiplication happens before the integer division, and the result is truncated. With
		// m_srcDPI 96, a value of 1440 becomes 96 and a value of 100 becomes 6.
		m_ptRel.x 			= m_ptRel.x * data.m_player.m_srcDPI / 1440;
		m_ptRel.y			= m_ptRel.y * data.m_player.m_srcDPI / 1440;
		
		
		// recalculate the absolute Position of the Annotation based on the objects
		m_ptAbs.x 			= m_ptAbs.x * data.m_player.m_srcDPI / 1440;
		m_ptAbs.y 			= m_ptAbs.y * data.m_player.m_srcDPI / 1440;
						
		if(data!=null && !m_ObjectID.equals("-1")){
			// the annotation has a reference point to an object. 
			// replace the given absolute position by 
			// the real object position plus offset.
			XMLSym sym = data.symFromName(m_ObjectID);			
			// If the object is not found or is not an XMLObject, the stored absolute position is
			// kept.
			if(sym != null && sym instanceof XMLObject){
				XMLObject obj = (XMLObject)sym;
				m_ptAbs.x = obj.m_RefPtXOrg + m_ptRel.x;
				m_ptAbs.y = obj.m_RefPtYOrg + m_ptRel.y;
			}			
		}		
		// This is captured after the object lookup, so the unzoomed base already includes the
		// object offset. m_ptAbs is now unzoomed, and callers must rescale it.
		m_ptAbsOriginal.x = m_ptAbs.x;
		m_ptAbsOriginal.y = m_ptAbs.y;
		
		String s=(String)attrs.get("date");
		if(s != null) {
			// date is an attribute: parse HTTP date (rfc 822) with english names
			DateFormatSymbols dfsEn = new DateFormatSymbols();
			String weekdaysEn[] = {"Sun","Mon","Tue","Wed","Thu","Fri","Sat"};
			String monthsEn[] = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};
			dfsEn.setShortWeekdays(weekdaysEn);
			dfsEn.setWeekdays(weekdaysEn);
			dfsEn.setShortMonths(monthsEn);
			dfsEn.setMonths(monthsEn);
			SimpleDateFormat dateFormat= new  SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",dfsEn);                
			dateFormat.setTimeZone(new SimpleTimeZone(0,"GMT"));
			try{
				// On a parse failure the date keeps its previous value; for a new object that is
				// its construction time.
				m_Date =dateFormat.parse(s);
			}catch (ParseException e){
				System.out.println(e);
			}
		}
		if(node.Children.size()>0){
			TinyXMLNode text = (TinyXMLNode)node.Children.firstElement();					
			// Only a first child of type TEXT supplies the text. Otherwise m_Text keeps its old
			// value.
			if(text.Type == TinyXMLNode.TEXT)					
				m_Text = text.Name;
		}	
	}
	
	// get the position of the annotation in pixels (proxml coordinates * zoom)	
	public Point GetPosition(){
		// Returns the live point, not a copy, so changing it moves the annotation.
		return m_ptAbs;
	}
	
	// we have to update the point of the annotation, if the canvas has been zoomed
	public void scale(double ZoomFactor){
		// Truncates: 101 at zoom 1.5 gives 151.
		m_ptAbs.x = (int)(m_ptAbsOriginal.x * ZoomFactor);
		m_ptAbs.y = (int)(m_ptAbsOriginal.y * ZoomFactor);
	}
		
	// Plain, real text of the annotation	
	public String GetText(){
		return m_Text;
	}
	
	public String GetAuthor(){
		return m_Author;
	}

	// display name of the author of the annotation
	public String GetAuthorDisplay(){
		return m_AuthorDisplay;
	}
	
	// get the date nicely formatted (done client side)
	public String GetDateString(){
		// Default locale short format, lower-cased.
		return DateFormat.getInstance().format(m_Date).toLowerCase();	
	}	
	
}
