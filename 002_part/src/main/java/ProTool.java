import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

//=============================================================================================
//																			   class ProTool
//=============================================================================================
public class ProTool extends Canvas implements MouseListener, MouseMotionListener
{
	//Define our commands (note, this is not the order they appear in)

	//TODO: this datastructure has a strange kind of indirection.
	//Perhaps there was a need to specify that the toolbar order 
	//should be different from the $ commands numbering. It would probably
	//be much simpler if they were the same...
	

	
	public static final int g_iZmDrg  = 0;
	/**
	 * Command ids double as the icon column in the button images (g_iBtnW pixels each) and as the
	 * index into m_strHnt, so renumbering a command moves its icon and hint too.
	 */
	public static final int g_iZmIn   = 1;
	public static final int g_iZmOut  = 2;
	public static final int g_iZmPrv  = 3;
	public static final int g_iZm100  = 4;
	public static final int g_iZmPg   = 5;
	public static final int g_iFnd    = 6;
	public static final int g_iPrnt   = 7;
	public static final int g_iAnnotate = 8;
	public static final int g_iZmWnd  = 9;
	public static final int g_iPan    = 10;	
	public static final int g_iFndClear  = 11;
	public static final int g_iFndNext   = 12;
	public static final int g_nBtn       = 13; //number of buttons (and commands)?
	/**
	 * One hint per command, so the hint array is indexed by command id, not by toolbar position.
	 */
	public static final int g_iHntCnt    = g_nBtn;
		
	// button positions of the commands whose state is updated individually
	private int m_iZmIn, m_iZmOut, m_iZmPrv, m_iPan; 
	/**
	 * Each position field means something only if init placed that command; otherwise it keeps its
	 * earlier value, initially 0.
	 */
	private int m_iPrnt, m_iFnd, m_iFndClear, m_iFndNext;
	
	/** The array contains mapping from the button position to the command id.
	 *  ButtonPositionI => CommandId
	 *  
	 *  For instance if bi=0 -> c=1 then the button on position 0 is a command 1
	 *  which is "g_iZmIn".
	 */
	private int[] m_Buttons = new int[g_nBtn];
	
	// button states ( true=on, false=off)
	private boolean[] m_ButtonStates = new boolean[g_nBtn]; //for example the zoom is currently turned on	
	private boolean[] m_ButtonsEnabled = new boolean[g_nBtn]; //certain buttons can be disabled (for instance "previous view")
	
	private int m_numButtons = g_nBtn;
		
	// settings
	public static final int g_iBtnW = 24;
	/**
	 * Static and rewritten by every init, so all toolbars share the width of the last one
	 * initialised.
	 */
	public static int g_iToolW = g_nBtn*g_iBtnW+1; //313
	public static final int g_iHght = 26;
	private boolean m_bZmWndPan = true;	
	private boolean m_bFindEx = true;
	
	// other state variables
	private int m_iMouseOverIdx = -1;
	private int m_iMouseDownIdx = -1;
	private Image m_img, m_imgDis, m_imgOS;
	private boolean m_bSetupImage = true;

	// dependencies
	public String m_strHnt[];
	private ProFnd m_dlgFnd;					// find dialog
	private ProXml m_proXml;					// pro xml
	private XMLCnvs m_jpCnvs; 

	//---------------------------------------------------------------------------------------------
	//	                                                                       ProTool::commandFromBtn
	//---------------------------------------------------------------------------------------------
	/** Retrieve command (button) index for a specified position (according to mouse coordinates)
	  */
	public int commandFromBtn(int bi)
	{
		// Positions at or beyond m_numButtons return -1; init also leaves those m_Buttons slots at
		// -1.
		if (bi < 0 || bi >= m_numButtons)
			return -1;

		return m_Buttons[bi];
		
	}
	  
	//---------------------------------------------------------------------------------------------
	//	                                                                             ProTool::init
	//---------------------------------------------------------------------------------------------
	public void init(ProXml ProXml, Image img, Image imgDis, 
			boolean bPrint, boolean bFind, boolean bAnnotate)
	{
		//we'll initialize buttons each time
		//when the user wants to call this
		for (int i=0; i<m_Buttons.length; ++i)
		{
			//button is not set to anything (-1)
			m_Buttons[i]=-1;
		
			//all the commands are enabled at the moment		
			this.m_ButtonsEnabled[i] = true;
		}

		m_proXml = ProXml;
		m_img = img; m_imgDis = imgDis; m_imgOS = null; m_bSetupImage = true;
		// Both the zoom window/pan buttons and the extended find buttons appear only when the hint
		// list has a real entry for g_iFndNext.
		m_bFindEx = m_bZmWndPan = loadHints();	
			
		// setup commands
		// Commands are appended in this fixed order, so a position depends on which optional
		// groups came before it.
		int bi = 0;
	
		m_Buttons[bi++] = g_iZmDrg;	
		  m_iZmIn = bi;  m_Buttons[bi++] = g_iZmIn;
		  m_iZmOut = bi; m_Buttons[bi++] = g_iZmOut;
		  m_iZmPrv = bi; m_Buttons[bi++] = g_iZmPrv;
		
		m_Buttons[bi++] = g_iZm100;		
		m_Buttons[bi++] = g_iZmPg;
		if (m_bZmWndPan)
		{	
			m_Buttons[bi++] = g_iZmWnd;
			m_iPan = bi; m_Buttons[bi++] = g_iPan;
		}	// if
	
		if (bFind) 
		{ 
			m_iFnd = bi; m_Buttons[bi++] = g_iFnd; 
			if (m_bFindEx) 
			{ 
				m_iFndNext = bi; m_Buttons[bi++] = g_iFndNext; 
				m_iFndClear = bi; m_Buttons[bi++] = g_iFndClear; 
			}
		}
	  
		if (bPrint)
		  { m_iPrnt = bi;  m_Buttons[bi++] = g_iPrnt; }
		  
		if (bAnnotate)
		  {  m_Buttons[bi++] = g_iAnnotate; }
		
		// Slots from bi up to g_nBtn stay -1 from the reset loop above.
		m_numButtons = bi; //store the "number" of buttons
		// Example: 8 buttons give 8*24+1 = 193 pixels; the extra pixel leaves room for the last
		// button's right edge.
		g_iToolW = m_numButtons*g_iBtnW+1; //set the width
		
		this.setSize(g_iToolW, g_iHght);
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		
		//TODO: bug fix for multiple cnvs
		//assume m_jvp retrieves the right video panel here
		m_jpCnvs = m_proXml.m_jvp.getCnvs();
		
	}   // init

	//---------------------------------------------------------------------------------------------
	//	                                                                     ProTool::loadHints
	//---------------------------------------------------------------------------------------------
	private boolean loadHints()
	{
		// The toolbar hint parameter is split on "|" into g_nBtn entries; a null result falls back
		// to placeholders for every command.
		m_strHnt = XMLUtil.parseStr(m_proXml.m_jvp.getParameter("S_TBARHNT"), "|", g_nBtn);
		
		if (m_strHnt == null)
		{
			m_strHnt = new String[g_nBtn];
			for (int i = 0; i < g_nBtn; i++)
			  m_strHnt[i] = "<???>";
		}   

	// The placeholder here means the hint list was missing, which switches both optional groups
	// off.
	return (!m_strHnt[g_iFndNext].equals("<???>"));
	}

	//---------------------------------------------------------------------------------------------
	//	                                                                        ProTool::paint
	//---------------------------------------------------------------------------------------------
	public synchronized void paint(Graphics g)
	{
		Graphics imgG = null;
		
		//this m_imgOS represents an image of the buttons
		//if m_imgOS==null then create them
		if (m_imgOS == null)
		  { 
			if (m_bSetupImage)
			  {
				m_bSetupImage = false;
				// Creation is tried only on the first paint; the buffer keeps the width g_iToolW
				// had at that moment.
				m_imgOS = this.createImage(g_iToolW, g_iHght);
			  }
		
			if (m_imgOS == null)
			  return;
		 
			//the user changed the color of the toolbar
			//re-draw all the buttons
		  }
		else if (m_proXml.m_iToolbarRGB != Theme.g_clrCtrl.getRGB()) 
		{
			// if background is light enough, then use original icons
			if (0.299 * Theme.g_clrCtrl.getRed() + 0.587 * Theme.g_clrCtrl.getGreen() + 
			  0.114 * Theme.g_clrCtrl.getBlue() > 50)
			  m_img = m_proXml.m_origImg;
	
			// for dark backgrounds filter buttons to white
			else
			{   m_img = m_proXml.m_jvp.getImgFiltered(m_proXml.m_origImg,
			  new ImgSwitchColor(Color.black.getRGB(), Color.white.getRGB())); }   // else
		}  
		
		imgG = m_imgOS.getGraphics();
	
		int bi;  // mapping from portion of image to buttons
		Rectangle r;
	
		// paint background
		r = new Rectangle(0, 0, g_iToolW, g_iHght);
		Point ptSlideMode = new Point(0, -2);
		m_proXml.paintToolbar(imgG, ptSlideMode, r);
	
		// enable only those commands which are available
		m_ButtonsEnabled[m_iZmIn] = (m_jpCnvs.getZm() < 16);
		// Zoom out stays enabled while the zoom is above the fit zoom or above 1.
		m_ButtonsEnabled[m_iZmOut] = (m_jpCnvs.getZm() > m_jpCnvs.getFitZm() ||
				m_jpCnvs.getZm() > 1);
		
		m_ButtonsEnabled[m_iZmPrv] = m_jpCnvs.zmPrvEnabled();
		
		//TODO: check if this is causing the find bug. 
		//See what the state of m_dlgFnd is, but I believe
		//the information is not refreshed properly with the
		//correct panel.
		if (m_bFindEx && m_iFndNext > 0)
		{
			// Next and Clear are enabled only when a find dialog exists, is hidden and has a last
			// hit (dLastFound above -1).
			boolean bHasHit = (m_dlgFnd != null && !m_dlgFnd.isVisible() &&
					m_dlgFnd.dLastFound > -1);
		
			m_ButtonsEnabled[m_iFndNext] = m_ButtonsEnabled[m_iFndClear] = bHasHit;
		}  // if
	
		// transfer enabled/disabled image, then non-rollover buttons
		  Image imgRef = isEnabled() ? m_img : m_imgDis;
		
		// draw non-rollover buttons
		for (bi = 0; bi < m_numButtons; bi++)
			drawButtonState(imgG, bi, false); 
		
		for (bi = 0; bi < m_numButtons; bi++)
		{
			int c = commandFromBtn(bi); // command (determines enabled state)
			// The destination uses the position bi and the source uses the command c. For example,
			// a button at position 2 holding command 1 copies source x 24..48 to x 49..73.
			imgG.drawImage(m_ButtonsEnabled[bi] ? imgRef : m_imgDis, 1+g_iBtnW*bi, 1, 1+g_iBtnW*
			  bi+g_iBtnW, g_iHght-1, g_iBtnW*c, 0, g_iBtnW*c+g_iBtnW, g_iBtnW, this);
		} 
		
		// draw rollover buttons
		for (bi = 0; bi < m_numButtons; bi++)
			drawButtonState(imgG, bi, true);
		
		
		//draw the balloon button and the toolbar tip
		if (m_iMouseOverIdx >= 0)
			drwBlln(imgG, m_iMouseOverIdx, m_strHnt[commandFromBtn(m_iMouseOverIdx)]);
	
		g.drawImage(m_imgOS, 0, 0, this);
		
		
	}   // paint

	//---------------------------------------------------------------------------------------------
	//	                                                                       ProTool::update
	//---------------------------------------------------------------------------------------------
	public synchronized void update(Graphics g)
	{
		// Skips the default clear before painting, because the whole area is redrawn from the
		// off-screen image.
		paint(g);
	}

	//---------------------------------------------------------------------------------------------
	//	                                             implements MouseListener, MouseMotionListener
	//---------------------------------------------------------------------------------------------
	public void mouseClicked(MouseEvent me) { }

	//---------------------------------------------------------------------------------------------
	//	                                                               ProTool::mousePressed
	//---------------------------------------------------------------------------------------------
	public void mousePressed(MouseEvent me)
	{
	
	if (m_jpCnvs == null)
		return;
	
	//figure out which button was selected
	int bi = me.getX()/g_iBtnW; //bi=0 is the position of the first button,
	
	//if we pressed a button
	if (bi >= 0 && bi <= m_numButtons - 1)
	{
		// Setting hover as well makes the button draw pressed and sunken at once.
		m_iMouseOverIdx = bi;
		m_iMouseDownIdx = bi;
		repaint();
	}
	
	}  // mousePressed

	//---------------------------------------------------------------------------------------------
	//	                                                             ProTool::mouseReleased
	//---------------------------------------------------------------------------------------------
	public void mouseReleased(MouseEvent me)
	  {
	  int bi=me.getX()/g_iBtnW;
	  
	  // the release must be over the button that was pressed
	  if (bi != m_iMouseDownIdx || me.getY() < 0 || me.getY() > g_iBtnW || bi <0 || bi > m_numButtons-1)
	    { m_iMouseDownIdx = -1; repaint(); return; }   // if
	
	  // The press is cleared before the command runs, so the repaint after it shows no held
	  // button.
	  m_iMouseDownIdx = -1;
	  int c = m_Buttons[bi]; 
	  
	  if (m_jpCnvs == null)
	    return;
	
	  // if shift key was depressed
	  boolean bShift = false;
	  if ((me.getModifiers() & MouseEvent.SHIFT_MASK) != 0) bShift = true;
	  
	  boolean bUpdate = false;
	  // A click on a disabled button does nothing and triggers no repaint here.
	  if (m_ButtonsEnabled[bi])
	    {
	    switch (c)
	      {
	      case g_iZmIn:
	        m_jpCnvs.setMode(null);
	        m_jpCnvs.zmScale(m_jpCnvs.getZm()*2.0);
	        bUpdate = true;
	        break;
	      case g_iZmOut:
	        m_jpCnvs.setMode(null);
	        m_jpCnvs.zmScale(m_jpCnvs.getZm()*.5);
	        bUpdate = true;
	        break;
	      case g_iZmPrv:
	        m_jpCnvs.setMode(null);
	        m_jpCnvs.zmPrv();
	        bUpdate = true;
	        break;
	      case g_iZmDrg:
	        // Clicking again while ModeZoom is active turns the mode off; Pan and Annotate toggle
	        // the same way.
	        if (m_jpCnvs.getMode() != null &&
	          m_jpCnvs.getMode() instanceof ModeZoom)
	          m_jpCnvs.setMode(null);
	        else
	          m_jpCnvs.setMode(new ModeZoom(m_jpCnvs));
	        break;
	      case g_iZm100:
	        m_jpCnvs.setMode(null);
	        m_jpCnvs.zmScale(1.0);
	        bUpdate = true;
	        break;
	      case g_iZmPg:
	    	  //only zoom to page if you're not already in a zoom page mode
	        if (!m_jpCnvs.m_bZmFit)
	          { m_jpCnvs.setMode(null); m_jpCnvs.zmScale(-1); bUpdate =true; }   // if
	        break;
	      case g_iPan:
	        if (m_jpCnvs.getMode() != null &&
	          m_jpCnvs.getMode() instanceof ModePan)
	          m_jpCnvs.setMode(null);
	        else
	          m_jpCnvs.setMode(new ModePan(m_jpCnvs, null));
	    	break;
	      case g_iFnd:
	        m_jpCnvs.setMode(null);
	        showDlgFind();
	        break;
	      case g_iAnnotate:
	    	if (m_jpCnvs.getMode() != null && 
    				m_jpCnvs.getMode() instanceof ModeAnnotate)
    			m_jpCnvs.setMode(null);
    		else
    			m_jpCnvs.setMode(new ModeAnnotate(m_jpCnvs, m_proXml));
	    	break;
	      case g_iFndNext:
	        if (m_dlgFnd != null)
	          m_dlgFnd.findNext();
	        break;
	      case g_iFndClear:
	        if (m_dlgFnd != null)
	          { m_dlgFnd.findClear(); updateToolbar(); }   // if
	        break;
	      case g_iZmWnd:
	        // toggle zoom/pan window
	        m_jpCnvs.m_ZoomPanWnd.Visible(!m_jpCnvs.m_ZoomPanWnd.isVisible());
	        m_jpCnvs.repaint();
	        updateToolbar();
	        break;
	      case g_iPrnt:
	    	m_jpCnvs.setMode(null);
			// Hover is cleared and the print button is held on while printCnvs runs, then released
			// afterwards.
			m_iMouseOverIdx = -1;
			this.repaint();
			m_ButtonStates[m_iPrnt] = true;
			updateToolbar();
	        XMLPlayer.jUtils.printCnvs(m_jpCnvs, "Pro", bShift);
	        m_ButtonStates[m_iPrnt] = false;
	        updateToolbar();
	        break;
	      }   // switch
	
	    // update canvas if changed, e.g., zoomed
	    if (bUpdate)
	      { m_jpCnvs.repaint(); m_jpCnvs.saveView(); }   // if
	
	    repaint();
	    }   // if
	
	}   // mouseReleased

	//---------------------------------------------------------------------------------------------
	//	                                                               ProTool::updateToolbar
	//---------------------------------------------------------------------------------------------
	public void updateToolbar()
	{

		// synchronize all editable items with buttons
		for (int i = 0; i < m_numButtons; i++)
			updateCommandButton(i, m_Buttons[i]);
		repaint();
	
	}   // updateToolbar

	//---------------------------------------------------------------------------------------------
	//	                                                                  ProTool::forceToolbarReset
	//---------------------------------------------------------------------------------------------
	public void forceToolbarReset()
	  { m_iMouseOverIdx = -1; }   // forceToolbarReset

	//---------------------------------------------------------------------------------------------
	//	                                                            ProTool::updateCommandButton
	//---------------------------------------------------------------------------------------------
	public void updateCommandButton(int bi, int c)
	  {
	  // Only the toggle commands mirror canvas state; the other buttons keep whatever
	  // m_ButtonStates already holds.
	  switch (c)
	    {
	    case g_iZmDrg:
	      m_ButtonStates[bi] = (m_jpCnvs.getMode() != null &&
	        m_jpCnvs.getMode() instanceof ModeZoom);
	      break;
	    case g_iPan:
	      m_ButtonStates[bi] = (m_jpCnvs.getMode() != null &&
	        m_jpCnvs.getMode() instanceof ModePan);
	      break;
	    case g_iAnnotate:
	    	m_ButtonStates[bi] = (m_jpCnvs.getMode() != null &&
	    		m_jpCnvs.getMode() instanceof ModeAnnotate);
	    	break;
	    case g_iZmWnd:
	      m_ButtonStates[bi] = (m_jpCnvs.m_ZoomPanWnd != null ?
	        m_jpCnvs.m_ZoomPanWnd.isVisible() : false);
	      break;
	    }   // switch
	
	}   // updateCommandButton

	//---------------------------------------------------------------------------------------------
	//	                                                                ProTool::mouseExited
	//---------------------------------------------------------------------------------------------
	public void mouseExited(MouseEvent me)
	  {  m_iMouseOverIdx = -1; repaint();  }

	//---------------------------------------------------------------------------------------------
	//	                                                              ProTool::mouseEntered
	//---------------------------------------------------------------------------------------------
	public void mouseEntered(MouseEvent me)
	  {  mouseMoved(me);  }

	//---------------------------------------------------------------------------------------------
	//	                                                                ProTool::mouseDragged
	//---------------------------------------------------------------------------------------------
	public void mouseDragged(MouseEvent me)
	  {  mouseMoved(me);  }

	//---------------------------------------------------------------------------------------------
	//	                                                               ProTool::mouseMoved
	//---------------------------------------------------------------------------------------------
	public void mouseMoved(MouseEvent me)
	{
	int iPrv=m_iMouseOverIdx, bi=-1;
	
	if (m_jpCnvs == null)
		return;
	 
	bi=me.getX()/g_iBtnW;
	// Any position outside the bar becomes -1. Values below -1 can still come from negative x, but
	// paint treats every negative index as no hover.
	if (me.getY() <0 || me.getY()>g_iBtnW || bi>m_numButtons-1)
		bi=-1;
	  
	m_iMouseOverIdx=bi;
	if (iPrv != m_iMouseOverIdx)
		repaint();
	
	}   // mouseMoved

	//---------------------------------------------------------------------------------------------
	//	                                                                ProTool::initFind
	//---------------------------------------------------------------------------------------------
	public boolean initFind(String s)
	  {
	  // Replaces any existing dialog, starting it with init(true) rather than the init(false) used
	  // by showDlgFind. It returns the result of searching for s.
	  if (m_dlgFnd != null)
	    m_dlgFnd.dispose();
	  m_dlgFnd = new ProFnd(this, m_proXml, m_bFindEx);  // create find dialog
	  m_dlgFnd.init(true);
	  m_dlgFnd.m_sFind = s;// recall find string
	  m_dlgFnd.m_strFind = s;
	
	return (m_dlgFnd.findNext());
	}   // initFind

	//---------------------------------------------------------------------------------------------
	//	                                                                ProTool::showDlgFind
	//---------------------------------------------------------------------------------------------
	public void showDlgFind()
	{
	// The dialog is created lazily on first use and reused after that.
	if (m_dlgFnd == null)
	  { m_dlgFnd = new ProFnd(this, m_proXml, m_bFindEx); m_dlgFnd.init(false); }
	m_dlgFnd.prepareTextBox();

	 m_dlgFnd.setVisible(true);
	
		m_dlgFnd.toFront(); 
		m_dlgFnd.focusTextBox();
	
	}   // showDlgFind

	//---------------------------------------------------------------------------------------------
	//	                                                                ProTool::hideDlgFind
	//---------------------------------------------------------------------------------------------
	public void hideDlgFind()
	  {
	  if (m_dlgFnd != null && m_dlgFnd.isVisible())
	    m_dlgFnd.closeFind(true);
	  }   // hideDlgFind

	//---------------------------------------------------------------------------------------------
	//	                                                                ProTool::endFind
	//---------------------------------------------------------------------------------------------
	public void endFind()
	  {
	  if (m_dlgFnd != null)
	    {
	    hideDlgFind();
	    m_dlgFnd.findClear(); 
	    repaint();
	  }   }
	
	//---------------------------------------------------------------------------------------------
	//	                                             ProTool::drawButtonState
	//---------------------------------------------------------------------------------------------
	private void drawButtonState(Graphics g, int bi, boolean bLines)
	{
		// Example: bi=2 gives l=49 and r=72; t=1 and y=24 give a 24-pixel square.
		int l=g_iBtnW*bi+1,
		    t=1,
		    r=l+g_iBtnW-1,
		    y=t+g_iBtnW-1;
		
		boolean bIsOn = m_ButtonStates[bi],
		        bOver = m_iMouseOverIdx==bi,
		        bDown = m_iMouseDownIdx==bi,
		        bButtonDown2 = (m_iMouseDownIdx != bi && m_iMouseDownIdx != -1);
		
		boolean bIn = false, bOut = false;
		
		// A button that is on, or pressed with the pointer still over it, gets bOut (shadow on top
		// and left). Hovering, or pressing and then moving off, gets bIn (light on top and left).
		// Hovering while another button is held gets no frame.
		if (bIsOn)
			bOut = true;
		else if (bDown)
		{
			if (bOver)
				bOut = true;
			else
				bIn = true;
		}
		else if (bOver)
		{
			if (bButtonDown2)
				; 
			else
				bIn = true;
			
		}
		
		// Disabled buttons never get a frame or a button background.
		if (m_ButtonsEnabled[bi] && (bIn || bOut))
		{
			if (bLines)
			{
				g.setColor(bIn ? Theme.g_clrCtrlLt : Theme.g_clrCtrlShd);
				g.drawLine(l, t, l, y); g.drawLine(l, t, r, t);
				g.setColor(bIn ? Theme.g_clrCtrlShd : Theme.g_clrCtrlLt);
				g.drawLine(l, y, r, y); g.drawLine(r, y, r, t);
			}
			else
				m_proXml.paintButton(g, l);
		} 
		
	}   // drawButtonState

	//---------------------------------------------------------------------------------------------
	//	                                                                    ProTool::drwBlln
	//---------------------------------------------------------------------------------------------
	//this draw the balloon and help tips for the toolbar
	//b: index of the button
	//s: string of the command
	private void drwBlln(Graphics g, int b, String s)
	  {
	  // This compares references, so it matches only the same string object as the placeholder
	  // literal.
	  if (s == "<???>") return;
	  
	  g.setColor(Theme.g_clrBlln);
	  // The balloon starts 5 pixels right of the hovered button.
	  int
	    x = (b + 1)*g_iBtnW + 5, // x of balloon
	    w = ProXml.g_fm.stringWidth(s) + 4,  // width of balloon
	    y = g_iBtnW - (ProXml.g_iFntH + 1);  // y of balloon
	  // Example: b=12 on a 13-button bar gives x=317, which is past 313, so the balloon is drawn 5
	  // pixels left of that button instead.
	  if (x + w > g_iToolW)    // if slips off edge, then put to left
	    {  x = b*g_iBtnW - 5 - w;  }   // if
	  g.fillRect(x - 1, y, w + 2, ProXml.g_iFntH + 1);//fill the interior of the balloon
	  g.setColor(Theme.g_clrBllnLn);
	  g.drawRect(x - 1, y, w + 2, ProXml.g_iFntH + 1);//draw the edges of the balloon
	  
	  //draw the string's text
	  g.setColor(Theme.g_clrBllnTxt);
	  g.setFont(ProXml.g_fntUI);
	  g.drawString(s, x+2, y - 2 + ProXml.g_iFntH);
	  
	  }   // drwBlln

	}   // class ProTool
