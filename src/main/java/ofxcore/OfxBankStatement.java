/*
 * Sets up a bank statement request. The superclass receives the message set, the request stem, the
 * account aggregate and its three field names. This class fills BANKID and ACCTTYPE, and reads
 * check and image fields for each transaction.
 */
package ofxcore;

import ObmeLor.OfxStatement;

/** The bank statement component: STMTRQ for BANKACCTFROM, with check and image details. */
public class OfxBankStatement extends OfxStatement {
	private static final String[] ACCOUNT_TYPES = { "CHECKING", "SAVINGS", "MONEYMRKT", "CREDITLINE" };

	public OfxBankStatement() {
		super("BANKMSGSRQV1", "STMT", "BANKACCTFROM", "BANKID", "ACCTID", "ACCTTYPE");
		setAccountType(0);
	}

	public void setBankId(String id) {
		account.put("BANKID", id);
	}

	/** 0 CHECKING, 1 SAVINGS, 2 MONEYMRKT, 3 CREDITLINE. */
	public void setAccountType(int type) {
		// type indexes ACCOUNT_TYPES directly, so a value outside 0..3 throws
		// ArrayIndexOutOfBoundsException.
		account.put("ACCTTYPE", ACCOUNT_TYPES[type]);
	}

	public String getTransactionCheckNumber(int i) {
		return field(i, "CHECKNUM");
	}

	public String getTransactionImageRef(int i) {
		return field(i, "IMAGEREF");
	}

	public String getTransactionImageRefType(int i) {
		return field(i, "IMAGEREFTYPE");
	}
}
