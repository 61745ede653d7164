/*
 * Runs HTTP requests in numbered slots. SetPckg stores a request in a slot. Execute builds a GET
 * or POST task for that request, records the task in the same slot and starts it. Each task's
 * callbacks are tagged with its slot index before they reach the manager's listener, so one
 * listener can tell the requests apart. Valid slots run from 0 to the constructor's count minus
 * one, and any other index throws.
 */
package id.co.raltatec.android.net.http;

import android.os.AsyncTask;

/** A fixed number of request slots; each slot runs its request as a GET or POST task. */
public class JHttpTaskManager {

	private final JHttpRequest[] iRequests;
	private final JAsyncHttpTask[] iTasks;
	private final MHttpTaskManagerListener iListener;

	public JHttpTaskManager(int aSlotCount, MHttpTaskManagerListener aListener) {
		iRequests = new JHttpRequest[aSlotCount];
		iTasks = new JAsyncHttpTask[aSlotCount];
		iListener = aListener;
	}

	public void SetPckg(int aIndex, JHttpRequest aRequest) {
		iRequests[aIndex] = aRequest;
	}

	public void Execute(int aIndex, boolean aCancelRunning) {
		Execute(aIndex, aCancelRunning, JAsyncHttpTask.KDefaultTimeout, JAsyncHttpTask.KDefaultTimeout);
	}

	/** Runs the slot's request; aCancelRunning first cancels a task of that slot still running. */
	public void Execute(final int aIndex, boolean aCancelRunning, int aConnectTimeout, int aReadTimeout) {
		JHttpRequest request = iRequests[aIndex];
		JAsyncHttpTask running = iTasks[aIndex];
		// Without aCancelRunning, an earlier task that is still running is left alone, and its
		// answer is still reported for this slot, possibly after the newer task's answer.
		if (aCancelRunning && running != null && running.getStatus() != AsyncTask.Status.FINISHED) {
			running.cancel(true);
		}

		MAsyncHttpTaskListener listener = new MAsyncHttpTaskListener() {

			@Override
			public void OnProgress(JAsyncHttpTask aTask, double aProgress) {
				iListener.OnProgress(JHttpTaskManager.this, aIndex, aProgress);
			}

			@Override
			public void OnComplete(JAsyncHttpTask aTask, JHttpResponse aResponse) {
				iListener.OnComplete(JHttpTaskManager.this, aIndex, aResponse);
			}

			@Override
			public void OnCancelled(JAsyncHttpTask aTask) {
				iListener.OnCancelled(JHttpTaskManager.this, aIndex);
			}
		};

		JAsyncHttpTask task;
		if (request instanceof JHttpPostRequest) {
			task = new JAsyncHttpPostTask((JHttpPostRequest) request, listener);
		} else if (request instanceof JHttpGetRequest) {
			task = new JAsyncHttpGetTask((JHttpGetRequest) request, listener);
		} else {
			// A slot that is empty or holds a plain JHttpRequest starts nothing and reports
			// nothing, and the previous task stays recorded.
			return;
		}
		task.SetTimeouts(aConnectTimeout, aReadTimeout);
		iTasks[aIndex] = task;
		task.execute();
	}
}
