/*
 * Exposes the loan statement on top of OfxStatement: the constructor names the loan message set,
 * request aggregate and account fields, and setLoanType fills the account type. The balance and
 * total getters read the parsed statement, and each getTxn method forwards to the inherited
 * getTransaction method of the same suffix.
 */
package ObmeLor;

/**
 * The loan statement component: LOANSTMTRQ for LOANACCTFROM, answered with LOANSTMTTRN rows
 * (LOANTRNAMT: PRINAMT, INTAMT, ESCRWAMT/ESCRWTOTALAMT), PRINBAL and the principal paid loan to date
 * (TOTALPRINLTD) and year to date (TOTALPRINYTD).
 */
public class LoanStatement extends OfxStatement {
	/**
	 * The order is the code order of setLoanType: index 2 gives MORTGAGE.
	 */
	private static final String[] LOAN_TYPES = { "AUTO", "CONSUMER", "MORTGAGE", "COMMERCIAL", "STUDENT", "MILITARY", "SMB",
			"CONSTR", "HOMEEQUITY" };

	public LoanStatement() {
		super("LOANMSGSRQV1", "LOANSTMT", "LOANACCTFROM", "ACCTID", "LOANACCTTYPE");
		// Every new request starts as an AUTO loan until another type is set.
		setLoanType(0);
	}

	/** 0 AUTO, 1 CONSUMER, 2 MORTGAGE, 3 COMMERCIAL, 4 STUDENT, 5 MILITARY, 6 SMB, 7 CONSTR, 8 HOMEEQUITY. */
	public void setLoanType(int type) {
		// A type outside 0 to 8 throws ArrayIndexOutOfBoundsException and leaves the account type
		// unchanged.
		account.put("LOANACCTTYPE", LOAN_TYPES[type]);
	}

	public int getStatement() {
		return submit();
	}

	public void readFromFile(String path) {
		importFile(path);
	}

	public String getPrincipalBalance() {
		return balance("PRINBAL", "BALAMT");
	}

	public String getPrincipalBalanceDate() {
		// DTASOF of PRINBAL, formatted by the DateFormat setting; "" when there is no date.
		return date(balance("PRINBAL", "DTASOF"));
	}

	public String getTotalPrincipalLtd() {
		// Before any answer is read or imported, statement is null and the total is "".
		return statement == null ? "" : statement.find("TOTALPRINLTD");
	}

	public String getTotalPrincipalYtd() {
		return statement == null ? "" : statement.find("TOTALPRINYTD");
	}

	public String getTxnAggregate(int i) {
		return getTransactionAggregate(i);
	}

	public String getTxnAmount(int i) {
		return getTransactionAmount(i);
	}

	public String getTxnDate(int i) {
		return getTransactionDate(i);
	}

	public String getTxnDatePosted(int i) {
		return getTransactionDatePosted(i);
	}

	public String getTxnEscrow(int i) {
		return getTransactionEscrow(i);
	}

	public String getTxnFitId(int i) {
		return getTransactionFitId(i);
	}

	public String getTxnInterest(int i) {
		return getTransactionInterest(i);
	}

	public String getTxnMemo(int i) {
		return getTransactionMemo(i);
	}

	public String getTxnPayeeName(int i) {
		return getTransactionPayeeName(i);
	}

	public String getTxnPrincipal(int i) {
		return getTransactionPrincipal(i);
	}

	public String getTxnTypeDescription(int i) {
		return getTransactionTypeDescription(i);
	}
}
