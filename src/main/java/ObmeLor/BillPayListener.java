package ObmeLor;

/**
 * Receives the answers of a BillPayRequest: the status of each transaction, errors, and the
 * payments and payees a request or a synchronisation returns.
 */
public interface BillPayListener {
	void onStatus(String trnUid, int code, String severity);

	void onError(int id, String message);

	void onPayment(String serverTransId, String status, String payeeListId, String payeeId, String payeeName, String payeeAccount,
			String fromAccountId, String amount, String dateDue, String datePaid, String timestamp);

	void onPayee(String listId, String type, String name, String addr1, String addr2, String addr3, String city, String state,
			String postalCode, String country, String phone, String payeeAccount, String payeeId, String defaultScope,
			String defaultDaysToPay);
}
