package ObmeLor;

/** Receives the events of a Client component. */
public interface ConnectionListener {
	void onMessage(String containerId, int layoutOp, String message);

	void onStatus(int statusid, String statusMesage);

	void onError(int msgid, String errorMessage);
}
