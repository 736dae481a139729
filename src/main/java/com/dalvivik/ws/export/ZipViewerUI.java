/*
 * A window that shows the entries of one zip archive and can extract it. buildUI lays out a
 * vertical content pane with the listing table inside a scroll pane and a row holding the extract
 * button and status label. The button asks for a directory and starts a ZipExtractor that writes
 * its progress to the status label. execZipReader rebuilds the table and starts a ZipReader to
 * fill it. The listing only fills once execZipReader is called.
 */
package com.dalvivik.ws.export;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The Class ZipViewerUI.
 */
public class ZipViewerUI extends JFrame
{
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -7247840208205179332L;
	
	/** The pan. */
	private JPanel pan;
	
	/** The extract panel. */
	private JPanel extractPanel;
	
	/** The extract dir label. */
	private JLabel extractDirLabel;
	
	/** The status label. */
	private JLabel statusLabel;
	
	/** The listing scroll pane. */
	private JScrollPane listingScrollPane;
	
	/** The selected. */
	private File selected = null;
	
	/** The list table. */
	private JTable listTable = null;
	
	/** The extract dir sel btn. */
	private JButton extractDirSelBtn;
	
	/** The extract dir. */
	private File extractDir;
	
	/** The fc. */
	private JFileChooser fc;
	
	/**
	 * Button and dialog texts come from this bundle pinned to Locale.US, and a missing key makes
	 * getString throw MissingResourceException.
	 */
	private ResourceBundle rb = ResourceBundle.getBundle("com.dalvivik.ws.export.DataExportResourceBundle", Locale.US);

	
	/**
	 * Instantiates a new zip viewer ui.
	 *
	 * @param selectedArchive the selected archive
	 */
	public ZipViewerUI(File selectedArchive)
	{
		selected = selectedArchive;
		buildUI();
	}
	
	/**
	 * Builds the ui.
	 */
	private void buildUI()
	{
		pan = (JPanel) this.getContentPane();
		pan.setBackground(new Color(230, 244, 247));
		pan.setBackground(Color.WHITE);
		
		extractPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		extractDirLabel = new JLabel();
		statusLabel = new JLabel();
		statusLabel.setForeground(Color.blue);
		statusLabel.setBackground(Color.white);

		// One chooser is shared across clicks, so it reopens in the directory it last showed.
		fc = new JFileChooser();
		
		extractDirSelBtn = new JButton(rb.getString("EXTRACT_ARCHIVE"));
		extractDirSelBtn.setEnabled(true);
		extractDirSelBtn.setPreferredSize(new Dimension(150, 30));
		extractDirSelBtn.addActionListener(new  ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);//what we want to choose
				fc.setAcceptAllFileFilterUsed(false);			        	 
				if(fc.showDialog(ZipViewerUI.this, rb.getString("SELECT_EXTRACT_DIR")) == JFileChooser.APPROVE_OPTION)
				{
					extractDir = fc.getSelectedFile();
					
					// Each click starts a new ZipExtractor because a SwingWorker runs only once.
					// Its messages go to statusLabel.
					ZipExtractor zipExtractor = new ZipExtractor(statusLabel,  selected.getPath(), extractDir.getPath());
		        	zipExtractor.execute();
					
				}
			}
		});
		
		extractPanel.add(extractDirSelBtn);
		extractPanel.add(extractDirLabel);
		extractPanel.add(statusLabel);
		
		createScrollingResultArea();
		
		pan.add(Box.createVerticalGlue());
		pan.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		// Index 2 puts the button row after the scroll pane and the glue. The table is not counted
		// because it has moved from the pane into the scroll pane's viewport.
		pan.add(extractPanel, 2);
	}
	
	/**
	 * Destroy scrolling result area.
	 */
	protected void destroyScrollingResultArea()
	{
	   	 pan.remove(listTable);
	   	 pan.remove(listingScrollPane);
	   	 pan.validate();
	}
	
	/**
	 * Creates the scrolling result area.
	 */
	protected void createScrollingResultArea()
	{
		// The three columns match the rows ZipReader adds: row number, entry path and packed size.
		DefaultTableModel tableModel = new DefaultTableModel();
		tableModel.addColumn("S.No.");
    	tableModel.addColumn("File");
    	tableModel.addColumn("Size");
    	    	
    	listTable = new JTable(tableModel);
    	pan.add(listTable);
    	listTable.getColumnModel().getColumn(0).setMaxWidth(30);
    	listTable.getColumnModel().getColumn(2).setMaxWidth(150);
    	
		// BoxLayout must be given the same container it lays out, here the content pane that pan
		// refers to.
		pan.setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		
		listingScrollPane = new JScrollPane(listTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	
		listingScrollPane.setPreferredSize(new Dimension(740, 620));
		listingScrollPane.getVerticalScrollBar().setUnitIncrement(16);
		
		pan.add(listingScrollPane);
		
		listTable.validate();
		listingScrollPane.validate();
	}
	
	/**
	 * Exec zip reader.
	 */
	protected void execZipReader()
	{
		try
		{
		 	// Rebuilding first gives each listing an empty model, and the new ZipReader restarts
		 	// its row numbering at 1.
		 	destroyScrollingResultArea();
	    	createScrollingResultArea();

	    	// The reader finds the table through this scroll pane's viewport, so it must be
	    	// created after createScrollingResultArea.
	    	ZipReader zipReader = new ZipReader(listingScrollPane, selected);
		    zipReader.execute();
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}	
}
