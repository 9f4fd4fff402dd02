import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Find dialog over the canvas, modeless. In extended mode (m_bFindEx) it shows a whole-word check
 * box and always searches everything. Otherwise it shows the All/View radio pair. Only the
 * controls for the current mode are ever created.
 */
public class ProFnd extends Dialog implements ActionListener, KeyListener {

public ProFnd(Component comp, ProXml proXml, boolean bFindEx) {
  // Non-modal, so the canvas stays usable while the dialog is open.
  super(XMLUtil.getFrm(comp), false);
  m_proXml = proXml;
  m_bFindEx = bFindEx;
}

public void focusTextBox() {
  m_tfFnd.requestFocus();
}

/**
 * Restores the text that closeFind saved and selects all of it, so typing replaces the previous
 * search term.
 */
public void prepareTextBox() {
  pack();
  // display previously selected find text, if any, selected
  m_tfFnd.setText(m_strFind);
  m_tfFnd.setSelectionStart(0);
  m_tfFnd.setSelectionEnd(m_tfFnd.getText().length());
}

/**
 * Must run before any search or close call, because m_cnvs is set only here.
 */
public void init(boolean bWordState) {
  m_sFind = "";
  m_cnvs = m_proXml.m_jvp.getCnvs();
  m_rect = new Rectangle(m_cnvs.getPreferredSize());

  // set up labels and controls
  m_szFnds = XMLUtil.parseStr(m_proXml.m_jvp.getParameter("S_DLG_FIND"), "|", g_iFindCnt);
  // Placeholders keep every g_lbl index valid when the S_DLG_FIND parameter is missing or cannot
  // be split into g_iFindCnt parts.
  if (m_szFnds == null) {
    m_szFnds = new String[g_iFindCnt];
    for (int iFnd=0; iFnd<g_iFindCnt; iFnd++)
      m_szFnds[iFnd] = "<???>";
    }  // error
  setTitle(m_szFnds[g_lblFnd]);
  Button[] btns = new Button[2];
  btns[0] = new Button("  "+m_proXml.getBtn(ProXml.g_btnFind)+"  ");
  btns[1] = new Button("  "+m_proXml.getBtn(ProXml.g_btnCancel)+"  ");  // closes the dialog

  // m_cbxWord exists only in extended mode, and m_cbxAll and m_cbxView only otherwise. findNext
  // reads just the ones for the current mode.
  if (m_bFindEx) {
    m_cbxWord = new Checkbox(m_szFnds[g_lblFndWord], null, true);
    m_cbxWord.setForeground(Theme.g_clrWndText);
    m_cbxWord.addKeyListener(this);
    }
  else {
    // All or View
    CheckboxGroup chkgrp = new CheckboxGroup();
    m_cbxAll = new Checkbox(m_szFnds[g_lblFndAll], chkgrp, true);
    m_cbxAll.setForeground(Theme.g_clrWndText);
    m_cbxAll.addKeyListener(this);
    m_cbxView = new Checkbox(m_szFnds[g_lblFndView], chkgrp, false);
    m_cbxView.setForeground(Theme.g_clrWndText);
    m_cbxView.addKeyListener(this);
    }
  Label lblFind = new Label(m_szFnds[g_lblFndWhat]+":");
  lblFind.setForeground(Theme.g_clrWndText);
  lblFind.setFont(ProXml.g_fntUI);
  m_tfFnd.setForeground(Theme.g_clrWndText);
  m_tfFnd.setBackground(Theme.g_clrWnd);
  m_tfFnd.setFont(ProXml.g_fntUI);

  // layout the dialog window
  Panel pnlFnd = new Panel(new BorderLayout());  // fnd text box and word check box
  pnlFnd.add(lblFind, BorderLayout.WEST);
  pnlFnd.add(m_tfFnd, BorderLayout.CENTER);

  if (m_bFindEx) {
    Panel pnlWrd = new Panel(new BorderLayout(10,10)); // word panel to put word check box
    pnlWrd.add(m_cbxWord, BorderLayout.SOUTH);
    m_cbxWord.setState(bWordState);
    pnlFnd.add(pnlWrd, BorderLayout.SOUTH);
    }

  this.setLayout(new BorderLayout());
  Panel pnlTxt = new Panel(new BorderLayout());  // fnd and all/word in left side panel
  pnlTxt.add(pnlFnd, BorderLayout.NORTH);        // fnd panel

  if (!m_bFindEx) {
    // put All/View check boxes under Find edit box
    Panel pnlAV = new Panel(new BorderLayout());
    pnlAV.add(m_cbxAll, BorderLayout.NORTH);
    pnlAV.add(m_cbxView, BorderLayout.CENTER);
    Panel pnlDwn = new Panel();
    pnlAV.add(pnlDwn, BorderLayout.EAST);
    pnlTxt.add(pnlAV, BorderLayout.SOUTH);
    }

  Panel pnlAll = new Panel(new BorderLayout());  // find and button panels in center panel
  Panel pnlMid = new Panel();
  pnlAll.add(pnlMid, BorderLayout.CENTER);
  pnlAll.add(pnlTxt, BorderLayout.WEST);

  // Only the two buttons below are added. In regular mode the third grid row stays empty.
  Panel pnlBtn = new Panel(new GridLayout(m_bFindEx ? 2 : 3,1,10,10));
  for (int i=0; i<2; i++) {
    btns[i].addActionListener(this);
    btns[i].addKeyListener(this);
    pnlBtn.add(btns[i]);
    }
  // add button panel to east of the center panel
  pnlAll.add(pnlBtn, BorderLayout.EAST);

  // finally, add the center panel with edges to the dialog
  pnlMid = new Panel();
  this.add(pnlMid, BorderLayout.NORTH);
  pnlMid = new Panel();
  this.add(pnlMid, BorderLayout.SOUTH);
  pnlMid = new Panel();
  this.add(pnlMid, BorderLayout.EAST);
  pnlMid = new Panel();
  this.add(pnlMid, BorderLayout.WEST);
  this.add(pnlAll, BorderLayout.CENTER);

  pack();

  // position the dialog
  int iWidth = getSize().width;
  int iHeight = getSize().height;
  // to position find dialog near top
  this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-iWidth)/2,
                   (Toolkit.getDefaultToolkit().getScreenSize().height-iHeight)/3);
  setResizable(false);

  // designate which object handles events from widgets
  m_tfFnd.addActionListener(this);
  m_tfFnd.addKeyListener(this);

  // dialog window listener
  addWindowListener(new FindWindowListener(this));

}

/**
 * Resets the search state to its sentinels so the next findNext starts a new search. The typed
 * text is kept in m_strFind for prepareTextBox.
 */
public void closeFind(boolean bDispose) {
  setVisible(false);
  XMLUtil.clearMark(m_cnvs.getData().getPg(), false);
  m_cnvs.m_player.setNoteObj(null);
  dLastFound = -1;
  dFirstFound = -3;
  m_strFind = m_tfFnd.getText();
  m_tfFnd.setText("");
  m_cnvs.repaint();
  m_proXml.updateToolbar();
  if (bDispose) dispose();
}

public void keyPressed(KeyEvent e) {
  if (e.getKeyCode() == KeyEvent.VK_ALT)
    m_bAltDown = true;

  // Escape closes and disposes from any control that has this key listener.
  if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
    closeFind(true);

  if (e.getKeyCode() == KeyEvent.VK_END) {
    // if the selection reaches the end of the text and something is
    // highlighted, collapse the selection to the end
    if (m_tfFnd.getSelectionEnd() == m_tfFnd.getText().length())
      if (m_tfFnd.getSelectionEnd() != m_tfFnd.getSelectionStart())
        m_tfFnd.setSelectionStart(m_tfFnd.getText().length());
    m_tfFnd.repaint();
    }

  if (e.getKeyCode() == KeyEvent.VK_HOME) {
    // if the selection starts at the beginning of the text and something is
    // highlighted, collapse the selection to the start
    if (m_tfFnd.getSelectionStart() == 0)
      if (m_tfFnd.getSelectionEnd() != m_tfFnd.getSelectionStart())
        m_tfFnd.setSelectionEnd(0);
    m_tfFnd.repaint();
    }
}

public void keyTyped(KeyEvent e) {
  // accumulate ascii decimal value string while alt key is pressed
  if (m_bAltDown) {
    // Accepts only '0'..'9'. Any other character typed while Alt is held discards the digits
    // collected so far.
    if (e.getKeyChar() > '/' && e.getKeyChar() <':')
      m_strAltString += e.getKeyChar();
    else
      m_strAltString = "";
  }
}

/**
 * On Alt release, the collected digits are taken as a character code. Only 32..255 is inserted, as
 * one byte decoded with the default charset, replacing the current selection. For example, Alt+65
 * inserts "A". If the conversion throws, the text stays unchanged.
 */
public void keyReleased(KeyEvent e) {
  if (e.getKeyCode() == KeyEvent.VK_ALT) {
    m_bAltDown = false;
    // prepare ascii value entered with alt key
    if (m_strAltString.length() > 0) {
      String strText = m_tfFnd.getText();
      String strVal = "";
      try {
        int iVal = XMLUtil.StringToInt(m_strAltString);
        if (iVal > 31 && iVal < 256) {
          byte[] buf = new byte[1];
          buf[0] = (byte)iVal;
          strVal = new String(buf);
          int iStart = m_tfFnd.getSelectionStart();
          int iEnd = m_tfFnd.getSelectionEnd();
          String strBefore = strText.substring(0, iStart);
          String strAfter = strText.substring(iEnd);
          m_tfFnd.setText(strBefore+strVal+strAfter);
          m_tfFnd.setSelectionStart(iStart+1);
          }
      } catch (Exception err) { }
    }
    // Cleared whether or not a character was inserted, so the next Alt sequence starts empty.
    m_strAltString = "";
    }
  // request a cursor refresh
  if (m_cnvs != null)
    if (m_cnvs.m_Mode != null)
      Mode.m_bRefreshCursor = true;
}

public void findClear() {
  XMLUtil.clearMark(m_cnvs.getData().getPg(), false);
  m_cnvs.m_player.setNoteObj(null);
  dLastFound = -1;
  dFirstFound = -3;
  m_cnvs.repaint();
}

/**
 * Marks the next match on the page and returns whether one was found. A negative dLastFound means
 * search from the top.
 */
public boolean findNext() {
  XMLData proData = m_cnvs.getData();
  boolean bFound = false;
  boolean bNewSearch = (dLastFound < 0);  // this is a new search from top of page
  // Extended mode always searches all and honours the word box. Regular mode takes All or View
  // from the radio pair.
  boolean bAll = m_bFindEx ? true : m_cbxAll.getState();
  boolean bWord = m_bFindEx ? m_cbxWord.getState() : false;
  Point position = m_cnvs.getPtPos();
  m_rect = new Rectangle(m_cnvs.getPreferredSize());
  // Search area is the canvas size, moved to the play position minus the data offsets. It is moved
  // back after the search.
  m_rect.setLocation(position.x-proData.m_iOffsetx,
                     position.y-proData.m_iOffsety);

  // for find next without Find dialog
  if (m_tfFnd.getText().length() > 0) {
    // A changed search term drops the old position and marks, so the new term starts from the top.
    if (!m_sFind.equals(m_tfFnd.getText())) {
      dLastFound = -1;
      dFirstFound = -3;
      XMLUtil.clearMark(proData.getPg(), false);
      m_cnvs.m_player.setNoteObj(null);
      }
    m_sFind = m_tfFnd.getText();
    }

  if (dLastFound > -1) {
    // remove previous found marks prior to new search
    XMLUtil.clearMark(proData.getPg(), false);
    m_cnvs.m_player.setNoteObj(null);
    }

  if (bNewSearch)
    dLastFound = XMLUtil.markText(proData.getPg(), m_sFind, bAll, true,
                              bWord, m_rect,  -1, m_cnvs.m_player, null);
  else {
    dLastFound = XMLUtil.markText(proData.getPg(), m_sFind, bAll, true,
                              bWord, m_rect,  dLastFound, m_cnvs.m_player, null);
    // -2 means there is no match after the last position, so the search wraps to the top of the
    // page.
    if (dLastFound == -2) { // find next, try again for first
      dLastFound = XMLUtil.markText(proData.getPg(), m_sFind, bAll, true,
                              bWord, m_rect, -1, m_cnvs.m_player, null);
      }
    }
  if (dLastFound > -1)
    bFound = true;

  // update the display
  if (bFound && bAll)
    m_cnvs.setLastFindPos((int)dLastFound, bNewSearch);
  else
    m_cnvs.repaint();
  m_rect.setLocation(-position.x, -position.y);

  // Coming back to the first hit means every match has been visited. Only extended mode reports
  // this.
  if (dLastFound == dFirstFound && m_bFindEx) {
    new ProMsg(m_proXml, m_szFnds[g_lblLastFound], m_szFnds[g_lblFnd]).show();
    if (m_proXml.m_tool != null) m_proXml.m_tool.forceToolbarReset();
    }

  // Records the first hit only once per search. -3 never equals a failed result (-1 or -2), so a
  // failed search cannot match it in the check above.
  if (bFound && dFirstFound == -3)
    dFirstFound = dLastFound;

  return bFound;
}

public void actionPerformed(ActionEvent e) {
  // determine which widget generated this event
  String str = e.getActionCommand();
  // Enter in the text box sends the box text as the command, so it is treated as Find.
  if (str.equals(m_tfFnd.getText()))  // enter key pressed in find text box
      str = m_proXml.getBtn(ProXml.g_btnFind);
  // Find with an empty box does nothing.
  if (m_tfFnd.getText().equals("")
    & str.trim().equals(m_proXml.getBtn(ProXml.g_btnFind)))
      str = "";
  // Button labels are padded with spaces, hence trim before comparing.
  if (str.trim().equals(m_proXml.getBtn(ProXml.g_btnCancel)))
    // Close button pressed
    closeFind(true);
  else
  if (str.trim().equals(m_proXml.getBtn(ProXml.g_btnFind))) {
    // Find button pressed
    if (findNext()) {
      // In extended mode a hit hides the dialog but keeps the term for the next open.
      if (m_bFindEx) {
        setVisible(false);
        m_strFind = m_tfFnd.getText();
        m_tfFnd.setText("");
        m_cnvs.repaint();
        m_proXml.updateToolbar();
        }
      }
    else {
      // show the not found message
      new ProMsg(m_proXml, m_szFnds[g_lblNotFound], m_szFnds[g_lblFnd]).show();
      }
    }
  else
  if (str.trim().equals(m_proXml.getBtn(ProXml.g_btnClear))) {
    // Find Clear
    findClear();
    }
}

  public String         m_strFind = "";
  public String[]       m_szFnds;

  private Rectangle     m_rect;
  private boolean       m_bFindEx = false; // flag for regular or extended find dialog
  private boolean       m_bAltDown = false;
  private String        m_strAltString = "";

  // search state
  public  String        m_sFind = null;
  /**
   * -1 means restart from the top; -2 comes back from markText when nothing follows.
   */
  public  double        dLastFound = -1;  // below 0 no valid pos so restart search
  /**
   * -3 means no first hit recorded yet in this search.
   */
  public  double        dFirstFound = -3;

  private ProXml        m_proXml;
  private XMLCnvs       m_cnvs;

  // widgets
  private TextField     m_tfFnd   = new TextField("", 15);
  private Checkbox      m_cbxWord, m_cbxAll, m_cbxView;

  // find dialog constants
  public static final int g_lblFnd = 0, g_lblFndAll = 1, g_lblFndView = 2, g_lblNotFound = 3,
                          g_lblFndWhat = 4, g_lblFndWord = 5, g_lblLastFound = 6, g_iFindCnt = 7;

}
