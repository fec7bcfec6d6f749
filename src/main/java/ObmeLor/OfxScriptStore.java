/*
 * Holds a fixed, in-memory set of XML script documents, each keyed by an upper-case name ending in
 * .RSD, and hands them out by name. A static initializer fills one shared Hashtable once, when the
 * class is first initialized. After that no shown code adds, replaces or removes an entry, so both
 * static read methods see the same seven entries on every call. getScript returns one text by
 * exact key, and getScriptNames copies the key set into a new array so callers can find which
 * names getScript accepts. Each script declares read-only columns in an info block, then defines a
 * single GET operation that sets an operation name and filter attributes, calls ofxadoGetOfxData
 * and pushes its output as rows.
 */
package ObmeLor;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The OfxScriptStore class is a simple container class for storing RSD script
 * snippets.
 */
public class OfxScriptStore {

  /**
   * Shared by both lookup methods and written only by the static block at the bottom of the class;
   * final fixes the reference, not the contents. Keys match exactly and case-sensitively, so
   * "ACCOUNTS.RSD" is found but "Accounts.rsd" is not. Hashtable accepts neither null keys nor
   * null values, so a null from a lookup here can only mean the name is absent.
   */
  private static final Hashtable<String,String> scripts;

  /**
   * Blocks instantiation. Every member is static, so the class is used only through getScript and
   * getScriptNames, and no per-instance state exists.
   */
  private OfxScriptStore() {
  }

  /**
   * Gets the script.
   *
   * @param scriptName Name of the script.
   * @return The script.
   */
  public static String getScript(String scriptName) {
    // Starts as null so that an unknown name skips the branch below and comes back as null rather
    // than raising an exception; callers must test for null before parsing or running the text.
    String scriptData = null;
    // Hashtable.containsKey throws NullPointerException for a null key, so getScript(null) fails
    // here instead of returning null. For a non-null name the test is an exact, case-sensitive
    // match: "BANKTRANSACTIONS.RSD" passes, while "BankTransactions.rsd" and "BANKTRANSACTIONS"
    // (no extension) do not.
    if (scripts.containsKey(scriptName)) {
      // Reached only when the key exists. The table holds no null values, and no shown code
      // removes entries after initialization, so this get returns the full XML text stored for
      // that name.
      scriptData = scripts.get(scriptName);
    }
    // Returns the String reference held in the table, so repeated calls for the same name yield
    // the same object; Strings are immutable, so a caller cannot change the stored script through
    // it.
    return scriptData;
  }

  /**
   * Gets an array of script names.
   *
   * @return Array of scripts.
   */
  public static String[] getScriptNames() {
    // Names come back in the Hashtable's own bucket order, which is neither insertion order nor
    // alphabetical. Callers that need a stable listing must sort the result. Each call builds a
    // fresh array, so a caller that alters it leaves the store unchanged. With the entries added
    // below, it holds seven names.
    Enumeration<String> scriptNames = scripts.keys();
    // Sized from the entry count before enumerating. The loop below writes one slot per key, so
    // the array fills exactly only if the table is not changed between size() and the end of the
    // enumeration. This holds because the shown code writes to the table only during class
    // initialization.
    String[] names = new String[scripts.size()];
    // Next free slot in names; after the last key is copied it equals names.length.
    int index = 0;
    // Walks the keys once. With zero entries the body never runs, and an empty array, not null, is
    // returned.
    while (scriptNames.hasMoreElements()) {
      // Post-increment stores the key at the current index before advancing, so the first key
      // lands in slot 0 and, with seven keys, the last lands in slot 6.
      names[index++] = scriptNames.nextElement();
    }
    // The array holds every key exactly once, because Hashtable keys are unique and the
    // enumeration visits each one once.
    return names;
  }

  

  static {
    // Runs once during class initialization, before any static method can execute, so getScript
    // and getScriptNames never see a null table. Class initialization also makes the filled table
    // visible to every thread that later calls those methods. The seven puts below use distinct
    // keys. Reusing a key would replace the earlier text and leave the name count unchanged. In
    // every entry all columns are marked readonly="true", and GET is the only operation defined.
    scripts = new Hashtable<String, String>();
    // Registers the account-list script. The fragments are joined with + and no line breaks, so
    // the stored text is one long line, and the XML comments inside it stay part of the text. The
    // info block declares one attr per account field, with xs:type, readonly, and either key or
    // required; Id is the key column. The GET operation sets operation to ofxListAccounts and
    // copies the caller's row limit from [_query.limit] into filter_maxrows. It then calls
    // ofxadoGetOfxData with out="ofxout" and ignoreprefix="ofx", pushing each ofxout item as a
    // row. No date filters are set here.
    scripts.put("ACCOUNTS.RSD",
    		"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">" 
    		+"  <rsb:info title=\"Accounts\" description=\"Query account information for all accounts accessible through a single login.\">"
    		+"    <!-- Column definitions -->"
    		+"    <attr name=\"Id\"              xs:type=\"string\"  readonly=\"true\" key=\"true\"       desc=\"The Account number.\" />"
    		+"    <attr name=\"AccountType\"     xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Indicates the type of account.\" />"
			+"    <attr name=\"Aggregate\"       xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Account information aggregate.\" />"
    		+"    <attr name=\"BankID\"          xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"If 'ServiceType' is 'BANK' this idicates routing and transit number. If 'ServiceType' is 'INVESTMENT' this indicates broker id.\" />"
    		+"    <attr name=\"BranchID\"        xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Bank branch ID, only applicable for bank accounts.\" />"
    		+"    <attr name=\"Checking\"        xs:type=\"boolean\" readonly=\"true\" required=\"false\" desc=\"Whether the account has check writing privileges.\" />"
    		+"    <attr name=\"Description\"     xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Account description.\" />"
    		+"    <attr name=\"IsTransferDest\"  xs:type=\"boolean\" readonly=\"true\" required=\"false\" desc=\"Whether this account is the transfer destination.\" />"
    		+"    <attr name=\"IsTransferSrc\"   xs:type=\"boolean\" readonly=\"true\" required=\"false\" desc=\"Whether this account is the transfer source.\" />"
    		+"    <attr name=\"Key\"             xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Account Key. (Not valid if 'ServiceType' is 'INVESTMENT')\" />"
    		+"    <attr name=\"Phone\"           xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Telephone number for the account.\" />"
    		+"    <attr name=\"ServiceType\"     xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Service-specific account type. Possible values are: BANKING, INVESTMENT, CREDITCARD.\" />"
    		+"    <attr name=\"Status\"          xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Status of the account.\" />"
    		+"    <attr name=\"SupportDownload\" xs:type=\"boolean\" readonly=\"true\" required=\"false\" desc=\"Whether the account supports transaction detail downloads.\" />"
    		+"    <attr name=\"USProductType\"   xs:type=\"string\"  readonly=\"true\" required=\"false\" desc=\"Investment account classification.\" />"
    		+"    "
    		+"    <!-- Psuedo-Column definitions -->"
    		+"    "
    		+"  </rsb:info>"
    		+"    <!-- Important table information -->"
    		+"  "
    		+"    <!-- Operation definitions -->"
    		+"  <rsb:script method=\"GET\">"
    		+"   <rsb:set attr=\"operation\" value=\"ofxListAccounts\" />"
    		+"    <rsb:set attr=\"filter_maxrows\" value=\"[_query.limit]\"/>"
    		+"    <rsb:call op=\"ofxadoGetOfxData\" out=\"ofxout\" ignoreprefix=\"ofx\">"
    		+"      <rsb:push item=\"ofxout\"/>"
    		+"    </rsb:call>"
    		+"    "
    		+"  </rsb:script>"
    		+"</rsb:script>"
    		);
    // Registers the bank transaction script for one account. Besides per-transaction columns such
    // as Amount, DatePosted, FITId and CheckNumber, it declares balance columns: AvailBalance and
    // LedgerBalance, each with its date, plus CurrencyCode. Its GET operation differs from the
    // accounts script in two ways. The operation value is ofxListBankTransactions, and it also
    // maps [_query.ofxstartdate] and [_query.ofxenddate] to filter_startdate and filter_enddate,
    // so a query can bound the date range passed to ofxadoGetOfxData.
    scripts.put("BANKTRANSACTIONS.RSD",
    		"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
    		+"  <rsb:info title=\"BankTransactions\" description=\"Query bank transactions for a single bank account.\">"
    		+"    <!-- Column definitions -->"
    		+"    <attr name=\"Id\"                xs:type=\"string\"   readonly=\"true\" key=\"true\"       desc=\"ID assigned for the transaction by the financial institution.\" />"
    		+"    <attr name=\"Aggregate\"         xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction information aggregate.\" />"
    		+"    <attr name=\"Amount\"            xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of money exchanged during a given transaction.\" />"
    		+"    <attr name=\"Date\"              xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date the transaction was made by the account holder as recorded by the financial institution.\" />"
    		+"    <attr name=\"DatePosted\"        xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date the transaction was posted to the financial institution.\" />"
    		+"    <attr name=\"Escrow\"            xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Total amount of payment applied to escrow.\" />"
    		+"    <attr name=\"FITId\"             xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction ID assigned by the financial institution.\" />"
    		+"    <attr name=\"Interest\"          xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of payment applied to interest. (Loan statements only)\" />"
    		+"    <attr name=\"Memo\"              xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Notice from the payee to the customer.\" />"
    		+"    <attr name=\"Payeename\"         xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Name of Payee.\" />"
    		+"    <attr name=\"Principal\"         xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of payment applied to principal (Loan statements only)\" />"
    		+"    <attr name=\"TxnTypeDesc\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Description of the transaction type.\" />"
    		+"    <attr name=\"CheckNumber\"       xs:type=\"integer\"  readonly=\"true\" required=\"false\" desc=\"Check number of the original check.\" />"
    		+"    <attr name=\"ImageRef\"          xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Unique identifier for transaction image.\" />"
    		+"    <attr name=\"ImageRefType\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction image retrieval method.\" />;"
    		+"    <attr name=\"AvailBalance\"      xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Indicates the available balance.\" />"
    		+"    <attr name=\"AvailBalanceDate\"  xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date of the available balance.\" />"
    		+"    <attr name=\"LedgerBalance\"     xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Indicates the ledger balance.\" />"
    		+"    <attr name=\"LedgerBalanceDate\" xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date of the ledger balance.\" />"
    		+"    <attr name=\"CurrencyCode\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Default currency code for transactions.\" />"
    		+"    <!-- Psuedo-Column definitions -->"
    		+"    </rsb:info>"
    		+"    <!-- Important table information -->"
    		+"  "
    		+"    <!-- Operation definitions -->"
    		+"  <rsb:script method=\"GET\">"
    		+"    <rsb:set attr=\"operation\" value=\"ofxListBankTransactions\" />"
    		+"    <rsb:set attr=\"filter_maxrows\" value=\"[_query.limit]\"/>"
    		+"    <rsb:set attr=\"filter_startdate\" value=\"[_query.ofxstartdate]\"/>"
    		+"    <rsb:set attr=\"filter_enddate\" value=\"[_query.ofxenddate]\"/>"
    		+"    <rsb:call op=\"ofxadoGetOfxData\" out=\"ofxout\" ignoreprefix=\"ofx\">"
    		+"      <rsb:push item=\"ofxout\"/>"
    		+"    </rsb:call>"
    		+"  </rsb:script>  "
    		+"  "
    		+"</rsb:script>");
    // Registers the credit card transaction script. Its columns and GET steps follow the bank
    // transaction entry, including the start and end date filters. It declares no CheckNumber,
    // ImageRef or ImageRefType columns and sets the operation to ofxListCCTransactions. Each entry
    // is a separate literal, so a column added to one transaction script does not appear in the
    // others; each string must be edited on its own.
    scripts.put("CCTRANSACTIONS.RSD",
    		"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
    		+"  <rsb:info title=\"CCTransactions\" description=\"Query credit card transactions for a single credit account.\">"
    		+"    <!-- Column definitions -->"
    		+"    <attr name=\"Id\"                xs:type=\"string\"   readonly=\"true\" key=\"true\"       desc=\"ID assigned for the transaction by the financial institution.\" />"
    		+"    <attr name=\"Aggregate\"         xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction information aggregate.\" />"
    		+"    <attr name=\"Amount\"            xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of money exchanged during a given transaction.\" />"
    		+"    <attr name=\"Date\"              xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date the transaction was made by the account holder as recorded by the financial institution.\" />"
    		+"    <attr name=\"DatePosted\"        xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date the transaction was posted to the financial institution.\" />"
    		+"    <attr name=\"Escrow\"            xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Total amount of payment applied to escrow.\" />"
    		+"    <attr name=\"FITId\"             xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction ID assigned by the financial institution.\" />"
    		+"    <attr name=\"Interest\"          xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of payment applied to interest. (Loan statements only)\" />"
    		+"    <attr name=\"Memo\"              xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Notice from the payee to the customer.\" />"
    		+"    <attr name=\"PayeeName\"         xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Name of Payee.\" />"
    		+"    <attr name=\"Principal\"         xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of payment applied to principal (Loan statements only)\" />"
    		+"    <attr name=\"TxnTypeDesc\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Description of the transaction type.\" />"
    		+"    <attr name=\"AvailBalance\"      xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Indicates the available balance.\" />"
    		+"    <attr name=\"AvailBalanceDate\"  xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date of the available balance.\" />"
    		+"    <attr name=\"LedgerBalance\"     xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Indicates the ledger balance.\" />"
    		+"    <attr name=\"LedgerBalanceDate\" xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date of the ledger balance.\" />"
    		+"    <attr name=\"CurrencyCode\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Default currency code for transactions.\" />"
    		+"    <!-- Psuedo-Column definitions -->"
    		+"    </rsb:info>"
    		+"    <!-- Important table information -->"
    		+"  "
    		+"    <!-- Operation definitions -->"
    		+"  <rsb:script method=\"GET\">"
    		+"    <rsb:set attr=\"operation\" value=\"ofxListCCTransactions\" />"
    		+"    <rsb:set attr=\"filter_maxrows\" value=\"[_query.limit]\"/>"
    		+"    <rsb:set attr=\"filter_startdate\" value=\"[_query.ofxstartdate]\"/>"
    		+"    <rsb:set attr=\"filter_enddate\" value=\"[_query.ofxenddate]\"/>"
    		+"    <rsb:call op=\"ofxadoGetOfxData\" out=\"ofxout\" ignoreprefix=\"ofx\">"
    		+"      <rsb:push item=\"ofxout\"/>"
    		+"    </rsb:call>"
    		+"  </rsb:script>  "
    		+"</rsb:script>");
    // Registers the open-order script for one investment account. It declares order fields such as
    // BuyType, SellType, DatePlaced, Duration and Restriction. It also declares Sec_ prefixed
    // columns for the security the order refers to (name, ticker, asset class, unit price, yield),
    // plus StatementDate. The GET operation sets ofxListInvOpenOrders and forwards the row limit
    // and both date filters.
    scripts.put("INVOPENORDERS.RSD",
    		"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
    		+"  <rsb:info title=\"InvOpenOrders\" description=\"Query open orders for a signle investment account.\">"
    		+"    <!-- Column definitions -->"
    		+"    <attr name=\"Id\"             xs:type=\"string\"   readonly=\"true\" key=\"true\"       desc=\"ID assigned for the Open Order by the financial institution.\" />"
    		+"    <attr name=\"Aggregate\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction information aggregate.\" />"
    		+"    <attr name=\"BuyType\"        xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Type of purchase for this open order.\" />"
    		+"    <attr name=\"DatePlaced\"     xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date and time the order was placed.\" />"
    		+"    <attr name=\"Duration\"       xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Indicates how long the open order is good for.\" />"
    		+"    <attr name=\"FITId\"          xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction ID assigned by the financial institution.\" />"
    		+"    <attr name=\"Memo\"           xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Other information about an open order.\" />"
    		+"    <attr name=\"Restriction\"    xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Special restriction on the open order.\" />"
    		+"    <attr name=\"SecurityId\"     xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Security ID for this open order.\" />"
    		+"    <attr name=\"SellType\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Type of sale.\" />"
    		+"    <attr name=\"SubAcctType\"    xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"This identifies the type of a sub-account.\" />"
    		+"    <attr name=\"TypeDesc\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Description of the open order type.\" />"
    		+"    <attr name=\"UnitPrice\"      xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Quantity of the security the open order is for.\" />"
    		+"    <attr name=\"Units\"          xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"What the units represent (shares and currency).\" />"
    		+"    <attr name=\"Currencycode\"   xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Default currency code for transactions.\"/>;"
    		+"    <attr name=\"StatementDate\"  xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date and time for the statement download.\" />;"
    		+"    <attr name=\"Sec_Aggregate\"  xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Security information aggregate.\" />"
    		+"    <attr name=\"Sec_AssetClass\" xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Asset Class for the security.\" />"
    		+"    <attr name=\"Sec_Name\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Full name of the security.\" />"
    		+"    <attr name=\"Sec_Ticker\"     xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Ticker symbol of the security.\" />"
    		+"    <attr name=\"Sec_UnitPrice\"  xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"This is the current unit price of the security as provided by the server. It may be a real-time or delayed quote.\" />"
    		+"    <attr name=\"Sec_Yield\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Current yield reported as portion of the fund's assets.\" />"
    		+"    <!-- Psuedo-Column definitions -->"
    		+"    </rsb:info>"
    		+"    <!-- Important table information -->"
    		+"  "
    		+"    <!-- Operation definitions -->"
    		+"  <rsb:script method=\"GET\">"
    		+"    <rsb:set attr=\"operation\" value=\"ofxListInvOpenOrders\" />"
    		+"    <rsb:set attr=\"filter_maxrows\" value=\"[_query.limit]\"/>"
    		+"    <rsb:set attr=\"filter_startdate\" value=\"[_query.ofxstartdate]\"/>"
    		+"    <rsb:set attr=\"filter_enddate\" value=\"[_query.ofxenddate]\"/>"
    		+"    <rsb:call op=\"ofxadoGetOfxData\" out=\"ofxout\" ignoreprefix=\"ofx\">"
    		+"      <rsb:push item=\"ofxout\"/>"
    		+"    </rsb:call>"
    		+"  </rsb:script>  "
    		+"</rsb:script>"
    		);
    // Registers the positions script for one investment account. It shares the Sec_ security
    // columns and StatementDate with the open-order and investment transaction scripts, and adds
    // position fields such as MarketValue, DatePriceAsOf and Option. Its GET operation,
    // ofxListInvPositions, sets only filter_maxrows. No start or end date is set, so
    // [_query.ofxstartdate] and [_query.ofxenddate] do not reach ofxadoGetOfxData through this
    // script. Accounts is the only other entry that omits the date filters; the remaining five set
    // both.
    scripts.put("INVPOSITIONS.RSD",
    		"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
    		+"  <rsb:info title=\"InvPositions\" description=\"Query positions for a single investment account.\">"
    		+"    <!-- Column definitions -->"
    		+"    <attr name=\"Id\"             xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Unique identifier for the order.\" />"
    		+"    <attr name=\"Aggregate\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction information aggregate.\" />"
    		+"    <attr name=\"Account\"        xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Indicates the type of sub-account where the position is held in.\" />"
    		+"    <attr name=\"DatePriceAsOf\"  xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date and time of unit price and market value. Can be 0 if unit price and market value are unknown.\" />"
    		+"    <attr name=\"MarketValue\"    xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Current market value of this position.\" />"
    		+"    <attr name=\"Memo\"           xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Memo regarding this position.\" />"
    		+"    <attr name=\"Option\"         xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Indicates position type for the given sub-account where this position takes place.\" />"
    		+"    <attr name=\"SecurityID\"     xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Security ID for this investment transaction.\" />"
    		+"    <attr name=\"TypeDesc\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Description of the transaction type.\" />"
    		+"    <attr name=\"UnitPrice\"      xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Unit price of the position.\" />"
    		+"    <attr name=\"Units\"          xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Quantity of positions (stock, bonds or options).\" />"
    		+"    <attr name=\"CurrencyCode\"   xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Default currency code for transactions.\"/>;"
    		+"    <attr name=\"StatementDate\"  xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date and time for the statement download.\" />;"
    		+"    <attr name=\"Sec_Aggregate\"  xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Security information aggregate.\" />"
    		+"    <attr name=\"Sec_AssetClass\" xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Asset Class for the security.\" />"
    		+"    <attr name=\"Sec_Name\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Full name of the security.\" />"
    		+"    <attr name=\"Sec_Ticker\"     xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Ticker symbol of the security.\" />"
    		+"    <attr name=\"Sec_UnitPrice\"  xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"This is the current unit price of the security as provided by the server. It may be a real-time or delayed quote.\" />"
    		+"    <attr name=\"Sec_Yield\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Current yield reported as portion of the fund's assets.\" />"
    		+"    <!-- Psuedo-Column definitions -->"
    		+"    </rsb:info>"
    		+"    <!-- Important table information -->"
    		+"  "
    		+"    <!-- Operation definitions -->"
    		+"  <rsb:script method=\"GET\">"
    		+"    <rsb:set attr=\"operation\" value=\"ofxListInvPositions\" />"
    		+"    <rsb:set attr=\"filter_maxrows\" value=\"[_query.limit]\"/>"
    		+"    <rsb:call op=\"ofxadoGetOfxData\" out=\"ofxout\" ignoreprefix=\"ofx\">"
    		+"      <rsb:push item=\"ofxout\"/>"
    		+"    </rsb:call>"
    		+"    "
    		+"  </rsb:script>"
    		+"  </rsb:script>"
    		);
    // Registers the investment transaction script. Its columns cover trade and settlement dates
    // (DatePosted, DateSettle), amounts (Total, UnitPrice, Units), and the sub-accounts for funds
    // and securities. It also carries the same Sec_ security columns as the open-order and
    // positions scripts. The GET operation sets ofxListInvTransactions and forwards the row limit
    // and both date filters.
    scripts.put("INVTRANSACTIONS.RSD",
    		"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
    		+"  <rsb:info title=\"InvTransactions\" description=\"Query transactions for a signle investment account.\">"
    		+"    <!-- Column definitions -->"
    		+"    <attr name=\"Id\"             xs:type=\"string\"   readonly=\"true\" key=\"true\"       desc=\"ID assigned for the transaction by the financial institution.\" />"
    		+"    <attr name=\"Aggregate\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction information aggregate.\" />"
    		+"    <attr name=\"DatePosted\"     xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date when the transaction trade occured.\" />"
    		+"    <attr name=\"DateSettle\"     xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date when the settlement occured. For stock splits, this is the execution date.\" />"
    		+"    <attr name=\"FITId\"          xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction ID assigned by the financial institution.\" />"
    		+"    <attr name=\"Memo\"           xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Information regarding the transaction from the broker to the customer.\" />"
    		+"    <attr name=\"Name\"           xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Name for the transaction, if provided by the server.\" />"
    		+"    <attr name=\"SecurityId\"     xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Security ID for this investment transaction.\" />"
    		+"    <attr name=\"SubAcctFund\"    xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Sub-account associated with the funds for the transaction.\" />"
    		+"    <attr name=\"SubAcctSec\"     xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Sub-account type for the security.\" />"
    		+"    <attr name=\"Total\"          xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Transaction amount including fees, commissions, taxes, etc.\" />"
    		+"    <attr name=\"TypeDesc\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Description of the transaction type.\" />"
    		+"    <attr name=\"UnitPrice\"      xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Price per commonly-quoted unit, excluding markup/markdown.\" />"
    		+"    <attr name=\"Units\"          xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"The quantity for security-based actions other than stock splits.\" />"
    		+"    <attr name=\"CurrencyCode\"   xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Default currency code for transactions.\"/>;"
    		+"    <attr name=\"StatementDate\"  xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date and time for the statement download.\" />;"
    		+"    <attr name=\"Sec_Aggregate\"  xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Security information aggregate.\" />"
    		+"    <attr name=\"Sec_AssetClass\" xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Asset Class for the security.\" />"
    		+"    <attr name=\"Sec_Name\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Full name of the security.\" />"
    		+"    <attr name=\"Sec_Ticker\"     xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Ticker symbol of the security.\" />"
    		+"    <attr name=\"Sec_UnitPrice\"  xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"This is the current unit price of the security as provided by the server. It may be a real-time or delayed quote.\" />"
    		+"    <attr name=\"Sec_Yield\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Current yield reported as portion of the fund's assets.\" />"
    		+"    <!-- Psuedo-Column definitions -->"
    		+"    </rsb:info>"
    		+"    <!-- Important table information -->"
    		+"  "
    		+"    <!-- Operation definitions -->"
    		+"  <rsb:script method=\"GET\">"
    		+"    <rsb:set attr=\"operation\" value=\"ofxListInvTransactions\" />"
    		+"    <rsb:set attr=\"filter_maxrows\" value=\"[_query.limit]\"/>"
    		+"    <rsb:set attr=\"filter_startdate\" value=\"[_query.ofxstartdate]\"/>"
    		+"    <rsb:set attr=\"filter_enddate\" value=\"[_query.ofxenddate]\"/>"
    		+"    <rsb:call op=\"ofxadoGetOfxData\" out=\"ofxout\" ignoreprefix=\"ofx\">"
    		+"      <rsb:push item=\"ofxout\"/>"
    		+"    </rsb:call>"
    		+"  </rsb:script>  "
    		+"</rsb:script>"
    		);
    // Registers the loan transaction script, the last of the seven entries. It follows the bank
    // transaction layout and keeps CheckNumber and the image columns. In place of the ledger
    // balance it has PrinBalance and PrinBalanceDate, and it adds TotalPrincipalLTD and
    // TotalPrincipalYTD. The GET operation sets ofxListLoanTransactions and forwards the row limit
    // and both date filters before calling ofxadoGetOfxData like every other entry.
    scripts.put("LOANTRANSACTIONS.RSD",
    		"<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"
    		+"  <rsb:info title=\"LoanTransactions\" description=\"Query loan transactions for a single account.\">"
    		+"    <!-- Column definitions -->"
    		+"    <attr name=\"Id\"                xs:type=\"string\"   readonly=\"true\" key=\"true\"       desc=\"ID assigned for the transaction by the financial institution.\" />"
    		+"    <attr name=\"Aggregate\"         xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction information aggregate.\" />"
    		+"    <attr name=\"Amount\"            xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of money exchanged during a given transaction.\" />"
    		+"    <attr name=\"Date\"              xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date the transaction was made by the account holder as recorded by the financial institution.\" />"
    		+"    <attr name=\"DatePosted\"        xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date the transaction was posted to the financial institution.\" />"
    		+"    <attr name=\"Escrow\"            xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Total amount of payment applied to escrow.\" />"
    		+"    <attr name=\"FITId\"             xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction ID assigned by the financial institution.\" />"
    		+"    <attr name=\"Interest\"          xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of payment applied to interest. (Loan statements only)\" />"
    		+"    <attr name=\"Memo\"              xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Notice from the payee to the customer.\" />"
    		+"    <attr name=\"PayeeName\"         xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Name of Payee.\" />"
    		+"    <attr name=\"Principal\"         xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Amount of payment applied to principal (Loan statements only)\" />"
    		+"    <attr name=\"TxnTypeDesc\"       xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Description of the transaction type.\" />"
    		+"    <attr name=\"CheckNumber\"       xs:type=\"integer\"  readonly=\"true\" required=\"false\" desc=\"Check number of the original check.\" />"
    		+"    <attr name=\"ImageRef\"          xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Unique identifier for transaction image.\" />"
    		+"    <attr name=\"ImageRefType\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Transaction image retrieval method.\" />;"
    		+"    <attr name=\"AvailBalance\"      xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Indicates the available balance.\" />"
    		+"    <attr name=\"AvailBalanceDate\"  xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date of the available balance.\" />"
    		+"    <attr name=\"PrinBalance\"       xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Indicates the principal balance.\" />"
    		+"    <attr name=\"PrinBalanceDate\"   xs:type=\"datetime\" readonly=\"true\" required=\"false\" desc=\"Date of the principal balance.\" />"
    		+"    <attr name=\"TotalPrincipalLTD\" xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Total principal paid loan to date.\" />"
    		+"    <attr name=\"TotalPrincipalYTD\" xs:type=\"double\"   readonly=\"true\" required=\"false\" desc=\"Total principal paid year to date.\" />"
    		+"    <attr name=\"CurrencyCode\"      xs:type=\"string\"   readonly=\"true\" required=\"false\" desc=\"Default currency code for transactions.\" />"
    		+"    <!-- Psuedo-Column definitions -->"
    		+"    </rsb:info>"
    		+"    <!-- Important table information -->"
    		+"  "
    		+"    <!-- Operation definitions -->"
    		+"  <rsb:script method=\"GET\">"
    		+"    <rsb:set attr=\"operation\" value=\"ofxListLoanTransactions\" />"
    		+"    <rsb:set attr=\"filter_maxrows\" value=\"[_query.limit]\"/>"
    		+"    <rsb:set attr=\"filter_startdate\" value=\"[_query.ofxstartdate]\"/>"
    		+"    <rsb:set attr=\"filter_enddate\" value=\"[_query.ofxenddate]\"/>"
    		+"    <rsb:call op=\"ofxadoGetOfxData\" out=\"ofxout\" ignoreprefix=\"ofx\">"
    		+"      <rsb:push item=\"ofxout\"/>"
    		+"    </rsb:call>"
    		+"  </rsb:script>  "
    		+"  "
    		+"</rsb:script>");
   }
}
