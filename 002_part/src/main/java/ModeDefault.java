import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Default mode which waits for input and reacts accordingly
 */
public class ModeDefault extends Mode
{
	private XMLPlayer m_player;
	private ProXml m_proXml;

	/**
	 * Whether or not we automatically show linked things when the mouse goes
	 * over them
	 */
	private boolean m_bAltMode = false;

	// ///////////////////////////////////////////
	// PUBLIC: Creation, Destruction, Initialization
	// ///////////////////////////////////////////

	public ModeDefault(XMLCnvs xmlCnvs)
	{
		super(xmlCnvs);

		// Cached from the canvas for use by the handlers below.
		m_player = xmlCnvs.m_player;
		m_proXml = xmlCnvs.m_proXml;

		// set our cursors
		m_canvas.setCursor(Cursor.getDefaultCursor());

		// we use alt mode to be like the normal player and do our thing on
		// mouse over instead of on an additional click
		String m = m_player.getParameter("MOUSEMODE");
		// Only a MOUSEMODE of exactly "1" turns alt mode on. An absent or other value leaves it
		// off.
		if (m != null	&& m.equals("1"))
		{
			m_bAltMode = true;
		}
	}
	public void mouseClicked(MouseEvent event)
	{

		// Only the annotation's author may edit it. A missing ANNOTATOR never matches, and the
		// author match ignores case.
		if ( (event.getClickCount() == 1) && (m_annHit != null) ) 
		{
			// if the current user can edit the ann
			String AuthorUserID = m_player.getParameter("ANNOTATOR");
			if( AuthorUserID != null && AuthorUserID.equalsIgnoreCase(m_annHit.m_Author) )
			{
				// Put up the controlling dlg
				new AnnEditDlg( m_canvas, m_proXml, m_annHit).showDlg();
			}
		}
	}

	/**
	 * Called if the mouse moves when no button is down. Looks to see if the
	 * mouse is pointing at a linkable object, and either sets a hand or arrow
	 * 
	 * @param event
	 *            the mouse event that got us here
	 */
	public void mouseMoved(MouseEvent event)
	{
		Annotation annHit;
		XMLObject objHit;

		boolean bDraw = false;

		// convert screen to logical
		Point pt = new Point(event.getPoint());
		// Only the scroll position is added; hit tests take canvas coordinates.
		pt.x += m_canvas.m_ptPos.x;
		pt.y += m_canvas.m_ptPos.y;

		// check for annotation hits first -- annotations may "cover up" other
		// objects
		annHit = m_canvas.getData().HitTestAnnotation(pt);

		// only look for an object when no annotation covers the point
		if (annHit == null)
		{
			// Annotations win over objects, so objHit is always null while an annotation is hit.
			objHit = m_canvas.getData().HitTestObject(pt);
		}
		else
		{
			objHit = null;
		}

		// The balloon is rebuilt only when the hit changes, not on every move within the same
		// annotation.
		if (annHit != m_annHit)
		{
			// if we have one (don't have to check again cuz it'll be different and must have changed non-nulls)
			if (annHit != null)
			{
				m_ptBalloon = event.getPoint();
				m_Balloon = CreateAnnotationBalloon(annHit);
			}
			else
			{
				m_Balloon = null;
			}

			// yes, something changed -- need a redraw
			bDraw = true;
		}

		// An object balloon replaces an annotation balloon. When the object hit becomes null, an
		// annotation balloon already shown is kept.
		if (objHit != m_objHit)
		{
			// if we have one (don't have to check again cuz it'll be different and must have changed non-nulls)
			if (objHit != null)
			{
				m_ptBalloon = event.getPoint();
				m_Balloon = objHit.getNoteBalloon(m_player.GetContentLanguage());
			}
			// anns and objects clear out single balloon
			else if (annHit == null)
			{
				// we just cleared one out, so hide it
				m_Balloon = null;
			}

			// yes, something changed -- need a redraw
			bDraw = true;
		}

		// remember this tooltip
		m_annHit = annHit;
		// Cached for mouseClicked, mousePressed and showContextMenu.
		m_objHit = objHit;

		// PAN
		// show the pan cursor while the ALT key is down
		if ((event.getModifiers() & InputEvent.ALT_MASK) != 0)
		{
			{
				// While ALT is held, only the pan cursor is shown and the hand/arrow logic is
				// skipped.
				setCursorIfDiff(XMLPlayer.jUtils.getPanCursor());
			}
		}
		else
		{

			boolean bActive = false;
			
			// If the current object has links, go into hand mode
			if( null != objHit && objHit.hasLinks() )
			{
				bActive = true;
			}
			
			// *** If we are in ALT MODE, DO MORE.
			// convoluted: If you are over an object, then setting cursor depends on if the object has links 
			// if you are NOT over an object, then documents can respond to mousedown event, then its a hand
			if( m_bAltMode )
			{
				Describes desc = null;
				String strResId = "";
				// DEPARTMENT objects and empty space use the document's describes, leaving
				// strResId "".
				if (objHit != null)
				{
					// if it has links
					if (objHit.hasLinks())
					{
						// it
						bActive = true;
					}
					else if (objHit.getType().indexOf("DEPARTMENT") != -1)
					{
						// fall back to the describes of the current document
						if (null != m_player.m_cnvs && null != m_player.m_cnvs.getData())
						{
							desc = m_player.m_cnvs.getData().m_Describes;
						}
					}
					else
					{
						// get its describes (can be null)
						desc = objHit.getDescribes();
						strResId = objHit.getName();
					}
				}
				else
				{
					// fall back to the describes of the current document
					if (null != m_player.m_cnvs && null != m_player.m_cnvs.getData())
					{
						desc = m_player.m_cnvs.getData().m_Describes;
					}
				}
				if (null != desc)
				{
					// if the object described is different than the doc being described, its a hand
					String szDoc = m_player.getParameter("PC_DESCOBJ");
					if (szDoc != null)
					{
						// get the actid too
						String szAct = m_player.getParameter("actid");
						if (szAct == null)
						{
							szAct = "";
						}
						// if they don't match, or if this resource being described is different
						if (!desc.m_szID.equals(szDoc) || !strResId.equals(szAct))
						{
							bActive = true;
						}
					}
				}
			}
			
			// set it 
			if( bActive )
			{
				setCursorIfDiff(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			else
			{
				setCursorIfDiff(Cursor.getDefaultCursor());
			}
		}
		
		if (bDraw)
		{
			// Repaint only when the annotation or object hit changed.
			m_canvas.repaint(); // will force paint event, but will update everything
		}
	}

	/**
	 * Show the right click menu
	 * 
	 * @param event
	 *            information about the event that got us here
	 * @param submenu
	 *            the submenu to add to the menu
	 */
	private void showContextMenu(MouseEvent event, JPopupMenuEx submenu)
	{
		// get the object hit that is cached here
		XMLObject obj = m_objHit;

		// kill the balloon window, no matter what, ever
		killBalloon(true);
		// The balloon is removed and the canvas updated right away, so the menu opens over a clean
		// canvas.
		Graphics offgc = m_canvas.getGraphics();
		if (offgc != null)
		{
			m_canvas.update(offgc);
			offgc.dispose();
		}

		// show the context menu here, even if no object has been hit
		m_player.m_context.showContextMenu(event.getPoint(), obj, submenu);
	}

	public void mousePressed(MouseEvent event)
	{
		JPopupMenuEx popup = null;

		// if they are holding down the ALT key, enter pan mode
		if ((event.getModifiers() & InputEvent.ALT_MASK) != 0)
		{
			{
				// ALT+press hands over to a temporary pan that starts at this point and skips all
				// link handling. ModePan returns to the default mode on release.
				Mode pnc = new ModePan(m_canvas, event.getPoint());
				m_canvas.setMode(pnc);
				return;
			}
		}

		boolean bRepaint = false;

		// a right click or a control click counts as a right click
		boolean bRightClk = false;
		// get the right click version
		if ((event.getModifiers() == InputEvent.BUTTON3_MASK)
				|| (event.getModifiers() & InputEvent.CTRL_MASK) != 0)
		{
			// remember this
			bRightClk = true;
		}


		// if we hit an object
		if (m_objHit != null)
		{
			// if the player is in ALT MODE, which is like the first control only!!
			if (m_bAltMode)
			{
				// if it was just a single click
				if (bRightClk == false)
				{
					// try and actually get its describedby
					Describes describes = null;

					// if its the "dept" thing at the end of the players list, use its
					if (m_objHit.getType().indexOf("DEPARTMENT") != -1)
					{
						// fall back to the describes of the current document
						if (null != m_player.m_cnvs && null != m_player.m_cnvs.getData())
						{
							describes = m_player.m_cnvs.getData().m_Describes;
						}
					}
					else
					{
						describes = m_objHit.m_Describes;
					}

					// An empty describes id falls back to the first link in the object's link
					// menu.
					if (describes != null && describes.m_szID.length() > 0)
					{
						// The flag is true when shift is held, tested with both the old and the
						// extended mask.
						m_player.m_context.showDescribesURL(describes.m_szID, m_objHit, // context if needed
								(event.getModifiers() & InputEvent.SHIFT_MASK) != 0
										|| (event.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0);
					}
					else
					{
						// get the menu for the object
						popup = m_objHit.getLinkMenu();
						// if it contains a submenu
						if (popup != null && popup.getMenuItemCount() > 0)
						{
							// show the URL of its first item
							((XMLMenuItem) popup.getMenuItem(0)).showUrl((event.getModifiers() & InputEvent.SHIFT_MASK) != 0
											|| (event.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0);
						}
					}
				}
				else
				{
					// right click shows the context menu with the object's links
					showContextMenu(event, m_objHit.getLinkMenu());
				}
			}

			// not alt mode
			else
			{
				// if there is a click notify specified for this object
				if (m_canvas.m_bOnObjMouseDn)
				{
					// notify the page script of the object that is clicked
					try
					{
						// The function name comes from m_strOnObjMouseDn and the argument from
						// toScriptArg. Script failures are ignored so the click still follows
						// links below.
						JSObject.getWindow(m_player).eval(m_canvas.m_strOnObjMouseDn + "(" + toScriptArg(m_objHit.getName()) + ")");
					}
					catch (Exception e)
					{
						// nothing to do if the script call fails
					}
				}

				// if its right or control click and the player exists
				if (m_player.m_context != null && bRightClk) 
				{
					// do it
					showContextMenu(event, null);
				}
				else 
				{
					// get the menu
					popup = m_objHit.getLinkMenu();
					if (popup != null)
					{
						boolean bShow = true;
						// With a single link, LINKMENU "2" follows it directly and "0" shows the
						// menu. Any other or missing value follows it directly unless the item is
						// a file.
						if (popup.getMenuItemCount() == 1) 
						{
							XMLMenuItem mnu1Item = (XMLMenuItem) popup.getMenuItem(0);
							String param = m_player.getParameter("LINKMENU");
							if (param != null && (param.equals("0") || param.equals("2"))) 
							{
								if (param.equals("0"))
								{
									bShow = true;
								}
								else if (param.equals("2")) 
								{
									// always go straight to the single link
									mnu1Item.showUrl((event.getModifiers() & InputEvent.SHIFT_MASK) != 0
											|| (event.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0);
									bShow = false;
								}
							} 
							else 
							{
								if (mnu1Item.m_bIsFile == false) 
								{
									// show its URL directly instead of the menu
									mnu1Item.showUrl((event.getModifiers() & InputEvent.SHIFT_MASK) != 0 || (event.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0);
									bShow = false;
								}
							}
						}

						if (bShow) 
						{
							// if a popup menu hasn't been added yet 
							if (popup.getParent() == null)
							{
								// hook it up with the canvas
								popup.setInvoker(m_canvas);
							}

							// Same balloon removal as showContextMenu, so the popup opens over a
							// clean canvas.
							killBalloon(true);
							Graphics offgc = m_canvas.getGraphics();
							if (offgc != null) 
							{
								m_canvas.update(offgc);
								offgc.dispose();
							}

							// translate the menu strings to the content language
							XMLMenuItem.UpdateMenuStringsForLanguage(popup, m_player.GetContentLanguage());

							// Menu strings are translated just before showing, so they match the
							// current content language.
							popup.show(m_canvas, event.getX(), event.getY());
						}
					}
				}
			}
		}
		//no object hit
		else
		{
			if (m_bAltMode)
			{
				// if you didnt click on the object
				if (bRightClk == false)
				{
					// if theyre describing a document w/ an empty id then dont do it
					if (m_canvas.getData().m_Describes != null
							&& m_canvas.getData().m_Describes.m_szID.length() > 0)
					{
							// m_objHit is always null in this branch.
							m_player.m_context.showDescribesURL(
									m_canvas.getData().m_Describes.m_szID, 
										m_objHit, // context if needed
										(event.getModifiers() & InputEvent.SHIFT_MASK) != 0
										|| (event.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0);
					}
				}
				else
				{
					showContextMenu(event, null);
				}
			}
			else
			{
				// not alt mode
				// if its right or control click and the player exists
				if (m_player.m_context != null && bRightClk) 
				{
					// do it
					showContextMenu(event, null);
				}
			}
		}

		// if we have to repaint
		if (bRepaint)
		{
			m_canvas.repaint();
		}
	}

	public void mouseExited(MouseEvent event)
	{
		// kill the balloon when the mouse leaves
		killBalloon(true);
	}

	/**
	 * Formats an object name as a script argument: a number when the name is
	 * numeric, otherwise a quoted string literal
	 */
	private static String toScriptArg(String name)
	{
		if (name == null)
		{
			return "null";
		}
		try
		{
			// Numeric names go as numbers after trimming, e.g. " 042 " becomes 42. Values outside
			// int range fall through and are quoted.
			return String.valueOf(Integer.parseInt(name.trim()));
		}
		catch (NumberFormatException e)
		{
			// not numeric, pass it as a string
		}
		StringBuffer sb = new StringBuffer("\"");
		for (int i = 0; i < name.length(); ++i)
		{
			char c = name.charAt(i);
			if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
					|| c == '\u2028' || c == '\u2029')
			{
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; ++j)
				{
					sb.append('0');
				}
				sb.append(hex);
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * Builds the tooltip balloon for an annotation
	 * 
	 * @return the balloon if there is one
	 */
	private XMLBllnItem CreateAnnotationBalloon(Annotation ann)
	{
		// Null text means no balloon. Otherwise the balloon is a bold author/date stamp, then a BR
		// and a text node for each line.
		String szAnn = ann.GetText();
		
		// if its empty
		if (szAnn == null)
		{
			// forget it
			return null;
		}
		
		// create root
		TinyXMLNode root;
		root = new TinyXMLNode();
		root.Type = TinyXMLNode.ELEMENT;
		root.Name = "ANNOTATION";
		root.Children = new Vector();

		// add the <B> tag
		TinyXMLNode bold = new TinyXMLNode();
		bold.Type = TinyXMLNode.ELEMENT;
		bold.Name = "B";
		bold.Children = new Vector();

		// add its stamp
		TinyXMLNode stamp = new TinyXMLNode();
		stamp.Type = TinyXMLNode.TEXT;
		stamp.Name = ann.GetAuthorDisplay() + " - " + ann.GetDateString();

		// add it to the bold
		bold.Children.addElement(stamp);
		// add bold to root
		root.Children.addElement(bold);

		// add the text as additional <BR> (or multiple) <TEXT> tags
		// split the ann text on the newlines
		String[] szTexts = XMLUtil.getStrLines(szAnn);
		// for each element in the text
		for (int i = 0; i < szTexts.length; ++i)
		{
			// add the <BR> for a newline
			TinyXMLNode br = new TinyXMLNode();
			br.Type = TinyXMLNode.ELEMENT;
			br.Name = "BR";
			root.Children.addElement(br);

			// add a plain text node of the text itself
			TinyXMLNode node = new TinyXMLNode();
			node.Type = TinyXMLNode.TEXT;
			node.Name = szTexts[i];
			// add this text node
			root.Children.addElement(node);
		}

		// now create a new bllnitem with the root of the annotation
		return new XMLBllnItem("", root, null, "");
	}

	public void keyPressed(KeyEvent event)
	{
		// show the pan cursor while the ALT key is down
		if ((event.getModifiers() & InputEvent.ALT_MASK) != 0 )
		{
			setCursorIfDiff(XMLPlayer.jUtils.getPanCursor());
		}
	}

	/**
	 * Replays a move at the last mouse position, so releasing ALT restores the hand or arrow
	 * cursor.
	 */
	public void keyReleased(KeyEvent event)
	{
		// if we mouse moved w/ no button down, have same logic as this condition
		m_canvas.mouseMoved(new MouseEvent(m_canvas, 0, 0L, 0, m_canvas.m_ptLast.x,
				m_canvas.m_ptLast.y, 0, false));
	}

}
