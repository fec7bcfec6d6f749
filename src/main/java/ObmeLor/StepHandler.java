package ObmeLor;

import belvomex.RSBException;

/** Receives the records produced while it is the request's current step. */
public interface StepHandler
{
	void handle(RequestContext ctx, PropertyBag record) throws RSBException;
}
