/*
 * Builds the wizard's Swing frame: a BaseContentPane for the current page above a right-aligned
 * Previous/Next/Cancel row whose actions call into DataExportWizard. The controller owns the step
 * index; after changing it the controller calls handleStepChange, which reads the new index,
 * adjusts the buttons and asks basePane to show that page with the shared configuration. validate
 * and storeStepConfig pass per-page checking and saving to basePane. A grid-painted glass pane
 * takes mouse input while the controller works, and closing the window or pressing Cancel asks for
 * confirmation before exiting.
 */
package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.json.JSONObject;

public class DataExportWizardUI extends JPanel implements DataExportWizardConstants{
	private DataExportWizard controller = null;	
	private JFrame frame = null;
	private BaseContentPane basePane = null;
	private ResourceBundle rb = null;
	private Action prevAction;
	private Action nextAction;
	private Action cancelAction;
	private Action finishAction;
	private Action saveAction;
	private JButton prev;
	private JButton next;	
	private JButton cancel;	
	
	/**
	 * Order matters: init creates rb and frame, buildAction needs rb for the labels, and buildUI
	 * needs the actions for its buttons and frame to hold this panel.
	 */
	public DataExportWizardUI(DataExportWizard controller) {
		super(new BorderLayout(5, 5));
		this.controller = controller;
		init();
		buildAction();
		buildUI();		
		
	}
	
	private void init() {		
		this.rb = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);
		this.frame = new JFrame(rb.getString("TITLE")); 		
		
		// Hidden until blockUI(true) shows it over the whole content area.
		JPanel glassPane = new GlassPane();	
		frame.setGlassPane(glassPane);
		
		// With DO_NOTHING_ON_CLOSE the frame closes only through this listener; answering No keeps
		// it open, and Yes returns YES_OPTION, which has the same value as OK_OPTION.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
	 	frame.addWindowListener(new WindowAdapter() {
	 		@Override
	 		public void windowClosing(WindowEvent e){
	 			if(JOptionPane.showConfirmDialog(frame, 
	 				rb.getString("MSG_EXIT"),
	 				"Confirmation", 
	 				JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
	 				System.exit(0);
	 			}		
	 		} 	 		
	 	});		
	}	
	
	private void buildAction() {
		prevAction = new PrevAction();
		nextAction = new NextAction();
		cancelAction = new CancelAction();
		finishAction = new FinishAction();		
		saveAction = new SaveAction();
	}
	

	/**
	 * Previous starts disabled because page 0 has no earlier page; on a 1366x768 screen the fixed
	 * 540x380 frame is placed at (413, 194).
	 */
	private void buildUI() {
		this.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		JPanel leftPanel = new JPanel();
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		btnPanel.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));

		prev = new JButton(prevAction);
		prev.setPreferredSize(new Dimension(90, 25));
		next = new JButton(nextAction);
		next.setPreferredSize(new Dimension(90, 25));
		cancel = new JButton(cancelAction);
		cancel.setPreferredSize(new Dimension(90, 25));
		btnPanel.add(prev);
		btnPanel.add(next);
		btnPanel.add(cancel);
		
		prev.setEnabled(false);
				
		basePane = new BaseContentPane(this, rb);
		
		add(leftPanel, BorderLayout.NORTH);		
		add(basePane, BorderLayout.CENTER);
		add(btnPanel, BorderLayout.SOUTH);		
		
		basePane.setPage(0, controller.getConfiguration());
		
		frame.getContentPane().add(this);		
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		frame.setSize(540, 380);
		frame.setLocation(
			(screenSize.width - 540) / 2, 
			(screenSize.height - 380) / 2);
		frame.setResizable(false);
		frame.setIconImage(new ImageIcon(DataExportWizardUtil.getImageResource("fav.png")).getImage());
		
	}
	
	@Override
	public void setVisible(final boolean visible) {
		if (frame != null) {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						frame.setVisible(visible);		
					}	
				});
			} else {
				frame.setVisible(visible);
			}
		}
	}
	
	/**
	 * Showing the glass pane puts its mouse listener over the content, so clicks stop reaching the
	 * buttons and page; it does nothing before frame exists.
	 */
	public void blockUI(final boolean block) {
		if (frame != null) {
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JComponent glassPaneToShow = (JComponent) frame.getGlassPane();
						glassPaneToShow.setVisible(block);					
					}
				});				
			} else {
				JComponent glassPaneToShow = (JComponent) frame.getGlassPane();
				glassPaneToShow.setVisible(block);				
			}
		}
	}
	
	public JFrame getFrame() {
		return frame;
	}	
	
	
	// actionID: 1 = step forward, anything else = step backward
	public void handleStepChange(int actionID){
		int index = -1;
		if(actionID == 1) {
			prev.setEnabled(true);
			index = controller.getStep();
			if(index == 3) {
				cancel.setVisible(false);
				next.setAction(finishAction);				
			}
			
		} else {
			index =  controller.getStep();
			if(index == 0){
				prev.setEnabled(false);
			} else if(index < 3){
				next.setAction(nextAction);
			}	
			
			cancel.setVisible(true);
		}
		
		if(index != -1 ){
			basePane.setPage(index, controller.getConfiguration());
		}		
		
	}
	
	/**
	 * Handed out so a page outside this class can offer a Save button bound to the same action.
	 */
	public Action getSaveAction() {
		return saveAction;
	}
	
	/**
	 * Called by the controller from its worker thread.
	 */
	public boolean validate(int step){
		return basePane.validate(step);
	}	
	
	/**
	 * Called on the event thread before the controller raises the step, so the page saved is the
	 * one just validated.
	 */
	public void storeStepConfig(int step){
		basePane.saveStepConfig(step);
	}

	
	/**
	 * Each action takes its label and tooltip from rb and a mnemonic for Alt+key: P, N, C, D and
	 * S.
	 */
	private class PrevAction extends AbstractAction {
		public PrevAction() {
			putValue(Action.NAME, rb.getString("PREVIOUS"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("PREV_SHORTDESC"));
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			controller.prev();
		}			

	}
	
	private class NextAction extends AbstractAction {
	
		public NextAction() {
			putValue(Action.NAME, rb.getString("NEXT"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("NEXT_SHORTDESC"));
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			controller.next();		
		}	
	}
	
	
	private class CancelAction extends AbstractAction {
		public CancelAction() {
			putValue(Action.NAME, rb.getString("CANCEL"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("CANCEL_SHORTDESC"));
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Same confirmation as closing the window; only Yes reaches controller.cancel, which
			// exits.
			if(JOptionPane.showConfirmDialog(frame, 
				rb.getString("MSG_EXIT"),
				"Confirmation", 
				JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
				controller.cancel();
			}
			
		}
	}

	/**
	 * Replaces Next on the last page; it exits with status 0 and does not save, since saving
	 * belongs to SaveAction.
	 */
	private class FinishAction extends AbstractAction {
		public FinishAction() {
			putValue(Action.NAME, rb.getString("DONE"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("DONE_SHORTDESC"));
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.exit(0);			
		}
	}	
	
	private class SaveAction extends AbstractAction {
		public SaveAction() {
			putValue(Action.NAME, rb.getString("SAVE"));
			putValue(Action.SHORT_DESCRIPTION, rb.getString("SAVE_SHORTDESC"));
			putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			saveConfig();
		}

		/**
		 * The prompt is prefilled with the name stored under JSON_EDIT_NAME when the configuration
		 * has one; a null result means the user cancelled, so nothing is written.
		 */
		private void saveConfig() {
			try {
				JSONObject config = controller.getConfiguration();
				String name = JOptionPane.showInputDialog(
					DataExportWizardUI.this, 
					"Please give a name", 
					config.has(DataExportWizardConstants.JSON_EDIT_NAME) ? config.get(DataExportWizardConstants.JSON_EDIT_NAME) : "");
				if (name != null) {
					controller.saveConfig(name);	
					basePane.showMessage(basePane.getLastStep(), rb.getString("MSG_PAGE4_CONFIG_SAVED"), DataExportWizardConstants.MSG_TYPE_INFORMATION);
				}
				
			} catch (Exception ex) {
				// say why it was not saved, then ask for a name again (Cancel ends)
				JOptionPane.showMessageDialog(DataExportWizardUI.this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				saveConfig();
			}			
		}
	}
	
	
	/**
	 * Non-opaque so the page shows between the grid lines; registering even an empty MouseAdapter
	 * makes it the target of mouse events while visible.
	 */
	private class GlassPane extends JPanel {
		public GlassPane() {
			setOpaque(false);
			addMouseListener(new MouseAdapter() {});
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			Dimension size = this.getSize();
			g.setColor(Color.darkGray);
			// Lines every 2 pixels each way: a 540-pixel-wide pane gets 270 vertical lines at x =
			// 0, 2, ..., 538.
			for (int i=0; i<size.width; i+=2) {
				g.drawLine(i, 0, i, size.height);
			}
			for (int i=0; i<size.height; i+=2) {
				g.drawLine(0, i, size.width, i);
			}			
		}
	}	
}
