/*
 * Runs bill payment requests against a local OFX server loaded from a stub data file. The server
 * is started with port 0 before each test and stopped after it. The test class is also the
 * listener: each callback becomes a short string in events, so a test can assert the exact
 * sequence of statuses, payments and payees. Helpers build a signed-on request for a given OFX
 * version, add a payee through a fresh request, and prepare a payment with a fixed bank, account
 * and due date.
 */
package ObmeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ofxserver.OfxServer;

class BillPayRequestTest implements BillPayListener {
	OfxServer server;
	String url;
	/**
	 * Every callback appends here in arrival order. Tests clear the list after setup steps whose
	 * callbacks they do not check.
	 */
	List<String> events = new ArrayList<>();

	public void onStatus(String trnUid, int code, String severity) {
		events.add("status " + code + " " + severity);
	}

	public void onError(int id, String message) {
		events.add("error " + id);
	}

	public void onPayment(String serverTransId, String status, String payeeListId, String payeeId, String payeeName, String payeeAccount,
			String fromAccountId, String amount, String dateDue, String datePaid, String timestamp) {
		events.add("payment " + serverTransId + " " + status + " " + payeeListId + " " + payeeName + " " + amount + " " + dateDue);
	}

	public void onPayee(String listId, String type, String name, String addr1, String addr2, String addr3, String city, String state,
			String postalCode, String country, String phone, String payeeAccount, String payeeId, String defaultScope,
			String defaultDaysToPay) {
		events.add("payee " + listId + " " + type + " " + name + " " + city + " " + state + " " + payeeAccount + " " + defaultDaysToPay);
	}

	@BeforeEach
	void start() throws Exception {
		server = new OfxServer(Paths.get("stubs/ofxserver/sample.dat"));
		// The returned URL is where every request in the test is sent.
		url = server.start(0);
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	BillPayRequest request(String version) {
		BillPayRequest r = new BillPayRequest(this, null);
		r.setFIUrl(url);
		r.setFIOrganization("EXAMPLEBANK");
		r.setFIId("1001");
		r.setUser("alice");
		r.setPassword("s3cret");
		// Tests pass 102, 103 or 200 here, so each flow runs under more than one OFX version.
		r.config("OFXVersion=" + version);
		return r;
	}

	/** Adds a payee on a new request object and gives the payee as the server answered it. */
	PayeeRecord addPayee(String version, String name, String city) {
		// A new request for each payee keeps the adds independent. The returned record is the one
		// the response filled in, including the list id the server assigned.
		BillPayRequest r = request(version);
		r.setPayee(new PayeeRecord(name, "1 Main St", "NY", city, "US", "555-0199"));
		r.getPayee().setPostalCode("12207");
		r.getPayee().setPayeeAccount("ACC-" + name);
		r.addPayee();
		return r.getPayee();
	}

	BillPayRequest payment(String version, PayeeRecord payee, String amount) {
		BillPayRequest r = request(version);
		PaymentInfo p = r.getPayment();
		p.setBankId("121000248");
		p.setAccountId("1000001");
		p.setAmount(amount);
		p.setDateDue("12/31/2099 12:00:00 PM");
		r.setPayee(payee);
		return r;
	}

	@Test
	void paymentIsAddedModifiedCancelledAndInquired() {
		PayeeRecord payee = addPayee("102", "Power", "Albany");
		// On a fresh server, payees are numbered P1, P2 and so on, and payments S1 onward, in
		// order of creation.
		assertEquals("P1", payee.getPayeeListId());
		BillPayRequest r = payment("102", payee, "42.50");
		r.addPayment();
		String id = r.getPayment().getServerId();
		assertEquals("S1", id);
		assertEquals("WILLPROCESSON", r.getPayment().getStatus());
		assertEquals("E1", r.getPayee().getPayeeId()); // EXTDPAYEE read into the payee
		assertEquals("3", r.getPayee().getDaysToPay());
		r.getPayment().setAmount("50.00");
		r.modifyPayment(id);
		r.syncPayments(id);
		assertEquals("WILLPROCESSON", r.getPayment().getStatus());
		r.cancelPayment(id);
		r.syncPayments(id);
		assertEquals("CANCELEDON", r.getPayment().getStatus());
		assertEquals("50.00", r.getPayment().getAmount());
		OfxException e = assertThrows(OfxException.class, () -> r.cancelPayment(id));
		assertEquals(2017, e.getCode());
		// Six successful calls each report status 0: the payee add, the payment add, the modify,
		// two syncs and the first cancel. The repeated cancel reports 2017.
		assertEquals(List.of("status 0 INFO", "status 0 INFO", "status 0 INFO", "status 0 INFO", "status 0 INFO", "status 0 INFO",
				"status 2017 ERROR"), events);
	}

	@Test
	void paymentSyncGivesWhatChangedSinceTheToken() {
		PayeeRecord power = addPayee("200", "Power", "Albany");
		addPayee("200", "Water", "Troy");
		BillPayRequest r = payment("200", power, "42.50");
		r.addPayment();
		r.getPayment().setAmount("50.00");
		r.modifyPayment("S1");
		r.cancelPayment("S1");
		events.clear();
		BillPayRequest sync = payment("200", power, "0");
		// Token 0 asks for the whole history. Five changes came before it (two payee adds, plus
		// the payment add, modify and cancel), and the answer is token 5.
		String token = sync.syncPaymentsResponse("0");
		assertEquals("5", token);
		// The modify and cancel entries carry only what those responses hold. That is why the
		// payee name and later fields are empty in their event strings.
		assertEquals(List.of("payment S1 WILLPROCESSON P1 Power 42.50 12/31/2099 12:00:00 PM",
				"payment S1 WILLPROCESSON P1  50.00 12/31/2099 12:00:00 PM", "payment S1 CANCELEDON    "), events);
		assertEquals(3, sync.getPayments().size());
		assertEquals("CANCELEDON", ((PaymentInfo) sync.getPayments().get(2)).getStatus());
		BillPayRequest later = payment("200", power, "0");
		// Asking again with the latest token returns the same token and no payments.
		assertEquals("5", later.syncPaymentsResponse(token));
		assertTrue(later.getPayments().isEmpty());
	}

	@Test
	void payeeIsAddedModifiedAndDeleted() {
		BillPayRequest r = request("200");
		r.setPayee(new PayeeRecord("Gas", "9 Elm St", "", "", "NJ", "Newark", "US", "07101", "555-0100", "G-7"));
		r.addPayee();
		assertEquals("ADDED", r.getPayee().getStatus());
		assertEquals("Newark", r.getPayee().getCity());
		r.getPayee().setPayeeAccount("G-8");
		r.getPayee().setCity("Trenton"); // the payee holds the id the add answered; the modify still sends PAYEE
		r.modifyPayee("P1");
		assertEquals("MODIFIED", r.getPayee().getStatus());
		assertEquals("G-8", r.getPayee().getPayeeAccount());
		assertEquals("Trenton", r.getPayee().getCity());
		r.deletePayee("P1");
		assertEquals("DELETED", r.getPayee().getStatus());
		OfxException e = assertThrows(OfxException.class, () -> r.deletePayee("P1"));
		// Deleting the same id a second time fails with code 10515.
		assertEquals(10515, e.getCode());
	}

	@Test
	void payeeIdGivenIsTheOneModifiedAndDeleted() {
		// Two payees exist beforehand, so P1 and P2 name different records. The test checks that
		// the id passed in, not the record on the request, decides which payee changes.
		addPayee("102", "Power", "Albany");
		addPayee("102", "Water", "Troy");
		BillPayRequest r = request("102");
		r.setPayee(new PayeeRecord("Harbor Electric Co", "1 Main St", "NY", "Albany", "US", "555-0199"));
		r.getPayee().setPostalCode("12207");
		r.getPayee().setPayeeAccount("H-1");
		r.modifyPayee("P1");
		assertEquals("MODIFIED", r.getPayee().getStatus());
		assertEquals("P1", r.getPayee().getPayeeListId());
		assertEquals("Harbor Electric Co", r.getPayee().getPayeeName());
		r.deletePayee("P2");
		events.clear();
		// Token 2 skips the two adds, so the sync lists only the modify and the delete. The
		// deleted payee comes with no details.
		request("102").syncPayeesResponse("2");
		assertEquals(List.of("payee P1 MODIFIED Harbor Electric Co Albany NY H-1 ", "payee P2 DELETED     "), events);
	}

	@Test
	void secondSyncOnTheSameObjectAddsTheChangesSinceTheFirst() {
		PayeeRecord power = addPayee("200", "Power", "Albany");
		BillPayRequest r = payment("200", power, "42.50");
		r.addPayment();
		BillPayRequest sync = payment("200", power, "0");
		// Both tokens are taken before the cancel and the new payee. Syncing the same object again
		// with them appends the later changes to its lists, so each list grows to two.
		String paymentToken = sync.syncPaymentsResponse("0"), payeeToken = sync.syncPayeesResponse("0");
		r.cancelPayment("S1");
		addPayee("200", "Water", "Troy");
		sync.syncPaymentsResponse(paymentToken);
		assertEquals(2, sync.getPayments().size());
		assertEquals("CANCELEDON", ((PaymentInfo) sync.getPayments().get(1)).getStatus());
		sync.syncPayeesResponse(payeeToken);
		assertEquals(2, sync.getPayees().size());
		assertEquals("P2", ((PayeeRecord) sync.getPayees().get(1)).getPayeeListId());
	}

	@Test
	void payeeSyncListsThePayees() {
		addPayee("103", "Power", "Albany");
		addPayee("103", "Water", "Troy");
		events.clear();
		BillPayRequest r = request("103");
		assertEquals("2", r.syncPayeesResponse("0"));
		assertEquals(List.of("payee P1 ADDED Power Albany NY ACC-Power 3", "payee P2 ADDED Water Troy NY ACC-Water 3"), events);
		assertEquals("P2", ((PayeeRecord) r.getPayees().get(1)).getPayeeListId());
	}

	@Test
	void paymentWithoutAmountIsRefusedBeforeSending() {
		// An empty amount is rejected before anything is sent, so no event is recorded. The error
		// is expected to carry code 2000 and a message naming the field.
		BillPayRequest r = payment("102", new PayeeRecord(), "");
		OfxException e = assertThrows(OfxException.class, r::addPayment);
		assertEquals(2000, e.getCode());
		assertTrue(e.getMessage().contains("Payment Amount"));
		assertTrue(events.isEmpty());
	}

	@Test
	void payeeSyncReadsPastAnEntryWithoutPayeeData(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("sync.ofx");
		// A hand-written sync response. Its first transaction has an error status and no payee
		// aggregate, and only the second yields a payee. The token must still be read.
		Files.writeString(file, OfxComponent.header("102") + "<OFX><SIGNONMSGSRSV1><SONRS><STATUS><CODE>0<SEVERITY>INFO</STATUS></SONRS></SIGNONMSGSRSV1>"
				+ "<BILLPAYMSGSRSV1><PAYEESYNCRS><TOKEN>9<LOSTSYNC>N"
				+ "<PAYEETRNRS><TRNUID>1<STATUS><CODE>10515<SEVERITY>ERROR</STATUS></PAYEETRNRS>"
				+ "<PAYEETRNRS><TRNUID>2<STATUS><CODE>0<SEVERITY>INFO</STATUS><PAYEEDELRS><PAYEELSTID>P4</PAYEEDELRS></PAYEETRNRS>"
				+ "</PAYEESYNCRS></BILLPAYMSGSRSV1></OFX>");
		BillPayRequest r = request("102");
		// The request type tells importFile which kind of response the file holds, since no server
		// call is made.
		r.setRequestType(BillPayRequest.REQUEST_PESYNC);
		r.importFile(file.toString());
		assertEquals(1, r.getPayees().size());
		assertEquals("DELETED", ((PayeeRecord) r.getPayees().get(0)).getStatus());
		assertEquals("9", r.getToken());
	}
}
