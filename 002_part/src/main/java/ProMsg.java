import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Modal message box with one OK button. Any key press, the button or losing focus closes it.
 */
public class ProMsg extends Dialog implements ActionListener, KeyListener {

public ProMsg(ProXml proXml, String strMsg, String strTitle) {
  // The owner is a new hidden Frame. Being modal, show() does not return until the box is
  // disposed.
  super(new Frame(), strTitle, true);

  // set up labels and controls
  Button btn = new Button("  "+proXml.getBtn(ProXml.g_btnOK)+"  ");

  // layout the dialog window
  Panel pnlBtn = new Panel(new FlowLayout());
  pnlBtn.add(btn);
  Panel pnl = new Panel(new BorderLayout());
  Label lbl = new Label(strMsg);
  lbl.setAlignment(Label.CENTER);
  pnl.add( lbl, BorderLayout.CENTER);
  pnl.add(new Panel(), BorderLayout.NORTH);
  pnl.add(new Panel(), BorderLayout.SOUTH);
  add("Center", pnl);
  add("South", pnlBtn);
  pack();

  // position the dialog
  int iWidth = getSize().width;
  int iHeight = getSize().height;
  // position near top
  this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-iWidth)/2,
                   (Toolkit.getDefaultToolkit().getScreenSize().height-iHeight)/3);
  setResizable(false);

  // dialog listener
  addWindowListener(new MsgWindowListener(this));

  // bring dialog to front
  toFront();

  // designate which object handles events from widgets
  btn.addActionListener(this);
  btn.addKeyListener(this);

  // close dialog on any key whatsoever
  btn.requestFocus();
}

/**
 * Any key at all dismisses the message, not only Enter or Escape.
 */
public void keyPressed(KeyEvent e) {
  dispose();
}

public void keyTyped(KeyEvent e) {  }

public void keyReleased(KeyEvent e) {  }

public void actionPerformed(ActionEvent e) {
  dispose();
}

}
