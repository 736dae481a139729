/*
 * A Swing panel that serves as the wizard's window. It builds a frame with a content pane in the
 * centre and Previous, Next and Cancel buttons in the footer, and hands every button press to the
 * DataExportWizard controller. After the controller changes step it calls handleStepChange, which
 * adjusts the buttons and loads the page for controller.getStep() into BaseContentPane; validate
 * and storeStepConfig also go to that pane. Restore uploads on a worker thread while a glass pane
 * blocks input. Save and restore are offered to other code as Action objects.
 */
package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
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

public class DataExportWizardUI extends JPanel implements DataExportWizardConstants {
    /**
     * Source of the current step and of the configuration JSON that every page is loaded from;
     * navigation, save, cancel and restore all call into it.
     */
    private DataExportWizard controller = null;

    private JFrame frame = null;

    /**
     * Shows one page at a time, chosen by step index; it also validates a step, stores a step's
     * settings and shows messages on a page.
     */
    private BaseContentPane basePane = null;

    private ResourceBundle rb = null;

    private Action 
        prevAction,
        nextAction,
        cancelAction,
        finishAction,
        saveAction,
        restoreAction;

    private JButton prev;
    private JButton next;
    private JButton cancel;

    /**
     * The order is required: init loads rb and creates the frame, each Action constructor reads
     * its label from rb, and buildUI needs both the actions and the frame.
     */
    public DataExportWizardUI(DataExportWizard ctlr)
    {
        super(new BorderLayout(5, 5));
        controller = ctlr;
        init();
        buildAction();
        buildUI();
    }//DataExportWizardUI()

    private void init()
    {
        // The bundle is always read with Locale.US, so every label and message comes from the same
        // resource whatever the JVM's default locale is.
        rb = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);
        frame = new JFrame(rb.getString("TITLE"));
        GlassPane glassPane = new GlassPane();
        frame.setGlassPane(glassPane);
        // The window's close button does nothing by itself, so the listener below can ask first;
        // the JVM exits only when the user answers Yes.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we)
            {
                if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(frame, 
                    rb.getString("MSG_EXIT"), "Confirmation", JOptionPane.YES_NO_OPTION))
                    return;
                System.exit(0);
            }
        });
    }//init()

    private void buildAction()
    {
        // Each action gets one instance here; handleStepChange later moves next between nextAction
        // and finishAction rather than creating new ones.
        prevAction = new PrevAction();
        nextAction = new NextAction();
        cancelAction = new CancelAction();
        finishAction = new FinishAction();
        saveAction = new SaveAction();
        restoreAction = new RestoreAction();
    }//buildAction()

    private void buildUI()
    {
        // Header
        setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        JPanel header = new JPanel();

        // Footer
        JPanel footer = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        footer.setBorder(BorderFactory.createEmptyBorder(5, 8, 5, 8));
        prev = new JButton(prevAction);
        // All three footer buttons get the same 90 by 25 size, so they keep one width whatever
        // their localized labels are.
        prev.setPreferredSize(new Dimension(90, 25));
        next = new JButton(nextAction);
        next.setPreferredSize(new Dimension(90, 25));
        cancel = new JButton(cancelAction);
        cancel.setPreferredSize(new Dimension(90, 25));
        footer.add(prev);
        footer.add(next);
        footer.add(cancel);
        // Starts disabled because the first page shown is step 0, where there is nothing to go
        // back to.
        prev.setEnabled(false);

        // Main (center)
        basePane = new BaseContentPane(this, rb);

        add(header, BorderLayout.NORTH);
        add(basePane, BorderLayout.CENTER);
        add(footer, BorderLayout.SOUTH);

        // Loads the first page with the controller's configuration so its fields start out filled.
        basePane.setPage(0, controller.getConfiguration());

        frame.getContentPane().add(this);

        // Center the UI.
        Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
        // The frame has a fixed size of 540 by 480 and is not resizable, so the pages are laid out
        // for that size only.
        frame.setSize(540, 480);
        frame.setLocation(((int)dm.getWidth() - 540) / 2, ((int)dm.getHeight() - 380) / 2);

        frame.setResizable(false);
        frame.setIconImage(new ImageIcon(DataExportWizardUtil.getImageResource("fav.png")).getImage());
    }//buildUI()

    /**
     * Overrides JPanel.setVisible but shows or hides the enclosing frame, not this panel, and runs
     * the change on the event thread when called from any other thread.
     */
    public void setVisible(final boolean visible)
    {
        if (frame != null) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        frame.setVisible(visible);
                    }
                });
            }
            else {
                frame.setVisible(visible);
            }
        }
    }//setVisible()

    /**
     * Showing the glass pane covers the whole frame; its mouse listener takes the clicks, so the
     * buttons and fields underneath cannot be used until blockUI(false) is called.
     */
    public void blockUI(final boolean block)
    {
        if (frame != null) {
            if (!SwingUtilities.isEventDispatchThread()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        ((JComponent) frame.getGlassPane()).setVisible(block);
                    }
                });
            }
            else {
                ((JComponent) frame.getGlassPane()).setVisible(block);
            }
        }
    }//blockUI()

    public JFrame getFrame()
    {
        return frame;
    }//getFrame()

    /**
     * changeType 1 means the controller has moved forward; any other value means it moved back.
     * For example, going forward to step 3 enables Previous, hides Cancel and turns Next into
     * Finish. Going back to step 2 puts Next back, shows Cancel again and then loads page 2.
     */
    public void handleStepChange(int changeType)
    {
        int step = -1;

        if (changeType == 1) {
            prev.setEnabled(true);
            // Step 3 is the last page here, so forward movement into it replaces Next with Finish.
            if ((step=controller.getStep()) == 3) {
                cancel.setVisible(false);
                next.setAction(finishAction);
            }
        }
        else {
            // On the way back, step 0 disables Previous, and steps 1 and 2 restore the Next action
            // in case Finish was showing.
            if ((step=controller.getStep()) == 0) {
                prev.setEnabled(false);
            }
            else if (step < 3) {
                next.setAction(nextAction);
            }
            cancel.setVisible(true);
        }

        // Both branches set step from the controller, so the page matching the controller's
        // current step is reloaded with the current configuration.
        if (step != -1) {
            basePane.setPage(step, controller.getConfiguration());
        }
    }//handleStepChange()

    public Action getSaveAction()
    {
        return saveAction;
    }//getSaveAction()

    public Action getRestoreAction()
    {
        return restoreAction;
    }//getRestoreAction()

    /**
     * Takes a step index, so it is an overload and not Container.validate(); the result comes
     * entirely from the content pane's check for that step.
     */
    public boolean validate(int step)
    {
        return basePane.validate(step);
    }//validate()

    public void storeStepConfig(int step)
    {
        basePane.saveStepConfig(step);
    }//storeStepConfig()

    /* *********************************************
     *  Inner Class
     ***********************************************/
    private class GlassPane extends JPanel {
        /**
         * Non-opaque so that only the lines drawn in paintComponent cover the frame; the
         * components beneath stay visible through the gaps.
         */
        public GlassPane() 
        {
            super();
            setOpaque(false);
            // The empty listener is what blocks input: once this pane has a mouse listener, Swing
            // delivers the clicks to it and not to the components under it.
            addMouseListener(new MouseAdapter(){}); 
        }
        public void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            // simulate transparency
            Dimension size = this.getSize();
            g.setColor(Color.darkGray);
            // Vertical and horizontal dark gray lines every 2 pixels form a fine grid that shades
            // the frame while still showing it.
            for (int i=0; i<size.width; i+=2) {
                g.drawLine(i, 0, i, size.height);
            }
            for (int i=0; i<size.height; i+=2) {
                g.drawLine(0, i, size.width, i);
            }
        }//paintComponent()
    }//GlassPane{}

    private class PrevAction extends AbstractAction {
        public PrevAction()
        {
            putValue(Action.NAME, rb.getString("PREVIOUS"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("PREV_SHORTDESC"));
            // The char 'P' boxed as an Integer is 80, the same as KeyEvent.VK_P, so Alt+P triggers
            // the button; the other actions use their letters the same way.
            putValue(Action.MNEMONIC_KEY, new Integer('P'));
        }
        public void actionPerformed(ActionEvent e)
        {
            controller.prev();
        }
    }//PrevAction{}

    private class NextAction extends AbstractAction {
        public NextAction()
        {
            putValue(Action.NAME, rb.getString("NEXT"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("NEXT_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer('N'));
        }
        public void actionPerformed(ActionEvent e)
        {
            controller.next();
        }
    }//NextAction{}

    private class CancelAction extends AbstractAction {
        public CancelAction()
        {
            putValue(Action.NAME, rb.getString("CANCEL"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("CANCEL_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer('C'));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Cancel asks for the same confirmation as closing the window, but then calls
            // controller.cancel() instead of exiting directly.
            if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(frame, 
                rb.getString("MSG_EXIT"), "Confirmation", JOptionPane.YES_NO_OPTION))
                return;
            controller.cancel();
        }
    }//CancelAction{}

    private class FinishAction extends AbstractAction {
        public FinishAction()
        {
            putValue(Action.NAME, rb.getString("DONE"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("DONE_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer('D'));
        }
        public void actionPerformed(ActionEvent e)
        {
            // Finish ends the JVM with status 0 and does not ask for confirmation.
            System.exit(0);
        }
    }//FinishAction{}

    private class SaveAction extends AbstractAction {
        public SaveAction()
        {
            putValue(Action.NAME, rb.getString("SAVE"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("SAVE_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer('S'));
        }
        public void actionPerformed(ActionEvent e)
        {
            saveConfig();
        }
        private void saveConfig()
        {
            try {
                JSONObject config = controller.getConfiguration();
                // The dialog is pre-filled with the configuration's EDIT_NAME when that key
                // exists, otherwise it starts empty.
                String name = JOptionPane.showInputDialog(DataExportWizardUI.this, 
                    "Please give a name", config.has("EDIT_NAME") ? config.get("EDIT_NAME") : "");
                // A null name means the user pressed Cancel in the dialog, so nothing is saved and
                // no message is shown.
                if (name != null) {
                    controller.saveConfig(name);
                    basePane.showMessage(basePane.getLastStep(), rb.getString("MSG_PAGE4_CONFIG_SAVED"), 
                        JOptionPane.INFORMATION_MESSAGE);
                }
            }
            catch (Exception ex) {
                // say why it was not saved, then ask for a name again (Cancel ends)
                JOptionPane.showMessageDialog(DataExportWizardUI.this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
                saveConfig();
            }
        }//saveConfig()
    }//SaveAction{}

    private class RestoreAction extends AbstractAction {
        public RestoreAction()
        {
            putValue(Action.NAME, rb.getString("RESTORE"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("RESTORE_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer('R'));
        }
        public void actionPerformed(ActionEvent e)
        {
            restore();
        }

        private void restore()
        {
            // The upload runs on its own thread so the event thread stays free to show the splash
            // window and paint the glass pane; blockUI moves its own work onto the event thread.
            new Thread(new Runnable() {
                public void run()
                {
                    try {
                        blockUI(true);
                        controller.showSplashWindow(getFrame());
                        controller.getSplashPane().setMessage(rb.getString("MSG_STEP3"));

                        JSONObject config = controller.getConfiguration();
                        // upload() returning false shows a warning on the last page, while an
                        // exception skips both messages and is only printed to standard error.
                        if (new WSClient(config).upload()) {
                            basePane.showMessage(basePane.getLastStep(), 
                                rb.getString("MSG_PAGE4_RESTORE_SUCCESS"), JOptionPane.INFORMATION_MESSAGE);
                        }
                        else {
                            basePane.showMessage(basePane.getLastStep(), 
                                rb.getString("MSG_PAGE4_RESTORE_FAIL"), JOptionPane.WARNING_MESSAGE);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        // Runs on success, failure and exception alike, so the splash always
                        // closes and the frame is always unblocked.
                        controller.closeSplashWindow();
                        blockUI(false);
                    }
                }
            }).start();
        }//restore()
    }//RestoreAction{}

}//DataExportWizardUI{}
