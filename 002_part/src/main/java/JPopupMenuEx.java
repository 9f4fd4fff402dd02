/*
 * Shows a popup menu that scrolls its rows once they outgrow a height limit. A hidden vertical
 * scroll bar sits at child index 0, so the item positions used by getMenuItem and insertMenuItem
 * are shifted by one. show() derives how many rows fit from the invoker's height, reveals and
 * sizes the scroll bar when rows overflow, and fixes the popup size. Each scroll-bar change
 * re-runs ScrollPopupMenuLayout, which shifts the rows up by the scroll value while paintChildren
 * clips them to the insets.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;

public class JPopupMenuEx extends JPopupMenu {

	/**
	 * Rows shown without scrolling; show() recomputes it whenever a first item exists, otherwise
	 * the last value, initially 10, stays.
	 */
	protected int maximumVisibleRows = 10;
	private JScrollBar popupScrollBar;

	public JPopupMenuEx() {
		this(null);
	}

	public JPopupMenuEx(String label) {
		super(label);
		setLayout(new ScrollPopupMenuLayout());
		// Added first so the scroll bar holds index 0, the slot that the position methods skip.
		super.add(getScrollBar());

		addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent event) {
				JScrollBar scrollBar = getScrollBar();
				// Unit scrolls move by the wheel's units times one row height set in show(); block
				// scrolls move one visible page in the wheel's direction.
				int units = (event.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
						? event.getUnitsToScroll() * scrollBar.getUnitIncrement()
						: (event.getWheelRotation() < 0 ? -1 : 1) * scrollBar.getBlockIncrement();
				scrollBar.setValue(scrollBar.getValue() + units);
				event.consume();
			}
		});
	}

	/**
	 * Created lazily and hidden; the constructor calls this, so it exists before any item is
	 * added.
	 */
	protected JScrollBar getScrollBar()	{
		if (popupScrollBar == null)	{
			popupScrollBar = new JScrollBar(JScrollBar.VERTICAL);
			popupScrollBar.addAdjustmentListener(new AdjustmentListener() {
				public void adjustmentValueChanged(AdjustmentEvent event) {
					doLayout();
					repaint();
				}
			});
			popupScrollBar.setVisible(false);
		}
		return popupScrollBar;
	}

	/**
	 * Returns the menu item at the specified position or null if no component
	 * exists at that position. The scroll bar at index 0 is skipped.
	 * 
	 * @param position
	 *            The position of the item.
	 * @return the menu item or<code>null</code>.
	 */
	public Component getMenuItem(int position) {
		// Skips index 0: getMenuItem(0) reads child 1, and a negative position or one past the
		// last item yields null.
		position++;
		if (position <= 0 || position >= getComponents().length) {
			return null;
		}
		Component item = getComponents()[position];
		if (item instanceof JScrollBar) {
			return null;
		}
		return item;
	}

	/**
	 * Returns the number of menu items contained in this popup menu.
	 * 
	 * @return the number of menu items.
	 */
	public int getMenuItemCount() {
		// The scroll bar is counted among the children whether visible or not, hence minus one.
		return getComponents().length - 1;
	}

	public void paintChildren(Graphics graphics) {
		Insets insets = getInsets();
		// Clipping between the top and bottom insets hides rows that layoutContainer has shifted
		// outside the visible area.
		graphics.clipRect(insets.left, insets.top, getWidth(), getHeight()
				- insets.top - insets.bottom);
		super.paintChildren(graphics);
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
	}

	/**
	 * Inserts a given component at the specified menu item position,
	 * skipping the scroll bar at index 0.
	 * 
	 * @param component
	 *            The component to add.
	 * @param position
	 *            The position of the component.
	 */
	public void insertMenuItem(Component component, int position) {
		// Adding one keeps new items after the scroll bar.
		insert(component, position + 1);
	}

	public int getMenuHeightForFirstRows(int rows) {
		// Makes the count an exclusive child index: 3 rows sums children 1 to 3; a count above the
		// items sums them all, and 0 gives only the insets.
		rows++;
		int rightHeight = 0;
		if (rows > getComponentCount()) {
			rows = getComponentCount();
		}
		for (int i = 1; i < rows; i++) {
			Component component = getComponents()[i];
			if (!(component instanceof JScrollBar)) {
				rightHeight += (int) component.getPreferredSize()
						.getHeight();
			}
		}
		Insets insets = getInsets();
		rightHeight += insets.bottom + insets.top;
		return rightHeight;
	}

	public void show(Component invoker, int invokerX, int invokerY) {
		JScrollBar scrollBar = getScrollBar();
		if (getMenuItemCount() > 0) {
			int midHeight = invoker.getHeight();
			Component popupItem = getMenuItem(0);
			if (popupItem != null) {
				// An invoker 200 high with 20-pixel items gives 10 visible rows.
				maximumVisibleRows = midHeight / (int) popupItem.getPreferredSize().getHeight();
				// Shown only when the items outnumber the rows that fit.
				scrollBar.setVisible(maximumVisibleRows < getComponentCount() - 1);
				int rows = getComponentCount() - 1;
				if (rows > maximumVisibleRows) {
					rows = maximumVisibleRows;
				}
				int rightHeight = getMenuHeightForFirstRows(rows);
				// A popup reaching past the invoker's height is moved up so its bottom meets that
				// height.
				if (rightHeight + invokerY > midHeight) {
					invokerY = midHeight - rightHeight;
				}
			}
		}

		int visibleRowsHeight = 0;
		int allRowsHeight = 0;
		int visibleRows = 0;
		// The first item's height becomes the wheel unit increment.
		int increment = -1;
		int width = 0;
		for (int i = 0; i < getComponents().length; i++) {
			Component component = getComponents()[i];
			if (!(component instanceof JScrollBar)) {
				Dimension size = component.getPreferredSize();
				width = Math.max(width, size.width);
				if (increment < 0) {
					increment = size.height;
				}
				// Only the first maximumVisibleRows items set the popup height; allRowsHeight sums
				// all of them for the scroll range.
				if (visibleRows++ < maximumVisibleRows) {
					visibleRowsHeight += size.height;
				}
				allRowsHeight += size.height;
			}
		}

		Insets insets = getInsets();
		int givenWidth = insets.left + insets.right;
		int givenHeight = insets.top + insets.bottom;

		if (scrollBar.isVisible()) {
			scrollBar.setUnitIncrement(increment);
			scrollBar.setBlockIncrement(visibleRowsHeight);
			// Resets to the top. Example: 15 rows of 20, 10 visible, insets 2+2 give extent 204
			// and maximum 304, so values 0 to 100.
			scrollBar.setValues(0, givenHeight + visibleRowsHeight, 0, givenHeight + allRowsHeight);
			width += scrollBar.getPreferredSize().width;
		}
		width += givenWidth;
		// Height is capped at the visible rows. Width grows by the scroll bar only when it is
		// shown, and always by the side insets.
		setPopupSize(new Dimension(width, givenHeight + visibleRowsHeight));
		super.show(invoker, invokerX, invokerY);
	}

	/**
	 * Stacks rows under the scroll offset and puts the visible scroll bar along the right edge.
	 */
	protected static class ScrollPopupMenuLayout implements LayoutManager {

		public void addLayoutComponent(String label, Component component) {
		}

		public void removeLayoutComponent(Component component) {
		}

		public Dimension preferredLayoutSize(Container container) {
			int givenHeight = Integer.MAX_VALUE;
			Dimension dimension = new Dimension();
			for (int i = 0; i < container.getComponents().length; i++) {
				Component component = container.getComponents()[i];
				if (component.isVisible()) {
					if (component instanceof JScrollBar) {
						// A visible bar's extent caps the height; a hidden bar leaves the full
						// stack height.
						givenHeight = ((JScrollBar) component).getVisibleAmount();
					} else {
						Dimension size = component.getPreferredSize();
						dimension.width = Math.max(dimension.width, size.width);
						dimension.height += size.height;
					}
				}
			}
			Insets insets = container.getInsets();
			dimension.height += insets.top + insets.bottom;
			dimension.height = Math.min(dimension.height, givenHeight);
			return dimension;
		}

		public Dimension minimumLayoutSize(Container container) {
			int popupMaxHeight = Integer.MAX_VALUE;
			Dimension dimension = new Dimension();
			for (int i = 0; i < container.getComponents().length; i++) {
				Component component = container.getComponents()[i];
				if (component.isVisible()) {
					if (component instanceof JScrollBar) {
						popupMaxHeight = ((JScrollBar) component).getVisibleAmount();
					} else {
						Dimension size = component.getMinimumSize();
						dimension.width = Math.max(dimension.width, size.width);
						dimension.height += size.height;
					}
				}
			}
			Insets insets = container.getInsets();
			dimension.height += insets.top + insets.bottom;
			dimension.height = Math.min(dimension.height, popupMaxHeight);
			return dimension;
		}

		public void layoutContainer(Container container) {
			Insets insets = container.getInsets();
			int width = container.getWidth() - insets.left - insets.right;
			int height = container.getHeight() - insets.top - insets.bottom;
			int x = insets.left;
			int y = insets.top;
			int offset = 0;
			for (int i = 0; i < container.getComponents().length; i++) {
				Component component = container.getComponents()[i];
				// The visible bar takes the right strip at full inner height, narrowing the rows
				// and supplying the offset.
				if (component instanceof JScrollBar && component.isVisible()) {
					JScrollBar scrollBar = (JScrollBar) component;
					Dimension size = scrollBar.getPreferredSize();
					scrollBar.setBounds(x + width - size.width, y, size.width, height);
					width -= size.width;
					offset = scrollBar.getValue();
				}
			}
			// Starting higher by the scroll value lifts earlier rows above the top inset, where
			// the clip hides them.
			y -= offset;
			for (int i = 0; i < container.getComponents().length; i++) {
				Component component = container.getComponents()[i];
				if (!(component instanceof JScrollBar) && component.isVisible()) {
					Dimension size = component.getPreferredSize();
					component.setBounds(x, y, width, size.height);
					y += size.height;
				}
			}
		}

	}

}
