/*
 * Builds the wizard's frame and navigation: a header, a BaseContentPane that shows each page and
 * validates and saves each step, and a right-aligned bar of Previous, Next, Cancel and hidden
 * view-files buttons. The button actions call back into DataExportWizard, which owns the step
 * number. The controller calls handleStepChange after each move, and this class then re-wires the
 * buttons and shows the matching page. On step 1 a Test Connectivity button is added, and Next
 * stays disabled until validation of that step passes. While work runs, a glass pane painted with
 * a grid covers the frame, and restore uploads the configuration on a worker thread.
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
import java.net.URL;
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

public class DataExportWizardUI extends JPanel implements DataExportWizardConstants
{
    
    /**
     * Owns the step counter and the configuration; the navigation actions end in its methods.
     */
    DataExportWizard controller = null;
    JFrame frame = null;
    
    /**
     * Holds the pages; created in buildUI after the actions, and ViewZipFilesAction is an inner
     * class of it.
     */
    BaseContentPane basePane = null;

    ResourceBundle rb = null;
    
    Action prevAction;
    Action nextAction;
    Action cancelAction;
    Action finishAction;
    Action saveAction;
    Action restoreAction;
    Action viewZipFilesAction;
    Action testConnAction;
    
    JButton prev;
    JButton next;
    JButton cancel;
    JButton viewfiles;
    JButton testConn;
    
    /**
     * Right-aligned bar whose buttons handleStepChange, updateTest and the controller's prev and
     * next add, remove and relabel as the step changes.
     */
    JPanel controlPane;
    
    /**
     * Order matters: init creates the bundle and frame that the actions and buildUI read.
     */
    public DataExportWizardUI(DataExportWizard controller) {
        super(new BorderLayout(5, 5));
        this.controller = controller;
        init();
        buildAction();
        buildUI();
    }
    
    private void init() {
        rb = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);
        frame = new JFrame(rb.getString("TITLE"));
        
        // create glasspane
        GlassPane glasspane = new GlassPane();
        frame.setGlassPane(glasspane);
        
        // prevent exit if press 'X'
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // but we would like to add WindowListener
        frame.addWindowListener(new WindowAdapter() {
            // JOptionPane.YES_OPTION and OK_OPTION are both 0, so Yes exits; No, or closing the
            // dialog, keeps the wizard open.
            public void windowClosing(WindowEvent e) {
                int answer = JOptionPane.showConfirmDialog(frame, rb.getString("MSG_EXIT"), "Confirmation",
                    JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.OK_OPTION)
                {
                    System.exit(0);
                }
            }
        });
    }
    
    /**
     * viewZipFilesAction is not built here because it needs basePane, which buildUI creates.
     */
    private void buildAction() {
        prevAction = new PrevAction();
        nextAction = new NextAction();
        cancelAction = new CancelAction();
        finishAction = new FinishAction();
        saveAction = new SaveAction();
        restoreAction = new RestoreAction();
        testConnAction = new TestConnAction();
    }
    
    private void buildUI()
    {
        setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));
        
        JPanel headerPane = new JPanel();
        controlPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        controlPane.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
        
        prev = new JButton(prevAction);
        prev.setPreferredSize(new Dimension(90, 25));        
        next = new JButton(nextAction);
        next.setPreferredSize(new Dimension(90, 25));
        cancel = new JButton(cancelAction);
        cancel.setPreferredSize(new Dimension(90, 25));
        
        testConn = new JButton(testConnAction);
        testConn.setPreferredSize(new Dimension(150, 25));
        
        controlPane.add(prev);     
        controlPane.add(next);    
        controlPane.add(cancel);              
        // Step 0 has no previous page.
        prev.setEnabled(false);
        
        basePane = new BaseContentPane(this, rb);
        
        viewZipFilesAction =  basePane.new ViewZipFilesAction();
        viewfiles = new JButton(viewZipFilesAction);
        viewfiles.setPreferredSize(new Dimension(90, 25));
        viewfiles.setVisible(false);

        controlPane.add(viewfiles);
        
        add(headerPane, BorderLayout.NORTH);
        add(basePane, BorderLayout.CENTER);
        add(controlPane, BorderLayout.SOUTH);
        // Page 0 is shown at start-up, matching the controller's starting step of 0.
        basePane.setPage(0, controller.getConfiguration());
        
        frame.getContentPane().add(this);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        frame.setSize(600, 650);

        frame.setLocation((screenSize.width - 540) / 2, (screenSize.height - 510) / 2);
        frame.setResizable(false);
        
        URL imgURL = DataExportWizardUtil.getImageResource("fav.png");
	    ImageIcon icon = new ImageIcon(imgURL);
        frame.setIconImage(icon.getImage());
    }
    
    /**
     * Overrides JPanel.setVisible to show or hide the frame instead of this panel, running the
     * change on the event thread; while frame is null it does nothing.
     */
    public void setVisible(final boolean visible) {
        if (frame != null) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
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
     * Shows or hides the glass pane, whose empty mouse listener makes it take mouse clicks meant
     * for the components below; it can be called from any thread.
     */
    public void blockUI(final boolean block) {
        if (frame != null) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ((JComponent)frame.getGlassPane()).setVisible(block);
                    }
                });
            } else {
                ((JComponent)frame.getGlassPane()).setVisible(block);
            }
        }
    }
    
    public JFrame getFrame()
    {
        return frame;
    }
    
    /**
     * Called after the controller has changed the step, with dir 1 after an advance and any other
     * value after a step back. Advancing to 1 adds Test Connectivity and disables Next; advancing
     * to 2 removes the test button and enables Next; advancing to 3 hides Cancel and turns Next
     * into Done. Going back to 0 disables Previous.
     */
    public void handleStepChange(int dir) {
        
        int step = -1;
        
        // Default for each change; the branches below disable it again where a page must first
        // pass a test.
        next.setEnabled(true);
        
        if(dir == 1)
        {
            prev.setEnabled(true);
            step = controller.getStep();
            // Adding a component already in the bar moves it to the end instead of adding a second
            // copy.
            controlPane.add(testConn);
            testConn.setEnabled(true);
            next.setEnabled(false);
            
            if(step == 2)
            {
        	controlPane.remove(testConn);
        	next.setEnabled(true);
            }
                       
            if(step == 3)
            {
                cancel.setVisible(false);
                controlPane.remove(testConn);
                next.setAction(finishAction);
            }                
            
        }
        else
        {
            step = controller.getStep();
            
            if(step == 0) 
            {
                prev.setEnabled(false);
                controlPane.remove(testConn);
            }

            else if(step < 3)
            {
                // Puts back the Next action in place of Done when going back to step 1 or 2.
                next.setAction(nextAction);
            }
            
            cancel.setVisible(true);
        }
                
        // The page for the new step is filled from the controller's configuration.
        if (step != -1)
        {
            basePane.setPage(step, controller.getConfiguration());
        }
    }
    
    public Action getSaveAction()
    {
        return saveAction;
    }
    
    public Action getRestoreAction()
    {
        return restoreAction;
    }
    
    /**
     * On step 1 a passing check also enables Next, which ends the connectivity-test gate; other
     * steps only return the page's result.
     */
    public boolean validate(int step)
    {
        if (step == 1)
        {
            if(basePane.validate(step))
            {
                next.setEnabled(true);
                return true;
            }
            else
            {
                return false;
            }
            
        }
        else
        {
            return basePane.validate(step);
        }
    }
    
    /**
     * Called from stepForward with the step being left, before the controller increments it.
     */
    public void storeStepConfig(int step)
    {
        basePane.saveStepConfig(step);
    }
    
    /**
     * Swaps Next for the view-files button; enableNavButtons reverses it.
     */
    public void disableNavButtons()
    {
        next.setEnabled(false);
        viewfiles.setVisible(true);
    }
    
    public void enableNavButtons()
    {
        next.setEnabled(true);
        viewfiles.setVisible(false);
    }
    
    /**
     * Cover shown while busy; it is not opaque, so the page shows through the grid it paints.
     */
    private class GlassPane extends JPanel {
        
        public GlassPane() {
            setOpaque(false);
            
            addMouseListener( new MouseAdapter()
            {
            });
        }
        
        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Dimension dim = getSize();
            g.setColor(Color.darkGray);
            // Lines every 2 pixels in both directions, so a pane 600 pixels wide gets 300 vertical
            // lines, darkening the whole frame.
            for (int x = 0; x < dim.width; x += 2) {
                g.drawLine(x, 0, x, dim.height);
            }
            for (int y = 0; y < dim.height; y += 2) {
                g.drawLine(0, y, dim.width, y);
            }
        }
    }
    
    private class PrevAction extends AbstractAction
    {
        public PrevAction()
        {
            putValue(Action.NAME, rb.getString("PREVIOUS"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("PREV_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
        }
        
        public void actionPerformed(ActionEvent ev) {
            controller.prev();
        }
    }
    
    private class NextAction extends AbstractAction
    {
        public NextAction()
        {
            putValue(Action.NAME, rb.getString("NEXT"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("NEXT_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
        }
        
        public void actionPerformed(ActionEvent ev) {
            controller.next();
        }
    }
    
    private class CancelAction extends AbstractAction
    {
        public CancelAction()
        {
            putValue(Action.NAME, rb.getString("CANCEL"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("CANCEL_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_C));
        }
        
        /**
         * Asks first; only Yes reaches controller.cancel, which ends the program.
         */
        public void actionPerformed(ActionEvent ev) {
            int answer = JOptionPane.showConfirmDialog(frame, rb.getString("MSG_EXIT"), "Confirmation", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.OK_OPTION)
            {
                controller.cancel();
            }
        }    
    }
    /**
     * Shares controller.next with NextAction; on step 1 the controller's test flag decides whether
     * a press only tests or also advances.
     */
    private class TestConnAction extends AbstractAction
    {
        public TestConnAction()
        {
            putValue(Action.NAME, "Test Connectivity");
            putValue(Action.SHORT_DESCRIPTION, "Test Connectivity");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_T));
        }
        
        public void actionPerformed(ActionEvent ev) {
            controller.next();
            
        }
    }
    
    
    private class FinishAction extends AbstractAction
    {
        public FinishAction()
        {
            putValue(Action.NAME, rb.getString("DONE"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("DONE_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_D));
        }
        
        /**
         * Exits without confirmation, unlike Cancel and the window's close button.
         */
        public void actionPerformed(ActionEvent ev) {
            System.exit(0);
        }    
    }
    
    private class SaveAction extends AbstractAction
    {
        public SaveAction()
        {
            putValue(Action.NAME, rb.getString("SAVE"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("SAVE_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_S));
        }
        
        public void actionPerformed(ActionEvent ev) {
            saveConfig();
        }
        
        /**
         * Asks for a name prefilled with EDIT_NAME when the configuration has one; Cancel returns
         * null and nothing is saved.
         */
        private void saveConfig()
        {
            try 
            {
                JSONObject jsonObj = controller.getConfiguration();
                String configName = JOptionPane.showInputDialog(DataExportWizardUI.this, "Please give a name", jsonObj.has("EDIT_NAME") ? jsonObj.get("EDIT_NAME") : "");
	        if(configName != null)
	        {
	            controller.saveConfig(configName);
	            // The success message is shown on the last page.
	            basePane.showMessage(basePane.getLastStep(), rb.getString("MSG_PAGE4_CONFIG_SAVED"), MSG_TYPE_INFORMATION);
	        }
            }
            catch (Exception e)
            {
                // say why it was not saved, then ask for a name again (Cancel ends)
                JOptionPane.showMessageDialog(DataExportWizardUI.this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                saveConfig();
            }
        }
    }
    
    private class RestoreAction extends AbstractAction
    {
        public RestoreAction()
        {
            putValue(Action.NAME, rb.getString("RESTORE"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("RESTORE_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_R));
        }
        
        public void actionPerformed(ActionEvent ev) {
            restore();
        }
        
        /**
         * Uploads the current configuration through WSClient on a new thread while the glass pane
         * and a splash cover the frame; success or failure is reported on the last page.
         */
        private void restore() {
            new Thread(new Runnable(){
    			
    			@Override
    			public void run() {
    				try
    				{
	    			// block ui
	            		    blockUI(true);
	            		    controller.showSplashWindow(getFrame());
	            		    controller.getSplashPane().setMessage(rb.getString("MSG_STEP3"));
	            		    
	            		    JSONObject config = controller.getConfiguration();          		    
	            		    WSClient wsClient = new WSClient(config);
	            		    
	            		    // A false result and an exception in the catch both show
	            		    // MSG_PAGE4_RESTORE_FAIL.
	            		    if(wsClient.upload())
	            		    {
	            			basePane.showMessage(basePane.getLastStep(), rb.getString("MSG_PAGE4_RESTORE_SUCCESS"), MSG_TYPE_INFORMATION);
	            		    }
	            		    else
	            		    {
	            			basePane.showMessage(basePane.getLastStep(), rb.getString("MSG_PAGE4_RESTORE_FAIL"), MSG_TYPE_ERROR);
	            		    }
    				}
    				catch(Exception e)
    				{
    					e.printStackTrace();
    					basePane.showMessage(basePane.getLastStep(), rb.getString("MSG_PAGE4_RESTORE_FAIL"), MSG_TYPE_ERROR);
    					return;
    				}
    				finally
    				{
    					// Runs after the catch's return as well, so the splash is closed and the
    					// frame unblocked.
    					controller.closeSplashWindow();
    			        blockUI(false);
    				}
    			}
                }).start();
    	}
    }
    
    /**
     * Used by the controller's prev on return to step 1: Next is disabled and Test Connectivity
     * put back, so the connection must be tested again.
     */
    public void updateTest()
    {
        
        next.setEnabled(false);
        controlPane.add(testConn);
    }
}
