/*
 * Shows a scrollable tree of TreeControlItem nodes, paints it through an off-screen buffer, and
 * turns mouse presses and releases into activation, selection and event-sink notices. A press
 * hit-tests the root item and remembers the hit item and whether it was a double click. The
 * matching release tests again, then activates and selects the item. It follows shortcut items
 * through their DataTreeItem user data and reports the click to the event sink. highlightPath
 * searches the tree for an item whose data matches a path, expands that item's ancestors and
 * selects it. Hit tests and direct redraws add or subtract the scroll offsets so that they work in
 * content coordinates.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class TreeControl extends ScrPane implements MouseListener
{
    /**
     * Root item; layout, painting, hit tests and path searches all start from it.
     */
    TreeControlItem m_folder;
    /**
     * Currently selected item, starting as the root; paint draws it highlighted on top of the rest
     * of the tree.
     */
    TreeControlItem m_selected;
    /**
     * Item under the last mouse press, or null if the press missed; a release is handled only when
     * this is set, and a completed release clears it.
     */
    TreeControlItem m_mouseHit;
    /**
     * Activation kind passed to TreeControlItem.activate: 1 for a double click, 2 for a single
     * click, 0 before any press.
     */
    int m_activation_type;

    /**
     * Origin handed to the root's layout, so the tree starts this many pixels in from the
     * content's top-left corner.
     */
    int m_layoutOffsetX;
    int m_layoutOffsetY;

    // 
    // Colours...
    // 
    public Color m_lineColor;
    public Color m_highlightColor;
    public Color m_textColor;
    public Color m_highlightTextColor;

    public boolean  m_antialias = false;

    /**
     * Loaded by initalise; null until then.
     */
    private Image m_iconShortcut;

    public Image GetIconShortcut() { return m_iconShortcut; }

    TreeControlEventSink m_EventSink;

    /**
     * Off-screen buffer reused across paints; m_ImageWidth and m_ImageHeight hold its allocated
     * size, which may be larger than the current component.
     */
    Image m_Image;

    int m_ImageWidth = 0;
    int m_ImageHeight = 0;

    public TreeControl()
    { 
        // The root is created with empty text and a null third argument, and it is also the
        // initial selection.
        m_folder = new TreeControlItem(this, "", null);
        m_selected = m_folder;
        m_activation_type = 0;

        m_lineColor         = SystemColor.textInactiveText;
        m_highlightColor    = SystemColor.textHighlight;
        m_textColor         = SystemColor.textText;
        m_highlightTextColor  = SystemColor.textHighlightText;

        m_layoutOffsetX = 1;
        m_layoutOffsetY = 1;

        setBackground(m_bgColour);
        // The control listens to its own mouse events, which drive selection and activation.
        this.addMouseListener(this);
    }

    public TreeControlEventSink GetEventSink()
    {
        return m_EventSink;
    }

    // TreeControl clients should set their event sink
    // so that they can receive mouse messages.
    //
    void SetEventSink(TreeControlEventSink EventSink)
    {
        m_EventSink = EventSink;
    }

    /**
     * Takes effect only at the next updateContentSize, which lays the tree out again from this
     * origin.
     */
    public void setOffset(int xOffset, int yOffset)
    {
        m_layoutOffsetX = xOffset;
        m_layoutOffsetY = yOffset;
    }

    public void paint(Graphics g) 
    {
        if (m_folder == null) return;

        // The buffer is reallocated only when the component grows past it; e.g. a 200x100 buffer
        // is kept when the component shrinks to 150x100.
        Dimension d = getSize();

        //... Create an off-screen image to draw on                     
        if (m_Image == null || 
            m_ImageWidth < d.width || 
            m_ImageHeight < d.height)
        {
            m_Image = createImage(d.width,d.height);
            m_ImageWidth = d.width;
            m_ImageHeight = d.height;
        }
        Graphics offscreen = m_Image.getGraphics();

        offscreen.setColor(m_bgColour);
        offscreen.fillRect(0, 0, d.width, d.height);
        offscreen.setFont(this.getFont());

        offscreen.setClip(0, 0, d.width, d.height);  
        // Shifting by the scroll offsets lets items draw at content coordinates while the visible
        // part lands at 0,0.
        offscreen.translate(-m_offsetx, -m_offsety);  

        // Draw every other node first, then the selected 
        // node on top.
        m_folder.draw(offscreen, this, 1);

        // The selection is drawn last so that the normal pass over the whole tree cannot paint
        // over its highlight.
        if (m_selected != null)
        {
            // Highlight the selected item
            m_selected.draw(offscreen, this, 2);
        }

        //... Now that we've drawn everything, put the buffer on the 
        //    screen.                                          
        g.drawImage(m_Image, 0, 0, m_bgColour, this);                   
        offscreen.dispose();
    }

    public void updateContentSize()
    {
        // layout returns the tree's bounding rectangle, and its right and bottom edges become the
        // content size; a rectangle at (1,1) sized 120x300 gives 121x301.
        Rectangle r = m_folder.layout(m_layoutOffsetX,m_layoutOffsetY);
        setContentSize(r.x + r.width, r.y + r.height);
        refresh();
    }

    public TreeControlItem getFolder()
    {
        return m_folder;
    }

    public void initalise()
    {
        Font FontToUse = getFont();
        // Item initialisation needs font metrics, so a component without a font gets a plain
        // 10-point Dialog font first.
        if (FontToUse == null) 
        {
            // Try a fallback font
            FontToUse = new Font("Dialog",Font.PLAIN, 10);
            if (FontToUse != null) setFont(FontToUse);
        }

        m_folder.initalise(getFontMetrics(FontToUse),this);

        m_iconShortcut = IgxProjTree.GetIcon("shortcut");

        // The tree is laid out only after every item has its font metrics.
        updateContentSize();
    }

    public void setSelected(TreeControlItem item)
    {
        // Selecting the current item again does nothing. Otherwise the new item is drawn
        // highlighted and the old one redrawn normally, straight onto the screen; item must not be
        // null.
        if (m_selected != item) 
        {
            Graphics g = getGraphics();
            g.translate(-m_offsetx, -m_offsety);
            item.draw(g,this,2);
            if (m_selected != null)
            {
                m_selected.draw(g,this,4);
            }
            g.dispose();

            m_selected = item;        

            // If makeVisible returns false, refresh is called to repaint instead.
            if (!makeVisible(item.getRect()))
            {
                refresh();
            }
        }
    }

    public void mouseClicked(MouseEvent event)
    {        
    }

    public void mouseEntered(MouseEvent event)
    {        
    }

    public void mouseExited(MouseEvent event)
    {        
    }

    public void mousePressed(MouseEvent event)
    {        
        Graphics g;

        int x = event.getX();
        int y = event.getY();

        // Mouse coordinates are in view space, so the scroll offsets are added to get content
        // coordinates.
        TreeControlItem.hitTestRet thisHit = 
            m_folder.hitTest(x + m_offsetx, y + m_offsety);

        m_mouseHit = thisHit.item;

        if (m_mouseHit != null) 
        {
            // Highlight the hit item        
            if (!thisHit.bHitButton)
            {
                g = getGraphics();
                g.translate(-m_offsetx, -m_offsety);
                m_mouseHit.draw(g,this,2);
                g.dispose();
            }

            // 1 = double click, 2 = single click
            if (event.getClickCount() > 1)
            {
                m_activation_type = 1;
            } else
            {
                m_activation_type = 2;
            }
        }
    }

    public void mouseReleased(MouseEvent event)
    {
        Graphics g;
        int x = event.getX();
        int y = event.getY();
        boolean bSetSelected = true;

        // A release that follows a press on empty space is ignored.
        if (m_mouseHit != null) 
        {

            TreeControlItem.hitTestRet thisHit = 
                m_folder.hitTest(x + m_offsetx, y + m_offsety);

            TreeControlItem thisItem = thisHit.item;

            // Make any mouse hits which aren't on this item revert to
            // the normal state
            if (thisItem != m_mouseHit)
            {
                g = getGraphics();
                g.translate(-m_offsetx, -m_offsety);
                m_mouseHit.draw(g,this,4);
                g.dispose();
            } else
            {
                // SHIFT_MASK or SHIFT_DOWN_MASK marks a shift-click. A shift-click on
                // an unselected item skips activation, but it is still reported to the event sink
                // with the flag set.
                boolean bSwitchItem = false;

                // Shift held
                if (((event.getModifiers() & InputEvent.SHIFT_MASK) != 0) ||
                    ((event.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0))
                {
                    bSwitchItem = true;
                }
                
                // Special case - if the hit item is already selected
                // ignore the modifier
                //
                if (m_selected != null && thisItem == m_selected)
                {
                    bSwitchItem = false;
                }

                bSetSelected = true;

                // If we hit the +/- only select when the node was expanded
                // and already on the path to the selection
                if (thisHit.bHitButton)
                {
                    bSetSelected = false;
                    if (thisItem.isExpanded() && 
                        m_selected != null &&
                        thisItem.isAncestorOf(m_selected))
                    {
                        bSetSelected = true;
                    }
                }

                if (bSwitchItem == false)
                {
                    // Make sure the item reflects double clicks
                    if (event.getClickCount() > 1)
                    {
                        m_activation_type = 1;
                    }

                    // Do some post processing...
                    if (thisItem.activate(m_activation_type, x, y) != false)
                    {
                        if (bSetSelected) 
                        {
                            m_selected = thisItem;
                        }

                        updateContentSize();

                        // Make the item visible :)
                        makeVisible(thisItem.getRect());
                    } else 
                    {
                        // Highlight the selected item        
                        if (bSetSelected) 
                        {
                            setSelected(thisItem);
                        }
                    }

                    // The check reads m_selected, which after a button click that did not select
                    // may still be an earlier item; every item's user data must be a DataTreeItem
                    // for this cast.
                    DataTreeItem v = (DataTreeItem) m_selected.GetUserData();
                    if (v.m_shortcut && !thisHit.bHitButton)
                    {
                        // A child-type shortcut jumps to the item at its stored path, with forward
                        // slashes replaced by backslashes before the search.
                        if (v.m_sctype == DataTreeItem.SHORTCUT_CHILD)
                        {
                            // Select the item at the shortcut's path
                            highlightPath(v.m_path.replace('/', '\\'));
                        }
                        // A parent-type shortcut moves the selection to its first child unless
                        // that child is also a shortcut; thisItem is reassigned so that the sink
                        // is told about the child.
                        if (v.m_sctype == DataTreeItem.SHORTCUT_PARENT)
                        {
                            // Select the first child if it is not a shortcut
                            if (m_selected.getChildCount() > 0)
                            {
                                TreeControlItem choice = m_selected.getChildAt(0);
                                v = (DataTreeItem) choice.GetUserData();
                                if (!v.m_shortcut)
                                    highlightItem(thisItem = choice);
                            }
                        }
                    }
                }
                
                // Notify any tree control EventSink's of the event. 
                //
                if (m_EventSink!=null && bSetSelected == true)
                {
                    // Only clicks that were allowed to select are reported; a double click is sent
                    // as EVENT_AFTER_DOUBLE_CLICK and anything else as EVENT_AFTER_CLICK.
                    int EvResultCode = 0;
                    int eventype = TreeControlEventSink.EVENT_AFTER_CLICK;

                    if (m_activation_type == 1)
                    {
                        eventype = TreeControlEventSink.EVENT_AFTER_DOUBLE_CLICK;
                    }

                    EvResultCode = m_EventSink.OnTreeControlEvent(this,eventype,thisItem,bSwitchItem);

                    // A shift-click item was never activated, so its press highlight is undone
                    // after the sink has handled it.
                    if (bSwitchItem == true)
                    {
                        Graphics gg = this.getGraphics();
                        gg.translate(-m_offsetx, -m_offsety);
                        m_mouseHit.draw(gg,this,4);
                        gg.dispose();
                    }

                    // A nonzero sink result returns before the reset, so m_mouseHit and
                    // m_activation_type keep their values until the next press.
                    if (EvResultCode!=0)
                    {
                        // Don't allow processing to continue.
                        return;
                    }
                }

                // Reset the activation type
                m_activation_type = 2;
                m_mouseHit = null;
            }
        }
    }

    public void highlightPath(String path)
    {
        // If the selection already matches the path and is not a shortcut, the selection does not
        // move.
        if (m_selected != null)
        {
            DataTreeItem v = (DataTreeItem) m_selected.GetUserData();
            if (v.m_path != null &&
                v.equalsPath(path) &&
                !v.m_shortcut)
            {
                return;
            }
        }

        // Recurse first in the *selected* item
        if (!m_selected.isEmpty())
        {
            // Four passes prefer the nearest real item: non-shortcut matches under the selection,
            // then anywhere in the tree, then the same two searches with shortcut items allowed.
            for (int t = 0; t < m_selected.getChildCount(); t++)
            {
                if (recurseItem(path, 
                    m_selected.getChildAt(t), false))
                {
                    return;
                }
            }
        }

        // Recurse the root item
        if (!m_folder.isEmpty())
        {
            if (recurseItem(path, m_folder, false)) return;
        }

        // Recurse first in the *selected* item
        if (!m_selected.isEmpty())
        {
            for (int t = 0; t < m_selected.getChildCount(); t++)
            {
                if (recurseItem(path, 
                    m_selected.getChildAt(t), true))
                {
                    return;
                }
            }
        }        

        // Recurse the root item
        if (!m_folder.isEmpty())
        {
            if (recurseItem(path, m_folder, true)) return;
        }
        

        // We could not find the path, so highlight the root folder if it matches
        if (m_folder != null)
        {
            // The passes skip an empty root, so a root without children can only be matched here.
            DataTreeItem w = (DataTreeItem) m_folder.GetUserData();
            if (w.m_path != null &&
                w.equalsPath(path))
            {
                setSelected(m_folder);
            }
        }
    }

    private void highlightItem(TreeControlItem item)
    {
        // Every collapsed ancestor up to the root is expanded, and layout is redone only if one
        // was, so the item's rectangle is current before it is selected and scrolled to.
        TreeControlItem tci = item.getParentItem();
        boolean bExpanded = false;
        while (tci != null)
        {
            if (tci.isExpanded() == false)
            {
                tci.expand(true);
                bExpanded = true;
            }
            tci = tci.getParentItem();
        }
        if (bExpanded) updateContentSize();
        setSelected(item);
    }

    // Shortcuts only match when bShortcuts is set
    private boolean recurseItem(String path, 
        TreeControlItem item,
        boolean bShortcuts)
    {
        // Pre-order depth-first search in which the first match wins. A shortcut item that is not
        // allowed to match is still searched through, so its children can match.
        DataTreeItem v = (DataTreeItem) item.GetUserData();
        if (!v.m_shortcut || bShortcuts)
        {
            if (v.m_path != null &&
                v.equalsPath(path))
            {
                // Expand on the item's parent and select the item
                highlightItem(item);
                return true;
            }
        }
        if (!item.isEmpty())
        {
            for (int t = 0; t < item.getChildCount(); t++)
            {
                if (recurseItem(path, item.getChildAt(t),bShortcuts))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
