/*
 * Runs an HTTP GET in the background and returns the status code, whole body and content type as
 * one JHttpResponse. doInBackground opens the connection through OpenConnectionL, which
 * JAsyncHttpPostTask overrides, then picks plain or gzip decoding and reads the body in 256-byte
 * chunks while publishing progress. It checks isCancelled before each step and after each chunk.
 * Each failure returns a response whose status is a TError number, with a one-byte zero body and
 * an empty content type, instead of throwing.
 */
package id.co.raltatec.android.net.http;

import android.util.Log;

import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.common.stdc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.zip.GZIPInputStream;

public class JAsyncHttpGetTask extends JAsyncHttpTask {

	private static final String KTag = "JAsyncHttpGetTask";
	
	public JAsyncHttpGetTask(JHttpGetRequest aHttpRequest,
			MAsyncHttpTaskListener aListener) {
		super(aHttpRequest, aListener);
	}

	protected JAsyncHttpGetTask(JHttpRequest aHttpRequest,
			MAsyncHttpTaskListener aListener) {
		super(aHttpRequest, aListener);
	}

	/** Opens the connection that the answer is read from; JAsyncHttpPostTask sends its body here. */
	protected HttpURLConnection OpenConnectionL() throws MalformedURLException, ProtocolException, IOException {
		return NNetUtils.PrepareHttpGetL(iHttpRequest.Url(), iConnectTimeout, iReadTimeout, iHttpRequest.AdditionalHeaders());
	}

	@Override
	protected JHttpResponse doInBackground(Void... params) {
		
		HttpURLConnection con;
		
		byte[] miniBuf = new byte[256];
		
		Log.d(KTag, "checking cancellation before preparing http get with url: " + iHttpRequest.Url());
		
		// Cancellation is checked between network steps so a cancel stops the work before the next
		// blocking call.
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			return CreateCancelResponse();
		}
		
		try {
			con = OpenConnectionL();
		} catch (MalformedURLException e) {
			Log.d(KTag, "MalformedURLException raised");
			return new JHttpResponse(TError.KErrBadName.Number(), new byte[]{0}, "");
		} catch (ProtocolException e) {
			Log.d(KTag, "ProtocolException raised");
			return new JHttpResponse(TError.KErrNotSupported.Number(), new byte[]{0}, "");
		} catch (IOException e) {
			Log.d(KTag, "IOException raised");
			return new JHttpResponse(TError.KErrCouldNotConnect.Number(), new byte[]{0}, "");
		}
		
		Log.d(KTag, "checking cancellation before determining the content type");
		
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			return CreateCancelResponse();
		}

		// Only a Content-Encoding of gzip, in any letter case, is unpacked; a missing or different
		// encoding is read as raw bytes.
		boolean is_gzip_stream = false;
		
		if (con.getContentEncoding() == null) {
			is_gzip_stream = false;
		} else if (con.getContentEncoding().equalsIgnoreCase("gzip")){
			is_gzip_stream = true;
		}
		
		Log.d(KTag, "checking cancellation before getting the content");
		
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			return CreateCancelResponse();
		}

		InputStream is;
		
		if (is_gzip_stream) {
			Log.d(KTag, "ready to receive gzip");
			try {
				is = new GZIPInputStream(con.getInputStream());
			} catch (IOException e) {
				Log.d(KTag, "gzip IOException raised: " + e.getMessage());
				return new JHttpResponse(TError.KErrBadDescriptor.Number(), new byte[]{0}, "");
			}
		} else {
			Log.d(KTag, "ready to receive plain text");
			try {
				is = con.getInputStream();
			} catch (IOException e) {
				Log.d(KTag, "IOException raised: " + e.getMessage());
				return new JHttpResponse(TError.KErrBadDescriptor.Number(), new byte[]{0}, "");
			}
		}

		Log.d(KTag, "checking cancellation before getting the content length");
		
		// From here on the stream is open, so every early return closes it first.
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			try { is.close(); } catch (IOException e) {}
			return CreateCancelResponse();
		}

		int content_length = con.getContentLength();
		// A server that sends no length makes getContentLength return -1, and then no progress is
		// published.
		boolean content_length_available = (content_length > 0)?true:false;
		
		Log.d(KTag, "content-length: " + content_length);
		Log.d(KTag, "content-length is available: " + content_length_available);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		Log.d(KTag, "checking cancellation before reading");
		
		if (isCancelled()) {
			Log.d(KTag, "is cancelled is true - cancelling");
			try { is.close(); } catch (IOException e) {}
			return CreateCancelResponse();
		}
		
		int t_total_read_bytes = 0;
		
		boolean iscancelled = isCancelled();
		
		while (!iscancelled) {
			int bytes_read;
			
			try {
				stdc.memset(miniBuf, 0, miniBuf.length);
				bytes_read = is.read(miniBuf);
				t_total_read_bytes += bytes_read;
				// Progress is a fraction, not a percent: 512 of 2048 bytes read publishes 0.25.
				if (content_length_available) {
					publishProgress((double) t_total_read_bytes / (double) content_length);
				}
			} catch (IOException e) {
				try { is.close(); } catch (IOException e2) {}
				return new JHttpResponse(TError.KErrCommsBreak.Number(), new byte[]{0}, "");
			}
			
			// read returns -1 at end of stream, which ends the loop as a completed download.
			if (bytes_read == -1) {
				break;
			}
			
			baos.write(miniBuf, 0, bytes_read);

			iscancelled = isCancelled();
		}
		
		try {
			is.close();
		} catch (IOException e) {
			
		}

		// A cancel seen after the last chunk discards the bytes read so far.
		if (iscancelled) {
			Log.d(KTag, "break from loop because of cancel is called");
			return CreateCancelResponse();
		}

		Log.d(KTag, "break from loop because of download completion");
		
		try {
			// The status code is read only after the body; if that call fails the result carries
			// KErrGeneral.
			return new JHttpResponse(con.getResponseCode(), baos.toByteArray(), con.getContentType());
		} catch (IOException e) {
			return new JHttpResponse(TError.KErrGeneral.Number(), new byte[]{0}, "");
		}
	}

}
