import java.awt.image.RGBImageFilter;

/**
 * Image filter that makes pixels of one color fully transparent and masks all other pixels with an alpha value
 */
public final class XMLTrans extends RGBImageFilter
{
private int m_iClrDrp;
private int m_iAlpha;
    public XMLTrans(final int iClr)
    {
        // A mask of -1 keeps every bit, so non-dropped pixels keep their alpha.
        this.m_iAlpha = -1;
        this.m_iClrDrp = iClr &0xFFFFFF;
    }
    public XMLTrans(final int iClr,int iAlpha)
    {
        this.m_iClrDrp = iClr &0xFFFFFF;
	if(iAlpha<0) iAlpha=0;
	if(iAlpha>100) iAlpha=100;
	// The percent becomes 0..255 alpha in the top byte with the colour bits all set. 50 gives 127,
	// which is 0x7FFFFFFF.
	this.m_iAlpha = (255*iAlpha/100*16777216)+0xFFFFFF;
    }

    public int filterRGB(final int x, final int y, final int rgb)
    {
        // Alpha is ignored in the match. Matching pixels become fully transparent, and the others
        // are masked.
        if((rgb & 0xFFFFFF) == this.m_iClrDrp)
            return(0);
        else
            return(rgb & this.m_iAlpha);
    }
}
