package ObmeLor;

/** What a ConnectionCore reports its events to; ConnectionBean passes them on to its listener. */
public interface ConnectionApi {
	void fireMessage(String containerId, int layoutOp, String message);

	void fireStatus(int statusid, String statusMesage);

	void fireError(int msgid, String errorMessage);
}
