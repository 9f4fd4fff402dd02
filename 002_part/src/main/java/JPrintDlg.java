/*
 * Builds a modal print dialog where the user picks a printer, the paper orientation and a scaling
 * choice. It leaves the outcome in the public zoom, printerJob and pageFormat fields, which the
 * caller reads once setVisible(true) in the constructor returns. Every listener callback ends in
 * updateThings. That method keeps pageFormat in step with the chosen printer and orientation,
 * recomputes zoom from the selected scaling radio, and shows the resulting page grid. OK closes
 * the dialog only when zoom is positive or -2; Cancel and closing the window set zoom to 0.
 */
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Arrays;
import java.util.Comparator;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//
// JPrintDlg--print dialog built on an AWT Dialog, offering printer, orientation and custom scaling choices.

class JPrintDlg extends Dialog implements ActionListener, DocumentListener {

  /**
   * Wraps a PrintService so the combo box shows the printer's name through toString; updateThings
   * and onPrinter read ps back from the chosen item.
   */
  private static class PrinterListItem {
      public final PrintService ps;
      public PrinterListItem(final PrintService ps) { this.ps=ps; }
      public String toString() { return ps.getName(); }
  } //PrinterListItem

  public double             zoom= -1;			// >0 for scale factor, -2 for original size, -1 before first update, 0 for cancelled or invalid input
  private boolean           m_bUseMargins= false;		// use m_Pagination margin settings?
  /**
   * Copied from the pagination settings only when m_p is non-null; shown in the result label when
   * zoom is -2.
   */
  private int               m_iOrigWide= -1;			// how many pages wide/tall the image is at original size
  private int               m_iOrigTall= -1;
  private Dimension         docSize;				// size of stuff being printed

  private JComboBox         boxPrinter;
  private JButton           buttonPrinter;
  private JRadioButton      radioLandscape;
  private JRadioButton      radioPortrait;
  private JButton           buttonPage;
  private JRadioButton      radioScale;
  private JTextField        fieldScale;
  private JRadioButton      radioOnePage;
  private JRadioButton      radioOrig;
  private JRadioButton      radioFitAcross;
  private JTextField        fieldAcross;
  private JRadioButton      radioFitDown;
  private JTextField        fieldDown;
  private JLabel            labelResults;
  private JButton           buttonCancel;
  private JButton           buttonOK;

  public PrinterJob         printerJob= PrinterJob.getPrinterJob();
  /**
   * Null until the first updateThings call. onPrinter sets it back to null so that updateThings
   * builds a fresh default page for a newly chosen printer.
   */
  public PageFormat         pageFormat;

  /**
   * Word printed after the page grid in labelResults.
   */
  private String            sPages;
  private Pagination        m_p= null; 	// pagination settings of the canvas data; may be null


  public JPrintDlg(XMLCnvs dataCnvs, Dimension docSize) {
    super(XMLUtil.getFrm(dataCnvs), "", true);

    m_p= dataCnvs.getData().m_Pagination; // may be null
    // The UI strings are read at indexes 0 to 14, and their order in the parameter differs from
    // the order of the variables below; for example, index 11 is the pages word and index 8 is the
    // extent label.
    final String[] rgstr= XMLUtil.parseStr(dataCnvs.m_player.getParameter("S_DLG_PRINT"), "|",15); // dialog UI strings
    String sTitle          = rgstr[0];
    String sCancel         = rgstr[1];
    String sPrinter        = rgstr[2];
    String sPaperOrient    = rgstr[3];
    String sPortrait       = rgstr[4];
    String sLandscape      = rgstr[5];
    String sScale          = rgstr[6];
    String sFitInWindow    = rgstr[7];
          sPages           = rgstr[11];
    String sAcross         = rgstr[9];
    String sDown           = rgstr[10];
    String sExtent         = rgstr[8];
    String sPageSetup      = rgstr[12];
    String sPrinterSetup   = rgstr[13];
    String sOrigSize       = rgstr[14];

    // Any nonzero value lets updateThings replace the 1/4" default margins with the pagination
    // margins.
    m_bUseMargins= XMLUtil.parseInt(dataCnvs.m_player.getParameter("USEMARGINS"),1) != 0;

    // Set before any component is created so the new controls pick it up; this changes the look
    // and feel for the whole application, not only this dialog.
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) { // fall back to standard LNF
    }

    this.setTitle(sTitle);
    this.docSize= docSize;

    final JPanel pulpit= new JPanel();
    pulpit.setLayout(new BoxLayout(pulpit, BoxLayout.Y_AXIS));
    pulpit.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8)); 
    add(pulpit);

    JPanel panel= new JPanel(new FlowLayout(FlowLayout.LEFT));
    pulpit.add(panel);
    panel.add(new JLabel(sPrinter+":"));
    panel.add(boxPrinter= new JComboBox());
    // Printers are sorted by name, ignoring case. The default service is matched by identity; if
    // none matches, the combo keeps the first added item selected.
    PrintService[] ps= PrinterJob.lookupPrintServices();
    Arrays.sort(ps, new Comparator() {
      public int compare(Object o1, Object o2) { return ((PrintService) o1).getName().compareToIgnoreCase(((PrintService) o2).getName()); }});
    final PrintService defPS= PrintServiceLookup.lookupDefaultPrintService();
    for (int i= 0; i<ps.length; i++) {
      final PrintService psI= ps[i];
      boxPrinter.addItem(new PrinterListItem(psI));
      if (psI==defPS) boxPrinter.setSelectedIndex(i);
    }
    // Added only after the list is filled: addItem and setSelectedIndex fire action events, and
    // updateThings would otherwise run before the radio buttons exist.
    boxPrinter.addActionListener(this);

    panel= new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 1));
    pulpit.add(panel);
    panel.add(buttonPage= new JButton(sPageSetup));
    panel.add(buttonPrinter= new JButton(sPrinterSetup));

    Font F= buttonPage.getFont();
    // Shrinks the setup buttons' font to 95%.
    F= F.deriveFont(new AffineTransform(0.95, 0, 0, 0.95, 0, 0));
    buttonPage.setFont(F);
    buttonPrinter.setFont(F);
    buttonPage.addActionListener(this);
    buttonPrinter.addActionListener(this);

    pulpit.add(Box.createVerticalStrut(8));

    // Starts in landscape when the document is wider than tall, so an 800x600 document starts
    // landscape. A pagination m_iOrientation of 0 or more overrides this, with 1 meaning
    // landscape.
    boolean isLand= docSize.width > docSize.height;
    if (m_p!=null && m_p.m_iOrientation >= 0) isLand= m_p.m_iOrientation == 1;
    panel= new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
    pulpit.add(panel);
    panel.setBorder(BorderFactory.createTitledBorder("  "+sPaperOrient));
    panel.add(radioPortrait= new JRadioButton(sPortrait, !isLand));
    panel.add(radioLandscape= new JRadioButton(sLandscape, isLand));
    ButtonGroup group= new ButtonGroup();
    group.add(radioPortrait);
    group.add(radioLandscape);
    radioPortrait.addActionListener(this);
    radioLandscape.addActionListener(this);

    pulpit.add(Box.createVerticalStrut(8));

    // "Original size" exists only with pagination settings and then starts selected, which is why
    // radioOnePage starts selected only when m_p is null.
    if (m_p!=null) {
      panel= new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
      pulpit.add(panel);
      panel.add(radioOrig= new JRadioButton(sOrigSize, true));
      m_iOrigWide= m_p.m_iPagesWide;
      m_iOrigTall= m_p.m_iPagesTall;
    }

    panel= new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
    pulpit.add(panel);
    panel.add(radioScale= new JRadioButton(sScale));
    panel.add(fieldScale= new JTextField("100", 3));
    panel.add(new JLabel("%"));
    fieldScale.getDocument().addDocumentListener(this);

    panel= new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
    pulpit.add(panel);
    panel.add(radioOnePage= new JRadioButton(sFitInWindow, m_p==null));

    panel= new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
    pulpit.add(panel);
    panel.add(radioFitAcross= new JRadioButton(sExtent));
    panel.add(fieldAcross= new JTextField("1", 2));
    panel.add(new JLabel(sAcross));
    fieldAcross.getDocument().addDocumentListener(this);

    panel= new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
    pulpit.add(panel);
    panel.add(radioFitDown= new JRadioButton(sExtent));
    panel.add(fieldDown= new JTextField("1", 2));
    panel.add(new JLabel(sDown));
    fieldDown.getDocument().addDocumentListener(this);

    panel= new JPanel(new FlowLayout(FlowLayout.CENTER));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    pulpit.add(panel);
    panel.add(labelResults= new JLabel());
    F= labelResults.getFont();
    F= F.deriveFont(new AffineTransform(1.2, 0, 0, 1.2, 0, 0));
    labelResults.setFont(F);

    // A second group makes the scaling choices mutually exclusive, apart from the orientation
    // pair.
    group= new ButtonGroup();
    if (m_p!=null) group.add(radioOrig);
    group.add(radioScale);
    group.add(radioOnePage);
    group.add(radioFitAcross);
    group.add(radioFitDown);
    if (m_p!=null) radioOrig.addActionListener(this);
    radioScale.addActionListener(this);
    radioOnePage.addActionListener(this);
    radioFitAcross.addActionListener(this);
    radioFitDown.addActionListener(this);

    buttonOK= new JButton(sTitle);
    buttonOK.addActionListener(this);
    buttonCancel= new JButton(sCancel);
    buttonCancel.addActionListener(this);

    panel= new JPanel(new GridLayout(1, 2, 8, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(buttonOK);
    panel.add(buttonCancel);
    pulpit.add(panel);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { onCancel(); }
    });
    this.setResizable(false);

    // Runs before centering: the first call always packs, because pageFormat is still null, so
    // getSize is already the real size here.
    updateThings();
    this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-this.getSize().width)/2, (Toolkit.getDefaultToolkit().getScreenSize().height-this.getSize().height)/2);
    this.setVisible(true);
  } //constructor

  public void actionPerformed(ActionEvent e) {
    Object Src= e.getSource();
    if      (Src == buttonCancel) onCancel();
    else if (Src == buttonOK    ) onOK();
    else if (Src == buttonPrinter) onPrinter();
    else if (Src == buttonPage) onPage();
    else                          updateThings();
  } //actionPerformed

  /**
   * Any edit to the scale, across or down fields recomputes live.
   */
  public void insertUpdate (DocumentEvent e) { updateThings(); }
  public void removeUpdate (DocumentEvent e) { updateThings(); }
  public void changedUpdate(DocumentEvent e) { updateThings(); }

  final void onCancel() {
    zoom= 0; // cancelled
    this.setVisible(false);
    this.dispose();
  } //onCancel

  private void onOK() {
    if (zoom > 0 || zoom == -2.0) { // shouldn't ever be 0 if button enabled, but just in case!
      this.setVisible(false);
      this.dispose();
    }
  } //onOK

  /**
   * When printDialog picks a different listed printer, setSelectedIndex fires an update while
   * printerJob already uses that printer, so no new default page is made. Clearing pageFormat
   * afterwards forces the second updateThings to build one.
   */
  private void onPrinter() {
    if (printerJob.printDialog()) {
      for (int i= boxPrinter.getItemCount()-1;  i>=0;  --i) {
        if (((PrinterListItem) boxPrinter.getItemAt(i)).ps == printerJob.getPrintService()) {
          if (boxPrinter.getSelectedIndex() != i) { boxPrinter.setSelectedIndex(i); pageFormat= null; updateThings(); }
          return;
        }
      }
      updateThings();
    }
  } //onPrinter

  private void onPage() {
    // pageDialog returns the same object when cancelled. Selecting a radio here fires no action
    // event, so orientation and label are refreshed through updateThings(true).
    PageFormat pf2= printerJob.pageDialog(pageFormat);
    if (pf2 != pageFormat) {
      pageFormat= pf2;
      if (pageFormat.getOrientation()==PageFormat.PORTRAIT)
        radioPortrait.setSelected(true);
      else
        radioLandscape.setSelected(true);
      updateThings(true);
    }
  } //onPage

  private void updateThings() { updateThings(false); }

  private void updateThings(final boolean bNewPage) { // if bNewPage, need to update even if sizes are equal
    boolean bmakenewMargs= false;
    boolean bnewPage= bNewPage;
    PrintService psel= ((PrinterListItem) boxPrinter.getSelectedItem()).ps;
    // On first use or after a printer change, the printer's default page gets 18pt (1/4") margins
    // on all sides; for 612x792pt paper, for example, that leaves 576x756.
    if (pageFormat == null || psel != printerJob.getPrintService()) {
      bnewPage= true;			// new printer or default paper
      try { printerJob.setPrintService(psel); } catch (PrinterException e) { System.out.println(e); }
      pageFormat= printerJob.defaultPage();
      Paper paper= pageFormat.getPaper();
      paper.setImageableArea(18, 18, paper.getWidth()-36, paper.getHeight()-36); // 1/4" margins
      bmakenewMargs= true;
      pageFormat.setPaper(paper);
    }
    int orient= radioPortrait.isSelected() ? PageFormat.PORTRAIT : PageFormat.LANDSCAPE;
    if (orient != pageFormat.getOrientation()) {
      bnewPage= true;
      pageFormat.setOrientation(orient);
    }
    // Applied only to a freshly built default page, so a page set in the page dialog keeps its
    // margins. Values are divided by 20 to get points, so a margin of 1440 gives 72pt. In
    // landscape the sides are rotated so the margins follow the content. If the margins leave no
    // positive width or height, the 1/4" margins stand.
    if (bmakenewMargs && m_bUseMargins && m_p!=null) {
      Paper paper= pageFormat.getPaper();
      boolean rot= orient==PageFormat.LANDSCAPE;
      double dL= (rot?m_p.m_iMarginTop   :m_p.m_iMarginLeft  )/20.0;
      double dR= (rot?m_p.m_iMarginBottom:m_p.m_iMarginRight )/20.0;
      double dT= (rot?m_p.m_iMarginLeft  :m_p.m_iMarginTop   )/20.0;
      double dB= (rot?m_p.m_iMarginRight :m_p.m_iMarginBottom)/20.0;
      double dW= paper.getWidth()-dL-dR;
      double dH= paper.getHeight()-dT-dB;
      if (dW>0 && dH>0) {
        paper.setImageableArea(dL, dT, dW, dH);
        pageFormat.setPaper(paper);
      }
    }
    // The page is validated against the printer only when something changed.
    if (bnewPage) pageFormat= printerJob.validatePage(pageFormat);
    // Holds the previous zoom so the label is redrawn only on a change.
    double Z= zoom;

    double imgW= pageFormat.getImageableWidth();
    double imgH= pageFormat.getImageableHeight();

    int style= 0;			// type of zoom enabled
    if (radioScale.isSelected()) {
      style= 1;
      try { zoom= Double.valueOf(fieldScale.getText())/100; } catch (NumberFormatException e) { zoom= 0; }
    } else if (radioOnePage.isSelected()) {
      style= 2;
      // Example: a 576x756 imageable area and a 1000x500 document give min(575/1000, 755/500) =
      // 0.575.
      zoom= Math.min((imgW-1)/docSize.width, (imgH-1)/docSize.height); // fit to imageable area
      if (zoom>1) zoom= 1; // don't enlarge beyond 100%
    } else if (radioFitAcross.isSelected()) {
      style= 3;
      int across= 1;
      try { across= Integer.valueOf(fieldAcross.getText()); } catch (NumberFormatException e) { across= 1; }
      if (across < 1) across= 1;
      double W= imgW;
      // Example: across=3 and imgW=576 give W=576+558*2=1692, so a 1000-wide document gets zoom
      // 1.691. Non-numeric input or a value below 1 counts as 1.
      if (across>1) W+= (imgW-18)*(across-1); // each extra page adds its width less 18pt overlap
      zoom= (W-1) / docSize.width;
    } else if (radioFitDown.isSelected()) {
      style= 4;
      int down= 1;
      try { down= Integer.valueOf(fieldDown.getText()); } catch (NumberFormatException e) { down= 1; }
      if (down < 1) down= 1;
      double H= imgH;
      if (down>1) H+= (imgH-18)*(down-1);
      zoom= (H-1) / docSize.height;
    } else if (radioOrig.isSelected()) {
      zoom= -2;
    }
    // Each text field is editable only while its own radio is selected.
    fieldScale.setEnabled(style==1);
    fieldAcross.setEnabled(style==3);
    fieldDown.setEnabled(style==4);

    // Skips relabelling and pack() when keystrokes give the same zoom and the page is unchanged.
    if (zoom != Z || bnewPage) {
      String s;
      if (zoom > 0) {
        // The first page holds imgW and each further page adds imgW-18, matching the 18pt overlap
        // above. Example: zoom 1, a 1000x500 document and a 576x756 area give ceil(424/558)=1
        // extra, so 2 across and 1 down.
        double pixW= imgW-18;
        double pixH= imgH-18;
        double docW= docSize.width *zoom;
        double docH= docSize.height*zoom;
        int across= 1;
        int down= 1;
        if (docW>imgW) across+= (int) Math.ceil((docW-imgW)/pixW);
        if (docH>imgH) down  += (int) Math.ceil((docH-imgH)/pixH);
        // The percentage is truncated, so 0.575 shows as 57%.
        s= ((int) (zoom*100))+"%"+" ("+across+"x"+down+" "+sPages+")";
        labelResults.setText(s);
      } else if (zoom == -2.0) {
        s= m_iOrigWide+"x"+m_iOrigTall+" "+sPages;
        labelResults.setText(s);
      } else {
        labelResults.setText("?");
      }
      // Uses the same test as onOK, so OK is live only for a usable zoom or original size.
      buttonOK.setEnabled(zoom > 0 || zoom == -2.0);
      pack();
    }
  } //updateThings

} //class JPrintDlg
