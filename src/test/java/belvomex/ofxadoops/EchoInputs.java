/*
 * Lets a test see the input values an operation receives once the script's values, the
 * connection's Other setting and the defaults declared in info() are merged. exec writes one
 * output per requested name, adds the mapped path, and pushes a single item.
 */
package belvomex.ofxadoops;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

/** Test operation ofxadoEchoInputs: outputs the inputs named in "names", and the mapped localfile as "path". */
public class EchoInputs implements RSBOperation {
	public String info() {
		return "<rsb:info desc='Echo.'><input name=outputagg desc='Whether it's on' default=FALSE />"
			+ "<input name='proxy_ssltype' desc='The proxy server's SSL type.' def='AUTO'/>"
			+ "<input name=sorttxns desc='Sorts.' values='ASC,DESC' default='ASC' /></rsb:info>";
	}

	public void exec(RSBContext context) throws RSBException {
		for (String name : context.getInput("names").split(","))
			context.setOutput(name, context.getInput(name));
		context.setOutput("path", context.mapPath(context.getInput("localfile")));
		context.pushItem();
	}
}
