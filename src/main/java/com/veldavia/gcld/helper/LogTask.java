/*
 * Builds a crash report off the main thread and then shares it. doInBackground runs logcat with
 * -d, which prints the buffered device log and exits, and puts CrashHandler's device information
 * in front of it. onPostExecute then runs on the main thread: it dismisses the progress dialog it
 * was given and opens a chooser for a plain-text send intent. The report field carries the text
 * from the background step to the main-thread step. If logcat cannot be run or read, a report is
 * still sent, with the error message in place of the log.
 */
package com.veldavia.gcld.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.raltatec.android.c3k.R;

/**
 * Collects the device information and the device log for a crash report, then hands the report
 * to a send intent.
 */
public class LogTask extends AsyncTask<Void, Void, Void> {
	private final Activity activity;
	private final Context context;
	private final ProgressDialog dialog;
	private String report;

	public LogTask(Activity act, Context ctx, ProgressDialog pd) {
		activity = act;
		context = ctx;
		dialog = pd;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String log;
		try {
			Process p = Runtime.getRuntime().exec(new String[] { "logcat", "-d" });
			log = CrashHandler.readAllOf(p.getInputStream());
		} catch (Exception e) {
			Log.e(CrashHandler.TAG, "device log unavailable", e);
			log = "Device log unavailable: " + e.getMessage() + "\n";
		}
		report = CrashHandler.getMobileInfo() + "\n" + log;
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		dialog.dismiss();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.crash_title));
		send.putExtra(Intent.EXTRA_TEXT, report);
		activity.startActivity(Intent.createChooser(send, context.getString(R.string.crash_title)));
	}
}
