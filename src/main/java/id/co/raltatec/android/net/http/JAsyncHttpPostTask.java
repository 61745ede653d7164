package id.co.raltatec.android.net.http;

import id.co.raltatec.android.common.NNetUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

/** JAsyncHttpGetTask's POST twin: it sends the request's Content() first, then reads the answer alike. */
public class JAsyncHttpPostTask extends JAsyncHttpGetTask {

	public JAsyncHttpPostTask(JHttpPostRequest aHttpRequest,
			MAsyncHttpTaskListener aListener) {
		super(aHttpRequest, aListener);
	}

	@Override
	protected HttpURLConnection OpenConnectionL() throws IOException {
		return NNetUtils.PrepareHttpPostL(iHttpRequest.Url(), iConnectTimeout, iReadTimeout,
				iHttpRequest.AdditionalHeaders(), ((JHttpPostRequest) iHttpRequest).Content());
	}
}
