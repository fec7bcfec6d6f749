package ObmeLor;

import belvomex.RSBException;

/** Turns a response's content into the request's item. */
interface ResponseParser {
	PropertyBag parse(RequestContext context, ResponseContent response) throws RSBException;
}
