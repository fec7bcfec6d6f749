/*
 * Builds an OFX investment statement request and reads its answer. buildOptions writes the include
 * flags into the request, and buildMessage adds a security-list request after the statement for
 * the securities kept from the last parsed answer, so parseResponse must run before that list can
 * be asked for. parseResponse keeps the position, open-order and security rows and turns each open
 * order into an InvestmentTransaction. Every indexed getter reads those lists, so indices run from
 * 0 to the matching count minus one, and the counts are 0 before any answer.
 */
package ObmeLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The investment statement component: INVSTMTRQ for INVACCTFROM with INCTRAN, INCOO, INCPOS and
 * INCBAL as the include flags ask, answered with INVTRANLIST, INVPOSLIST, INVOOLIST and the
 * securities of SECLIST. Security ids read "UNIQUEIDTYPE:UNIQUEID" everywhere, "" for none.
 */
public class InvStatement extends OfxStatement {
	/**
	 * The four statement parts default to being asked for; the security list defaults to off, and
	 * so do the three balance parts on the next line.
	 */
	private boolean incTran = true, incOO = true, incPos = true, incBal = true, securityList;
	private boolean positionBalance, cashBalance, marginBalance;
	private String asOfDate = "";
	/**
	 * Rows of the last answer, empty until parseResponse runs; securities also feeds the next
	 * request's SECLISTRQ.
	 */
	private List<OfxElement.Node> positionList = new ArrayList<>(), securities = new ArrayList<>(), orderNodes = new ArrayList<>();
	/**
	 * One parsed order per entry of orderNodes, in the same order, so index i names the same open
	 * order in both lists.
	 */
	private final List<InvestmentTransaction> orders = new ArrayList<>();

	public InvStatement() {
		super("INVSTMTMSGSRQV1", "INVSTMT", "INVACCTFROM", "BROKERID", "ACCTID");
	}

	public void setBrokerId(String id) {
		account.put("BROKERID", id);
	}

	public void setIncludeTransactions(boolean include) {
		incTran = include;
	}

	public void setIncludeOpenOrders(boolean include) {
		incOO = include;
	}

	public void setIncludePositions(boolean include) {
		incPos = include;
	}

	public void setIncludeBalance(boolean include) {
		incBal = include;
	}

	/** The balance parts have no request element of their own: any of them asks for INCBAL. */
	public void setIncludePositionBalance(boolean include) {
		positionBalance = include;
	}

	public void setIncludeCashBalance(boolean include) {
		cashBalance = include;
	}

	public void setIncludeMarginBalance(boolean include) {
		marginBalance = include;
	}

	/** Also asks SECLISTRQ for the securities an earlier answer of this component named. */
	public void setIncludeSecurityList(boolean include) {
		securityList = include;
	}

	public void setAsOfDate(String date) {
		// Stored in OFX form at once; buildOptions writes DTASOF only when the stored result is
		// non-empty.
		asOfDate = ofxDate(date);
	}

	@Override
	protected void buildOptions(OfxElement request) {
		includeTransactions(request, incTran);
		// Calls chain here; open("INCPOS") starts an aggregate that stays open while DTASOF is
		// added, and the close after INCLUDE ends it.
		request.add("INCOO", incOO ? "Y" : "N").open("INCPOS");
		if (!asOfDate.isEmpty())
			request.add("DTASOF", asOfDate);
		request.add("INCLUDE", incPos ? "Y" : "N").close();
		// INCBAL is Y when any of the four balance flags is set: with incBal off and only
		// cashBalance on, it is still Y.
		request.add("INCBAL", incBal || positionBalance || cashBalance || marginBalance ? "Y" : "N");
	}

	@Override
	protected void buildMessage(OfxElement request) {
		// The statement request comes first; the security list follows it as a message set of its
		// own.
		super.buildMessage(request);
		// securities holds the last answer's SECLIST rows, so with no earlier answer nothing is
		// added even when securityList is set.
		if (securityList && !securities.isEmpty()) {
			request.open("SECLISTMSGSRQV1").open("SECLISTTRNRQ").add("TRNUID", newUid()).open("SECLISTRQ");
			for (OfxElement.Node s : securities) {
				OfxElement.Node id = s.node("SECID");
				// Each SECRQ copies the two id parts of one security; the two closes end SECID and
				// then SECRQ.
				request.open("SECRQ").open("SECID").add("UNIQUEID", id.find("UNIQUEID")).add("UNIQUEIDTYPE", id.find("UNIQUEIDTYPE")).close().close();
			}
			// Ends SECLISTRQ, SECLISTTRNRQ and SECLISTMSGSRQV1, the three aggregates opened above.
			request.close().close().close();
		}
	}

	@Override
	public int parseResponse() {
		// Runs first, since statement and parser are read right after it.
		super.parseResponse();
		positionList = statement.rows("INVPOSLIST");
		orderNodes = statement.rows("INVOOLIST");
		// Cleared so that a second parse does not keep the orders of the first.
		orders.clear();
		for (OfxElement.Node n : orderNodes) {
			InvestmentTransaction order = new InvestmentTransaction();
			// Moving the parser to the order's node lets load read that order's fields.
			parser.moveTo(n);
			order.load(parser, this);
			orders.add(order);
		}
		// The loop left the parser on the last order; rewinding first makes the SECLIST lookup
		// start from the rewound position.
		parser.rewind();
		OfxElement.Node list = parser.currentNode().node("SECLIST");
		// An answer without SECLIST gives an empty list, so getSecurityCount returns 0.
		securities = list == null ? new ArrayList<>() : list.rows("");
		// Returns 0 whatever the superclass call returned.
		return 0;
	}

	private static String securityId(OfxElement.Node n) {
		OfxElement.Node id = n.node("SECID");
		// A UNIQUEIDTYPE of CUSIP with a UNIQUEID of 123 gives "CUSIP:123"; a row without SECID
		// gives "".
		return id == null ? "" : id.find("UNIQUEIDTYPE") + ":" + id.find("UNIQUEID");
	}

	public String getStatementDate() {
		// Before any answer, statement is null and date is given "".
		return date(statement == null ? "" : statement.find("DTASOF"));
	}

	public int getSecurityCount() {
		return securities.size();
	}

	public String getSecurityId(int i) {
		return securityId(securities.get(i));
	}

	public String getSecurityAggregate(int i) {
		return securities.get(i).raw();
	}

	public String getSecurityAssetClass(int i) {
		return securities.get(i).find("ASSETCLASS");
	}

	public String getSecurityName(int i) {
		return securities.get(i).find("SECNAME");
	}

	public String getSecurityTicker(int i) {
		return securities.get(i).find("TICKER");
	}

	public String getSecurityUnitPrice(int i) {
		return securities.get(i).find("UNITPRICE");
	}

	public String getSecurityYield(int i) {
		return securities.get(i).find("YIELD");
	}

	public int getOpenOrderCount() {
		// Counts the parsed orders; orderNodes has the same size, so the aggregate getter takes
		// the same range of indices.
		return orders.size();
	}

	public String getOpenOrderAggregate(int i) {
		return orderNodes.get(i).raw();
	}

	public String getOpenOrderBuyType(int i) {
		return orders.get(i).getBuyType();
	}

	public String getOpenOrderDatePlaced(int i) {
		return orders.get(i).getDatePlaced();
	}

	public String getOpenOrderDuration(int i) {
		return orders.get(i).getDuration();
	}

	public String getOpenOrderFitId(int i) {
		return orders.get(i).getFitId();
	}

	public String getOpenOrderMemo(int i) {
		return orders.get(i).getMemo();
	}

	public String getOpenOrderRestriction(int i) {
		return orders.get(i).getRestriction();
	}

	public String getOpenOrderSecurityId(int i) {
		return orders.get(i).getSecurityId();
	}

	public String getOpenOrderSellType(int i) {
		return orders.get(i).getSellType();
	}

	public String getOpenOrderSubAccountType(int i) {
		return orders.get(i).getSubAccount();
	}

	public String getOpenOrderTypeDescription(int i) {
		return orders.get(i).getTypeDescription();
	}

	/** UNITS: the unitprice column is "Quantity of the security the open order is for". */
	public String getOpenOrderUnitPrice(int i) {
		return orders.get(i).getUnits();
	}

	/** UNITTYPE: the units column is "What the units represent (shares and currency)". */
	public String getOpenOrderUnits(int i) {
		return orders.get(i).getUnitType();
	}

	public int getPositionCount() {
		return positionList.size();
	}

	private String position(int i, String name) {
		return positionList.get(i).find(name);
	}

	public String getPositionAggregate(int i) {
		return positionList.get(i).raw();
	}

	public String getPositionAccount(int i) {
		return position(i, "HELDINACCT");
	}

	public String getPositionPriceDate(int i) {
		return date(position(i, "DTPRICEASOF"));
	}

	public String getPositionMarketValue(int i) {
		return position(i, "MKTVAL");
	}

	public String getPositionMemo(int i) {
		return position(i, "MEMO");
	}

	public String getPositionOption(int i) {
		return position(i, "POSTYPE");
	}

	public String getPositionSecurityId(int i) {
		return securityId(positionList.get(i));
	}

	public String getPositionTypeDesc(int i) {
		// Describes the position by the element name of its row, not by a field inside it.
		return describe(positionList.get(i).name());
	}

	public String getPositionUnitPrice(int i) {
		return position(i, "UNITPRICE");
	}

	public String getPositionUnits(int i) {
		return position(i, "UNITS");
	}

	public int getTxnCount() {
		// The superclass's transaction count, under the name this component uses.
		return getTransactionCount();
	}

	public String getTxnAggregate(int i) {
		return getTransactionAggregate(i);
	}

	/** DTTRADE, or DTPOSTED for a bank transaction. */
	public String getTxnDate(int i) {
		return date(field(i, "DTTRADE", "DTPOSTED"));
	}

	public String getTxnDateSettle(int i) {
		return date(field(i, "DTSETTLE"));
	}

	public String getTxnFitId(int i) {
		return field(i, "FITID");
	}

	public String getTxnMemo(int i) {
		return field(i, "MEMO");
	}

	public String getTxnName(int i) {
		return field(i, "NAME");
	}

	public String getTxnSecurityId(int i) {
		// Reads SECID from the transaction row itself, in the same UNIQUEIDTYPE:UNIQUEID form as
		// positions and securities.
		return securityId(transactions.get(i));
	}

	public String getTxnSubAcctFund(int i) {
		return field(i, "SUBACCTFUND");
	}

	public String getTxnSubAcctSec(int i) {
		return field(i, "SUBACCTSEC");
	}

	/** TOTAL, or TRNAMT for a bank transaction. */
	public String getTxnTotal(int i) {
		return field(i, "TOTAL", "TRNAMT");
	}

	public String getTxnTypeDesc(int i) {
		// As for positions, the description comes from the row's element name.
		return describe(transactions.get(i).name());
	}

	public String getTxnUnitPrice(int i) {
		return field(i, "UNITPRICE");
	}

	public String getTxnUnits(int i) {
		return field(i, "UNITS");
	}
}
