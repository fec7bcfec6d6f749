package ObmeLor;

import java.util.Vector;

import belvomex.RSBException;

/**
 * A step of a script: it runs its node's body and processes the records the body produces. It is
 * made with the names of its input and output.
 */
public abstract class StepBase implements StepHandler
{
	protected final String inputName, outputName;
	/** The tag the step runs; node.body.spec() says how it hands on what it collected. */
	protected ScriptNode node;
	/** The values bound into the input item while the step runs. */
	protected PropertyBag inputs = new PropertyBag();
	protected Vector<PropertyBag> rows;

	public StepBase(String inputName, String outputName) throws RSBException {
		if (inputName == null || inputName.trim().isEmpty() || outputName == null || outputName.trim().isEmpty())
			throw new RSBException("rsb:step", "A step needs an input and an output name.");
		this.inputName = inputName.trim();
		this.outputName = outputName.trim();
	}

	/** names: "input,output". */
	public StepBase(String names) throws RSBException {
		this(names == null ? null : names.split(",", 2)[0], names == null || names.indexOf(',') < 0 ? null : names.split(",", 2)[1]);
	}

	public void attach(ScriptNode node) {
		this.node = node;
	}

	public abstract void execute(RequestContext ctx, boolean inBranch) throws RSBException;

	public abstract void processRecord(RequestContext ctx, PropertyBag record) throws RSBException;

	public void handle(RequestContext ctx, PropertyBag record) throws RSBException {
		processRecord(ctx, record);
	}
}
