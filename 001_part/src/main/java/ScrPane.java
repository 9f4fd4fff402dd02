/*
 * A panel that scrolls its content by two offsets kept in step with a horizontal and a vertical
 * scrollbar. setContentSize compares the content size with the panel size, then shows, sizes or
 * hides each bar, zeroing an offset when that axis fits. Scrollbar moves set the offsets and
 * repaint. makeVisible shifts the vertical offset so that a rectangle lies inside getRect's view.
 */
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

public class ScrPane extends Panel
		implements AdjustmentListener
{

Scrollbar	m_hbar, m_vbar;

public int	m_offsetx, m_offsety;

private int	m_content_width, m_content_height;

int			m_scrollunit	=15;
public Color		m_bgColour;	

public ScrPane()
{
	m_content_width		=0;
	m_content_height	=0;

	m_vbar	=new Scrollbar(Scrollbar.VERTICAL);
	m_hbar	=new Scrollbar(Scrollbar.HORIZONTAL);

	setLayout(new BorderLayout(0, 0));
	m_vbar.addAdjustmentListener(this);
	m_hbar.addAdjustmentListener(this);

	// default background is the system window colour
	m_bgColour	=SystemColor.window;
}

boolean has_vbar, has_hbar;

public Rectangle	getRect()
{
	Rectangle r=new Rectangle(getSize());

	// should we compensate here for scrollbar size ?
	r.x	+=m_offsetx;
	r.y	+=m_offsety;

	if(m_hbar.isVisible())
		r.height-=m_hbar.getSize().height;
	if(m_vbar.isVisible())
		r.width-=m_vbar.getSize().width;

	return r;
}

public void	setContentSize(int width, int height)
{
	// A zero dimension is ignored, so the last stored content size stays in force.
	if(width==0 || height==0)
	{
		return;
	}

	if(width!=m_content_width || height!=m_content_height)
	{
		m_content_width		=width;
		m_content_height	=height;
	}

	boolean validate=false;
	Dimension size=getSize();
	// Until the panel has a size, only the content size is stored; setBounds reapplies it later.
	if(size.width==0 || size.height==0)
	{	// nothing to lay out yet
		return;
	}

	if(m_content_height<=size.height)
	{
		if(m_vbar.isVisible())
		{
			m_vbar.setVisible(false);
			validate=true;
		}
		m_offsety=0;
	}
	else
	{
		int	max=m_content_height;

		// The visible amount is the panel height, so the value can reach only content height minus
		// panel height; e.g. content 400 in a 300 panel allows offsets 0 to 100, with a block step
		// of 100.
		m_vbar.setValues(m_offsety, size.height, 0, max);
		m_vbar.setUnitIncrement(m_scrollunit);
		m_vbar.setBlockIncrement(size.height/3);

		if(!m_vbar.isVisible())
		{
			m_vbar.setVisible(true);
			validate=true;
		}
	}

	if(m_content_width<=size.width)
	{
		if(m_hbar.isVisible())
		{
			m_hbar.setVisible(false);
			validate=true;
		}
		m_offsetx=0;
	}
	else
	{
		int	max=m_content_width;

		m_hbar.setValues(m_offsetx, size.width, 0, max);
		m_hbar.setUnitIncrement(m_scrollunit);
		m_hbar.setBlockIncrement(size.width/3);
		if(!m_hbar.isVisible())
		{
			m_hbar.setVisible(true);
			validate=true;
		}
	}

	if(validate)
	{
		// Showing or hiding a bar changes the layout, so the parent must exist here.
		getParent().validate();
	}

}

public boolean	makeVisible(Rectangle rect)
{
	boolean bRepaint=false;

	Rectangle	screen=getRect();
	int	x=0;

	int	screen_max_y=screen.y+screen.height;

	int	item_max_y=rect.y+rect.height;
	int	y=0;

	// only vertical scrolling is adjusted
	if(screen.y<rect.y && screen_max_y<item_max_y)
	{
		if(screen.height<rect.height)
			item_max_y-=rect.height-screen.height;
		y=item_max_y-screen_max_y;
	}
	else if(screen.y>rect.y)
		y=rect.y-screen.y;

	if(x!=0 || y!=0)
	{
		m_offsetx	+=x;
		m_offsety	+=y;
		setContentSize(m_content_width, m_content_height);

		bRepaint=true;
	}

	if(bRepaint)
		refresh();

	return bRepaint;
}

public void	refresh()
{
	repaint();
}

// paint directly without clearing the background
public void	update(Graphics gr)
{
	paint(gr);
}

public	void	clearRect(Graphics gr, Rectangle rect)
{
	gr.setColor(m_bgColour);
	gr.fillRect(rect.x, rect.y, rect.width, rect.height);
}

public void	adjustmentValueChanged(AdjustmentEvent evt)
{
	if(evt.getAdjustable().getOrientation()==Adjustable.HORIZONTAL)
		m_offsetx=evt.getValue();
	else
		m_offsety=evt.getValue();
	repaint();
}

/**
 * After a resize, the scrollbars are recomputed for the new size.
 */
public synchronized void	setBounds(int x, int y, int width, int height)
{
	super.setBounds(x, y, width, height);
	setContentSize(m_content_width, m_content_height);
	refresh();
}

}
