/*
 * Binds a script body that enumerates 1 to 3 and pushes one record per value, attaches it to a
 * ResultCollector, and runs it in a context whose current step forwards records to a list. The
 * body's spec callback must get the records as one batch, each pushed record must still reach the
 * enclosing step, and that step must be current again afterwards.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class ResultCollectorTest
{
	@Test
	void bodyOfThreeRecordsIsEmittedAsOneBatch() throws Exception {
		ScriptNode node = ScriptTag.bind(ScriptNode.parse("<body><rsb:enum range='1..3'>"
			+ "<rsb:set item='r' attr='n' value='[_value]'/><rsb:push item='r'/></rsb:enum></body>", "test"));
		Vector<Vector<PropertyBag>> batches = new Vector<Vector<PropertyBag>>();
		node.spec = new BodySpec(true, (ctx, batch) -> batches.add(batch));
		ResultCollector collector = new ResultCollector("in,out");
		collector.attach(node);
		RequestContext ctx = new RequestContext();
		Vector<PropertyBag> forwarded = new Vector<PropertyBag>();
		StepHandler enclosing = (c, record) -> forwarded.add(record);
		ctx.enter(enclosing);
		collector.execute(ctx, false);

		assertEquals(1, batches.size());
		Vector<PropertyBag> batch = batches.get(0);
		// the current record first, then the three records
		assertEquals(4, batch.size());
		assertEquals("1", batch.get(0).getAttr("_value"));
		assertEquals("1 2 3", batch.get(1).getAttr("n") + " " + batch.get(2).getAttr("n") + " " + batch.get(3).getAttr("n"));
		assertEquals(3, forwarded.size());
		assertEquals(enclosing, ctx.currentStep());
	}
}
