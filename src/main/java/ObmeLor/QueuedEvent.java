package ObmeLor;

import java.util.Vector;

import belvomex.RSBItem;

/** An event waiting in EventQueueWorker's queue: the script source to bind, the event to call there and its input data. */
class QueuedEvent {
	/** Receives the items the event's script pushed, or null when the event failed. */
	interface Handler {
		void onResult(Vector<RSBItem> rows);
	}

	public final String sourceName;
	/** The event to call; it is also the event's type ("log" for a log event). */
	public final String eventName;
	public final String type;
	/** The event's input, handed to the script. */
	public final PropertyBag data;
	public final Handler handler;

	public QueuedEvent(String sourceName, String eventName, PropertyBag data, Handler handler) {
		this.sourceName = sourceName;
		this.eventName = eventName;
		this.type = eventName;
		this.data = data;
		this.handler = handler;
	}
}
