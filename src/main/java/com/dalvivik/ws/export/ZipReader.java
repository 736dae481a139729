/*
 * Lists the entries of a zip archive into a JTable held in a scroll pane, using 7-Zip-JBinding on
 * a SwingWorker thread. doInBackground opens the file as a ZIP archive and publishes one row per
 * item holding its path and packed size. process runs on the event thread, finds the table inside
 * the scroll pane's viewport and appends numbered rows. The counters rowCtr and validateInterval
 * live on the worker, so each new worker numbers from 1 again. Errors end the listing and are
 * shown in a dialog.
 */
package com.dalvivik.ws.export;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;
import net.sf.sevenzipjbinding.simple.ISimpleInArchive;
import net.sf.sevenzipjbinding.simple.ISimpleInArchiveItem;

/**
 * The Class ZipReader.
 */
public class ZipReader extends SwingWorker<JScrollPane, String[]>
{
	
	/** The Constant VALIDATE_INTERVAL. */
	private static final int VALIDATE_INTERVAL = 10;
	
	/** The zip archive. */
	private File zipArchive = null;
	
	/** The file list panel. */
	JScrollPane fileListPanel = null;
	
	/** The validate interval. */
	int validateInterval = 0;
	
	/** The row ctr. */
	int rowCtr = 0;
    
    /**
     * Instantiates a new zip reader.
     *
     * @param fileListPanel the file list panel
     * @param zipArchive the zip archive
     */
    public ZipReader(JScrollPane fileListPanel, File zipArchive)
    {
    	this.fileListPanel = fileListPanel;
    	this.zipArchive = zipArchive;    	
    }
    
    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#process(java.util.List)
     */
    @Override
    protected void process(List<String[]> chunks) 
    {
    	// The table is taken as the first child of the first JViewport found among the scroll
    	// pane's children.
    	Component areas[] = fileListPanel.getComponents();
    	JTable listTable = null;
    	for(int i=0;i<areas.length;i++)
    	{
    		if(areas[i] instanceof JViewport)
    		{
    			JViewport vp = (JViewport)areas[i];
    			listTable = (JTable) vp.getComponent(0);
    			break;
    		}
    	}
    		
        for ( String[] aChunk : chunks ) 
        {
        	// rowCtr persists across calls and starts at 0, so rows are numbered 1, 2, 3 in
        	// publish order.
        	rowCtr++;
        	DefaultTableModel model = (DefaultTableModel) listTable.getModel();
        	model.addRow(new String[] {String.valueOf(rowCtr), aChunk[0], String.valueOf(aChunk[1])});
        	validateInterval++;
        }
    
        // validateInterval carries over between calls and is tested once per batch. Batches of 4,
        // 4 and 4 rows reach 12 on the third call, which triggers validation and resets the count
        // to 0, not to 2.
        if(validateInterval >= VALIDATE_INTERVAL)
        {
        	listTable.validate();
        	fileListPanel.validate();
        	validateInterval = 0;
        }
    	
    }
    
  

    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#done()
     */
    @Override
    protected void done() 
    {
    	System.out.println( "Finished Listing Files." );
    }

    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#doInBackground()
     */
    @Override
    public JScrollPane doInBackground()
    {     
        RandomAccessFile randomAccessFile = null;
        IInArchive inArchive = null;
        
		String fileInfo[] = new String[2];
		
        try
        {
            randomAccessFile = new RandomAccessFile( zipArchive, "r" );
            // The archive reads through a stream over randomAccessFile, so the file has to stay
            // open until the archive is closed.
            inArchive = SevenZip.openInArchive(ArchiveFormat.ZIP,
                            new RandomAccessFileInStream(randomAccessFile));
            
            ISimpleInArchive simpleInArchive = inArchive.getSimpleInterface();
            
            for (ISimpleInArchiveItem item : simpleInArchive.getArchiveItems() ) 
            {
				// published rows are processed later, so each needs its own array
				fileInfo = new String[2];
				fileInfo[0] = item.getPath();
				fileInfo[1] = String.valueOf(item.getPackedSize());
				
				// Wrapping the row in a two-dimensional array passes it as the varargs array
				// itself, so publish delivers it as one String[] chunk.
				String fileList[][] = {fileInfo};
				
				publish(fileList);
            }
            
            
        } 
        catch (Throwable e)
        {
            // Catching Throwable also covers Errors as well as exceptions, and rows already
            // published stay in the table.
            System.err.println("Error occured: " + e);
            // report it in the viewer, which stays open with the rest of the program
            final String error = "Error occured: " + e;
            // This method runs on a worker thread, so the dialog is handed to the event dispatch
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(fileListPanel, error, "Error", JOptionPane.ERROR_MESSAGE);
                }
            });
        } 
        finally
        {
            // The archive is closed before the file it reads from, and each close has its own try
            // so a failure in one still lets the other run.
            if (inArchive != null)
            {
                try
                {
                    inArchive.close();
                } 
                catch (SevenZipException e)
                {
                    System.err.println("Error closing archive: " + e);
                }
            }
            if (randomAccessFile != null)
            {
                try
                {
                    randomAccessFile.close();
                } catch (IOException e)
                {
                    System.err.println("Error closing file: " + e);
                }
            }
        }
        // The same panel is returned whether the listing finished or failed.
        return fileListPanel;
    }
}
