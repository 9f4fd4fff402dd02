/*
 * Disposes the message dialog when it is closed or when it loses activation, so clicking elsewhere
 * dismisses the message just as closing it does.
 */
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/* --------------------------------------------------------------------------
 MsgWindowListener: dialog window close and deactivate listener methods
-------------------------------------------------------------------------- */

class MsgWindowListener extends WindowAdapter {
public MsgWindowListener(ProMsg dlgMsg) {
  msg = dlgMsg;
}
public void windowClosing(WindowEvent e) {
  Window win = (Window)e.getSource();
  win.dispose();
}
/**
 * Losing activation, for example when another window takes focus, also ends the message.
 */
public void windowDeactivated(WindowEvent e) {
  Window win = (Window)e.getSource();
  win.dispose();
}

  private final ProMsg    msg;
}
