/*
 * Appends each log string to <name>.log in the app's files directory. Once that file grows past
 * the size limit, the numbered backups shift up, the live file becomes <name>.log.1, and every
 * backup is posted to the service URL. Uploads run through a JHttpTaskManager with one slot per
 * entry of files, so a callback's slot index is an index into that array. A backup is deleted only
 * when the server's JSON reply has an error field of 0 or less; otherwise it stays and is sent
 * again at the next rotation.
 */
package id.co.raltatec.android.log;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpResponse;
import id.co.raltatec.android.net.http.JHttpTaskManager;
import id.co.raltatec.android.net.http.MHttpTaskManagerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class JHttpLogRotator implements MLogProcessor  {
	
	private static final String KTag = "JHttpLogRotator";
	
	private String iFileName;
	private Context iContext;
	private long iFileSizeLimit;
	private int iMaxRotation;
	private String iUrl;
	/**
	 * Current listing of rotated files; its order fixes each upload's task slot and so the index
	 * the completion callback deletes by.
	 */
	public File[] files;
	private int fileCount;
	private JHttpPostRequest mPostRequest;
	private JHttpTaskManager mMgr;
	
	private MHttpTaskManagerListener mMgrListener = new MHttpTaskManagerListener() {

		@Override
		public void OnComplete(JHttpTaskManager aTaskMgr, int aIndex,JHttpResponse aResponse) {
				// On a null response, a negative status code, unreadable JSON or a positive error
				// field, the callback returns early and the file is kept.
				if(aResponse == null){
					Log.d(KTag,"aResponse is null");
					return;
				}
				Log.d(KTag,new String(aResponse.Content()));
				Log.d(KTag,"OnComplete - aResponse.StatusCode is " + aResponse.StatusCode());
				if(aResponse.StatusCode() < 0){
					if(aResponse.StatusCode() == TError.KErrWrite.Number()){
						Log.d(KTag,TError.KErrWrite.toString());
					}
					
					return;
				}
				
		        try {
					JSONObject obj = new JSONObject(new String(aResponse.Content()));
					// A reply without an integer error field throws JSONException and is treated
					// as a failure too.
					if(obj.getInt("error") > 0){
						Log.d(KTag,"Error : " + obj.getInt("error"));
				        Log.d(KTag,"Error Message: " + obj.getString("message"));
					    return;
					}
					
				} catch (JSONException e) {
					Log.d(KTag,"Exception Raised : " + e.toString());
					return;
				}
		        
				// the upload succeeded, so the rotated file is no longer needed. An answer from before
				// the latest rotation is ignored: its file has been renamed and is sent again.
				synchronized (JHttpLogRotator.this) {
					if (aTaskMgr == mMgr)
						files[aIndex].delete();
				}
		}

		@Override
		public void OnProgress(JHttpTaskManager aTaskMgr, int aIndex,double aPercentage) {
		}

		@Override
		public void OnCancelled(JHttpTaskManager aTaskMgr, int aIndex) {
		}	
	};
	
	public JHttpLogRotator(Context aContext, final String aFileName, long aFileSizeLimit, int aMaxRotation, String aUrl) {
		iContext = aContext;
		iFileName = aFileName;
		iFileSizeLimit = aFileSizeLimit;
		iMaxRotation = aMaxRotation;
		iUrl = aUrl;		
		
		File dir = new File(iContext.getFilesDir().toString());
		
		files = dir.listFiles(new FilenameFilter () {

		@Override
		public boolean accept(File dir, String name) {
				 // Matches names like myapp.log.3: the base name, ".log.", then one or more
				 // digits; the live file myapp.log is not included.
				 return name.matches(iFileName + "[\\.]log[\\.][0-9]+");
			}	
			
		});
		
		fileCount = files.length;
		
		Log.d(KTag,"fileCount " + fileCount);
		
		mMgr = new JHttpTaskManager(fileCount,mMgrListener);
	}
	
	@Override
	public synchronized void process(String aLog) {
		File logFile = new File(iContext.getFilesDir() + "/" + iFileName + ".log");
		
		// Size is checked before appending, so the entry that crosses the limit still lands in the
		// old file: with a 10240 limit and 10000 bytes on disk, a 500-byte entry makes 10500, and
		// the next call rotates.
		if (logFile.length() > iFileSizeLimit) {
			File dir = new File(iContext.getFilesDir().toString());
			
			files = dir.listFiles(new FilenameFilter () {
			
			@Override
			public boolean accept(File dir, String name) {
					 return name.matches(iFileName + "[\\.]log[\\.][0-9]+");
				}	
				
			});

	    	// Highest number first, so .log.2 becomes .log.3 before .log.1 takes the name .log.2,
	    	// and each rename targets a number already vacated.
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
	    	
	    	// Deletes the last log.
			File lastLog = new File(iContext.getFilesDir() + "/" + iFileName + ".log." + iMaxRotation);
			if (lastLog.exists())
				lastLog.delete();
			
			// Renames all the rest.	        
	        for (File f : files) {
		        int lastLogNumber = Integer.parseInt(f.getName().substring(f.getName().lastIndexOf('.') + 1));
		        f.renameTo(new File(iContext.getFilesDir() + "/" + iFileName + ".log." + (lastLogNumber + 1)));
	        }
	        
	        // Renames the current log to log.1
	        logFile.renameTo(new File(iContext.getFilesDir() + "/" + iFileName + ".log.1"));
	        logFile = new File(iContext.getFilesDir() + "/" + iFileName + ".log");
	        
	        dir = new File(iContext.getFilesDir().toString());
			
			// Listed again after the renames so the array holds the new names, including the fresh
			// .log.1, before its indices become task slots.
			files = dir.listFiles(new FilenameFilter () {
			
			@Override
			public boolean accept(File dir, String name) {
					 return name.matches(iFileName + "[\\.]log[\\.][0-9]+");
				}	
				
			});
			// A task slot for each file of this listing, in a new manager that marks the listing.
			mMgr = new JHttpTaskManager(files.length, mMgrListener);
	        
	         // Uploads every rotated log file.
	         int i = 0;
	         for (File f : files) {
	        	 FileInputStream fis = null;
	        	 
	        	 try {  
	        		 // The whole file is read into one buffer sized from its length.
	        		 byte[] b = new byte[(int) f.length()];
	        		 fis = new FileInputStream(f);
				     fis.read(b);
				     fis.close();
				     
				     // Form body; each value is URL-encoded.
				     String param = "device_id="+ NNetUtils.EncodeUrlUtf8(NAppUtils.GetDeviceModel()) + "&unique_id=" + 
						 NNetUtils.EncodeUrlUtf8(String.valueOf(NAppUtils.GetAndroidId(iContext)))+ "&file_contents="+ NNetUtils.EncodeUrlUtf8(new String(b));					
					
					// Stored in slot i, which matches this file's index in files.
					mPostRequest = new JHttpPostRequest(iUrl,param.getBytes("UTF-8"));
					mMgr.SetPckg(i, mPostRequest);
					mMgr.Execute(i, false, 0, 0);
	        	 } catch (FileNotFoundException e) {
				    if (fis != null)
						try {
					        fis.close();
					     } catch (Exception e2) {}
				 } catch (IOException e) {
						if (fis != null)
							try {
						        fis.close();
						     } catch (Exception e2) {}
				 }
	        	 
	        	 i++;
	         }
		}

		FileOutputStream fos = null;
		
		try {
			// Opened in append mode, creating the file after a rotation; a write error is
			// swallowed, so the entry is lost and process returns normally.
			fos = new FileOutputStream(logFile, true);
			fos.write(aLog.getBytes("UTF-8"));
		} catch (Exception e) {
			
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e) {}
		}
	}	
}
