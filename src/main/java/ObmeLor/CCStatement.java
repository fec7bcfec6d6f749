package ObmeLor;

/** The credit card statement component: CCSTMTRQ for CCACCTFROM. */
public class CCStatement extends OfxStatement {
	public CCStatement() {
		super("CREDITCARDMSGSRQV1", "CCSTMT", "CCACCTFROM", "ACCTID");
	}

	public void setCardNumber(String number) {
		setAccountId(number);
	}
}
