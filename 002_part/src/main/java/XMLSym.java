/*
 * Abstract base for drawable symbols. Each symbol keeps an unscaled bounds rectangle (m_rectOrg),
 * a current bounds rectangle (m_rect) and a scale/shear transform (m_trans); subclasses supply
 * drawing, scaling, validation and hit testing. A static counter shared by every instance gives
 * each symbol a sequential ID at construction. setTrans splits an incoming transform: the
 * translation is baked into the stored bounds (or into an XMLRect's shape or an XMLTextEx point),
 * and only scale and shear stay in m_trans. inRect and getTransformedBounds then apply m_trans to
 * m_rect.
 */
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public abstract class XMLSym
{
public boolean m_bHotSpot = false;
public boolean m_bHide = false;
public boolean m_bPrint = true;
/**
 * Shared by all instances; the constructor hands out its current value and increments it, so IDs
 * run 0, 1, 2… in construction order.
 */
protected static int m_iCnt;
protected int m_iD;
protected Rectangle m_rect = new Rectangle();
protected Rectangle m_rectOrg = new Rectangle();
protected String m_szName;
protected String m_szType;
protected String m_szLikeType;
public AffineTransform m_trans = new AffineTransform();
public String m_lcid = null;
protected Describes m_Describes;
    static {
	m_iCnt = 0;
    }

    abstract public void clean();
    abstract public void drw(final drw_ctx ctx);
    abstract public void scale(double scale);
    abstract public boolean isValid();
    abstract public boolean isHitIn(final Point pt, final boolean bCheckEdgeOnly, final boolean bCheckEdge);

    protected void init(){}

    public XMLSym(){this.m_iD = XMLSym.m_iCnt++;}
    public int getID(){return this.m_iD;}
    public String getName(){return this.m_szName;}
    public String getType(){return this.m_szType;}
    public String getLikeType(){return this.m_szLikeType;}

    public Describes getDescribes(){
	return this.m_Describes;
    }

    public synchronized void postLoad() {}

    public boolean inRect(final Rectangle r)
    {
        // Bounds are taken after m_trans is applied, so scale and shear affect the test.
        final Rectangle rectOwn = this.m_trans.createTransformedShape(this.m_rect).getBounds();
        // The comparisons are inclusive, so touching edges count as overlap; r=(0,0,10,10) and
        // own=(10,5,4,4) pass because 0+10 >= 10.
        return(r.x+r.width >= rectOwn.x && r.y+r.height >= rectOwn.y && r.x <= rectOwn.x+rectOwn.width && r.y <= rectOwn.y+rectOwn.height);
    }

    public void setBounds(final int x, final int y, final int cx, final int cy)
    {
        this.m_rectOrg.x = x;
        this.m_rectOrg.y = y;
        this.m_rectOrg.width = cx;
        this.m_rectOrg.height = cy;
    }

    /**
     * A null argument is stored as an empty string, so getName returns non-null after this call.
     */
    public void setName(final String sz){this.m_szName = ((sz != null) ? sz : "");}

    public void maybeSetDescribes(final TinyXMLNode nd) {
	this.m_Describes=Describes.MaybeDescribes(nd);
    }

    public void setType(final String sz){this.m_szType = ((sz != null) ? sz : "");}
    public void setLikeType(final String sz){this.m_szLikeType = ((sz != null) ? sz : "");}
    public void setPosition(final int x, final int y){this.m_rectOrg.x = x; this.m_rectOrg.y = y;}
    /**
     * Rectangle.getBounds returns a new Rectangle, so callers can change the result without
     * touching m_rect.
     */
    public Rectangle getBounds(){return this.m_rect.getBounds();}
    public Rectangle getTransformedBounds() {
	return this.m_trans.createTransformedShape(this.m_rect).getBounds();
    }
    public void setTrans(final AffineTransform transX, final XMLRect rt) {
	//
	// scale and shear are kept in m_trans; the translation
	// (divided by the scale) is applied to the stored bounds
	//
	final double scaleX = transX.getScaleX();
	final double scaleY = transX.getScaleY();
	final double shearX = transX.getShearX();
	final double shearY = transX.getShearY();
	final double transX1 = transX.getTranslateX();
	final double transY1 = transX.getTranslateY();
	final AffineTransform scale = new AffineTransform();
	Shape shp=null;
	// The arguments are in m00, m10, m01, m11 order, which copies scale and shear with zero
	// translation.
	scale.setTransform(scaleX, shearY, shearX, scaleY, 0, 0);
	final AffineTransform trans = new AffineTransform();
	// Translation is divided by the scale because m_trans scales it again later; translate 100 at
	// scale 2 is stored as 50, and 50*2 gives 100 back.
	trans.translate(transX1*(1/scaleX), transY1*(1/scaleY));
	if(rt!=null){
	    if(rt.m_shapeOrg!=null){
		shp=trans.createTransformedShape(rt.m_shapeOrg);
		// The shape's original and current forms both take the translated shape, and the original
		// bounds are taken from it.
		rt.m_shapeOrg = rt.m_shape =shp;
		this.m_rectOrg = rt.m_shapeOrg.getBounds();
	    } else if(rt instanceof XMLTextEx) {
		((XMLTextEx)rt).transPoint(trans);
	    }
	}
	// When no shape was translated (no rt, a shapeless rt, or text), the stored bounds are
	// translated instead.
	if(shp==null)
	    this.m_rectOrg = trans.createTransformedShape(this.m_rectOrg).getBounds();

	// A copy is stored, so m_trans does not share the local scale object.
	this.m_trans = new AffineTransform(scale);
    }

}
