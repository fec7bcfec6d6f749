/*
 * Looks up the script info for the table named in the input, through the context's connection
 * service. It then outputs one item for each attr child, carrying six of that child's attributes.
 * The info() text declares the input and the outputs that callers of the operation see.
 */
package ofxcore;

import ObmeLor.ScriptNode;
import ObmeLor.RssConnection;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

/** The operation that lists a table's columns: one item per attr of its script's rsb:info, in order. */
public class TableColumnsOperation implements RSBOperation {

	public String info() {
		return "<rsb:info desc='Lists the columns of a table.'>"
			+ "<input name='table' desc='The table.' required='true'/>"
			+ "<output name='name' desc='The column name.'/>"
			+ "<output name='type' desc='Its xs:type.'/>"
			+ "<output name='key' desc='Whether it is the key.'/>"
			+ "<output name='readonly' desc='Whether it is read-only.'/>"
			+ "<output name='required' desc='Whether it is required.'/>"
			+ "<output name='desc' desc='Its description.'/>"
			+ "</rsb:info>";
	}

	public void exec(RSBContext context) throws RSBException {
		ScriptNode info = ((RssConnection) context.getService("connection")).info(context.getInput("table"));
		for (ScriptNode attr : info.children()) {
			// Other kinds of child are skipped, so the number of items equals the number of attr
			// children.
			if (!attr.name.equals("attr"))
				continue;
			context.setOutput("name", attr.attr("name"));
			context.setOutput("type", attr.attr("xs:type"));
			context.setOutput("key", attr.attr("key"));
			context.setOutput("readonly", attr.attr("readonly"));
			context.setOutput("required", attr.attr("required"));
			context.setOutput("desc", attr.attr("desc"));
			// Called after all six outputs are set, so those six values belong to the same item.
			context.pushItem();
		}
	}
}
