/*
 * Builds one statement request and reads its answer. The constructor fixes the message set, the
 * kind, the account aggregate and the account tags, each with an empty value. The setters then
 * fill in the ACCTID and the dates. buildMessage writes the request tree. parseResponse must run
 * before the getters, because they read the statement and the transaction rows it stores.
 */
package ObmeLor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A statement download: &lt;kind&gt;TRNRQ/&lt;kind&gt;RQ in its message set, with the account aggregate
 * and INCTRAN, answered by &lt;kind&gt;RS with a transaction list and balances. The bank, credit card,
 * loan and investment components are this one with their own account and answer parts.
 */
public class OfxStatement extends OfxComponent {
	private final String messageSet, kind, accountAggregate;
	/**
	 * Insertion order means the account leaves are written in the order the constructor received
	 * the tags; an ACCTID not among them is appended last.
	 */
	protected final Map<String, String> account = new LinkedHashMap<>();
	/**
	 * These hold the OFX text made by ofxDate; an empty string means the date is not sent.
	 */
	private String startDate = "", endDate = "";
	protected OfxElement.Node statement;
	protected List<OfxElement.Node> transactions = new ArrayList<>();

	protected OfxStatement(String messageSet, String kind, String accountAggregate, String... accountTags) {
		this.messageSet = messageSet;
		this.kind = kind;
		this.accountAggregate = accountAggregate;
		for (String tag : accountTags)
			account.put(tag, "");
	}

	public void setAccountId(String id) {
		account.put("ACCTID", id);
	}

	public void setStartDate(String date) {
		startDate = ofxDate(date);
	}

	public void setEndDate(String date) {
		endDate = ofxDate(date);
	}

	public void addStatementListener(OfxEventListener listener) {
		setListener(listener);
	}

	public void prepareFirewall() {
		resetFirewall();
	}

	public int requestStatement() {
		return submit();
	}

	public void importStatement(String path) {
		importFile(path);
	}

	@Override
	protected void buildMessage(OfxElement request) {
		// The cursor ends on the account aggregate, so the loop's leaves land inside it.
		request.open(messageSet).open(kind + "TRNRQ").add("TRNUID", newUid()).open(kind + "RQ").open(accountAggregate);
		// Tags still empty are written only while the request is verbose, which is the default.
		for (Map.Entry<String, String> e : account.entrySet())
			request.add(e.getKey(), e.getValue());
		// This returns to <kind>RQ, so the options sit beside the account aggregate; the three
		// closes below climb RQ, TRNRQ and the message set back to OFX.
		request.close();
		buildOptions(request);
		request.close().close().close();
	}

	/** The request's options after the account: here INCTRAN. */
	protected void buildOptions(OfxElement request) {
		includeTransactions(request, true);
	}

	/**
	 * With include false, only INCLUDE N is written and both dates are left out.
	 */
	protected void includeTransactions(OfxElement request, boolean include) {
		request.open("INCTRAN");
		if (include && !startDate.isEmpty())
			request.add("DTSTART", startDate);
		if (include && !endDate.isEmpty())
			request.add("DTEND", endDate);
		request.add("INCLUDE", include ? "Y" : "N").close();
	}

	@Override
	public int parseResponse() {
		// For example, "BANKMSGSRQV1" and "STMT" give "BANKMSGSRSV1/STMTTRNRS".
		String path = messageSet.replace("RQV1", "RSV1") + "/" + kind + "TRNRS";
		checkStatus(path);
		statement = parser.node(path + "/" + kind + "RS");
		if (statement == null)
			throw new OfxException(2000, "The answer holds no " + kind + "RS.");
		// These are the aggregates directly under the first child whose name ends in TRANLIST,
		// such as BANKTRANLIST; with no such child the list is empty.
		transactions = statement.rows("TRANLIST");
		return 0;
	}

	/**
	 * This is the first matching leaf, searched depth first in row i, else ""; an i outside the
	 * rows throws IndexOutOfBoundsException.
	 */
	protected String field(int i, String... names) {
		return transactions.get(i).find(names);
	}

	public int getTransactionCount() {
		return transactions.size();
	}

	public String getTransactionAggregate(int i) {
		return transactions.get(i).raw();
	}

	public String getTransactionAmount(int i) {
		return field(i, "TRNAMT");
	}

	public String getTransactionDate(int i) {
		return date(field(i, "DTUSER"));
	}

	public String getTransactionDatePosted(int i) {
		return date(field(i, "DTPOSTED"));
	}

	public String getTransactionEscrow(int i) {
		return field(i, "ESCRWTOTALAMT");
	}

	public String getTransactionFitId(int i) {
		return field(i, "FITID");
	}

	public String getTransactionInterest(int i) {
		return field(i, "INTAMT");
	}

	public String getTransactionMemo(int i) {
		return field(i, "MEMO");
	}

	public String getTransactionPayeeName(int i) {
		return field(i, "NAME");
	}

	public String getTransactionPrincipal(int i) {
		return field(i, "PRINAMT");
	}

	public String getTransactionTypeDescription(int i) {
		return describe(field(i, "TRNTYPE"));
	}

	public String getAvailableBalance() {
		return balance("AVAILBAL", "BALAMT");
	}

	public String getAvailableBalanceDate() {
		return date(balance("AVAILBAL", "DTASOF"));
	}

	public String getLedgerBalance() {
		return balance("LEDGERBAL", "BALAMT");
	}

	public String getLedgerBalanceDate() {
		return date(balance("LEDGERBAL", "DTASOF"));
	}

	/**
	 * Before parseResponse, or with no such aggregate, this gives "".
	 */
	protected String balance(String aggregate, String leaf) {
		OfxElement.Node n = statement == null ? null : statement.node(aggregate);
		return n == null ? "" : n.find(leaf);
	}

	public String getCurrencyCode() {
		return statement == null ? "" : statement.find("CURDEF");
	}
}
