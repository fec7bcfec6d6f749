package ObmeLor;

import belvomex.RSBException;

/** The handler of a script tag: runs it in a request and describes it. */
public interface TagHandler
{
	void run(RequestContext ctx) throws RSBException;

	String describe();
}
