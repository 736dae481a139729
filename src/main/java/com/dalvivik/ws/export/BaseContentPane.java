/*
 * Assembles the wizard body: a title label and an HTML description stacked at the top, and a
 * card-layout area holding one panel per step page. The constructor must build the page list
 * before the UI, because the layout step adds each page's component as a card. The owning wizard
 * then drives it by step index: setPage pulls that step's title and description from the resource
 * bundle, switches the card and hands the page a JSON config, while validate, saveStepConfig and
 * showMessage forward to the page at that index. Widget changes run on the event dispatch thread
 * and are queued there when called from another thread.
 */
package com.dalvivik.ws.export;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipNativeInitializationException;

import org.apache.commons.lang.SystemUtils;
import org.json.JSONObject;

public class BaseContentPane extends JPanel {
    
    private DataExportWizardUI mainUI;
    /**
     * getString throws MissingResourceException for an absent key, so every step index that is
     * shown needs both a PAGE_STEP and a PAGE_INFO_STEP entry.
     */
    private ResourceBundle rb;
    
    private Box topPane;
    private JPanel titlePane;
    private JPanel descPane;
    private JPanel contentPane;
    private JLabel titleLabel;
    private JTextPane description;
    
    private CardLayout cardControl;
        
    /**
     * A page's position in this list is the step index used by every delegating method, and
     * buildPages fixes that order.
     */
    private List<AbstractPage> pages;
    
    /**
     * Selectors for the switch in updateUIComp; CONTENT expects an Integer step index as its
     * content, while the other two expect a String.
     */
    private final int TITLE = 1;
    private final int DESCRIPTION = 2;
    private final int CONTENT = 3;

        
    public BaseContentPane(DataExportWizardUI wizardUI, ResourceBundle bundle) {
        super(new BorderLayout(5, 15));
                
        mainUI = wizardUI;
        rb = bundle;

        // Must run before buildUI, which iterates pages; swapping the two calls throws
        // NullPointerException.
        buildPages(); 
        buildUI();
    }
    
    protected void buildUI() {
        topPane = Box.createVerticalBox();
        titlePane = new JPanel(new BorderLayout());
        descPane = new JPanel(new BorderLayout());
        contentPane = new JPanel();   
        contentPane.setBorder(BorderFactory.createEtchedBorder()); 
        cardControl = new CardLayout(5, 5);
        
        contentPane.setLayout(cardControl);
        
        // Each card is named by its page's toString, but updateUIComp shows "Page" plus the index,
        // e.g. "Page2" for step 2; CardLayout ignores a name it doesn't hold and leaves the
        // current card on screen.
        for (int i=0; i<pages.size(); i++) {            
            contentPane.add(pages.get(i).getUIComponent(), pages.get(i).toString());
        }
                
        titleLabel = new JLabel();
        titlePane.add(titleLabel, BorderLayout.CENTER);
        
        description = new JTextPane();
        description.setContentType("text/html");
        // Disabling makes the pane read-only, and the disabled text colour is reset so the text is
        // not drawn greyed out.
        description.setEnabled(false);
        description.setOpaque(false);
        description.setDisabledTextColor(UIManager.getColor("menuText"));
        description.setFont(new Font("Arial", Font.ITALIC, 12));
        descPane.add(description, BorderLayout.CENTER);
                
        topPane.add(titlePane);
        topPane.add(descPane);
        
        add(topPane, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
    }  
    
    public void saveStepConfig(int index) {       
        pages.get(index).saveConfiguration();        
    }
    
    public void showMessage(int index, String key, int type) {
        pages.get(index).showMessage(key, type);
    }
    
    /**
     * With the four pages from buildPages this returns 3.
     */
    public int getLastStep() {
        return pages.size()-1;
    }
    
    protected boolean validate(int index) {
        boolean success = false;
        
        try {
            // Any exception from a page's check is printed and reported as false, so callers see a
            // failed step rather than an exception.
            success = pages.get(index).validate();
        }        
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return success;
    }
    
    /**
     * For index 2 this shows the bundle's PAGE_STEP2 title and PAGE_INFO_STEP2 text, switches to
     * card "Page2" and calls loadConfiguration(config) on the third page; each of the three
     * updates may be queued separately.
     */
    protected void setPage(int index, JSONObject config) {  
        updateUIComp(TITLE, rb.getString("PAGE_STEP"+index));
        updateUIComp(DESCRIPTION, rb.getString("PAGE_INFO_STEP"+index));  
        updateUIComp(CONTENT, index, config);
    }  
        
    /**
     * Insertion order sets step indices 0 to 3; ViewZipFilesAction casts index 0 to Page1, so
     * Page1 must stay first.
     */
    protected void buildPages() {
        pages = new ArrayList<AbstractPage>();
        
        pages.add(new Page1(mainUI));
        pages.add(new Page2(mainUI));
        pages.add(new Page3(mainUI));
        pages.add(new Page4(mainUI));        
    }

    private void updateUIComp(int comp, Object content) {
        // Only the CONTENT case reads the config, so text updates pass null.
        updateUIComp(comp, content, null);
    }

    private void updateUIComp(final int comp, final Object content, final JSONObject config) {
        // Swing widgets may only be touched on the event dispatch thread; from any other thread
        // the same switch is queued with invokeLater and this method returns before the update,
        // with queued updates running in call order. An unknown comp value does nothing.
        if (SwingUtilities.isEventDispatchThread()){
            switch(comp) {
                case TITLE: titleLabel.setText((String)content);
                            break;

                case DESCRIPTION:  description.setText((String)content);
                                   break;
                case CONTENT: cardControl.show(contentPane, "Page"+content);
                        pages.get((Integer)content).loadConfiguration(config);
                        break;
            }
        }
        else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    switch(comp) {
                        case TITLE: titleLabel.setText((String)content);
                                    break;

                        case DESCRIPTION:  description.setText((String)content);
                                           break;
                        case CONTENT:
                                cardControl.show(contentPane, "Page"+content);
                                pages.get((Integer)content).loadConfiguration(config);
                                break;
                    }
                }
            });
        }
    }

    // View Zip Files Action
    class ViewZipFilesAction extends AbstractAction {

        public ViewZipFilesAction() {
            putValue(Action.NAME, rb.getString("VIEW_FILES"));
            putValue(Action.SHORT_DESCRIPTION, rb.getString("VIEW_FILES_SHORTDESC"));
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_V));
        }

        public void actionPerformed(ActionEvent ae) {
            // Load the native 7-Zip library for this platform into the temp dir
            try {
               // Builds the native platform name from OS and architecture, rewriting "aarch64" as
               // "arm64": Linux on 64-bit ARM gives "Linux-arm64", Windows on x64 gives
               // "Windows-amd64". The native library is extracted into java.io.tmpdir.
               SevenZip.initSevenZipFromPlatformJAR(createOSString() + "-"
                  + System.getProperty("os.arch").replace("aarch64", "arm64"), new File(System.getProperty("java.io.tmpdir")));
            } catch (SevenZipNativeInitializationException e) {
               // On failure an error dialog appears over the wizard frame and no viewer opens.
               e.printStackTrace();
               JOptionPane.showMessageDialog(mainUI.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
               return;
            }

            // The archive is the one selected on the first page.
            ZipViewerUI zipViewerUI = new ZipViewerUI(((Page1)pages.get(0)).getSelectedZipArchive());

            zipViewerUI.setLocation(10, 10);
            zipViewerUI.setSize(780, 660);
            zipViewerUI.setTitle(rb.getString("ARCHIVE_FRAME_TITLE"));
            zipViewerUI.setVisible(true);

            // Reading starts only after the frame is visible.
            zipViewerUI.execZipReader();
        }

        private String createOSString() {
            if (SystemUtils.IS_OS_WINDOWS) {
               return "Windows";
            } else if (SystemUtils.IS_OS_LINUX) {
               return "Linux";
            } else {
               // Thrown outside the catch above, so on any other system this RuntimeException
               // propagates out of actionPerformed.
               throw new RuntimeException("Unsupported operating system.");
            }
        }
    }
}
