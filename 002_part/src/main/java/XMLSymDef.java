/*
 * Symbol definition group: its bounds are sized to the content size plus padding on each side.
 */
import java.awt.Dimension;
import java.awt.Rectangle;

public class XMLSymDef extends XMLGrp
{
public Rectangle m_Pad;
public Dimension m_Size;
public XMLSymDef(final XMLGrp grpPar, final String szName, final Dimension dimSize, final Rectangle padding, final boolean bUseBorderColor)
{
super(grpPar);
this.m_szName = szName;
this.m_Size = dimSize;
this.m_Pad = padding;
this.m_useBorderColor = bUseBorderColor;
// Pad x and width add to the width, y and height to the height; 20x10 with pad (2,1,3,4) gives
// 25x15.
final Dimension size = new Dimension(this.m_Size.width + this.m_Pad.x + this.m_Pad.width,
        this.m_Size.height + this.m_Pad.y + this.m_Pad.height);
this.m_rect.setSize(size);
}

public boolean m_useBorderColor;
}
