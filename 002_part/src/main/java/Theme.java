/*
 * Holds the UI colors as mutable statics, defaulting to system colors, and load overwrites them
 * from a theme string of ";"-separated "tag-item-mod:color" styles. Each selector word is looked
 * up in szTags, szItem or szMod, so the ta, it and mo constants must equal those array positions.
 * The toolbar colors and the two repeat flags feed ProXml's toolbar and button gradients.
 */
import java.awt.Color;
import java.awt.SystemColor;

public class Theme {
	// tooltip
	public static Color g_clrBlln    = SystemColor.info;	// background
	public static Color g_clrBllnTxt = SystemColor.infoText;	// text
	public static Color g_clrBllnLn  = SystemColor.controlDkShadow;	// border
	// scrollbar
	public static Color g_clrScrl    = SystemColor.scrollbar;		// track
	// window
	public static Color g_clrWnd     = SystemColor.window;		// background
	public static Color g_clrWndText = SystemColor.windowText;	// text
	
	// text
	public static Color g_clrTxtHglt = SystemColor.textHighlight;	// background
	public static Color g_clrTxtHgTxt = SystemColor.textHighlightText;
	public static Color g_clrActive = SystemColor.activeCaption;
	public static Color g_clrTxtActive = SystemColor.activeCaptionText;
	// toolbar
	public static Color g_clrCtrlShd = SystemColor.controlShadow;
	public static Color g_clrCtrl    = SystemColor.control;		// background
	/**
	 * Equal to g_clrCtrl by default, which leaves the toolbar gradient off until a theme sets a
	 * different alt color.
	 */
	public static Color g_clrCtrlAlt = SystemColor.control;

	public static Color g_clrCtrlLt  = SystemColor.controlLtHighlight;
	
	/**
	 * Both hot colors start equal, so ProXml.paintButton uses no gradient unless a theme changes
	 * one.
	 */
	public static Color g_clrCtrlHot = SystemColor.control;
	public static Color g_clrCtrlHotAlt = SystemColor.control;
	// canvas
	public static Color g_clrCanvas = Color.white;		// background
	public static Color g_clrUsed   = Color.white;		// used background
	/**
	 * Passed as GradientPaint's cyclic flag for the toolbar and button gradients; only a repeat
	 * modifier sets them, and nothing clears them.
	 */
	public static boolean g_bCtrl = false;
	public static boolean g_bCtrlHot = false;

	public static final String[] szTags = {
		"tooltip", // 0
		"scrollbar", // 1
		"window", // 2
		"text", // 3
		"toolbar", // 4
		"canvas", // 5
		"used",  // 6
		"caption" // 7
	};
	public static final int	taInfo		= 0;
	public static final int	taScrollbar	= 1;
	public static final int	taWindow	= 2;
	public static final int	taText		= 3;
	public static final int	taToolbar	= 4;
	public static final int	taCanvas	= 5;
	public static final int	taUsed		= 6;
	public static final int	taCaption	= 7;

	public static final String[] szItem = {
		"background", 	// 0
		"border", 	// 1
		"highlight",	// 2
		"shadow",	// 3
		"track",	// 4
		"text"		// 5
		};
	/**
	 * itNone and moNone are used when the selector has no item or modifier word.
	 */
	public static final int	itNone		= -2;
	public static final int	itError		= -1;
	public static final int	itBackground= 0;
	public static final int	itBorder	= 1;
	public static final int	itHighlight	= 2;
	public static final int	itShadow	= 3;
	public static final int	itTrack		= 4;
	public static final int	itText		= 5;

	public static final String[] szMod = {
		"color", // 0
		"alt", // 1
		"repeat"
	};

	public static final int	moNone		= -2;
	public static final int	moError		= -1;
	public static final int	moColor		= 0;
	public static final int	moAlt		= 1;
	public static final int	moRepeat	= 2;

	// parses "tag-item-mod:color;..." style declarations
	public static void load(String sTheme) {
		// A null theme leaves every color unchanged.
		if (sTheme == null) return;
		String[] sStyles = XMLUtil.parseStr(sTheme, ";");
		for (int i=0; i<sStyles.length; i++) {
			String sStyle = sStyles[i];
			// Styles with no ":", or with ":" as the first character, are skipped without a
			// message.
			int div = sStyle.indexOf(":");
			boolean unknown = false;
			if (div > 0) {
				
				String[] sSel = XMLUtil.parseStr(sStyle.substring(0, div), "-");
				int level = sSel.length;
				if (level > 0) {
					int ta = XMLUtil.getLTagIndex(sSel[0], szTags);
					int it = itNone;
					if (level > 1) {
						it = XMLUtil.getLTagIndex(sSel[1], szItem);
					}
					int mo = moNone;
					if (level > 2) {
						mo = XMLUtil.getLTagIndex(sSel[2], szMod);
					}
					// The color text is everything after the first ":"; an unparsed color makes
					// the style unknown, except with a repeat modifier, which needs no color.
					Color	clr = XMLUtil.parseCSSColorString(sStyle.substring(div+1), null);
					if (clr == null && mo != moRepeat) {
						unknown = true;
					} else {
						// Only toolbar styles read the modifier; other tags parse it but ignore
						// it. For example "toolbar-background-alt:" with a color sets
						// g_clrCtrlAlt, while "toolbar-track-repeat:" with any value sets
						// g_bCtrlHot.
						switch (ta) {
// tooltip
						case taInfo:
							switch (it) {
							case itNone:
							case itBackground:
								g_clrBlln = clr;
								break;
							case itText:
								g_clrBllnTxt = clr;
								break;
							case itBorder:
								g_clrBllnLn = clr;
								break;
							default:
								unknown = true;
								break;
							}
							break;
// scrollbar
						case taScrollbar:
							switch (it) {
							// Only a bare "scrollbar" selector is accepted; "scrollbar-track" is
							// reported unknown.
							case itNone:
									g_clrScrl = clr;
								break;
							default:
								unknown = true;
								break;
							}
							break;
// window
						case taWindow:
							switch (it) {
							case itNone:
							case itBackground:
								g_clrWnd = clr;
								break;
							case itText:
								g_clrWndText = clr;
								break;
							default:
								unknown = true;
								break;
							}
							break;
// text
						case taText:
							switch (it) {
							case itNone:
							case itBackground:
								g_clrTxtHglt = clr;
								break;
							case itText:
								g_clrTxtHgTxt = clr;
								break;
							default:
								unknown = true;
								break;
							}
							break;

						case taCaption:
							// Caption has no default item: a bare "caption" is unknown, and its
							// track item sets the active caption color.
							switch (it) {
							case itTrack:
								g_clrActive = clr;
								break;
							case itText:
								g_clrTxtActive = clr;
								break;
							default:
								unknown = true;
								break;
							}
							break;
// toolbar
						case taToolbar:
							switch (it) {
							// A bare "toolbar" sets the background whatever the modifier, whereas
							// toolbar-background honours alt and repeat.
							case itNone:
								g_clrCtrl = clr;
								break;
							case itBackground:
								if (mo == moRepeat) {
									g_bCtrl = true;
								} else if (mo == moAlt) {
									g_clrCtrlAlt = clr;
								} else {
									g_clrCtrl = clr;
								}
								break;
							case itHighlight:
								g_clrCtrlLt = clr;
								break;
							case itShadow:
								g_clrCtrlShd = clr;
								break;
							// The border item sets highlight and shadow to the same color.
							case itBorder:
								g_clrCtrlLt = clr;
								g_clrCtrlShd = clr;
								break;
							case itTrack:
								if (mo == moRepeat) {
									g_bCtrlHot = true;
								} else if (mo == moAlt) {
									g_clrCtrlHotAlt = clr;
								} else {
									g_clrCtrlHot = clr;
								}
								break;
							default:
								unknown = true;
								break;
							}
							break;
// canvas
						case taCanvas:
							switch (it) {
							case itNone:
							case itBackground:
								g_clrCanvas = clr;
								break;
							default:
								unknown = true;
								break;
							}
							break;
						case taUsed:
							switch (it) {
							case itNone:
							case itBackground:
								g_clrUsed = clr;
								break;
							default:
								unknown = true;
								break;
							}
							break;
						default:
							unknown = true;
						}
					}
				}
			}
			// Unknown styles are reported on standard output and parsing continues with the next
			// style.
			if (unknown) {
				System.out.println("Unknown Style:"+sStyle);
			}
		}
	}
}
