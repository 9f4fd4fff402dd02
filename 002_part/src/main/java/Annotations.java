import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public
class Annotations
{
/**
 * List order is paint order: later entries are drawn on top.
 */
private Vector m_vec= new Vector();
	
	public Annotations(TinyXMLNode node, XMLData data)
	{
		LoadFromXML(node, data);
	}

	public int size()					{return(m_vec.size());}
	public Annotation elementAt(int i)	{return((Annotation)m_vec.elementAt(i));}

	public void LoadFromXML(TinyXMLNode node, XMLData data)
	{
		int z;
		TinyXMLNode a_node;
		Annotation a_ann;
		
		for(z=0; z<node.Children.size(); z++){
			a_node = (TinyXMLNode)node.Children.elementAt(z);
			// Children with any other name are ignored.
			if(a_node.Name.equals("ANNOTATION")){
				a_ann= new Annotation(a_node, data);
				m_vec.addElement(a_ann);
			}
		}   
	}  
	    
	/**
	 * Five-point polygon drawn inside the 8 by 8 marker square.
	 */
	public static final int[]  g_xs = {2, 4, 6, 4, 2};
    public static final int[]  g_ys = {6, 6, 4, 2, 4};

	public void scale(double ZoomFactor){
		int nSize = size();

		for (int z=0; z<nSize; z++)
			elementAt(z).scale(ZoomFactor);
	}

	public void draw(Graphics g, Rectangle ClipRect){
		int z, nSize = size();
		Annotation a_ann;        
        Point ptPos;
        for (z=0; z<nSize; z++){
			a_ann = elementAt(z);
			// get the position of the Annotation in pixels
			ptPos=a_ann.GetPosition();
			// translate the graphics context to the position of the annotation
			g.translate(ptPos.x, ptPos.y);
			//paint the borders of the rectangle
			g.setColor(Color.yellow);
			// The square covers pixels 0 to 8, and the gray shadow lines are drawn at 9.
			g.fillRect(0, 0, 8, 8);
			g.setColor(Color.gray);
			g.drawLine(1, 9, 9, 9);
			g.drawLine(9, 9, 9, 1);
            g.setColor(Color.black);
			g.drawRect(0, 0, 8, 8);				
            // and draw a little polygon inside the square
			g.fillPolygon(g_xs, g_ys, 5);		
            g.drawPolygon(g_xs, g_ys, 5);								
            // and reset the origin
			g.translate(-ptPos.x, -ptPos.y);   
		}
	}
    
	 /**  Check if a position is the hot spot of an annotation */
	Annotation HitTest(Point pos)
	{
		int z, nSize = size();
		// Walks backwards so the annotation painted last, which is on top, wins.
		for (z=nSize-1; z>=0; z--) // hit most upper annotation first
		{
			Annotation a_ann= elementAt(z);
            
			Point ptPos= a_ann.GetPosition();

			// Hit area is 9 by 9 from the marker's top-left corner, matching the square without
			// its shadow.
			Rectangle rect= new Rectangle(ptPos.x, ptPos.y, 9, 9);
			if (rect.contains(pos)){
                return(a_ann);
            }
		}
		return (null);
	}

	// 	Send and receive the annotation to the server. Server then replies with the valid annotation.
	//	If there is a communication error, the annotation will be deleted from the
	//	document again!!!
	void AddAnnotationToProcessCentral(Annotation ann, Applet applet, XMLCnvs canvas)
	{
		TinyXMLNode a_XMLNode;    

		try{
			// send the annotation data to the server
			URL url = new URL(canvas.m_player.getDocBase(), applet.getParameter("PC_BASEURL"));
			URLConnection connection =  url.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches (false);
			connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());                     

			String sOut = "xml&rep=";
			String sRep = applet.getParameter("PC_REPURL");
			// PC_REPURL is appended as given; only the PC_REP fallback gets encoded.
			if(sRep==null || sRep.length()==0)
				sOut = sOut + XMLUtil.UrlEncode(applet.getParameter("PC_REP"), "UTF8");
			else
				sOut = sOut + sRep;

			 sOut = sOut + "&objid=" + XMLUtil.UrlEncode(applet.getParameter("PC_OBJ"), "UTF8");
            // handle text
			String sAnnotateText = ann.m_Text;
			sOut = sOut + "&annotate=" + XMLUtil.UrlEncode(sAnnotateText, "UTF8");

			if(ann.m_ID == -1){
				//we are adding a new annotation, so send the starting point of the annotation
				//to the server

				sOut = sOut + "&annobjid=" + ann.m_ObjectID;
				// the annotation coordinates are based on the unzoomed position

                int nPtAbsX = (int)(ann.m_ptAbsOriginal.x*1440.0/canvas.m_player.m_srcDPI);
				int nPtAbsY = (int)(ann.m_ptAbsOriginal.y*1440.0/canvas.m_player.m_srcDPI);
				int nPtRelX = (int)(ann.m_ptRel.x*1440.0/canvas.m_player.m_srcDPI);
				int nPtRelY = (int)(ann.m_ptRel.y*1440.0/canvas.m_player.m_srcDPI);
				sOut = sOut + "&annrelx=" + nPtRelX + "&annrely=" + nPtRelY;
				sOut = sOut + "&annabsx=" + nPtAbsX + "&annabsy=" + nPtAbsY;
			}
			else{
				// we are editing/deleting an entry, so send the annotation ID
				sOut = sOut+"&annid=" + ann.m_ID ;
			}
			try {
				out.writeBytes(sOut);
				out.flush();
			} finally {
				out.close();
			}

			// read the server reply
			BufferedInputStream inStream = new BufferedInputStream(connection.getInputStream());
			a_XMLNode = new TinyXMLNode();
			try {
				a_XMLNode.Read(inStream);
			} finally {
				inStream.close();
			}

			// Reloading resets m_ptAbs to unzoomed values, so it is scaled right away to the
			// canvas zoom.
			if(a_XMLNode.Name.equalsIgnoreCase("ANNOTATION")){
				// everything seems to be fine, so we update the annotation from the reply...
				ann.loadFromXml(a_XMLNode, canvas.getData()); 
				ann.scale(canvas.m_fZm);
			}

			// are we receiving error messages? if yes, then display the error
			else if(a_XMLNode.Name.equalsIgnoreCase("ERROR")){
				TinyXMLNode Child = (TinyXMLNode) a_XMLNode.Children.elementAt(0);
				String errString = Child.Name;
				ProMsg dlg=new ProMsg(canvas.m_proXml,  errString, "");
				dlg.show();
				a_XMLNode=null;
			}
		}
		catch(Exception e){
			// communication failed, so remove the annotation from the document
			System.out.println(e);
			// This removes stored annotations too, not only new ones.
			delete(ann);
		}
	}
	
	/**
	 * Only the unzoomed position is set here. m_ptAbs stays at 0,0 until scale() runs, and the id
	 * stays -1.
	 */
	Annotation add(String sText, int ObjID, int nPtRelX, int nPtRelY, int nPtAbsX, int nPtAbsY){
		Annotation a_ann = new Annotation();
		a_ann.m_Text=sText;
		a_ann.m_ObjectID = Integer.toString(ObjID);
		a_ann.m_ptRel.x = nPtRelX;
		a_ann.m_ptRel.y = nPtRelY;
		a_ann.m_ptAbsOriginal.x = nPtAbsX;
		a_ann.m_ptAbsOriginal.y = nPtAbsY;
		m_vec.addElement(a_ann);
		return (a_ann);
	}
	
	
	public void delete(Annotation ann){
		// Annotation does not override equals, so this removes that exact instance. It does
		// nothing if the instance is not in the list.
		m_vec.removeElement(ann);
	}

}
