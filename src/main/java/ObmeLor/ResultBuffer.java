package ObmeLor;

import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBException;
import belvomex.RSBItem;

/** Receives the items a script pushes: passes each on to next (when given) and, while collecting, keeps it. */
class ResultBuffer implements RSBCallback {
	private final RSBCallback next;
	private final Vector<RSBItem> results = new Vector<RSBItem>();
	private boolean collecting = false;

	public ResultBuffer(RSBCallback next) {
		this.next = next;
	}

	public void setCollecting(boolean collecting) {
		this.collecting = collecting;
	}

	public void fireItem(RSBItem item) throws RSBException {
		if (collecting)
			results.add(item);
		if (next != null)
			next.fireItem(item);
	}

	public Vector<RSBItem> getResults() {
		return results;
	}
}
