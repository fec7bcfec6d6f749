/*
 * Runs a step node's body while collecting the records sent to processRecord. When any were
 * collected, the rows are emitted through the body's spec. The finally block releases the context,
 * pops the stack and unbinds _input even when the run throws.
 */
package ObmeLor;

import java.util.Vector;

import belvomex.RSBException;

public class ResultCollector extends StepBase
{
    private int recordCount = 0;
    private StepHandler nestedStep = null;

    public ResultCollector(String inputName, String outputName) throws RSBException
    {
        super(inputName, outputName);
    }
    
    public ResultCollector(String names) throws RSBException
    {
        super(names);
    }
    
    @Override
    public void execute(RequestContext ctx, boolean inBranch) throws RSBException
    {
		ctx.state.stack.push(node.body);
		ctx.getOrCreate("_input").bind(inputs);
	    rows = new Vector<PropertyBag>();
	    
		try {
			// Keeps the step that was current before entering this one, and every later record is
			// forwarded to it.
			nestedStep = ctx.currentStep();
			ctx.enter(this);
			node.run(ctx);
			
			if(rows != null && rows.size() > 0)
			{
				node.body.spec().emit(ctx, rows);
			}
		}
		finally {
			ctx.release();
			ctx.state.stack.pop();
			ctx.getOrCreate("_input").bind(null);
		}
    }
    
    @Override
    public void processRecord(RequestContext ctx, PropertyBag record) throws RSBException
    {
    	recordCount ++;
    	if(nestedStep != null) nestedStep.handle(ctx, record);
    	
    	if(node.body != null && node.body.spec() != null)
    	{
    		BodySpec spec = node.body.spec();
    		if(!spec.isSkipped() && spec.collect)
    		{
    			// The first collected record is preceded by a copy of the current item, so a
    			// non-empty rows list starts with that item.
    			if(rows.size() == 0)  rows.add(PropertyBag.copyOf(ctx.currentItem(), false));
    			rows.add(PropertyBag.copyOf(record, false));
    		}
    	}	
    }
}
