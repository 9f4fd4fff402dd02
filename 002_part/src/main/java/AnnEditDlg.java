import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

/**
 * Modal-less editor for one annotation. Cancel, closing the window, or clicking away after the
 * text area had focus all go through onCancel; OK and Delete both go through onOK.
 */
public
class AnnEditDlg extends Dialog  implements ActionListener, KeyListener {	

	private ProXml		m_ProXml;	
	private XMLCnvs 	m_canvas;
	Annotation 			m_ann;
	boolean				m_CloseOnDeactivate = false;

    private TextArea	m_TextArea;
	private Button 		m_ButtonOk;
	private Button 		m_ButtonCancel;
	private Button 		m_ButtonDelete;

	/**
	 * -1 marks an annotation the server has not stored yet; only stored ones get a Delete button.
	 */
	private boolean isExistingAnnotation(){  return m_ann.m_ID != -1;  }

	/**  Creates the dialog for editing the given annotation */
	public AnnEditDlg(XMLCnvs canvas, ProXml ProXml, Annotation ann)
	{
		super(XMLUtil.getFrm(canvas));						
		m_ProXml = ProXml;
		m_canvas = canvas;
		this.setTitle(m_canvas.m_player.getParameter("S_DLG_ANNOTATE"));				
		this.setResizable(true);						
		m_ann = ann;
	}
	
	public void showDlg() {	
		// The peer is created before init() lays out the controls and measures the screen.
		addNotify();
		init();
    	this.setVisible(true);
		// request the focus for the textarea later on the event thread

        final Runnable doRequestFocus = new Runnable() {
            public void run() {
               	if(!m_TextArea.hasFocus())
					m_TextArea.requestFocus();
            }
        };
        SwingUtilities.invokeLater(doRequestFocus);		

		// set the mode of the canvas while the dialog is open
		m_canvas.setMode(new Mode(m_canvas));
		
		// handle the close event of window
		this.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				onCancel(); 
			}	      
			// m_CloseOnDeactivate only turns true once the text area has gained focus, so
			// deactivation while the dialog is still opening does not cancel it.
			public void windowDeactivated(WindowEvent e){
				// close the dialog, if the user clicks away from the window
				// after the textarea got the focus
				if(m_CloseOnDeactivate)
					onCancel();
			}	      
		});		
	}
	
	public void init(){		
		m_TextArea = new TextArea("", 1, 1, TextArea.SCROLLBARS_VERTICAL_ONLY);			
		m_TextArea.setText(m_ann.GetText());
		m_TextArea.addFocusListener(
			new FocusAdapter(){
				public void focusGained(FocusEvent e){
					m_CloseOnDeactivate = true;
				}
			}
		);
		m_TextArea.addKeyListener(this);
		
		// layout the controls:  
		this.setLayout(new BorderLayout());
		this.add(m_TextArea, BorderLayout.CENTER);		
		m_ButtonOk 			= new Button(m_ProXml.getBtn(ProXml.g_btnOK));
		m_ButtonCancel 		= new Button(m_ProXml.getBtn(ProXml.g_btnCancel));
		// One row of three cells with 8 pixel gaps; the third cell stays empty for a new
		// annotation.
		Panel bottomPanel 	= new Panel(new GridLayout(1,3,8,8));
		bottomPanel.add(m_ButtonOk);
		bottomPanel.add(m_ButtonCancel);	
		m_ButtonOk.addActionListener(this);
		m_ButtonCancel.addActionListener(this);
		if(isExistingAnnotation()){
			m_ButtonDelete = new Button(m_ProXml.getBtn(ProXml.g_btnDelete));				
			bottomPanel.add(m_ButtonDelete);
			m_ButtonDelete.addActionListener(this);						
		}
		this.add(bottomPanel, BorderLayout.SOUTH);
		// Set the size				
		if(!isExistingAnnotation()) this.setSize(200, 150);
		else this.setSize(250, 150);
		// Place dialog on screen
		this.setLocation(	(Toolkit.getDefaultToolkit().getScreenSize().width-this.getSize().width)/2,
							(Toolkit.getDefaultToolkit().getScreenSize().height-this.getSize().height)/3);
		// place cursor at end of the text		
		m_TextArea.setCaretPosition(m_TextArea.getText().length());
	}

	public void actionPerformed(ActionEvent e)
	{ 
		// Buttons are told apart by their label, so Cancel wins if two labels are equal.
		String sButton = e.getActionCommand().trim();
		if(sButton.equals(m_ProXml.getBtn(ProXml.g_btnCancel)))
			onCancel();
		else if(sButton.equals(m_ProXml.getBtn(ProXml.g_btnOK)))
			onOK();
		else if(sButton.equals(m_ProXml.getBtn(ProXml.g_btnDelete)))
			onDelete();		
	}
	public void keyPressed(KeyEvent e){;}
	public void keyTyped(KeyEvent e){;}
	public void keyReleased(KeyEvent e){	
		// The cursor flag is only raised while the canvas is in an edit mode.
		if(m_canvas!=null && m_canvas.m_Mode!=null){
			// the user entered a key, so the cursor has to be refreshed
			Mode.m_bRefreshCursor=true;
		}		
	}
	final void onCancel()
	{
		// reset canvas 
		setVisible(false);
		m_canvas.setMode(null);
		
		// m_ann is tested first because isExistingAnnotation dereferences it and onOK clears it. A
		// new annotation is removed from the page's list; a stored one is left untouched.
		if(m_ann!=null && !isExistingAnnotation()){
			// we are entering a new annotation, so we have to delete this annotation
			m_canvas.getData().getAnnotations().delete(m_ann);
			m_canvas.repaint();
		}
		dispose();
	}
	
	private void onOK()
	{
		// reset canvas 
		setVisible(false);
	
		// write the entered text directly to the object
		XMLData a_page = m_canvas.getData();
		Annotations AnnContainer = a_page.getAnnotations();
		// Without a container nothing is posted, but the mode is still reset and the dialog
		// disposed.
		if(AnnContainer != null){
			String Text = m_TextArea.getText();
			Text = Text.trim();
			m_ann.m_Text = Text;
			AnnContainer.AddAnnotationToProcessCentral(m_ann, m_ProXml.m_jvp, m_canvas);
			// if the string is empty, delete the annotation
			if(Text.length() == 0)
				AnnContainer.delete(m_ann);				
			m_ann=null;				// annotation added, detach annotation (avoid deletion)
			m_canvas.repaint();
		}
		m_canvas.setMode(null);		
		dispose();
	}
	
	private void onDelete()
	{
		setVisible(false);
		// Clearing the text makes onOK take its empty-text path: the server gets an empty text for
		// this id and the local copy is removed.
		m_TextArea.setText("");
		onOK();
	}
}
