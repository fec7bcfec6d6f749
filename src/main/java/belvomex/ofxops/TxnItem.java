/*
 * Pairs a transaction's position in a statement with its parsed posted date, so a list of these
 * can be sorted by date and mapped back to positions.
 */
package belvomex.ofxops;

import ObmeLor.OfxDate;

import belvomex.RSBException;

public class TxnItem implements Comparable
{
    private int index;
    
    private OfxDate date;

    public TxnItem(int index, String date) throws RSBException {
    	this.index=index;
    	this.date = OfxDate.parse(date);
    }
    
    
    /**
     * Returns -1 when comparing throws RSBException, and 0 when the other item or either date is
     * null.
     */
    public int compareTo (Object o) {
    	try {
    		return doCompare(o);
    	} catch (RSBException e) {
    		return -1;
    	}
    }
    
    private int doCompare (Object otherObject) throws RSBException {
    	int res = 0;	

        // check for null pointer
        if (otherObject != null) {
        	/* 	Compare date */
        	OfxDate otherDate = ((TxnItem)otherObject).getDate();
        
        	if (date!=null && otherDate!=null) {
        		res = date.compare(otherDate);   		
        	}    			

        }
 		
    	return res;		
    }


	public int getIndex() {
		return index;
	}


	public OfxDate getDate() {
		return date;
	}
}
