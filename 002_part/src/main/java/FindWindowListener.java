/*
 * Closes the find dialog from its window frame: the dialog first clears its search marks and
 * state, then the window that raised the event is disposed.
 */
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/* --------------------------------------------------------------------------
 FindWindowListener: dialog window listener
-------------------------------------------------------------------------- */

class FindWindowListener extends WindowAdapter {
public FindWindowListener(ProFnd dlgFnd) {
  fnd = dlgFnd;
}
public void windowClosing(WindowEvent e) {
  Window win = (Window)e.getSource();
  // Passing false stops closeFind from disposing the dialog itself.
  fnd.closeFind(false);
  win.dispose();
}
  private final ProFnd       fnd;
}
