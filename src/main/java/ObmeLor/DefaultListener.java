package ObmeLor;

/** The listener a component has when none was given: it ignores every event. */
class DefaultListener implements ConnectionListener {
	public void onMessage(String containerId, int layoutOp, String message) {
	}

	public void onStatus(int statusid, String statusMesage) {
	}

	public void onError(int msgid, String errorMessage) {
	}
}
