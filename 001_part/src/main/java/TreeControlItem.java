/*
 * Models one node of a tree view that lays itself out, paints itself and hit-tests itself in
 * content coordinates. A parentless root owns the top rows and never draws a row of its own.
 * layout walks the expanded subtree depth first, stacks rows one below the other and stores each
 * row's rectangle and label rectangle. hitTest, onButton and the draw modes later read those
 * stored rectangles, so initalise must set the font metrics first and layout must run again after
 * any expansion change. Toggling through activate or expand(b, true) also reports the change to
 * the tree's event sink.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Vector;

/**
 * One row of a TreeControl. The root is a hidden container whose children are the top rows.
 * Rows are laid out in content coordinates: the +/- box column, the icon, then the label.
 */
public class TreeControlItem
{
    /**
     * Each level indents its children by INDENT, so rows one level below the top rows start 18 px
     * right of them and the next level starts 36 px right.
     */
    static final int INDENT = 18;   // width of the +/- box column, and the indent of each level
    /**
     * The icon is drawn ICON by ICON pixels, and ICON is also the smallest content height of a
     * row.
     */
    static final int ICON = 16;
    /**
     * GAP separates the icon from the label and pads the label box on each side of the text.
     */
    static final int GAP = 3;

    /**
     * initalise replaces this value. activate reads the scroll offsets from it and expand reads
     * the event sink from it.
     */
    TreeControl     m_tree;
    String          m_text;
    Image           m_icon;
    Object          m_userData;
    TreeControlItem m_parent;
    Vector          m_children = new Vector();
    boolean         m_bExpanded = false;
    /**
     * Only initalise sets this field, and layout and drawLabel dereference it, so it must be set
     * before either runs.
     */
    FontMetrics     m_fm;

    // this row's rectangle and its label's, from the last layout
    Rectangle       m_rect = new Rectangle();
    Rectangle       m_label = new Rectangle();

    /**
     * Result of hitTest: item stays null when no visible row contains the point, and bHitButton is
     * set only when the point is also on that row's +/- box.
     */
    public static class hitTestRet
    {
        TreeControlItem item;
        boolean         bHitButton;
    }

    public TreeControlItem(TreeControl tree, String text, Image icon)
    {
        m_tree = tree;
        m_text = text;
        m_icon = icon;
    }

    public void SetUserData(Object data)
    {
        m_userData = data;
    }

    public Object GetUserData()
    {
        return m_userData;
    }

    /**
     * The parent link is what makes layout treat the child as a visible row rather than as a root.
     * Layout must run again before the new row has a rectangle.
     */
    public void addElement(TreeControlItem child)
    {
        child.m_parent = this;
        m_children.addElement(child);
    }

    /**
     * The parent link is cleared only when the child was really in this list, so removing a
     * stranger leaves its link untouched.
     */
    public void removeElement(TreeControlItem child)
    {
        if (m_children.removeElement(child))
        {
            child.m_parent = null;
        }
    }

    public boolean isEmpty()
    {
        return m_children.isEmpty();
    }

    public int getChildCount()
    {
        return m_children.size();
    }

    public TreeControlItem getChildAt(int i)
    {
        return (TreeControlItem) m_children.elementAt(i);
    }

    public TreeControlItem getParentItem()
    {
        return m_parent;
    }

    public boolean isExpanded()
    {
        return m_bExpanded;
    }

    public void expand(boolean b)
    {
        m_bExpanded = b;
    }

    /**
     * The sink hears EVENT_AFTER_EXPAND_FOLDER after the flag has changed. Nothing is sent when
     * notification is off or when the tree or its sink is missing.
     */
    public void expand(boolean b, boolean bNotify)
    {
        expand(b);
        if (bNotify && m_tree != null && m_tree.GetEventSink() != null)
        {
            m_tree.GetEventSink().OnTreeControlEvent(m_tree,
                TreeControlEventSink.EVENT_AFTER_EXPAND_FOLDER, this, false);
        }
    }

    /**
     * The walk starts at other's parent, so an item is never its own ancestor.
     */
    public boolean isAncestorOf(TreeControlItem other)
    {
        for (TreeControlItem p = other.m_parent; p != null; p = p.m_parent)
        {
            if (p == this) return true;
        }
        return false;
    }

    /**
     * Recurses through every child, collapsed ones included, so the whole subtree shares one font
     * and tree.
     */
    public void initalise(FontMetrics fm, TreeControl tree)
    {
        m_fm = fm;
        m_tree = tree;
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).initalise(fm, tree);
        }
    }

    /**
     * Example: a font height of 13 gives max(13, 16) + 2 = 18, and a height of 20 gives 22.
     */
    private int rowHeight()
    {
        return Math.max(m_fm.getHeight(), ICON) + 2;
    }

    /**
     * Lays out this row (none for the root) and the rows of its expanded descendants from x,y.
     * Returns their bounding box.
     */
    public Rectangle layout(int x, int y)
    {
        // childX stays at x for the root, so the top rows are not indented.
        int childX = x;
        if (m_parent == null)
        {
            // The root gets an empty rectangle at x,y, so the bounds union starts there and the
            // first top row lands at y.
            m_rect = new Rectangle(x, y, 0, 0);
            m_label = new Rectangle(x, y, 0, 0);
        }
        else
        {
            int h = rowHeight();
            // Example: with x = 0 the label starts at 0 + 18 + 16 + 3 = 37. A 40 px wide text
            // makes the label 46 wide and the row 37 + 46 = 83 wide.
            int labelX = x + INDENT + ICON + GAP;
            m_label = new Rectangle(labelX, y, m_fm.stringWidth(m_text) + 2 * GAP, h);
            m_rect = new Rectangle(x, y, labelX + m_label.width - x, h);
            childX = x + INDENT;
        }

        // Children of collapsed rows are skipped, so their rectangles keep the values of an
        // earlier layout. hitTest and draw mode 1 skip those children the same way.
        Rectangle bounds = new Rectangle(m_rect);
        if (m_bExpanded)
        {
            // Each child starts just below the previous child's whole expanded subtree, as
            // returned in r. A row at y 0 with height 18 puts its first child at y 18.
            int nextY = m_rect.y + m_rect.height;
            for (int i = 0; i < getChildCount(); i++)
            {
                Rectangle r = getChildAt(i).layout(childX, nextY);
                bounds = bounds.union(r);
                nextY = r.y + r.height;
            }
        }
        return bounds;
    }

    public Rectangle getRect()
    {
        return m_rect;
    }

    /**
     * Returns true only for a non-root row whose every ancestor, the root included, is expanded.
     * Nothing counts as shown while the root itself is collapsed.
     */
    private boolean isShown()
    {
        for (TreeControlItem p = m_parent; p != null; p = p.m_parent)
        {
            if (!p.m_bExpanded) return false;
        }
        return m_parent != null;
    }

    /**
     * The 8x8 box is centred on the middle of the indent column and of the row. For a row at x 0,
     * y 0 with height 18, it spans x 5 to 13 and y 5 to 13.
     */
    private Rectangle buttonRect()
    {
        int cy = m_rect.y + m_rect.height / 2;
        return new Rectangle(m_rect.x + INDENT / 2 - 4, cy - 4, 8, 8);
    }

    // the +/- box with a little room around it, where a click toggles the expansion
    private boolean onButton(int x, int y)
    {
        Rectangle b = buttonRect();
        b.grow(2, 2);
        return !isEmpty() && b.contains(x, y);
    }

    /**
     * A row's own rectangle, indent column included, is tested before its children. A point inside
     * a collapsed subtree comes back with a null item.
     */
    public hitTestRet hitTest(int x, int y)
    {
        hitTestRet ret = new hitTestRet();
        if (m_parent != null && m_rect.contains(x, y))
        {
            ret.item = this;
            ret.bHitButton = onButton(x, y);
            return ret;
        }
        if (m_bExpanded)
        {
            // Each child returns a new result, and the loop stops at the first one that found an
            // item.
            for (int i = 0; i < getChildCount() && ret.item == null; i++)
            {
                ret = getChildAt(i).hitTest(x, y);
            }
        }
        return ret;
    }

    /**
     * Mode 1 draws this item's visible subtree, mode 2 highlights this row's label and mode 4
     * paints that label back to normal.
     */
    public void draw(Graphics g, TreeControl tree, int mode)
    {
        // Mode 1 recurses through the visible rows. Modes 2 and 4 repaint only this label, and
        // only while the row is shown. Any other mode draws nothing.
        if (mode == 1)
        {
            if (m_parent != null) drawRow(g, tree);
            if (m_bExpanded) drawChildren(g, tree);
        }
        else if (isShown())
        {
            if (mode == 2)
            {
                g.setColor(tree.m_highlightColor);
                g.fillRect(m_label.x, m_label.y, m_label.width, m_label.height);
                drawLabel(g, tree, tree.m_highlightTextColor);
            }
            else if (mode == 4)
            {
                // The label area is cleared before the text is redrawn in the normal colour, which
                // removes the highlight fill.
                tree.clearRect(g, m_label);
                drawLabel(g, tree, tree.m_textColor);
            }
        }
    }

    private void drawChildren(Graphics g, TreeControl tree)
    {
        if (isEmpty()) return;

        // vertical connector from this row (or the first top row) to the last child
        TreeControlItem last = getChildAt(getChildCount() - 1);
        // lineX is the children's indent-column centre, the same cx each child uses for its
        // horizontal stub in drawRow, so the stubs meet the vertical line.
        int lineX = last.m_rect.x + INDENT / 2;
        // Below a real row the line starts at that row's bottom edge. The root has no row, so the
        // line starts at the middle of the first top row. Either way it ends at the middle of the
        // last child.
        int top = (m_parent != null) ? m_rect.y + m_rect.height : getChildAt(0).m_rect.y + getChildAt(0).m_rect.height / 2;
        g.setColor(tree.m_lineColor);
        g.drawLine(lineX, top, lineX, last.m_rect.y + last.m_rect.height / 2);

        for (int i = 0; i < getChildCount(); i++)
        {
            // Children are drawn after the connector, so each child's filled +/- box covers the
            // line where the two overlap.
            getChildAt(i).draw(g, tree, 1);
        }
    }

    private void drawRow(Graphics g, TreeControl tree)
    {
        int cx = m_rect.x + INDENT / 2;
        int cy = m_rect.y + m_rect.height / 2;

        g.setColor(tree.m_lineColor);
        // The stub runs from the indent-column centre to the last pixel before the icon.
        g.drawLine(cx, cy, m_rect.x + INDENT - 1, cy);

        if (!isEmpty())
        {
            Rectangle b = buttonRect();
            g.setColor(tree.m_bgColour);
            g.fillRect(b.x, b.y, b.width, b.height);
            g.setColor(tree.m_lineColor);
            g.drawRect(b.x, b.y, b.width, b.height);
            // The minus bar is always drawn, and a vertical bar is added while the row is
            // collapsed, which turns the box into a plus.
            g.drawLine(b.x + 2, cy, b.x + b.width - 2, cy);
            if (!m_bExpanded)
            {
                g.drawLine(cx, b.y + 2, cx, b.y + b.height - 2);
            }
        }

        int iconX = m_rect.x + INDENT;
        int iconY = m_rect.y + (m_rect.height - ICON) / 2;
        if (m_icon != null)
        {
            g.drawImage(m_icon, iconX, iconY, ICON, ICON, tree);
        }
        // The cast expects the user data to be a DataTreeItem or null. The shortcut image is drawn
        // over the row's own icon.
        DataTreeItem data = (DataTreeItem) m_userData;
        if (data != null && data.m_shortcut && tree.GetIconShortcut() != null)
        {
            g.drawImage(tree.GetIconShortcut(), iconX, iconY, ICON, ICON, tree);
        }

        drawLabel(g, tree, tree.m_textColor);
    }

    private void drawLabel(Graphics g, TreeControl tree, Color color)
    {
        if (tree.m_antialias && g instanceof Graphics2D)
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        g.setFont(m_fm.getFont());
        g.setColor(color);
        // The text is centred vertically in the label box. With a box height of 18, a font height
        // of 13 and an ascent of 10, the baseline is y + 2 + 10.
        int baseline = m_label.y + (m_label.height - m_fm.getHeight()) / 2 + m_fm.getAscent();
        g.drawString(m_text, m_label.x + GAP, baseline);
    }

    /**
     * type 1 is a double click, 2 a single click; x,y are view coordinates. Returns true when
     * the expansion was toggled.
     */
    public boolean activate(int type, int x, int y)
    {
        // Rows without children never toggle, whatever the click.
        if (isEmpty()) return false;

        // View coordinates become content coordinates by adding the tree's scroll offsets. A
        // double click toggles anywhere on the row, while a single click toggles only on the +/-
        // box.
        if (type == 1 || onButton(x + m_tree.m_offsetx, y + m_tree.m_offsety))
        {
            expand(!m_bExpanded, true);
            return true;
        }
        return false;
    }
}
