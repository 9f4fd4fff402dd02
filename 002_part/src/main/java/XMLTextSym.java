/*
 * Draws an XMLSymDef at this symbol's bounds, optionally rotated. While the definition draws, its
 * hide and print flags are temporarily replaced with this instance's flags and its recolor value
 * with the context's; all are restored afterwards.
 */
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public class XMLTextSym extends XMLRect
{
private XMLSymDef m_symDef;
private String m_recolor;
private boolean m_bRotated;
private double m_piCnv;
    public XMLTextSym(final XMLPlayer player, final XMLSymDef def, final String recolor)
    {
        super(player);
        this.m_symDef = def;
        this.m_recolor = recolor;
    }

    public void scale(final double scale) {super.scale(scale);}
    
    public boolean inRect(final Rectangle r)
    {
        // Unlike XMLSym.inRect, this overlap test uses untransformed bounds.
        return(r.x+r.width >= this.getBounds().x && r.y+r.height >= this.getBounds().y && r.x <= this.getBounds().x+this.getBounds().width && r.y <= this.getBounds().y+this.getBounds().height);
    }

    public void setRotation(final double piCnv) {
	this.m_piCnv=piCnv;
	m_bRotated=true;
    }
    public void drw(final drw_ctx ctx)
    {
	if(m_symDef==null) return;
        // Hot-spot instances are never drawn.
        if(this.m_bHide || this.m_bHotSpot)
            return;
	final Graphics2D g2=(Graphics2D)ctx.m_g;
	final AffineTransform at_o= g2.getTransform();
	g2.transform(m_trans);
        final int x = this.getBounds().x;	
	final int y = this.getBounds().y;
	if(m_bRotated) {
	    XMLPlayer.jCode.Rotate(ctx.m_g, m_piCnv, x, y);
	}
        // Graphics and viewport move in opposite directions, so the definition draws at its own
        // origin and its viewport checks stay in the same coordinates.
        ctx.m_g.translate(x, y);
        ctx.m_rectViewport.translate(-x, -y);
        // The definition's flags are saved so it draws with this instance's flags and is left as
        // it was afterwards.
        final boolean hide = this.m_symDef.m_bHide;
        final boolean print = this.m_symDef.m_bPrint;
        this.m_symDef.m_bHide = this.m_bHide;
        this.m_symDef.m_bPrint = this.m_bPrint;
        final String recolor = ctx.m_recolor;
        ctx.m_recolor = this.m_recolor;
        this.m_symDef.drw(ctx);
        ctx.m_recolor = recolor;
        this.m_symDef.m_bHide = hide;
        this.m_symDef.m_bPrint = print;
        // Translations and rotation are undone in reverse order before the saved transform is
        // restored.
        ctx.m_rectViewport.translate(x, y);
        ctx.m_g.translate(-x, -y);
	if(m_bRotated) {
	    XMLPlayer.jCode.Rotate(ctx.m_g, -m_piCnv, x, y);
	}
	g2.setTransform(at_o);
    }
}
