/*
 * Holds the result of a request, fixed at construction; JAsyncHttpGetTask puts a TError number in
 * the status field when a request fails.
 */
package id.co.raltatec.android.net.http;

public class JHttpResponse {

	private final int iStatusCode;
	private final byte[] iContent;
	private final String iContentType;
	
	public JHttpResponse(int aStatusCode, byte[] aContent, String aContentType) {
		iStatusCode = aStatusCode;
		iContent = aContent;
		iContentType = aContentType;
	}
	
	public int StatusCode() {
		return iStatusCode;
	}
	
	public byte[] Content() {
		return iContent;
	}

	public String ContentType() {
		return iContentType;
	}
}
