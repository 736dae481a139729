/*
 * Unpacks a zip archive into a chosen directory on a SwingWorker background thread and reports
 * progress in a status label. doInBackground walks the entries with ZipInputStream. It creates
 * directory entries, writes file entries and publishes one status line per file. process shows
 * those lines on the event thread. Entries that would resolve outside the output directory are
 * skipped without notice, and any exception publishes its message in place of the completion line.
 */
package com.dalvivik.ws.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JLabel;
import javax.swing.SwingWorker;

/**
 * The Class ZipExtractor.
 */
public class ZipExtractor extends SwingWorker<JLabel, String>
{

    /** The status label. */
    private JLabel statusLabel = null;
    
    /** The zip file path. */
    private String zipFilePath = null;
    
    /** The output dir. */
    private String outputDir = null;
    
    /**
     * Instantiates a new zip extractor.
     *
     * @param statusLabel the status label
     * @param zipFilePath the zip file path
     * @param extractDir the extract dir
     */
    public ZipExtractor(JLabel statusLabel, String zipFilePath, String extractDir)
    {
    	this.statusLabel = statusLabel;
    	this.outputDir = extractDir;
    	this.zipFilePath = zipFilePath;    	
    }
    
    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#process(java.util.List)
     */
    @Override
    protected void process(List<String> chunks) 
    {
         // Chunks can arrive batched, so only the last message of each batch stays visible on the
         // label.
         for (String chunk : chunks) 
        	 statusLabel.setText(chunk);
    }
    
    /* (non-Javadoc)
     * @see javax.swing.SwingWorker#doInBackground()
     */
    @Override
	protected JLabel doInBackground() throws Exception 
    {
		String fileName;
		int size;
		byte[] buf = new byte[1024];
		ArrayList<String> unpackedFileList = new ArrayList<String>();
		ZipInputStream inZip = null;
		OutputStream outputStream = null;

		try
		{
			inZip = new ZipInputStream( new FileInputStream( zipFilePath ) );
			ZipEntry zipEntry = null;
			
			// entries must resolve below this directory
			String basePath = new File(outputDir).getCanonicalPath();
			// The trailing separator stops a sibling such as /tmp/output2 from passing the prefix
			// test meant for /tmp/out.
			if(!basePath.endsWith(File.separator))
				basePath = basePath + File.separator;
		 
			while( (zipEntry = inZip.getNextEntry())!=null )
			{
				fileName = zipEntry.getName();
				
				File newFile = new File(outputDir + File.separator + fileName);
				
				// Example: with output /tmp/out, an entry named ../a.txt resolves to /tmp/a.txt,
				// fails this check and is skipped.
				if(!newFile.getCanonicalPath().startsWith(basePath))
					continue;
				
				if(zipEntry.isDirectory())
				{
					if(!newFile.exists())
						newFile.mkdirs();
				}
				else
				{
					File parent = newFile.getParentFile();
					// File entries can appear without a preceding directory entry, so the parent
					// chain is created here.
					if(!parent.exists())
						parent.mkdirs();
					
					outputStream = new FileOutputStream(outputDir + File.separator + fileName);
					
			        publish("Unpacking File: " + outputDir + File.separator + fileName );
					
					// read returns -1 at the end of the current entry, not the whole archive, so
					// this loop copies exactly one entry.
					while( (size=inZip.read(buf))>0 )
					{
						outputStream.write(buf, 0, size);
					}
					
					outputStream.close();
					
					unpackedFileList.add( outputDir + File.separator + fileName );
				
				}
			}
			
			inZip.close();
		
		}
		catch (Exception exc)
		{
			System.out.println("Error unzipping file " + zipFilePath + " : "+ exc.getMessage() );
			exc.printStackTrace();
			publish("Error unzipping file: " + exc.getMessage() );
			// The finally block still runs before this return, and the completion message below is
			// not published.
			return statusLabel;
		}
		finally
		{
			// the streams are closed when an entry fails too
			if(outputStream != null)
				outputStream.close();
			if(inZip != null)
				inZip.close();
		}
		
		publish("Zip Archive Unpacked" );
		
		return statusLabel;
	}
    
/* (non-Javadoc)
 * @see javax.swing.SwingWorker#done()
 */
@Override
    protected void done() 
    {
    	System.out.println( "Finished Extracting Files." );
    }

}
