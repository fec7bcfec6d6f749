/*
 * Holds the shared pieces of operation descriptors: numeric codes for account and loan types, a
 * namespace declaration, fixed input and output element strings, and factory methods for inputs
 * that can carry a default. Operations such as ListLoanTransactions concatenate these strings
 * inside their rsb:info element. The input and output names declared here must match the keys
 * those operations read with getInput and write with setOutput, so a rename here needs the same
 * rename there. The fields are public static and not final, so any code in the package can
 * reassign them.
 */
package belvomex.ofxops;

class OfxOpsDescriptors {
	/**
	 * Account type codes run from 0 to 3 in the same order as the values listed in
	 * accountTypeInput: CHECKING, SAVINGS, MONEY MARKET, LINE OF CREDIT.
	 */
	public static int accountTypeChecking = 0;
	public static int accountTypeSavings = 1;
	public static int accountTypeMoneyMarket = 2;
	public static int accountTypeLineOfCredit = 3;

	/**
	 * Loan type codes run from 0 to 8 in the order of the values in loanTypeInput;
	 * ListLoanTransactions maps the loantype text to these, e.g. SMALL BUSINESS, the seventh
	 * value, becomes 6.
	 */
	public static int loanTypeAuto = 0;
	public static int loanTypeConsumer = 1;
	public static int loanTypeMortgage = 2;
	public static int loanTypeCommercial = 3;
	public static int loanTypeStudent = 4;
	public static int loanTypeMilitary = 5;
	public static int loanTypeSmallBusiness = 6;
	public static int loanTypeConstruction = 7;
	public static int loanTypeHomeEquity = 8;	
	
	/**
	 * Namespace declaration that ListLoanTransactions appends right after the opening rsb:info
	 * element, ahead of any input or output.
	 */
	public static String namespaceDeclaration = "<ns prefix=ofx name=http://www.belvomex.com/ns?OfxOps/v1/>";
	
	/**
	 * Sign-on credentials; both are marked required and name a source attribute alongside the
	 * input name.
	 */
	public static String userInput  = "<input name=user        desc='Your user ID used when signing on to the OFX Financial Institution's service.' source='ofx_user' required=true/>";
	public static String passwordInput  = "<input name=password    desc='Your password used when signing on to the OFX Financial Institution's service.' source='ofx_password' required=true/>";
	/**
	 * Lists the accepted versions and defaults to 102; exec passes the chosen value through config
	 * as OFXVersion.
	 */
	public static String ofxVersionInput = "<input name=ofxversion  desc='The OFX API version used in all requests sent to the OFX Financial Institution's service.' values='102,103,200,201,203,210,211' default='102' required=true/>";
	/**
	 * When localfile is non-empty, ListLoanTransactions reads the file and skips all sign-on and
	 * connection inputs.
	 */
	public static String localFileInput  = "<input name=localfile   desc='An OFX data file to read. If specified, transactions will be read from the file instead of contacting the bank directly.' />";
	/**
	 * A non-empty logtofile makes ListLoanTransactions turn off HTTP compression and record to
	 * that path.
	 */
	public static String logToFileInput  = "<input name=logtofile   desc='Filepath to log the full HTTP request and responses, including the OFX data.' />"; 
	
	/**
	 * ListLoanTransactions compares outputagg with the exact text TRUE, so lower-case true behaves
	 * like FALSE.
	 */
	public static String outputAggInput  = "<input name=outputagg   desc='Whether to output aggregates' values='TRUE,FALSE' default=FALSE />";
	
	/**
	 * Account type and credit card number inputs, both required; the account type values line up
	 * with the accountType codes above.
	 */
	public static String accountTypeInput = "<input name=accounttype desc='The account type of the bank account.' values='CHECKING,SAVINGS,MONEY MARKET,LINE OF CREDIT' default='CHECKING' required=true/>";
	public static String ccNumberInput = "<input name=ccnumber    desc='Credit card number.' required=true />";
	/**
	 * Defaults to ASC; ListLoanTransactions matches ASC exactly and treats any other value, DESC
	 * included, as the opposite walk.
	 */
	public static String sortTxnsInput = "<input name=sorttxns    desc='Sorts the transactions by date.' values='ASC,DESC' default='ASC' />";
	/**
	 * Nine loan type values with AUTO as default; SMALL BUSINESS and HOME EQUITY contain a space,
	 * and exec matches them with that space.
	 */
	public static String loanTypeInput = "<input name=loantype    desc='The type of loan associated with the account.' values='AUTO,CONSUMER,MORTGAGE,COMMERCIAL,STUDENT,MILITARY,SMALL BUSINESS,CONSTRUCTION,HOME EQUITY' default='AUTO' required=true/>";
	
	/**
	 * Optional row limit; exec converts it with StringUtil.toInt and treats an empty value as no
	 * limit.
	 */
	public static String filterMaxRowsInput = "<input name=filter_maxrows desc='Maximum number of rows returned by the query' required=false />";
	/**
	 * One string holding two input elements, start date and end date, so appending it declares
	 * both filters at once.
	 */
	public static String filterDateRangeInput = "<input name=filter_startdate desc='Start date of requested transaction list.' /><input name=filter_enddate desc='End date of requested transaction list.' />";
	
	/**
	 * Single date input for position lists.
	 */
	public static String asOfDateInput = "<input name=asofdate desc='Date for returned list of positions' />";
	
	/**
	 * Account listing outputs concatenated into one string of fifteen output elements.
	 */
	public static String accountOutputs  = "<output name=accounttype        desc='Indicates the type of account.'/>" + 
	"<output name=aggregate        desc='Account information aggregate.'/>" + 
	"<output name=bankid           desc='If 'ServiceType' is 'BANK' this idicates routing and transit number. If 'ServiceType' is 'INVESTMENT' this indicates broker id.'/>" + 
	"<output name=branchid         desc='Bank branch ID, only applicable for bank accounts.'/>" + 
	"<output name=checking         desc='Whether the account has check writing privileges.'/>" + 
	"<output name=description      desc='Account description.'/>" + 
	"<output name=id               desc='Account number.'/>" + 
	"<output name=istransferdest   desc='Whether this account is the transfer destination.'/>" + 
	"<output name=istransfersrc    desc='Whether this account is the transfer source.'/>" + 
	"<output name=key              desc='Account Key.'/>" + 
	"<output name=phone            desc='Telephone number for the account.'/>" + 
	"<output name=servicetype      desc='Service-specific account type.'/>" + 
	"<output name=status           desc='Status of the account.'/>" + 
	"<output name=supportdownload  desc='Whether the account supports transaction detail downloads.'/>" + 
	"<output name=usproducttype    desc='Investment account classification.'/>";
	
	/**
	 * Available and ledger balance outputs, one element per field, each with a separate element
	 * for the balance's date.
	 */
	public static String availBalanceOutput = "<output name=availbalance      desc='Indicates the available balance.'/>";
	public static String availBalanceDateOutput = "<output name=availbalancedate  desc='Date of the available balance.'/>";
	public static String ledgerBalanceOutput = "<output name=ledgerbalance     desc='Indicates the ledger balance.'/>";
	public static String ledgerBalanceDateOutput = "<output name=ledgerbalancedate desc='Date of the ledger balance.'/>";
	/**
	 * Principal balance outputs, named prinbalance and prinbalancedate, which are the keys
	 * ListLoanTransactions writes its principal balance under.
	 */
	public static String prinBalanceOutput = "<output name=prinbalance       desc='Indicates the principal balance.'/>";
	public static String prinBalanceDateOutput = "<output name=prinbalancedate   desc='Date of the principal balance.'/>";
	/**
	 * Loan-to-date and year-to-date principal totals, written by ListLoanTransactions as
	 * totalprincipalltd and totalprincipalytd.
	 */
	public static String totalPrincipalLtdOutput = "<output name=totalprincipalltd desc='Total principal paid loan to date.'/>";
	public static String totalPrincipalYtdOutput = "<output name=totalprincipalytd desc='Total principal paid year to date.'/>";
	public static String currencyCodeOutput = "<output name=currencycode      desc='Default currency code for transactions.'/>";

	/**
	 * Output for the date and time a statement was downloaded.
	 */
	public static String statementDateOutput = "<output name=statementdate     desc='Date and time for the statement download.' />";
	
	/**
	 * Per-transaction outputs; the eleven names here match the keys ListLoanTransactions sets for
	 * each pushed row.
	 */
	public static String transactionOutputs = "<output name=aggregate      desc='Transaction information aggregate.'/>" + 
	"<output name=amount       desc='Amount of money exchanged during a given transaction.'/>" + 
	"<output name=date         desc='Date the transaction was made by the account holder as recorded by the financial institution.'/>" + 
	"<output name=dateposted   desc='Date the transaction was posted to the financial institution.'/>" + 
	"<output name=escrow       desc='Total amount of payment applied to escrow.'/>" + 
	"<output name=fitid        desc='Transaction ID assigned by the financial institution.'/>" + 
	"<output name=interest     desc='Amount of payment applied to interest. (Loan statements only)'/>" + 
	"<output name=memo         desc='Notice from the payee to the customer.'/>" + 
	"<output name=payeename    desc='Name of Payee.'/>" + 
	"<output name=principal    desc='Amount of payment applied to principal (Loan statements only)'/>" +
	"<output name=txntypedesc  desc='Description of the transaction type.'/>";

	/**
	 * Check-related outputs, appended after the transaction outputs in the loan listing
	 * descriptor.
	 */
	public static String checkOutputs = "<output name=checknumber    desc='Check number of the original check.'/>" + 
	"<output name=imageref     desc='Unique identifier for transaction image.'/>" + 
	"<output name=imagereftype desc='Transaction image retrieval method.'/>";
	
	/**
	 * Investment transaction outputs, thirteen elements concatenated into one string.
	 */
	public static String investmentTxnOutputs = "<output   name=aggregate   desc='Transaction information aggregate.' />" + 
	"<output name=dateposted  desc='Date when the transaction trade occured.' />" + 
	"<output name=datesettle  desc='Date when the settlement occured. For stock splits, this is the execution date.' />" + 
	"<output name=fitid       desc='Transaction ID assigned by the financial institution.' />" + 
	"<output name=memo        desc='Information regarding the transaction from the broker to the customer.' />" + 
	"<output name=name        desc='Name for the transaction, if provided by the server.' />" + 
	"<output name=securityid  desc='Security ID for this investment transaction.' />" + 
	"<output name=subacctfund desc='Sub-account associated with the funds for the transaction.' />" + 
	"<output name=subacctsec  desc='Sub-account type for the security.' />" + 
	"<output name=total       desc='Transaction amount including fees, commissions, taxes, etc.' />" + 
	"<output name=typedesc    desc='Description of the transaction type.' />" + 
	"<output name=unitprice   desc='Price per commonly-quoted unit, excluding markup/markdown.' />" + 
	"<output name=units       desc='The quantity for security-based actions other than stock splits.' />";

	/**
	 * Position outputs, ten elements; datepriceasof can be 0 when price and market value are
	 * unknown.
	 */
	public static String positionOutputs = "<output   name=aggregate     desc='Positions information aggregate.' />" + 
	"<output name=account       desc='Indicates the type of sub-account where the position is held in.' />" + 
	"<output name=datepriceasof desc='Date and time of unit price and market value. Can be 0 if unit price and market value are unknown.' />" + 
	"<output name=marketvalue   desc='Current market value of this position.' />" + 
	"<output name=memo          desc='Memo regarding this position.' />" + 
	"<output name=option        desc='Indicates position type for the given sub-account where this position takes place.' />" + 
	"<output name=securityid    desc='Security ID for this investment transaction.' />" + 
	"<output name=typedesc      desc='Description of the transaction type.' />" + 
	"<output name=unitprice     desc='Unit price of the position.' />" + 
	"<output name=units         desc='Quantity of positions (stock, bonds or options).' />";

	/**
	 * Open order outputs, thirteen elements concatenated into one string.
	 */
	public static String openOrderOutputs = "<output   name=aggregate   desc='Open orders information aggregate.' />" + 
	"<output name=buytype     desc='Type of purchase for this open order.' />" + 
	"<output name=dateplaced  desc='Date and time the order was placed.' />" + 
	"<output name=duration    desc='Indicates how long the open order is good for.' />" + 
	"<output name=fitid       desc='Transaction Id assigned by the financial institution.' />" + 
	"<output name=memo        desc='Other information about an open order.' />" + 
	"<output name=restriction desc='Special restriction on the open order.' />" + 
	"<output name=securityid  desc='Security ID for this open order.' />" + 
	"<output name=selltype    desc='Type of sale.' />" + 
	"<output name=subaccttype desc='This identifies the type of a sub-account.' />" + 
	"<output name=typedesc    desc='Description of the open order type.' />" + 
	"<output name=unitprice   desc='Quantity of the security the open order is for.' />" + 
	"<output name=units       desc='What the units represent (shares and currency).' />";

	/**
	 * The sec_ prefix keeps these names apart from aggregate and unitprice in the position and
	 * transaction outputs.
	 */
	public static String securityOutputs = "<output   name=sec_aggregate     desc='Security information aggregate.' />"+ 
	"<output name=sec_assetclass    desc='Asset Class for the security.' />"+ 
	"<output name=sec_name          desc='Full name of the security.' />"+ 
	"<output name=sec_ticker        desc='Ticker symbol of the security.' />"+ 
	"<output name=sec_unitprice     desc='This is the current unit price of the security as provided by the server. It may be a real-time or delayed quote.' />"+ 
	"<output name=sec_yield         desc='Current yield reported as portion of the fund's assets.' />";  

	// descriptors
	public static String fiUrlInput(String defVal) {
		// Builds the fi_url input element. An empty defVal ends it with required=true/>, while any
		// other value is inserted verbatim as default='value' before required=true. defVal must
		// not be null, because equals is called on it.
		String fi_url         = "<input name=fi_url         desc='URL of the OFX Financial Institution to sign on and fetch data.'";
		if (defVal.equals(""))
		    fi_url = fi_url + " required=true/>";
		else
		    fi_url = fi_url + " default='" + defVal + "' required=true/>";
		
		return fi_url;
	}

	public static String fiIdInput(String defVal) {
		// Same pattern as fiUrlInput; ListLoanTransactions passes an empty default, so fi_id
		// carries no default.
		String fi_id = "<input name=fi_id        desc='Financial institution identifier used to sign on.'";
		if (defVal.equals(""))
		    fi_id = fi_id + " required=true/>";
		else
		    fi_id = fi_id + " default='" + defVal + "' required=true/>";
		return fi_id;
	}

	public static String fiOrgNameInput(String defVal) {
		// Same pattern; the loan listing also passes an empty default here.
		String fi_orgname  = "<input name=fi_orgname  desc='Financial institution organization name used to sign on.'";
		if (defVal.equals(""))
		    fi_orgname = fi_orgname + " required=true/>";
		else
		    fi_orgname = fi_orgname + " default='" + defVal + "' required=true/>";
		
		return fi_orgname;
	}

	public static String appIdInput(String defVal) {
		// Same pattern; ListLoanTransactions passes YOUR_APP_ID, giving default='YOUR_APP_ID'
		// while the input is still marked required.
		String appid  = "<input name=appid  desc='Unique identifier of your OFX application.'";
		if (defVal.equals(""))
		    appid = appid + " required=true/>";
		else
		    appid = appid + " default='" + defVal + "' required=true/>";
		
		return appid;
	}

	public static String appVersionInput(String defVal) {
		// For example, appVersionInput("1400") returns an element ending in default='1400'
		// required=true/>.
		String appversion  = "<input name=appversion  desc='Version of your OFX application.'";
		if (defVal.equals(""))
		    appversion = appversion + " required=true/>";
		else
		    appversion = appversion + " default='" + defVal + "' required=true/>";
	
		return appversion;
	}

	public static String bankIdInput(String defVal) {
		// Same pattern for the bankid input.
		String bankid  = "<input name=bankid  desc='Number that identifies the bank. (Has different meanings depending on the location of the bank)'";
		if (defVal.equals(""))
		    bankid = bankid + " required=true/>";
		else
		    bankid = bankid + " default='" + defVal + "' required=true/>";
		
		return bankid;
	}

	public static String accountIdInput(String defVal) {
		// Same pattern; exec passes the resulting accountid value to setAccountId.
		String accountid  = "<input name=accountid  desc='The account number for which to download transactions from.'";
		if (defVal.equals(""))
		    accountid = accountid + " required=true/>";
		else
		    accountid = accountid + " default='" + defVal + "' required=true/>";
		
		return accountid;
	}

	public static String brokerIdInput(String defVal) {
		// Same pattern for the brokerid input.
		String brokerid    = "<input name=brokerid    desc='Broker ID of the financial institution.'";
		if (defVal.equals(""))
		    brokerid = brokerid + " required=true/>";
		else
		    brokerid = brokerid + " default='" + defVal + "' required=true/>";
		
		return brokerid;
	}
}
