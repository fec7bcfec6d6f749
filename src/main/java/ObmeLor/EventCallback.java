/*
 * Declares callbacks for status, named events, data chunks, warnings, failures and completion.
 */
package ObmeLor;

public interface EventCallback
{
	void onStatus(int code, String description);
	void onEvent(String eventName, int status, String record);
	void onData(byte[] data, boolean more);
	void onWarning(int code, String description);
	void onFailure(int code, String description);
	void onComplete();
}
