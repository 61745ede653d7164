/*
 * Callback that receives one finished log string to handle.
 */
package id.co.raltatec.android.log;

public interface MLogProcessor {
	public void process(String log);
}
