import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
* Draw context, designed for grouping parameters suitable for PrintXXX functions
*/
public class drw_ctx
{
	/// Graphics object
	public Graphics m_g;
	/// Current viewport, also used as OBB
	public Rectangle m_rectViewport;
	/// Printing flag (no cpu intensive tasks)
	public boolean m_bPrinting;
	/// Identifies if "Book Mode" is in effect
	public boolean m_bBookMode;
	/// Currently selected language id
	public String m_lcid;
	// XMLPlayer instance
	public XMLPlayer m_player;

	/**
	* Constructs draw context
	*
	* @param g Graphics object
	* @param rect Current viewport, also used as OBB
	* @param bPrinting Printing flag (no cpu intensive tasks)
	* @param bHidePrompts Set to true if non-printable objects (Mask, Anim, Video...) should be hidden
	* @param lcid Currently selected language id
	* @param player XMLPlayer instance
	*/

	public drw_ctx(Graphics g, Rectangle rect, boolean bPrinting, boolean bHidePrompts, String lcid, XMLPlayer player)
	{
		// m_bBookMode takes the bHidePrompts value.
		m_g = g; m_rectViewport = rect; m_bPrinting = bPrinting; m_bBookMode = bHidePrompts;
		m_lcid = lcid;
		m_player = player;
	}

	/**
	 * Null, empty and "0" all mean no language is selected.
	 */
	public boolean hasLcid() { return m_lcid != null && m_lcid.length() > 0 && ! m_lcid.equals("0"); }

    /** Use specified border color instead of color from object */
    public boolean m_useBorderColor = false;
    /** Border color to use if m_useBorderColor is true */
	public Color m_borderColor = Color.black;
	/** When type=CLEAN, FLAG, STEEP, DRED */
	public String m_symbolType;
	/** When type=Lime, Blue, Green */
	public String m_recolor;
}
