package ObmeLor;

import java.util.Vector;

import belvomex.RSBException;

/** How a step's body hands on its records: whether they are collected, and who receives each batch. */
public class BodySpec
{
	/** Receives the batches a step emits. */
	public interface Receiver
	{
		void receive(RequestContext ctx, Vector<PropertyBag> batch) throws RSBException;
	}

	public boolean collect;
	private final Receiver receiver;

	public BodySpec(boolean collect, Receiver receiver) {
		this.collect = collect;
		this.receiver = receiver;
	}

	/** With no receiver, the body's output goes nowhere. */
	public boolean isSkipped() {
		return receiver == null;
	}

	public void emit(RequestContext ctx, Vector<PropertyBag> batch) throws RSBException {
		if (receiver != null)
			receiver.receive(ctx, batch);
	}
}
