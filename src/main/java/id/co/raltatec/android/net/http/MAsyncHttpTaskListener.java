/*
 * Receives the progress, the result or the cancellation of one async HTTP task, together with that
 * task.
 */
package id.co.raltatec.android.net.http;

public interface MAsyncHttpTaskListener {

	void OnProgress(JAsyncHttpTask aTask, double aProgress);

	void OnComplete(JAsyncHttpTask aTask, JHttpResponse aResponse);

	void OnCancelled(JAsyncHttpTask aTask);
}
