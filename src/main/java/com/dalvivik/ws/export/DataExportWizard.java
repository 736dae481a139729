/*
 * Drives a multi-step Swing wizard that builds a JSON configuration: main picks the Nimbus look
 * and feel when it is installed, and init shows a splash window, creates an empty configuration
 * and opens DataExportWizardUI. The UI's buttons call prev and next, which move the shared step
 * counter. next validates on a worker thread and advances on the event thread through stepForward,
 * and busy keeps step changes one at a time. Unless the task type is restore, the test flag makes
 * step 1 need two passes of next, the first only a connectivity check. Splash windows are shown
 * and closed in pairs around work, and saveConfig writes the configuration to a file.
 */
package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.border.BevelBorder;

import org.json.JSONException;
import org.json.JSONObject;

public class DataExportWizard {

    private JSONObject configuration = null;
    private SplashContentPane splashContent = null;
    private DataExportWizardUI ui = null;
    /**
     * Bundle for user-facing messages such as MSG_INIT and the per-step MSG_STEP keys, looked up
     * with the US locale whatever the default locale is.
     */
    private ResourceBundle rb = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);
    
    private Process process;

    /**
     * Current wizard page, starting at 0; stepForward raises it, prev lowers it, and
     * DataExportWizardUI reads it through getStep.
     */
    private int step;
    /**
     * While true on step 1, next runs validation as a connectivity test without advancing; prev
     * sets it back to true whenever it returns to step 1.
     */
    private boolean test = true;
    /**
     * Set by next and cleared in its event-thread cleanup; while it is set, prev and next return
     * without doing anything.
     */
    private boolean busy = false;

    public static void main(String[] args) {
        // change look & feel
        try {
            // Keeps the default look and feel if Nimbus is not installed or setting it fails.
            LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
            for ( LookAndFeelInfo info : infos ) {
                if( "Nimbus".equals( info.getName() ) ) {
                    UIManager.setLookAndFeel( info.getClassName() );
                    break;
                }
            }
            
            
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        // start the wizard
        new DataExportWizard().init();

 
    }

    public void init() {

        boolean successful = true;
        // show splash window
        showSplashWindow(null);
        
        try {
            // init configuration
            configuration = new JSONObject();
            splashContent.setMessage(rb.getString("MSG_INIT"));
            // Keeps the splash up briefly; setMessage posts its text to the event thread, so the
            // message can appear while this thread sleeps.
            Thread.sleep(500L);
        } catch (Exception e) {
            // The dialog is owned by the splash window, which is still open here, and shows the
            // cause's stack trace when there is one.
            JOptionPane.showMessageDialog(
                (JWindow)SwingUtilities.getAncestorOfClass(JWindow.class, splashContent),
                 e.getMessage() + "\n" + DataExportWizardUtil.getStackTrace(e.getCause() == null? e: e.getCause()), "Error", 
                JOptionPane.ERROR_MESSAGE);
            successful = false;
        }

        // close splash window
        closeSplashWindow();
        
        if(successful)
        {
            // open wizard ui
            ui = new DataExportWizardUI(this);
            ui.setVisible(true);
        }
        else
        {
            System.exit(1);
        }
    }

    int getStep()
    {
        return step;
    }
    
    public JSONObject getConfiguration()
    {
        return configuration;
    }
    
    /**
     * Returns false in every case, since succeed is never set. It moves back one step and redraws
     * the buttons and page; for a restore task it also undoes the changes made by next's cleanup.
     */
    public boolean prev()
    {

        boolean succeed = false;
        if (busy) return succeed;
        
        step--;

        ui.handleStepChange(0);

        // Returning to step 1 reopens the connectivity test, so next must test again before it can
        // advance.
        if (step == 1) {
            test = true;
            ui.updateTest();

        }

        try {
            // getInt throws JSONException when no task type has been stored yet, and the catch
            // below prints it.
            if(configuration.getInt(DataExportWizardConstants.JSON_TASK_TYPE) == DataExportWizardConstants.TASK_TYPE__RESTORE)
            {
        	 ui.controlPane.add(ui.cancel);
                 ui.next.setText("next");
                 configuration.remove(DataExportWizardConstants.JSON_TASK_TYPE);
                 // The task type is removed before this nested call, so that call does not repeat
                 // this branch; from step 3, a restore task goes back to 2 and then straight on to
                 // 1.
                 if(step == 2) prev();
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        
        return succeed;
    }

    /**
     * Validates the current step on a new thread and, if that passes, stores the step and advances
     * on the event thread. The splash and glass pane stay up until the cleanup posted from finally
     * runs.
     */
    public void next() {
        
        // one step change at a time, begun and ended on the event thread: Next again before it ends does nothing
        if (busy) return;
        busy = true;
        ui.blockUI(true);
        showSplashWindow(ui.getFrame());
        splashContent.setMessage(rb.getString("MSG_STEP" + step));

    	new Thread(new Runnable(){
			
			@Override
			public void run() {
				try
				{
		            // validation here, off the event thread
		            // go next on the event thread
		            if (step == 1)
		            {
		                // First pass on step 1: a successful validation only clears test and
		                // leaves the step unchanged, while the UI's validate enables Next; the
		                // second pass advances. Restore tasks skip the test pass.
		                if (test == true  && configuration.getInt(DataExportWizardConstants.JSON_TASK_TYPE) != DataExportWizardConstants.TASK_TYPE__RESTORE)
		                {
		                    if (validate(step))
		                    {
		                        test = false;
		                    }
		                } 
		                
		                else 
		                {
	    		if (validate(step))
	    		{
		                    // invokeAndWait keeps this thread waiting until the step is stored and
		                    // the page changed, so the cleanup in finally sees the new step.
		                    SwingUtilities.invokeAndWait(stepForward);
	    		}
                		}
		            }
		            
		            else 
		            {
	    		if (validate(step))
	    		{
		                SwingUtilities.invokeAndWait(stepForward);
	    		}
		            }
				}
				catch(Exception e)
				{
					// A missing task type on step 1 also lands here; finally still runs after this
					// return, so the cleanup is posted.
					e.printStackTrace();
					ui.basePane.showMessage(step, e.toString(), DataExportWizardConstants.MSG_TYPE_ERROR);
					return;
				}
				finally
				{
					// Posted to the event thread, so the splash is closed and busy is cleared
					// there, after any page change already applied.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// close splash screen
					        closeSplashWindow();
					        
					        // unblock ui
					        ui.blockUI(false);
					        // Must be cleared before the nested next call below, or that call
					        // would return at once.
					        busy = false;

				            try 
				            {
				                    if(configuration.getInt(DataExportWizardConstants.JSON_TASK_TYPE) == DataExportWizardConstants.TASK_TYPE__RESTORE)
				                    {
				                        ui.controlPane.remove(ui.cancel);
				                        ui.next.setText("Upload");
			    		                   // For a restore task, reaching step 2 triggers another
			    		                   // next, so the wizard goes on to step 3 without a
			    		                   // click.
			    		                   if(step == 2) next();
				                    }
		            		} catch (JSONException e2) {
		                		e2.printStackTrace();
		            		}
						}
					});
				}
			}
    	}).start();
    }
    
    // stores the step's configuration and shows the next step
    private Runnable stepForward = new Runnable() {
        // Stores the config of the step being left before incrementing, because storeStepConfig
        // takes that step number.
        public void run() {
            ui.storeStepConfig(step);
            step++;
            ui.handleStepChange(1);
        }
    };
    
    /**
     * Writes the configuration to a named file in the configs directory, creating the file if it
     * is absent and replacing earlier content; throws with a message when the directory or the
     * name is missing.
     */
    public void saveConfig(String store_name) throws Exception
    {
    	File configRes = DataExportWizardUtil.getConfigResource(null);
    	
    	if(configRes.isDirectory() && configRes.exists())
    	{
    		if(store_name != null && !store_name.isEmpty())
    		{
    			// For example, backup becomes backup.ec, and backup.ec is kept as given.
    			if(!store_name.endsWith(".ec")) store_name = store_name + ".ec";
    			
	    		File storeFile = new File(configRes, store_name);
	    		if(!storeFile.exists()) storeFile.createNewFile();
	    		
	    		Writer writer = new FileWriter(storeFile);
	    		try {
	    		// The file holds what TEAV.encryptText returns for the configuration's JSON text;
	    		// close runs even if writing fails.
	    		writer.write(TEAV.encryptText(configuration.toString()));
	            writer.flush();
	    		} finally {
	            writer.close();
	    		}
    		}
    		else
    		{
    			throw new Exception("The name of the configuration file cannot be empty");
    		}
    	}
    	else
    	{
    		throw new Exception("The configs directory is missing");
    	}
    }
    
    private boolean validate(int step)
    {
        return ui.validate(step);
    }
    
    /**
     * Splits a count of seconds into whole hours, minutes and seconds; 3725 gives 1 hour(s) 2
     * minute(s) 5 second(s).
     */
    private String calcHMS(long timeInSeconds) {

        String hms = "";
        
        long hours = timeInSeconds / 3600;
        long secondsleft = timeInSeconds - hours*3600;
        long minutes = secondsleft / 60;
        long seconds = secondsleft - minutes * 60;
        

        hms = hours+" hour(s) "+minutes+" minute(s) "+seconds+" second(s)";

        return hms;
    }
    
    /**
     * Creates a new splash window owned by parent, or with no owner frame when parent is null, and
     * centres it; a 200 by 100 window on a 1920 by 1080 screen is placed at 860, 490. It replaces
     * splashContent, so closeSplashWindow reaches only the latest splash and each show needs its
     * close before the next show.
     */
    public void showSplashWindow(JFrame parent) {

        JWindow splash = new JWindow(parent);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // show splash screen
        splashContent = new SplashContentPane();
        splash.setContentPane(splashContent);
        splash.pack();
        Dimension size = splash.getSize();
        splash.setLocation((screenSize.width - size.width) / 2,
            (screenSize.height - size.height) / 2);
        splash.setVisible(true);
    }
    
    public void cancel()
    {
    	// Stops the child process if one was stored, then ends the program with status 0.
    	if(process != null) process.destroy();
    	System.exit(0);
    }
    
    public void closeSplashWindow()
    {
    	// Finds the window through the current content pane, so it closes the splash shown most
    	// recently.
    	JWindow window = (JWindow)SwingUtilities.getAncestorOfClass(JWindow.class, splashContent);
    	window.setVisible(false);
        window.dispose();
    }
    
    public SplashContentPane getSplashPane()
    {
        return splashContent;
    }
    
    /**
     * Splash content: the logo on top, and below it the message label above an indeterminate
     * progress bar.
     */
    class SplashContentPane extends JPanel {

        private static final long serialVersionUID = 1L;
        
        JLabel messagePane;
        JProgressBar progressBar;

        public SplashContentPane() {
            super(new BorderLayout());

            // deal with borders
            setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

            JPanel innerPanel = new JPanel();
            innerPanel.setLayout(new BorderLayout(5, 5));
            innerPanel.setBorder(BorderFactory.createEmptyBorder(5, 8, 10, 8));

            // create messagepane
            messagePane = new JLabel();
            messagePane.setPreferredSize(new Dimension(185, 28));
            messagePane.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));

            progressBar = new JProgressBar();
            progressBar.setIndeterminate(true);

            // create mark logo panel
            URL url = DataExportWizardUtil.getImageResource("logo.gif");
            ImageIcon mark = new ImageIcon(url);
            JLabel markLabel = new JLabel(mark);

            innerPanel.add(messagePane, BorderLayout.CENTER);
            innerPanel.add(progressBar, BorderLayout.SOUTH);

            add(markLabel, BorderLayout.NORTH);
            add(innerPanel, BorderLayout.CENTER);
        }

        public void setMessage(String text) {
            if (text != null && text.length() > 0) {
                // Wrapping the text in html lets a long message wrap inside the fixed 185 by 28
                // label.
                final String msg = "<html>" + text + "</html>";
                // Posted to the event thread so worker threads such as next's can call this; null
                // or empty text leaves the old message.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        messagePane.setText(msg);
                    }
                });
            }
        }
    }
        
}
