package ObmeLor;

/**
 * One bill payment: what a request sends (source and destination accounts, amount, due date,
 * memo) and what the server answers (its transaction id, the processing status and date).
 * Account types are indexes: 0 CHECKING, 1 SAVINGS, 2 MONEYMRKT, 3 CREDITLINE.
 */
public class PaymentInfo extends TransactionParser {
	private TextBuffer bankId = new TextBuffer(), accountId = new TextBuffer(), amount = new TextBuffer(), serverId = new TextBuffer(),
			dateDue = new TextBuffer(), destBankId = new TextBuffer(), destAccountId = new TextBuffer(), memo = new TextBuffer(),
			billRefInfo = new TextBuffer(), status = new TextBuffer(), payeeId = new TextBuffer(), payeeName = new TextBuffer(),
			payeeListId = new TextBuffer(), payeeAccount = new TextBuffer(), datePaid = new TextBuffer(), timestamp = new TextBuffer();
	private int accountType, destAccountType;

	public void clear() {
		for (TextBuffer b : new TextBuffer[] { bankId, accountId, amount, serverId, dateDue, destBankId, destAccountId, memo, billRefInfo,
				status, payeeId, payeeName, payeeListId, payeeAccount, datePaid, timestamp })
			b.clear();
		accountType = destAccountType = 0;
	}

	/** Reads the payment from the …TRNRS the cursor stands on; the cursor stays there. */
	public void read(OfxElement element, OfxComponent formatter) {
		load(element, formatter);
	}

	/**
	 * Takes what the answer (PMTRS, PMTMODRS, PMTCANCRS or PMTINQRS) holds; fields it does not hold
	 * keep their values.
	 */
	@Override
	public void load(OfxElement element, OfxComponent formatter) {
		String body = null;
		for (String name : new String[] { "PMTRS", "PMTMODRS", "PMTCANCRS", "PMTINQRS" })
			if (element.hasElement(name))
				body = name + "/";
		if (body == null)
			return;
		take(element, body + "SRVRTID", serverId);
		String info = body + "PMTINFO/";
		take(element, info + "BANKACCTFROM/BANKID", bankId);
		take(element, info + "BANKACCTFROM/ACCTID", accountId);
		take(element, info + "TRNAMT", amount);
		take(element, info + "PAYEELSTID", payeeListId);
		take(element, info + "PAYACCT", payeeAccount);
		take(element, info + "BANKACCTTO/BANKID", destBankId);
		take(element, info + "BANKACCTTO/ACCTID", destAccountId);
		take(element, info + "MEMO", memo);
		take(element, info + "BILLREFINFO", billRefInfo);
		take(element, info + "PAYEEID", payeeId);
		take(element, body + "EXTDPAYEE/PAYEEID", payeeId);
		take(element, info + "PAYEE/NAME", payeeName);
		take(element, body + "EXTDPAYEE/NAME", payeeName);
		if (take(element, info + "DTDUE", dateDue))
			formatter.format(dateDue, dateDue.text());
		if (body.equals("PMTCANCRS/")) {
			status.set("CANCELEDON");
			datePaid.clear();
		} else if (take(element, body + "PMTPRCSTS/PMTPRCCODE", status)) {
			take(element, body + "PMTPRCSTS/DTPMTPRC", timestamp);
			formatter.format(timestamp, timestamp.text());
			datePaid.set(status.matches("PROCESSEDON") ? timestamp.text() : "");
		}
	}

	private static boolean take(OfxElement element, String path, TextBuffer out) {
		return element.hasElement(path) && readFieldEx(element, path, out, false);
	}

	public String getBankId() {
		return bankId.value();
	}

	public int setBankId(String id) {
		return bankId.set(id);
	}

	public String getAccountId() {
		return accountId.value();
	}

	public int setAccountId(String id) {
		return accountId.set(id);
	}

	/** The source account, as getAccountId. */
	public String getFromAccount() {
		return getAccountId();
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int type) {
		accountType = type;
	}

	public String getAmount() {
		return amount.value();
	}

	public int setAmount(String amount) {
		return this.amount.set(amount);
	}

	/** The server's transaction id (SRVRTID) of the payment. */
	public String getServerId() {
		return serverId.value();
	}

	public String getServerTransId() {
		return getServerId();
	}

	public int setPaymentId(String id) {
		return serverId.set(id);
	}

	public String getDateDue() {
		return dateDue.value();
	}

	public int setDateDue(String date) {
		return dateDue.set(date);
	}

	public String getDestBankId() {
		return destBankId.value();
	}

	public int setDestBankId(String id) {
		return destBankId.set(id);
	}

	public String getDestAccountId() {
		return destAccountId.value();
	}

	public int setDestAccountId(String id) {
		return destAccountId.set(id);
	}

	public int getDestAccountType() {
		return destAccountType;
	}

	public void setDestAccountType(int type) {
		destAccountType = type;
	}

	public String getMemo() {
		return memo.value();
	}

	public int setMemo(String memo) {
		return this.memo.set(memo);
	}

	public String getBillRefInfo() {
		return billRefInfo.value();
	}

	public int setBillRefInfo(String info) {
		return billRefInfo.set(info);
	}

	/** The processing status: WILLPROCESSON, PROCESSEDON, NOFUNDSON, FAILEDON or CANCELEDON. */
	public String getStatus() {
		return status.value();
	}

	public String getPayeeId() {
		return payeeId.value();
	}

	public String getPayeeName() {
		return payeeName.value();
	}

	public String getPayeeListId() {
		return payeeListId.value();
	}

	public String getPayeeAccount() {
		return payeeAccount.value();
	}

	/** The processing date once the payment is PROCESSEDON, else "". */
	public String getDatePaid() {
		return datePaid.value();
	}

	/** The date of the status (DTPMTPRC). */
	public String getTimestamp() {
		return timestamp.value();
	}
}
