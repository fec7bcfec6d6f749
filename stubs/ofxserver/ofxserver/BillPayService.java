// Stand-in: the bill payment part of the stand-in OFX server, for tests and trials only (class comment below).
package ofxserver;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ObmeLor.OfxElement;
import ObmeLor.OfxElement.Node;

/**
 * The stand-in OFX server's bill payment part (BILLPAYMSGSRQV1), for tests and trials only. It
 * keeps the payees and payments each user sends, under server ids it gives them (payee list ids
 * P1, P2…, extended payee ids E1…, payment ids S1…), applies adds, changes, cancellations and
 * deletions, answers status inquiries, and answers PMTSYNCRQ/PAYEESYNCRQ with every change made
 * after the token given (the token is the number of the last change; REFRESH gives the current
 * records). A payment is due on its DTDUE: WILLPROCESSON before that day, PROCESSEDON from it,
 * CANCELEDON once cancelled. Refusals: 2003 (source account not one of the user's bank accounts),
 * 2012 (amount not a number), 2017 (already cancelled), 2018 (unknown payment id), 10515 (unknown
 * payee). The data lives as long as the server runs.
 */
class BillPayService {
	private static final String[] PAYEE = { "NAME", "ADDR1", "ADDR2", "ADDR3", "CITY", "STATE", "POSTALCODE", "COUNTRY", "PHONE" };
	private static final String[] INFO = { "TRNAMT", "PAYEEID", "PAYEELSTID", "PAYACCT", "DTDUE", "MEMO", "BILLREFINFO" };
	private static final int DAYS_TO_PAY = 3;

	/** One change: its number, the user, PMT or PAYEE, the answer kind (RS, MODRS, CANCRS, DELRS), TRNUID and the record then. */
	private static class Change {
		int token;
		String user, kind, answer, uid;
		Map<String, String> record;
	}

	private final OfxServer server;
	private final Map<String, Map<String, String>> records = new LinkedHashMap<>();
	private final List<Change> changes = new ArrayList<>();
	private int payees, payments;

	BillPayService(OfxServer server) {
		this.server = server;
	}

	/** Answers the transactions of one BILLPAYMSGSRQV1 of user into answer's BILLPAYMSGSRSV1. */
	void answer(String user, Node set, OfxElement answer) {
		answer.open("BILLPAYMSGSRSV1");
		for (Node rq : set.rows(""))
			if (rq.name().endsWith("SYNCRQ"))
				sync(user, rq, answer);
			else {
				String uid = rq.find("TRNUID");
				try {
					Map<String, String> record = apply(user, rq, uid);
					write(record.get("KIND"), record.get("ANSWER"), uid, record, answer);
				} catch (Refusal r) {
					answer.open(rq.name().replace("RQ", "RS")).add("TRNUID", uid);
					OfxServer.status(answer, r.code, r.getMessage());
					answer.close();
				}
			}
		answer.close();
	}

	private static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** Applies one transaction request and gives the record it leaves, with KIND and ANSWER set. */
	private Map<String, String> apply(String user, Node trn, String uid) {
		Node rq = trn.rows("").get(0);
		String name = rq.name();
		Map<String, String> record;
		if (name.equals("PAYEERQ")) {
			record = new HashMap<>();
			record.put("PAYEELSTID", "P" + ++payees);
			record.put("PAYEEID", "E" + payees);
			Node payee = rq.node("PAYEE");
			if (payee == null)
				copyPayee(find("PAYEEID", user, rq.find("PAYEEID")), record);
			payee(record, rq, payee);
			return change(user, "PAYEE", "RS", uid, record);
		}
		if (name.equals("PMTRQ")) {
			record = new HashMap<>();
			record.put("SRVRTID", "S" + ++payments);
			payment(user, record, rq);
			return change(user, "PMT", "RS", uid, record);
		}
		if (name.equals("PMTINQRQ")) {
			record = new HashMap<>(find("SRVRTID", user, rq.find("SRVRTID")));
			record.put("ANSWER", "INQRS");
			return record;
		}
		String key = name.startsWith("PAYEE") ? "PAYEELSTID" : "SRVRTID";
		record = new HashMap<>(find(key, user, rq.find(key)));
		if ("Y".equals(record.get("CANCELED")))
			throw new Refusal(2017, "Payment " + record.get(key) + " is already cancelled");
		if (name.equals("PAYEEMODRQ"))
			payee(record, rq, rq.node("PAYEE"));
		else if (name.equals("PMTMODRQ"))
			payment(user, record, rq);
		else
			record.put("CANCELED", "Y");
		return change(user, name.startsWith("PAYEE") ? "PAYEE" : "PMT", name.endsWith("MODRQ") ? "MODRS" : name.startsWith("PAYEE") ? "DELRS" : "CANCRS", uid, record);
	}

	/** The user's record whose key field has the value; 2018 or 10515 when there is none. */
	private Map<String, String> find(String key, String user, String value) {
		for (Map<String, String> r : records.values())
			if (user.equals(r.get("USER")) && value.equals(r.get(key)) && !"DELRS".equals(r.get("ANSWER")))
				return r;
		throw key.equals("SRVRTID") ? new Refusal(2018, "Unknown payment " + value) : new Refusal(10515, "Payee not found: " + value);
	}

	private static void copyPayee(Map<String, String> from, Map<String, String> to) {
		for (String f : PAYEE)
			to.put(f, from.get(f));
	}

	private static void payee(Map<String, String> record, Node rq, Node payee) {
		if (payee != null)
			for (String f : PAYEE)
				record.put(f, payee.find(f));
		if (!rq.find("PAYACCT").isEmpty())
			record.put("PAYACCT", rq.find("PAYACCT"));
	}

	private void payment(String user, Map<String, String> record, Node rq) {
		Node info = rq.node("PMTINFO"), from = info.node("BANKACCTFROM");
		String[] account = server.account(user, rq);
		if (account == null || !account[2].equals("BANK"))
			throw new Refusal(2003, "Account not found: " + from.find("ACCTID"));
		try {
			new BigDecimal(info.find("TRNAMT"));
		} catch (NumberFormatException e) {
			throw new Refusal(2012, "Invalid amount: " + info.find("TRNAMT"));
		}
		for (String f : new String[] { "BANKID", "ACCTID", "ACCTTYPE" })
			record.put(f, from.find(f));
		for (String f : INFO)
			record.put(f, info.find(f));
		Map<String, String> payee = info.find("PAYEEID").isEmpty() ? find("PAYEELSTID", user, info.find("PAYEELSTID"))
				: find("PAYEEID", user, info.find("PAYEEID"));
		record.put("PAYEELSTID", payee.get("PAYEELSTID"));
		record.put("PAYEEID", payee.get("PAYEEID"));
		copyPayee(payee, record);
	}

	private Map<String, String> change(String user, String kind, String answer, String uid, Map<String, String> record) {
		record.put("USER", user);
		record.put("KIND", kind);
		record.put("ANSWER", answer);
		records.put(record.get(kind.equals("PMT") ? "SRVRTID" : "PAYEELSTID"), record);
		Change c = new Change();
		c.token = changes.size() + 1;
		c.user = user;
		c.kind = kind;
		c.answer = answer;
		c.uid = uid;
		c.record = new HashMap<>(record);
		changes.add(c);
		return record;
	}

	/** The changes after the token (or the current records for REFRESH) of the user, and of the account for payments. */
	private void sync(String user, Node rq, OfxElement answer) {
		String kind = rq.name().replace("SYNCRQ", ""), token = rq.find("TOKEN"), account = rq.find("ACCTID");
		int after = token.matches("\\d+") ? Integer.parseInt(token) : 0;
		boolean refresh = rq.find("REFRESH").equals("Y"), lost = !refresh && !token.matches("\\d+") || after > changes.size();
		answer.open(kind + "SYNCRS").add("TOKEN", String.valueOf(changes.size())).add("LOSTSYNC", lost ? "Y" : "N");
		if (kind.equals("PMT")) {
			Node from = rq.node("BANKACCTFROM");
			answer.open("BANKACCTFROM").add("BANKID", from.find("BANKID")).add("ACCTID", account).add("ACCTTYPE", from.find("ACCTTYPE")).close();
		}
		if (refresh) {
			for (Map<String, String> r : records.values())
				if (mine(r, user, kind, account) && !"DELRS".equals(r.get("ANSWER")))
					write(kind, "Y".equals(r.get("CANCELED")) ? "CANCRS" : "RS", "0", r, answer);
		} else
			for (Change c : changes)
				if (c.token > (lost ? 0 : after) && mine(c.record, user, kind, account))
					write(kind, c.answer, c.uid, c.record, answer);
		answer.close();
	}

	private static boolean mine(Map<String, String> r, String user, String kind, String account) {
		return user.equals(r.get("USER")) && kind.equals(r.get("KIND")) && (kind.equals("PAYEE") || account.equals(r.get("ACCTID")));
	}

	/** One …TRNRS: kind PMT or PAYEE, answer RS, MODRS, CANCRS, DELRS or INQRS. */
	private void write(String kind, String answer, String uid, Map<String, String> r, OfxElement out) {
		boolean payee = kind.equals("PAYEE");
		out.open(answer.equals("INQRS") ? "PMTINQTRNRS" : kind + "TRNRS").add("TRNUID", uid);
		OfxServer.status(out, 0, "");
		out.open(kind + answer);
		if (payee || answer.equals("RS"))
			out.add(payee ? "PAYEELSTID" : "SRVRTID", r.get(payee ? "PAYEELSTID" : "SRVRTID"));
		if (!payee && !answer.equals("RS"))
			out.add("SRVRTID", r.get("SRVRTID"));
		if (answer.equals("RS") && !payee)
			out.add("PAYEELSTID", r.get("PAYEELSTID")).add("CURDEF", "USD");
		if (!payee && (answer.equals("RS") || answer.equals("MODRS"))) {
			out.open("PMTINFO").open("BANKACCTFROM").add("BANKID", r.get("BANKID")).add("ACCTID", r.get("ACCTID"))
					.add("ACCTTYPE", r.get("ACCTTYPE")).close();
			for (String f : INFO)
				leaf(out, f, r.get(f));
			out.close();
		}
		if (payee && !answer.equals("DELRS")) {
			out.open("PAYEE");
			for (String f : PAYEE)
				leaf(out, f, r.get(f));
			out.close();
		}
		if (answer.equals("RS"))
			out.open("EXTDPAYEE").add("PAYEEID", r.get("PAYEEID")).add("IDSCOPE", "USER").add("NAME", r.get("NAME"))
					.add("DAYSTOPAY", String.valueOf(DAYS_TO_PAY)).close();
		if (payee && !answer.equals("DELRS"))
			leaf(out, "PAYACCT", r.get("PAYACCT"));
		if (!payee && !answer.equals("CANCRS"))
			out.open("PMTPRCSTS").add("PMTPRCCODE", "Y".equals(r.get("CANCELED")) ? "CANCELEDON"
					: r.get("DTDUE").substring(0, 8).compareTo(new SimpleDateFormat("yyyyMMdd").format(new Date())) > 0 ? "WILLPROCESSON"
							: "PROCESSEDON")
					.add("DTPMTPRC", r.get("DTDUE")).close();
		out.close().close();
	}

	/** Empty fields are left out: an empty SGML leaf would swallow the next element. */
	private static void leaf(OfxElement out, String name, String value) {
		if (value != null && !value.isEmpty())
			out.add(name, value);
	}
}
