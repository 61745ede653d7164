/*
 * Base of the HTTP tasks. Subclasses perform the request on a worker thread and return a
 * JHttpResponse. This class passes the progress, the result or the cancellation to a single
 * listener on the main thread. The connect and read timeouts default to 30000 ms each.
 */
package id.co.raltatec.android.net.http;

import android.os.AsyncTask;

import id.co.raltatec.android.common.TError;

public abstract class JAsyncHttpTask extends AsyncTask<Void, Double, JHttpResponse> {

	public static final int KDefaultTimeout = 30000;

	protected final JHttpRequest iHttpRequest;
	protected int iConnectTimeout = KDefaultTimeout;
	protected int iReadTimeout = KDefaultTimeout;
	private final MAsyncHttpTaskListener iListener;

	public JAsyncHttpTask(JHttpRequest aHttpRequest, MAsyncHttpTaskListener aListener) {
		iHttpRequest = aHttpRequest;
		iListener = aListener;
	}

	/** Timeouts in milliseconds (0: none); set them before execute(). */
	public void SetTimeouts(int aConnectTimeout, int aReadTimeout) {
		iConnectTimeout = aConnectTimeout;
		iReadTimeout = aReadTimeout;
	}

	protected JHttpResponse CreateCancelResponse() {
		// A cancelled request is reported with the KErrCancel number (-3) as its first value.
		return new JHttpResponse(TError.KErrCancel.Number(), new byte[]{0}, "");
	}

	@Override
	protected void onProgressUpdate(Double... aValues) {
		// Only the first published progress value is passed on.
		iListener.OnProgress(this, aValues[0]);
	}

	@Override
	protected void onPostExecute(JHttpResponse aResponse) {
		iListener.OnComplete(this, aResponse);
	}

	@Override
	protected void onCancelled() {
		iListener.OnCancelled(this);
	}
}
