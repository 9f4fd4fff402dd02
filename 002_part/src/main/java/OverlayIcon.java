import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;

/**
 * Built on the base image, so the reported size is the base's. The overlay paints at the same
 * origin without centring, after the base so it appears on top.
 */
public class OverlayIcon extends ImageIcon
{
// ivars
	/**
	 * The underlying icon always shows
	 */
	private ImageIcon m_base;

	/**
	 * The overlay icon, can be null
	 */
	private ImageIcon m_overlay;

// Creation, Destruction, Initialization

	/**
	 * Creates an icon that draws an optional overlay on top of a base icon.
	 * @param base The underlying icon, always shows
	 * @param overlay The optional overlay icon, can be null
	 */
	public OverlayIcon(ImageIcon base, ImageIcon overlay)
	{
// call our base's constructor
		super(base.getImage());

// keep our base
		m_base = base;

// keep our overlay
		m_overlay = overlay;
	}

// Methods

	/**
	 * Paints the icon to the given position on the target component
	 */
	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
// just use our base
		m_base.paintIcon(c, g, x, y);

// if we have an overlay
		if (m_overlay != null)
		{
// draw it on top of the base
			m_overlay.paintIcon(c, g, x, y);
		}
	}

}
