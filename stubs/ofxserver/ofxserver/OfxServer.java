// Stand-in for a bank's OFX server, for tests and trials only: see the class comment below.
package ofxserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import ObmeLor.OfxComponent;
import ObmeLor.OfxElement;
import ObmeLor.OfxElement.Node;

/**
 * Stand-in for a bank's OFX server, for tests and trials only (a real FI server cannot be had
 * here). It serves POST /ofx on loopback with the JDK's HTTP server and computes every answer from
 * its data file and the request, in the request's own OFX version and syntax: the sign-on is
 * checked against the user records (15500 when wrong), the account asked for must exist for that
 * user (2003 when not), transactions are those with DTSTART &lt;= date &lt; DTEND, balances and
 * positions are summed from the transactions, and SECLIST holds every security the answer names.
 * A 2.x request that is not well-formed XML gets HTTP 400. Gzip is used when the client accepts it.
 *
 * Data file: one record a line, fields separated by '|', '#' starts a comment; dates yyyyMMdd.
 * <pre>
 * user|id|password|fi org|fi id
 * account|user|BANK, CC, LOAN or INV|bank id or broker id|account id|ACCTTYPE, LOANACCTTYPE or INVACCTTYPE|description|phone|opening balance, loan principal or cash
 * txn|account id|date posted|date of user|TRNTYPE|amount|name|memo|check number
 * loantxn|account id|date posted|TRNTYPE|amount|principal|interest|escrow|name|memo
 * sec|UNIQUEIDTYPE:UNIQUEID|STOCK, MF, DEBT, OPT or OTHER|name|ticker|unit price|asset class|yield|price date
 * invtxn|account id|BUYSTOCK, SELLSTOCK, BUYMF, SELLMF, INCOME, REINVEST or INVBANKTRAN|fitid|trade date|settle date|security|units|unit price|total|sub-account security|sub-account fund|memo|name
 * oo|account id|OOBUYSTOCK, OOSELLSTOCK, OOBUYMF, …|fitid|date placed|security|units|sub-account|duration|restriction|unit type|limit price|memo
 * </pre>
 * Start: java -cp target/classes:target/test-classes ofxserver.OfxServer data-file [port]
 */
public class OfxServer {
	private static final Pattern VERSION = Pattern.compile("VERSION(?::|=\")(\\d+)");
	private final List<String[]> data = new ArrayList<>();
	private final BillPayService billPay = new BillPayService(this);
	private HttpServer http;
	private String version;

	public OfxServer(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8))
			if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
				data.add(line.trim().split("\\|", -1));
	}

	public static void main(String[] args) throws IOException {
		OfxServer server = new OfxServer(Paths.get(args[0]));
		System.out.println("OFX stand-in at " + server.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
	}

	/** Starts on loopback (port 0: a free one) and gives the FI URL. */
	public String start(int port) throws IOException {
		return start(port, null);
	}

	/** The same over https with the given TLS context (null: plain http). */
	public String start(int port, SSLContext tls) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		InetSocketAddress address = new InetSocketAddress(loopback, port);
		if (tls == null)
			http = HttpServer.create(address, 0);
		else {
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			http = https;
		}
		http.createContext("/ofx", this::handle);
		http.start();
		String host = loopback.getHostAddress();
		return (tls == null ? "http://" : "https://") + (host.contains(":") ? "[" + host + "]" : host) + ":" + http.getAddress().getPort() + "/ofx";
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String text = OfxComponent.decode(exchange.getRequestBody().readAllBytes());
		Matcher m = VERSION.matcher(text);
		version = m.find() ? m.group(1) : "102";
		if (version.startsWith("2"))
			try {
				// a 2.x request must be well-formed XML, as a real server would parse it
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			} catch (Exception e) {
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
		OfxElement request = new OfxElement(), answer = new OfxElement();
		request.parse(text);
		answer.start();
		answer(request.currentNode(), answer);
		boolean xml = version.startsWith("2");
		byte[] out = (OfxComponent.header(version) + answer.write(xml)).getBytes(xml ? StandardCharsets.UTF_8 : Charset.forName("windows-1252"));
		exchange.getResponseHeaders().set("Content-Type", "application/x-ofx");
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		boolean gzip = accept != null && accept.contains("gzip");
		if (gzip)
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		exchange.sendResponseHeaders(200, gzip ? 0 : out.length);
		try (OutputStream o = gzip ? new GZIPOutputStream(exchange.getResponseBody()) : exchange.getResponseBody()) {
			o.write(out);
		}
	}

	private void answer(Node request, OfxElement answer) {
		Node signOn = request.node("SONRQ");
		String[] user = record("user", signOn.find("USERID"));
		boolean ok = user != null && user[2].equals(signOn.find("USERPASS")) && user[3].equals(signOn.find("ORG"))
				&& user[4].equals(signOn.find("FID"));
		answer.open("SIGNONMSGSRSV1").open("SONRS");
		status(answer, ok ? 0 : 15500, "Invalid user ID, password, FI organization or FI id");
		// LANGUAGE is always ENG and DTSERVER is the local clock with no time zone, whatever the
		// request.
		answer.add("DTSERVER", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).add("LANGUAGE", "ENG").open("FI")
				.add("ORG", signOn.find("ORG")).add("FID", signOn.find("FID")).close().close().close();
		if (!ok)
			return;
		Set<String> securities = new LinkedHashSet<>();
		for (Node set : request.rows("")) {
			if (set.name().equals("SIGNONMSGSRQV1"))
				continue;
			if (set.name().equals("BILLPAYMSGSRQV1")) {
				billPay.answer(user[1], set, answer);
				continue;
			}
			answer.open(set.name().replace("RQV1", "RSV1"));
			for (Node trn : set.rows("")) {
				String kind = trn.name().replace("TRNRQ", "");
				Node rq = trn.node(kind + "RQ");
				answer.open(kind + "TRNRS").add("TRNUID", trn.find("TRNUID"));
				boolean noAccount = kind.equals("ACCTINFO") || kind.equals("SECLIST");
				String[] account = noAccount || rq == null ? null : account(user[1], rq);
				if (rq == null)
					status(answer, 2000, "Unsupported request " + trn.name());
				else if (!noAccount && account == null)
					status(answer, 2003, "Account not found");
				else {
					status(answer, 0, "");
					answer.open(kind + "RS");
					if (kind.equals("ACCTINFO"))
						accounts(user[1], answer);
					else if (kind.equals("SECLIST")) {
						for (Node id : rq.rows(""))
							if (record("sec", id.find("UNIQUEIDTYPE") + ":" + id.find("UNIQUEID")) != null)
								securities.add(id.find("UNIQUEIDTYPE") + ":" + id.find("UNIQUEID"));
					}
					else if (kind.equals("INVSTMT"))
						investments(account, rq, answer, securities);
					else
						statement(account, rq, answer);
					answer.close();
				}
				answer.close();
			}
			answer.close();
		}
		if (!securities.isEmpty()) {
			answer.open("SECLISTMSGSRSV1").open("SECLIST");
			for (String id : securities)
				security(record("sec", id), answer);
			answer.close().close();
		}
	}

	static void status(OfxElement answer, int code, String message) {
		answer.open("STATUS").add("CODE", String.valueOf(code)).add("SEVERITY", code == 0 ? "INFO" : "ERROR");
		if (code != 0)
			answer.add("MESSAGE", message);
		answer.close();
	}

	private String[] record(String kind, String key) {
		for (String[] r : data)
			if (r[0].equals(kind) && r[1].equals(key))
				return r;
		return null;
	}

	private List<String[]> records(String kind, String account) {
		List<String[]> list = new ArrayList<>();
		for (String[] r : data)
			if (r[0].equals(kind) && r[1].equals(account))
				list.add(r);
		return list;
	}

	/** The user's account record that the request's …ACCTFROM names, else null. */
	String[] account(String user, Node rq) {
		Node from = rq.node("BANKACCTFROM", "CCACCTFROM", "LOANACCTFROM", "INVACCTFROM");
		if (from == null)
			return null;
		String service = from.name().replace("ACCTFROM", "");
		for (String[] r : records("account", user))
			if (r[2].equals(service) && r[4].equals(from.find("ACCTID")) && r[3].equals(from.find("BANKID", "BROKERID")))
				return r;
		return null;
	}

	private void accountFrom(String[] account, OfxElement answer) {
		String service = account[2];
		answer.open(service + "ACCTFROM");
		if (service.equals("BANK"))
			answer.add("BANKID", account[3]);
		else if (service.equals("INV"))
			answer.add("BROKERID", account[3]);
		answer.add("ACCTID", account[4]);
		if (service.equals("BANK"))
			answer.add("ACCTTYPE", account[5]);
		else if (service.equals("LOAN"))
			answer.add("LOANACCTTYPE", account[5]);
		answer.close();
	}

	private void accounts(String user, OfxElement answer) {
		answer.add("DTACCTUP", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		for (String[] account : records("account", user)) {
			String service = account[2];
			answer.open("ACCTINFO").add("DESC", account[6]).add("PHONE", account[7]).open(service + "ACCTINFO");
			accountFrom(account, answer);
			if (service.equals("INV"))
				answer.add("USPRODUCTTYPE", "NORMAL").add("CHECKING", "N").add("SVCSTATUS", "ACTIVE").add("INVACCTTYPE", account[5]);
			else
				answer.add("SUPTXDL", "Y").add("XFERSRC", service.equals("BANK") ? "Y" : "N").add("XFERDEST", "Y").add("SVCSTATUS", "ACTIVE");
			answer.close().close();
		}
	}

	/** 14-digit form of an OFX date, for comparing. */
	private static String day(String date) {
		String d = date.replaceAll("[^0-9].*", "");
		return (d + "00000000000000").substring(0, 14);
	}

	private static boolean within(String date, String start, String end) {
		return (start.isEmpty() || day(date).compareTo(day(start)) >= 0) && (end.isEmpty() || day(date).compareTo(day(end)) < 0);
	}

	/** Bank, credit card and loan statements. */
	private void statement(String[] account, Node rq, OfxElement answer) {
		boolean loan = account[2].equals("LOAN");
		String start = rq.find("DTSTART"), end = rq.find("DTEND"), last = "";
		List<String[]> txns = records(loan ? "loantxn" : "txn", account[4]);
		BigDecimal balance = new BigDecimal(account[8]), principal = BigDecimal.ZERO;
		for (String[] t : txns) {
			if (!loan)
				balance = balance.add(new BigDecimal(t[5]));
			last = t[2].compareTo(last) > 0 ? t[2] : last;
		}
		// Currency is fixed at USD for every account.
		answer.add("CURDEF", "USD");
		accountFrom(account, answer);
		answer.open(loan ? "LOANTRANLIST" : "BANKTRANLIST").add("DTSTART", start.isEmpty() ? last : start).add("DTEND", end.isEmpty() ? last : end);
		int n = 0;
		for (String[] t : txns) {
			String fitid = account[4] + "-" + (++n);
			if (rq.find("INCLUDE").equals("Y") && within(t[2], start, end))
				if (loan)
					answer.open("LOANSTMTTRN").add("TRNTYPE", t[3]).add("DTPOSTED", t[2]).add("TRNAMT", t[4]).add("FITID", fitid)
							.add("NAME", t[8]).add("MEMO", t[9]).open("LOANTRNAMT").add("PRINAMT", t[5]).add("INTAMT", t[6])
							.open("ESCRWAMT").add("ESCRWTOTALAMT", t[7]).close().close().close();
				else {
					answer.open("STMTTRN").add("TRNTYPE", t[4]).add("DTPOSTED", t[2]);
					if (!t[3].isEmpty())
						answer.add("DTUSER", t[3]);
					answer.add("TRNAMT", t[5]).add("FITID", fitid);
					if (!t[8].isEmpty())
						answer.add("CHECKNUM", t[8]);
					answer.add("NAME", t[6]);
					if (!t[7].isEmpty())
						answer.add("MEMO", t[7]);
					if (!t[8].isEmpty() && Integer.parseInt(version) >= 210)
						answer.open("IMAGEDATA").add("IMAGETYPE", "TRANSACTION").add("IMAGEREF", "IMG-" + fitid)
								.add("IMAGEREFTYPE", "OPAQUE").close();
					answer.close();
				}
		}
		answer.close();
		if (loan) {
			BigDecimal ytd = BigDecimal.ZERO;
			for (String[] t : txns) {
				principal = principal.add(new BigDecimal(t[5]));
				if (t[2].startsWith(last.substring(0, 4)))
					ytd = ytd.add(new BigDecimal(t[5]));
			}
			answer.open("PRINBAL").add("BALAMT", new BigDecimal(account[8]).subtract(principal).toPlainString()).add("DTASOF", last).close()
					.add("TOTALPRINLTD", principal.toPlainString()).add("TOTALPRINYTD", ytd.toPlainString());
		} else
			for (String kind : new String[] { "LEDGERBAL", "AVAILBAL" })
				answer.open(kind).add("BALAMT", balance.toPlainString()).add("DTASOF", last).close();
	}

	/** An investment statement: transactions, positions as of DTASOF, balance and open orders, as asked. */
	private void investments(String[] account, Node rq, OfxElement answer, Set<String> securities) {
		String start = rq.find("DTSTART"), end = rq.find("DTEND"), asOf = "";
		List<String[]> txns = records("invtxn", account[4]);
		for (String[] t : txns)
			asOf = t[4].compareTo(asOf) > 0 ? t[4] : asOf;
		Node positions = rq.node("INCPOS");
		if (positions != null && !positions.find("DTASOF").isEmpty())
			asOf = positions.find("DTASOF");
		answer.add("DTASOF", asOf).add("CURDEF", "USD");
		accountFrom(account, answer);
		Node transactions = rq.node("INCTRAN");
		if (transactions != null && transactions.find("INCLUDE").equals("Y")) {
			answer.open("INVTRANLIST").add("DTSTART", start.isEmpty() ? asOf : start).add("DTEND", end.isEmpty() ? asOf : end);
			for (String[] t : txns)
				if (within(t[4], start, end)) {
					investment(t, answer);
					if (!t[6].isEmpty())
						securities.add(t[6]);
				}
			answer.close();
		}
		if (positions != null && positions.find("INCLUDE").equals("Y")) {
			Map<String, BigDecimal> units = new LinkedHashMap<>();
			Map<String, String> held = new LinkedHashMap<>();
			for (String[] t : txns)
				if (!t[6].isEmpty() && !t[7].isEmpty() && day(t[4]).compareTo(day(asOf)) <= 0) {
					units.merge(t[6], new BigDecimal(t[7]), BigDecimal::add);
					held.put(t[6], t[10]);
				}
			answer.open("INVPOSLIST");
			for (Map.Entry<String, BigDecimal> p : units.entrySet())
				if (p.getValue().signum() != 0) {
					String[] sec = record("sec", p.getKey());
					answer.open("POS" + sec[2]).open("INVPOS");
					secId(p.getKey(), answer);
					answer.add("HELDINACCT", held.get(p.getKey())).add("POSTYPE", p.getValue().signum() > 0 ? "LONG" : "SHORT")
							.add("UNITS", p.getValue().toPlainString()).add("UNITPRICE", sec[5])
							.add("MKTVAL", p.getValue().multiply(new BigDecimal(sec[5])).toPlainString()).add("DTPRICEASOF", sec[8]).close().close();
					securities.add(p.getKey());
				}
			answer.close();
		}
		if (rq.find("INCBAL").equals("Y")) {
			BigDecimal cash = new BigDecimal(account[8]);
			for (String[] t : txns)
				if (day(t[4]).compareTo(day(asOf)) <= 0)
					cash = cash.add(new BigDecimal(t[9]));
			// Margin and short balances are fixed at zero; only available cash comes from the
			// data.
			answer.open("INVBAL").add("AVAILCASH", cash.toPlainString()).add("MARGINBALANCE", "0").add("SHORTBALANCE", "0").close();
		}
		if (rq.find("INCOO").equals("Y")) {
			answer.open("INVOOLIST");
			for (String[] o : records("oo", account[4])) {
				answer.open(o[2]).open("OO").add("FITID", o[3]);
				secId(o[5], answer);
				answer.add("DTPLACED", o[4]).add("UNITS", o[6]).add("SUBACCT", o[7]).add("DURATION", o[8]).add("RESTRICTION", o[9]);
				if (!o[11].isEmpty())
					answer.add("LIMITPRICE", o[11]);
				if (!o[12].isEmpty())
					answer.add("MEMO", o[12]);
				answer.close().add(o[2].contains("BUY") ? "BUYTYPE" : "SELLTYPE", o[2].contains("BUY") ? "BUY" : "SELL");
				if (!o[10].isEmpty())
					answer.add("UNITTYPE", o[10]);
				answer.close();
				securities.add(o[5]);
			}
			answer.close();
		}
	}

	private static void secId(String id, OfxElement answer) {
		int colon = id.indexOf(':');
		answer.open("SECID").add("UNIQUEID", id.substring(colon + 1)).add("UNIQUEIDTYPE", id.substring(0, colon)).close();
	}

	private static void investment(String[] t, OfxElement answer) {
		String kind = t[2];
		answer.open(kind);
		if (kind.equals("INVBANKTRAN")) {
			answer.open("STMTTRN").add("TRNTYPE", t[9].startsWith("-") ? "DEBIT" : "CREDIT").add("DTPOSTED", t[4]).add("TRNAMT", t[9])
					.add("FITID", t[3]).add("NAME", t[13]).add("MEMO", t[12]).close().add("SUBACCTFUND", t[11]).close();
			return;
		}
		boolean trade = kind.startsWith("BUY") || kind.startsWith("SELL");
		if (trade)
			answer.open(kind.startsWith("BUY") ? "INVBUY" : "INVSELL");
		answer.open("INVTRAN").add("FITID", t[3]).add("DTTRADE", t[4]);
		if (!t[5].isEmpty())
			answer.add("DTSETTLE", t[5]);
		if (!t[12].isEmpty())
			answer.add("MEMO", t[12]);
		answer.close();
		secId(t[6], answer);
		if (!trade)
			answer.add("INCOMETYPE", "DIV");
		if (!t[7].isEmpty())
			answer.add("UNITS", t[7]).add("UNITPRICE", t[8]);
		answer.add("TOTAL", t[9]).add("SUBACCTSEC", t[10]).add("SUBACCTFUND", t[11]);
		if (trade)
			answer.close().add(kind.startsWith("BUY") ? "BUYTYPE" : "SELLTYPE", kind.startsWith("BUY") ? "BUY" : "SELL");
		answer.close();
	}

	private static void security(String[] sec, OfxElement answer) {
		answer.open(sec[2] + "INFO").open("SECINFO");
		secId(sec[1], answer);
		answer.add("SECNAME", sec[3]).add("TICKER", sec[4]).add("UNITPRICE", sec[5]).add("DTASOF", sec[8]).close();
		if (sec[2].equals("MF"))
			answer.add("MFTYPE", "OPENEND").add("YIELD", sec[7]).open("MFASSETCLASS").open("PORTION").add("ASSETCLASS", sec[6])
					.add("PERCENT", "100").close().close();
		else if (sec[2].equals("STOCK"))
			answer.add("YIELD", sec[7]).add("ASSETCLASS", sec[6]);
		answer.close();
	}
}
