/*
 * Requests the list of accounts and flattens the answer into one list, with one node per service
 * aggregate. buildMessage writes the request. parseResponse first calls checkStatus on the
 * transaction wrapper, then refills the list from every child of every ACCTINFO. All getters index
 * that list, so they need a parsed response first and throw for an index outside
 * 0..getAccountCount()-1.
 */
package ofxcore;

import java.util.ArrayList;
import java.util.List;

import ObmeLor.OfxComponent;
import ObmeLor.OfxElement;

/**
 * The account list component: ACCTINFORQ, answered with one ACCTINFO per account. Each service
 * aggregate of an ACCTINFO (BANKACCTINFO, CCACCTINFO, INVACCTINFO, LOANACCTINFO, BPACCTINFO) is one
 * account here, with the DESC and PHONE of its ACCTINFO.
 */
public class OfxAccountList extends OfxComponent {
	/**
	 * Refilled by each parseResponse call, and read by index by every getter below.
	 */
	private final List<OfxElement.Node> accounts = new ArrayList<>();

	public int requestAccounts() {
		return submit();
	}

	@Override
	protected void buildMessage(OfxElement request) {
		// DTACCTUP is set to the start of the epoch in OFX date form. This asks for the full
		// account list rather than only changes since some later date.
		request.open("SIGNUPMSGSRQV1").open("ACCTINFOTRNRQ").add("TRNUID", newUid()).open("ACCTINFORQ")
				.add("DTACCTUP", "19700101000000").close().close().close();
	}

	@Override
	public int parseResponse() {
		checkStatus("SIGNUPMSGSRSV1/ACCTINFOTRNRS");
		// Cleared first, so a second response replaces the earlier accounts instead of appending
		// to them. A response without ACCTINFORS leaves the list empty.
		accounts.clear();
		OfxElement.Node list = parser.node("SIGNUPMSGSRSV1/ACCTINFOTRNRS/ACCTINFORS");
		if (list != null)
			for (OfxElement.Node info : list.rows(""))
				accounts.addAll(info.rows(""));
		return 0;
	}

	private String field(int i, String... names) {
		return accounts.get(i).find(names);
	}

	private boolean flag(int i, String name) {
		// Only the exact text Y counts as true. Any other value, including a lower-case y, reads
		// as false.
		return field(i, name).equals("Y");
	}

	public int getAccountCount() {
		return accounts.size();
	}

	public String getAccountAggregate(int i) {
		return accounts.get(i).raw();
	}

	public String getAccountType(int i) {
		// Several element names are tried, because bank, investment and loan aggregates name their
		// type element differently.
		return field(i, "ACCTTYPE", "INVACCTTYPE", "LOANACCTTYPE");
	}

	public String getAccountBankId(int i) {
		return field(i, "BANKID", "BROKERID");
	}

	public String getAccountBranchId(int i) {
		return field(i, "BRANCHID");
	}

	public String getAccountId(int i) {
		return field(i, "ACCTID");
	}

	public String getAccountKey(int i) {
		return field(i, "ACCTKEY");
	}

	public String getAccountStatus(int i) {
		return field(i, "SVCSTATUS");
	}

	public String getAccountUSProductType(int i) {
		return field(i, "USPRODUCTTYPE");
	}

	public String getAccountDescription(int i) {
		return accounts.get(i).parent().find("DESC");
	}

	public String getAccountPhone(int i) {
		return accounts.get(i).parent().find("PHONE");
	}

	/** BANKING, CREDITCARD, INVESTMENT, LOAN or BILLPAY, by the service aggregate. */
	public String getAccountServiceType(int i) {
		// The service type is chosen by the aggregate's element name. Any name other than the four
		// listed, including BPACCTINFO, maps to BILLPAY.
		switch (accounts.get(i).name()) {
		case "BANKACCTINFO":
			return "BANKING";
		case "CCACCTINFO":
			return "CREDITCARD";
		case "INVACCTINFO":
			return "INVESTMENT";
		case "LOANACCTINFO":
			return "LOAN";
		default:
			return "BILLPAY";
		}
	}

	public boolean isAccountChecking(int i) {
		return flag(i, "CHECKING");
	}

	public boolean isAccountTransferDest(int i) {
		return flag(i, "XFERDEST");
	}

	public boolean isAccountTransferSource(int i) {
		return flag(i, "XFERSRC");
	}

	public boolean isAccountDownloadSupported(int i) {
		return flag(i, "SUPTXDL");
	}
}
