package id.co.raltatec.android.net.http;

/** Called on the main thread with the slot index that the request ran in. */
public interface MHttpTaskManagerListener {

	void OnComplete(JHttpTaskManager aManager, int aIndex, JHttpResponse aResponse);

	void OnProgress(JHttpTaskManager aManager, int aIndex, double aPercentage);

	void OnCancelled(JHttpTaskManager aManager, int aIndex);
}
