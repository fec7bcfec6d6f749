/*
 * Attribute item whose attribute names and values all come from one static OfxQueryAttributes
 * instance, so every OFXQueryItem gives identical answers.
 */
package belvomex.ofxadoops;

import ofxcore.AttributeContext;
import ofxcore.AttributeItem;
import ofxcore.OfxQueryAttributes;

import java.util.List;

import belvomex.RSBException;

public class OFXQueryItem extends AttributeItem {

	private static final OfxQueryAttributes queryAttrs = new OfxQueryAttributes();
	
	@Override
	public List<String> listAttrs() {
		return queryAttrs.listAttrs();
	}

	@Override
	public String getAttr(String attrName, AttributeContext context) throws RSBException {
		return queryAttrs.getAttr(attrName, context);
	}
}
