/*
 * Runs a named OFX operation through the framework and post-processes each row it returns. exec
 * builds the input item from the caller's inputs plus connection settings, forces aggregate output
 * and calls the operation with this object as callback. fireItem then sets an id on each row
 * before pushing it. The operation name stored by exec picks the id rule in fireItem, so exec must
 * run before any row arrives.
 */
package belvomex.ofxadoops;

import ofxcore.StringUtil;

import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

public class GetOfxData implements RSBCallback, RSBOperation {

	protected Vector pendingItems = new Vector();
	protected RSBContext context;
	protected String operation = null;
	/**
	 * Running count of positions, used as their id: the first position gets "1", the second "2".
	 */
	protected int invPositionCount = 0;
	
	public String info() {
		StringBuffer info = new StringBuffer();		
		info.append("<rsb:info                     desc='Perform an OfxOps Operation.'>");
		info.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		info.append("<output name='id'             desc='Id of the returned entity.' />");
		info.append("<output name='*'              desc='Entities may be returned with many values.' />");
		info.append("</rsb:info>");
		return info.toString();
	}

	public void exec(RSBContext context) throws RSBException {
		this.context = context;
		operation = context.getInput("operation");
		RSBItem item  = context.createItem();
		// Inputs are copied before setupConnection, so non-empty connection settings overwrite
		// same-named inputs.
		item.copyFrom(context.getInputItem());
		// The list operations include the raw aggregate only for this exact string.
		item.setAttr("outputagg","TRUE");
		Connection.setupConnection(context, item);
		context.call(operation, item, this);
	}

	public void fireItem(RSBItem item) throws RSBException {
		if(operation.equals("ofxListAccounts")){
			if(!StringUtil.isNullOrEmpty(item.getAttr("listid"))) item.setAttr("id", item.getAttr("listid"));
		} else if(operation.equals("ofxListInvPositions")){
			// assign an incrementing integer as the id for this entity
			invPositionCount++;
			item.setAttr("id", StringUtil.fromInt(invPositionCount));
		} else {
			if(!StringUtil.isNullOrEmpty(item.getAttr("fitid"))) item.setAttr("id", item.getAttr("fitid"));
		}
		context.pushItem();
	}
}
