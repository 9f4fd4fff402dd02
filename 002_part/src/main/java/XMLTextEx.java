/*
 * Text symbol with font, color, style flags, optional rotation and an optional highlighted
 * substring. setFont and scale rebuild the Font and cache its metrics through updateFont.
 * setPosition uses those metrics and the text to derive bounds from the baseline point, so text,
 * font and any angle must be set before it. drw applies m_trans, rotates about the pivot and draws
 * the text. On Apple OS, rotated text is drawn once into a cached image whose background is made
 * transparent by XMLTrans. setMark computes the highlight's pixel offsets and drops that cache.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.FilteredImageSource;

public class XMLTextEx extends XMLRect
{
private boolean m_bFromMakeTxt;
private boolean m_bRotated;
private int m_ifntSize;
private int m_ifntSizeScaled;
private int m_ifntStyle;
private Color m_clrText;
private String m_strfntName;
private String m_txt;
private Point m_point;
private Point m_pointOrg;
private Font m_fnt;
private FontMetrics m_fntM;
private int m_fntLine;
/**
 * Bit flags stored in m_ifntStyle next to Font.BOLD (1) and Font.ITALIC (2); updateFont passes
 * only those two bits to Font.
 */
public static final int g_iStyleUnderline = 4;
public static final int g_iStyleStrikeThrough = 8;
public static final int g_iStyleOpaque = 16;
private int m_fntWidth;
private int m_fntHeight;
private int m_fntDescent;
private boolean m_bMarkT;
private int m_iMrkX;
private int m_iMrkW;
private int m_iMrkIdx;
private int m_iMrkLen;
private final boolean m_bRefPtMode = true;
/**
 * Width the cached image was built for; when a rescale changes the text width, the image is
 * rebuilt.
 */
private int m_imgW =0;
private Image m_img =null;
/**
 * Defaults to 0.0, so the first call to scale with any nonzero value rebuilds the font.
 */
private double m_scale;
/**
 * Rotation in radians, negated from m_dAngle; applied before drawing and reversed afterwards.
 */
private double m_piCnv;
/**
 * Cosine and sine of (90 - angle), set by setTxtAngle and used by the rotated branch of
 * setPosition.
 */
private double m_cosAngle=0;
private double m_sinAngle=0;
private double m_dAngle=0;
/**
 * Pivot for rotation: the scaled point and the unscaled point it is derived from.
 */
private Point m_pointRotate;
private Point m_pointRotateOrg;
    public XMLTextEx(final XMLPlayer player)
    {
	super(player);
	this.m_bFromMakeTxt = false;
	this.m_bRotated = false;
	this.m_bMarkT = false;
    }

    public void clean() {super.clean();}

    public boolean inRect(final Rectangle r)
    {
	if(this.m_bFromMakeTxt && this.m_bRotated) {
	    // rotated text is always treated as inside the viewport
	    return true;
	}
        return super.inRect(r);
    }

    public synchronized void drw(final drw_ctx ctx)
    {
        // Also skipped when the scaled size truncates to 0, e.g. size 8 at scale 0.1.
        if(!this.m_bHide && this.m_txt != null && this.m_ifntSizeScaled != 0) {
	    drwTxtAt(ctx.m_g, m_point.x, m_point.y,getBounds().width,getBounds().height);
        }
    }
    private void drwTxtAt(final Graphics g, int x, int y,int w,int h)
    {
	final Graphics2D g2=(Graphics2D)g;
	// The saved transform is restored at the end, so m_trans and the rotation do not carry over to
	// later drawing.
	final AffineTransform at_o= g2.getTransform();
	g2.transform(m_trans);
	Color clrNew = null;
	// Without an explicit rotation point, the text's own baseline point is the pivot.
	Point pointR=(m_pointRotate!=null)?m_pointRotate:m_point;
	if(m_bRotated){
	    XMLPlayer.jCode.Rotate(g, this.m_piCnv, pointR.x, pointR.y);
	}
	if(this.m_player.m_bAppleOS && m_bRotated){
	    // draw rotated text on Apple OS via a cached bitmap
	    if(m_img==null || m_imgW!=m_fntWidth) {
		m_img=m_player.createImage(m_fntWidth, m_fntHeight);
		// Copy mode draws with the baseline at height minus descent and forces an opaque
		// background that can be keyed out.
		clrNew=drwTxtAt(m_img.getGraphics(),0,m_fntHeight-m_fntDescent,true);
		// When the returned background differs from the fill color, an XMLTrans filter keyed on
		// its RGB makes those pixels transparent and leaves the glyphs.
		if(clrNew!=this.m_clrFill) {
		    final XMLTrans clrfilt=new XMLTrans(clrNew.getRGB());
		    final FilteredImageSource clrfiltimg=new FilteredImageSource(m_img.getSource(), clrfilt);
		    m_img=m_player.createImage(clrfiltimg);
		}
		m_imgW=m_fntWidth;
		m_player.imgWait(m_img);
	    }
	    // The image top is placed at y - height + descent, so its baseline row lines up with y.
	    g2.drawImage(m_img, x, y-m_fntHeight+m_fntDescent, null);
	} else {
	    clrNew=drwTxtAt(g2, x, y,false);
	}
	if(m_bRotated) {
	    // The rotation is undone about the same pivot before the saved transform is restored.
	    XMLPlayer.jCode.Rotate(g, -m_piCnv, pointR.x, pointR.y);
	}
	g2.setTransform(at_o);
    }
    /**
     * Returns the background color it used, so the image path knows which color to key out.
     */
    private Color drwTxtAt(final Graphics g, int x, int y,final boolean bCopyMode)
    {
	Color clrF = this.m_clrFill;
	boolean bOpaque=((m_ifntStyle & XMLTextEx.g_iStyleOpaque) != 0);
	// The background is chosen to differ from the text color, so the transparency filter never
	// erases glyph pixels.
	if(bCopyMode && !bOpaque) {
	    clrF = Color.decode(Integer.toString(-65794));// near-white FEFEFE background
	    if(m_clrText.getRGB()==clrF.getRGB())
		clrF = Color.decode(Integer.toString(-131587));// near-white FDFDFD background
	    bOpaque=true;
	}
        if(bOpaque) {
            g.setColor(clrF);
            // The box starts at the top of the line (baseline minus height plus descent) and spans
            // the text's full width and height.
            g.fillRect(x, y-m_fntM.getHeight()+this.m_fntDescent,this.m_fntWidth,this.m_fntHeight);
        }
        g.setColor(this.m_clrText);
	g.setFont(this.m_fnt);
	g.drawString(this.m_txt, x, y);
        // The underline sits just below the baseline, offset by a quarter of the descent;
        // strike-through sits at baseline minus descent; both are m_fntLine thick.
        if((this.m_ifntStyle & XMLTextEx.g_iStyleUnderline) != 0)
            g.fillRect(x, y+1+this.m_fntDescent / 4,this.m_fntWidth,this.m_fntLine);
        if((this.m_ifntStyle & XMLTextEx.g_iStyleStrikeThrough) != 0)
            g.fillRect(x,y-this.m_fntDescent,this.m_fntWidth,this.m_fntLine);

        if(this.m_bMarkT)
        {
            g.setColor(Theme.g_clrTxtHglt);
	    g.fillRect(x+this.m_iMrkX,y-m_fntHeight+m_fntDescent,this.m_iMrkW,this.m_fntHeight);
            g.setColor(Theme.g_clrTxtHgTxt);

            // m_iMrkIdx and m_iMrkLen must still lie within m_txt, or substring throws.
            final String szSel = this.m_txt.substring(this.m_iMrkIdx, this.m_iMrkIdx+this.m_iMrkLen);
	    g.drawString(szSel, x+this.m_iMrkX, y);
            if((this.m_ifntStyle & XMLTextEx.g_iStyleUnderline) != 0)
                g.fillRect(x+this.m_iMrkX, y+1+this.m_fntDescent / 4 ,this.m_iMrkW,this.m_fntLine);
            if((this.m_ifntStyle & XMLTextEx.g_iStyleStrikeThrough) != 0)
                g.fillRect(x+this.m_iMrkX, y-this.m_fntDescent ,this.m_iMrkW,this.m_fntLine);
        }
	return clrF;
    }
    public String getText()
    {
        return(this.m_txt);
    }
    public Point getPtOrg(){return this.m_pointOrg;}
    public boolean isMarked(){return this.m_bMarkT;}

    public boolean isValid()
    {
        return(this.m_txt != null);
    }

    public void scale(final double scale)
    {
        // Work happens only when the scale changes; updateFont runs first so the new metrics match
        // the new size.
        if(scale != this.m_scale)
        {
            this.updateFont(scale);
	    super.scale(scale);
	    // The text point is truncated while the rotation point is rounded; 15*1.5=22.5 gives 22
	    // and 23.
	    this.m_point =new Point((int)(this.m_pointOrg.x*scale),(int)(this.m_pointOrg.y*scale));
            this.m_scale = scale;
            this.m_ifntSizeScaled = (int)(this.m_ifntSize*scale);
	    if(this.m_pointRotateOrg!=null) this.m_pointRotate = new Point((int)(this.m_pointRotateOrg.x*scale+0.5), (int)(this.m_pointRotateOrg.y*scale+0.5));
        }
    }

    public void setFont(final String strFnt, final int iStyle, final int iSize)
    {
        this.m_strfntName = strFnt;
	this.m_ifntStyle = iStyle;
        this.m_ifntSize = iSize;
        // Metrics are built at scale 1.0, the unscaled size that setPosition works in.
        this.updateFont(1.0);
    }
    public void setColorText(final Color clr)
    {
        this.m_clrText = clr;
    }

    public void setMark(int start,int count,boolean bMark)
    {
	// Negative arguments are ignored and the mark is left unchanged.
	if(count < 0 || start < 0) return;
	if(bMark) {
	    this.m_iMrkIdx=start;
	    this.m_iMrkLen=count;
	    // The highlight offset is the pixel width of the text before the selection, and its width
	    // is the selection's pixel width in the current metrics.
	    this.m_iMrkX = m_fntM.stringWidth(m_txt.substring(0,m_iMrkIdx));
	    this.m_iMrkW = m_fntM.stringWidth(m_txt.substring(m_iMrkIdx, m_iMrkIdx+m_iMrkLen));
	} else {
	    m_iMrkX=m_iMrkW=m_iMrkIdx=m_iMrkLen=0;
	}
	// Drops the cached rotated image so the next draw shows the new highlight.
	this.m_img=null;
	this.m_bMarkT = bMark;
    }
    public void transPoint(final AffineTransform trans) {
	// Transforms the unscaled point in place; XMLSym.setTrans calls this for text with no shape.
	trans.transform(m_pointOrg,m_pointOrg);
    }
    public void setPosition(final int x, final int y) {
	// Needs the text and font already set, because m_fntM and m_txt are read below.
	m_pointOrg = new Point(x,y);
	if(!this.m_bRotated) {
	    this.m_rectOrg.x = x;
	    // move up from the text baseline
	    this.m_rectOrg.y = y - this.m_fntM.getAscent();
	    // For unrotated text, the bounds are exactly the line height by the string width.
	    this.m_rectOrg.height = this.m_fntM.getHeight();
	    this.m_rectOrg.width = this.m_fntM.stringWidth(this.m_txt);
        } else {
	    final int txtWd=m_fntM.stringWidth(this.m_txt);
	    final int txtHt=m_fntM.getHeight();
	    final int txtAsc=m_fntM.getAscent();
	    final int txtDes=m_fntM.getDescent();
	    double txtTopX=0,txtTopY=0;
	    //
	    // check signs and quadrant. negative y values that grow up.
	    final double costWd=txtWd*this.m_sinAngle;//cos(angle=90-degrees)
	    // Despite the names, costWd equals wd*cos(angle) because m_sinAngle is sin(90-angle).
	    final double costHt=txtHt*this.m_cosAngle;
	    final double sintHt=txtHt*this.m_sinAngle;
	    final double sintWd=txtWd*this.m_cosAngle;
	    final double sintAsc=txtAsc*this.m_sinAngle;
	    final double costAsc=txtAsc*this.m_cosAngle;
	    final double sintDes=txtDes*this.m_sinAngle;
	    final double costDes=txtDes*this.m_cosAngle;
	    // first quadrant:
	    if(m_dAngle>0 && m_dAngle<=90) {
		// At 90 degrees sin(0)=0, so the box starts ascent to the left of x and extends the full
		// text width above y.
		m_rectOrg.x= (int)(x-costAsc);
		m_rectOrg.y= (int)(y-sintAsc-sintWd);
	    }
	    if(m_dAngle>90 && m_dAngle<=180) {
		m_rectOrg.x= (int)(x-costAsc+costWd);
		m_rectOrg.y= (int)(y-sintWd+sintDes);
	    }
	    // 3rd quadrant:
	    if(m_dAngle>=-180 && m_dAngle<-90) {
		m_rectOrg.x= (int)(x+costWd+sintDes);
		m_rectOrg.y= (int)(y-(-costDes));
	    }
	    if(m_dAngle>=-90 && m_dAngle<0) {
		m_rectOrg.x= (int)(x-(-costDes));
		m_rectOrg.y= (int)(y-sintAsc);
	    }
	    // These are the extents of the rotated rectangle; at 90 degrees the width becomes the text
	    // height and the height becomes the text width.
	    m_rectOrg.width= (int)(Math.abs(costWd)+Math.abs(costHt));
	    m_rectOrg.height=(int)(Math.abs(sintHt)+Math.abs(sintWd));
	}
    }

    public void setText(final String sz) {this.m_txt = sz;}
    //
    // rotation of text 
    public void setTxtAngle(final int angle) {
	// angle is in 10ths of degrees.
	m_dAngle = angle/10.0;
	// An angle of zero leaves the rotation state as it is.
	if(m_dAngle!=0) {
	    m_piCnv = -m_dAngle*0.017453292519943295; // degrees to radians
	    // The complement of the angle is used, so the cosine and sine stored here swap roles in
	    // setPosition.
	    final double angle90 = (90-m_dAngle)*0.017453292519943295;
	    m_cosAngle = Math.cos(angle90); // compute now, & save for position calculations
	    m_sinAngle = Math.sin(angle90);
	    m_bRotated = true;
	}
    }
    private void updateFont(final double scale)
    {
	// Only bold and italic pass through; style 5 (underline plus bold) gives Font style 1.
	final int style= (m_ifntStyle&Font.BOLD)+(m_ifntStyle&Font.ITALIC);
	// The point size is truncated to an int.
	this.m_fnt = new Font(this.m_strfntName,style,(int)(this.m_ifntSize*scale));
        this.m_fntM = Toolkit.getDefaultToolkit().getFontMetrics(this.m_fnt);
        this.m_fntDescent = this.m_fntM.getDescent();
	if(m_txt!=null) {
	    this.m_fntWidth = this.m_fntM.stringWidth(this.m_txt);
	    this.m_fntHeight = this.m_fntM.getHeight();
	} else {
	    this.m_fntWidth = 0;
	    this.m_fntHeight = 0;
	}
        // Rule thickness is a quarter of the descent with a floor of 1; a descent of 3 gives 0,
        // which becomes 1.
        this.m_fntLine = this.m_fntDescent / 4;
        if(this.m_fntLine == 0)
            this.m_fntLine = 1;

        // An active mark is reapplied so its pixel offsets match the new metrics.
        if(this.m_bMarkT)
            this.setMark(this.m_iMrkIdx, this.m_iMrkLen, true);
    }

    public void setRotationPoint(final int x, final int y) {
	m_pointRotate =new Point(x,y);
	// An unscaled copy is kept so scale can recompute the pivot from it.
	m_pointRotateOrg=new Point(m_pointRotate);
    }

    public void setFromMakeTxt(final boolean bFromMakeText){
	m_bFromMakeTxt=bFromMakeText;
    }
}
