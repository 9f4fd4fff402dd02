/*
 * Builds a popup-menu entry that opens a URL or runs a javascript: snippet when chosen, with
 * optional per-language captions. Items register themselves as their own action listener.
 * actionPerformed reads the Shift state and hands it to showUrl. UpdateMenuStringsForLanguage
 * walks a JPopupMenuEx and relabels each XMLMenuItem from the names stored with AddLanguage.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.util.HashMap;

import javax.swing.JMenuItem;

import netscape.javascript.JSObject;

public class XMLMenuItem extends JMenuItem implements ActionListener {

	public XMLMenuItem(
		XMLPlayer player
		, String name
		, String URL
		, String target
		, boolean bIsFile
		, boolean bAllowShift
		)
	{
		m_player = player;

		m_Name = name;
		// A null name or URL is stored as an empty string, so the caption and the URL prefix test
		// never see null.
		if (m_Name == null) m_Name = "";
		setText(m_Name);

		m_URL = URL;
		if (m_URL == null) m_URL = "";
		m_Target = target;
		m_bIsFile = bIsFile;

		m_bAllowShift = bAllowShift;
		this.addActionListener(this);
	}

	public XMLMenuItem(XMLMenuItem item)
	{
		m_player = item.m_player;

		m_Name = item.m_Name;
		setText(m_Name);

		m_URL = item.m_URL;
		m_Target = item.m_Target;
		m_bIsFile = item.m_bIsFile;

		m_bAllowShift = item.m_bAllowShift;

		// The copy shares the same language map object, so a later AddLanguage on either item
		// shows up on both.
		m_languages = item.m_languages;

		this.addActionListener(this);
	}

	public void AddLanguage(String strLang, String strNamePerLang)
	{
		if (strLang != null && strNamePerLang != null) {
			// The map is created on first use; a repeated language key replaces the earlier
			// caption.
			if (m_languages == null) m_languages = new HashMap();
			m_languages.put(strLang, strNamePerLang);
		}
	}

	public static void UpdateMenuStringsForLanguage(JPopupMenuEx menu, String strLanguage)
	{
		int iCount = menu.getMenuItemCount();
		for (int i=0; i<iCount; i++) {
			Component item = menu.getMenuItem(i);
			if (item instanceof XMLMenuItem) {
				XMLMenuItem item2 = (XMLMenuItem) item;
				item2.UpdateMenuStringForLanguage(strLanguage);
			}
		}
	}

	public void UpdateMenuStringForLanguage(String strLanguage)
	{
		// Items without languages keep their current text, and an unknown language falls back to
		// the base name.
		if (m_languages != null) {
			String strName;
			if (m_languages.containsKey(strLanguage)) {
				strName = (String) m_languages.get(strLanguage);
				setText(strName);

			} else {
				setText(m_Name);
			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		// Both the legacy and the extended Shift mask bits are tested, so either style of modifier
		// flag counts.
		boolean bShift = ((e.getModifiers()&ActionEvent.SHIFT_MASK)!=0) || ((e.getModifiers()&InputEvent.SHIFT_DOWN_MASK)!=0);
		showUrl(bShift);
	}

	public void showUrl(boolean bShift) {
		if (m_URL == null) return;
		// Only a URL that begins with javascript: is evaluated in the browser window of the
		// player, with the prefix stripped, and any failure is silently ignored.
		if (m_URL.indexOf("javascript:") == 0) {
			try {
				JSObject win = JSObject.getWindow(m_player);
				win.eval(m_URL.substring("javascript:".length()));
			} catch (Exception e3) {
			} catch (Error e3) { }
		} else {
			// Shift sends the link to a new window, but only when the item allows it; otherwise
			// the configured target is used.
			m_player.showUrl(
				m_URL
				, m_bAllowShift && bShift
					? "_blank"
					: m_Target
				);
		}
	}

	public String m_URL;
	public String m_Target;
	public boolean m_bIsFile;
	public boolean m_bAllowShift;
	private XMLPlayer m_player;
	private String m_Name;
	private HashMap m_languages = null;
}
