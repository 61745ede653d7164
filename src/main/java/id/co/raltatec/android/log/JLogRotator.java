package id.co.raltatec.android.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/** This class is a log rotator which creates a new log file
 * when the current log file exceeds a defined size limit.
 * 
 */
public class JLogRotator implements MLogProcessor {
	private static final String KTag = "JLogRotator";
	
	/** the main filename from where the whole filename is based */
	private String iFileName;
	/** current application context */
	private Context iContext;
	/** maximum current log file size */
	private long iFileSizeLimit;
	
	/** Creates a new instance of this log rotation mechanism.
	 * 
	 * @param aContext The current application context
	 * @param aFileName The main filename. The currently logged and all the backup file(s) will
	 * derive the filename based on this value.
	 * @param aFileSizeLimit The maximum file size
	 */
	public JLogRotator(Context aContext, String aFileName, long aFileSizeLimit) {
		iContext = aContext;
		iFileName = aFileName;
		iFileSizeLimit = aFileSizeLimit;
	}

	@Override
	public synchronized void process(String aLog) {
		File logFile = new File(iContext.getFilesDir() + "/" + iFileName + ".log");
		
		// Size is checked before the append, so rotation happens one call after the limit is
		// passed.
		if (logFile.length() > iFileSizeLimit) {
			File dir = new File(iContext.getFilesDir().toString());
			
			File[] files = dir.listFiles(new FilenameFilter () {
			
			@Override
			public boolean accept(File dir, String name) {
					 return name.matches(iFileName + "[\\.]log[\\.][0-9]+");
				}	
				
			});

	    	// Descending order, so each rename targets a name that has already been moved away.
	    	Arrays.sort(files, new Comparator<File>() {

				@Override
				public int compare(File o1, File o2) {
					int n1 = extractNumber(o1.getName());
				    int n2 = extractNumber(o2.getName());
				    return n2 - n1;
				}
				
				private int extractNumber(String name) {
				    int i = 0;
				    try {
				        int s = name.lastIndexOf('.');
				        String number = name.substring(s + 1);
				        i = Integer.parseInt(number);
				    } catch(Exception e) {
				        i = 0; // if filename does not match the format
				               // then default to 0
				    }
				    return i;
				}
	        });
	        
	        // No upper bound: every rotated file is kept, and each rotation adds one more file.
	        for (File f : files) {
		        int lastLogNumber = Integer.parseInt(f.getName().substring(f.getName().lastIndexOf('.') + 1));
		        f.renameTo(new File(iContext.getFilesDir() + "/" + iFileName + ".log." + (lastLogNumber + 1)));
	        }
	        
	        // The name .log.1 is free only because the loop above has shifted the old .log.1 to
	        // .log.2.
	        logFile.renameTo(new File(iContext.getFilesDir() + "/" + iFileName + ".log.1"));
	        // Same path as before. The append below then creates a fresh empty file there.
	        logFile = new File(iContext.getFilesDir() + "/" + iFileName + ".log");
		}

		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(logFile, true);
			fos.write(aLog.getBytes("UTF-8"));
		} catch (Exception e) {
			
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e) {
					// nothing to do.
				}
		}
	}
}
