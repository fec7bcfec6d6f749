/*
 * Lists the transactions of a loan account as one output row per transaction, taking them either
 * from an OFX financial institution or from a local OFX file. info() returns the XML descriptor of
 * the operation's inputs and outputs, built from the shared strings in OfxOpsDescriptors. exec()
 * configures a LoanStatement from the context's inputs, then fetches or reads the statement. It
 * orders the transactions by posted date through TxnItem and writes each chosen transaction, plus
 * the statement balances, to the context before pushing the row. The context is stored on the
 * instance and the instance is registered as the statement's listener before the statement runs.
 */
package belvomex.ofxops;

import ObmeLor.ConnectorConstants;
import ObmeLor.LoanStatement;
import ObmeLor.OfxDate;
import ObmeLor.OfxEventListener;
import ObmeLor.OfxOperationBase;
import ObmeLor.OfxOpsException;
import ofxcore.StringUtil;

import java.util.ArrayList;
import java.util.Collections;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

/**
 * Acts both as the operation and as the statement's event listener, so the object that holds the
 * context is the one attached to the statement.
 */
public class ListLoanTransactions extends OfxOperationBase implements OfxEventListener, RSBOperation {

	public ListLoanTransactions() {
		super();
	}

	/**
	 * Concatenates descriptor fragments inside one rsb:info element in this order: sign-on and
	 * account inputs, statement filters, local file and logging, connection settings, then balance
	 * and per-transaction outputs. Only appid and appversion get real defaults (YOUR_APP_ID and
	 * 1400); the other factory inputs get an empty default and so are only marked required.
	 */
	public String info() {
		StringBuffer info = new StringBuffer();
		info.append("<rsb:info desc='Gets transactions of a bank account during a period of time.'>");
		
		info.append(OfxOpsDescriptors.namespaceDeclaration);

		info.append(OfxOpsDescriptors.fiUrlInput(""));
		info.append(OfxOpsDescriptors.fiOrgNameInput(""));
		info.append(OfxOpsDescriptors.fiIdInput(""));
		info.append(OfxOpsDescriptors.appIdInput("YOUR_APP_ID"));
		info.append(OfxOpsDescriptors.appVersionInput("1400"));
		info.append(OfxOpsDescriptors.userInput);
		info.append(OfxOpsDescriptors.passwordInput);
		info.append(OfxOpsDescriptors.loanTypeInput);
		info.append(OfxOpsDescriptors.accountIdInput(""));
		     
		info.append(OfxOpsDescriptors.ofxVersionInput);
		
		info.append(OfxOpsDescriptors.filterDateRangeInput);
		info.append(OfxOpsDescriptors.sortTxnsInput);
		info.append(OfxOpsDescriptors.filterMaxRowsInput);
			
		info.append(OfxOpsDescriptors.localFileInput);
		info.append(OfxOpsDescriptors.logToFileInput);
		info.append(ConnectorConstants.INPUT_TIMEOUT);		
		info.append(ConnectorConstants.INPUT_PROXY);
		info.append(ConnectorConstants.INPUT_FIREWALL);
		info.append(ConnectorConstants.INPUT_SSL_CERT);     
		
		info.append(OfxOpsDescriptors.availBalanceOutput);
		info.append(OfxOpsDescriptors.availBalanceDateOutput);
		info.append(OfxOpsDescriptors.ledgerBalanceOutput);
		info.append(OfxOpsDescriptors.ledgerBalanceDateOutput);
		info.append(OfxOpsDescriptors.totalPrincipalLtdOutput);
		info.append(OfxOpsDescriptors.totalPrincipalYtdOutput);		
		info.append(OfxOpsDescriptors.currencyCodeOutput);
		     
		info.append(OfxOpsDescriptors.transactionOutputs);
		info.append(OfxOpsDescriptors.checkOutputs);
				
        info.append("</rsb:info>");
        return info.toString();
	}
    
    /**
     * Any exception raised while configuring, fetching, reading or emitting is rethrown as an
     * OfxOpsException that carries only its message, so the caller never sees the original
     * exception type.
     */
    public void exec(RSBContext context) throws RSBException {    	
    	try {  
    		LoanStatement statement = new LoanStatement();
    		this.context = context;
    		// The listener is set before any request or file read, so this instance is attached
    		// for the whole run.
    		statement.setListener(this);
    		
            // An empty or absent localfile selects the network path, where every connection
            // setting below is applied and getStatement sends the request; otherwise none of them
            // is applied and only the file is read.
            if    (StringUtil.isNullOrEmpty(context.getInput("localfile"))) {
            	statement.setFIUrl(context.getInput("fi_url"));
            	statement.setFIOrganization(context.getInput("fi_orgname"));
            	statement.setFIId(context.getInput("fi_id"));
            	statement.setApplicationId(context.getInput("appid"));
            	statement.setApplicationVersion(context.getInput("appversion"));

            	statement.setUser(context.getInput("user"));
            	statement.setPassword(context.getInput("password"));
            	// The version goes through the generic config call as a key=value string, e.g.
            	// OFXVersion=102 for the descriptor's default.
            	statement.config("OFXVersion=" + context.getInput("ofxversion"));
            	 
            	statement.setAccountId(context.getInput("accountid"));
            	
				// Maps the loantype text to the numeric codes in OfxOpsDescriptors with
				// case-sensitive matches, e.g. HOME EQUITY gives 8; a value outside the nine
				// listed ones leaves the statement's loan type unchanged.
				String loanType = context.getInput("loantype");
				if    (loanType.equals("AUTO")) {
					statement.setLoanType(OfxOpsDescriptors.loanTypeAuto);
				} else if (loanType.equals("CONSUMER"))         {
					statement.setLoanType(OfxOpsDescriptors.loanTypeConsumer);
				} else if (loanType.equals("MORTGAGE"))         {
					statement.setLoanType(OfxOpsDescriptors.loanTypeMortgage);
				} else if (loanType.equals("COMMERCIAL"))       {
					statement.setLoanType(OfxOpsDescriptors.loanTypeCommercial);
				} else if (loanType.equals("STUDENT"))          {
					statement.setLoanType(OfxOpsDescriptors.loanTypeStudent);
				} else if (loanType.equals("MILITARY"))         {
					statement.setLoanType(OfxOpsDescriptors.loanTypeMilitary);
				} else if (loanType.equals("SMALL BUSINESS"))    {
					statement.setLoanType(OfxOpsDescriptors.loanTypeSmallBusiness);
				} else if (loanType.equals("CONSTRUCTION"))     {
					statement.setLoanType(OfxOpsDescriptors.loanTypeConstruction);
				} else if (loanType.equals("HOME EQUITY"))       {
					statement.setLoanType(OfxOpsDescriptors.loanTypeHomeEquity);
				}
    		    
        		// DateFormat is configured before the start and end dates are set. Both filter
        		// dates are reformatted with this same 12-hour pattern with AM/PM, so the strings
        		// passed to setStartDate and setEndDate follow the configured format.
        		String sDateFormat  = "MM/dd/yyyy hh:mm:ss a";                        
        		String tmp = "DateFormat=";
				tmp+=sDateFormat; 
				statement.config(tmp);
                        
				// Each date filter is applied only when given; an empty start or end leaves that
				// side of the range unset.
				if (!StringUtil.isNullOrEmpty(context.getInput("filter_startdate")))
                {
                    OfxDate dStart = new OfxDate();                        
                    
                    dStart = OfxDate.parse(context.getInput("filter_startdate"));

                	statement.setStartDate(dStart.format(sDateFormat));
                }
                    
                if (!StringUtil.isNullOrEmpty(context.getInput("filter_enddate")))
                {
                	OfxDate dEnd = new OfxDate();
                        
                	dEnd = OfxDate.parse(context.getInput("filter_enddate"));

                	statement.setEndDate(dEnd.format(sDateFormat));
                }

                // Whenever a log path is given, HTTP compression is switched off first and
                // RecordToFile is then set to that path.
                if (!StringUtil.isNullOrEmpty(context.getInput("logtofile")))
                {
                	statement.config("AllowHTTPCompression=false"); 

					tmp = "RecordToFile=";
					tmp+=context.getInput("logtofile"); 
					statement.config(tmp);
                }
                
        		// Only a positive timeout is applied; zero or a negative result leaves the
        		// statement's own timeout in place.
        		int timeout = RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_TIMEOUT));
        		if(timeout > 0)
        			statement.setTimeout(timeout);

        		// configure proxy      
        		if(!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_SERVER)) && !context.getInput(ConnectorConstants.KEY_PROXY_AUTO).equalsIgnoreCase("true")) {

					// Reached only when a proxy server is given and the proxy auto input is not
					// true. Server and port are passed as ProxyServer and ProxyPort config
					// strings, and every proxy setting below is applied only inside this branch.
					tmp = "ProxyServer=";
					tmp+=context.getInput(ConnectorConstants.KEY_PROXY_SERVER);
					statement.config(tmp);
					tmp = "ProxyPort=";
					tmp+=context.getInput(ConnectorConstants.KEY_PROXY_PORT);
					statement.config(tmp);                  

        		    
        		    // proxy authentication scheme
        		    String proxyScheme = context.getInput(ConnectorConstants.KEY_PROXY_AUTH_SCHEME);
        		    // The scheme name is matched ignoring case against basic, digest, proprietary,
        		    // none and ntlm; any other non-empty name sets no ProxyAuthScheme.
        		    if (!StringUtil.isNullOrEmpty(proxyScheme)) {
        		    	if(proxyScheme.equalsIgnoreCase("basic")) {
        					tmp = "ProxyAuthScheme=";
        					tmp+=ConnectorConstants.PROXY_AUTH_BASIC;
							statement.config(tmp);
						}
        		    	else if(proxyScheme.equalsIgnoreCase("digest")) {
        					tmp = "ProxyAuthScheme=";
        					tmp+=ConnectorConstants.PROXY_AUTH_DIGEST;
							statement.config(tmp);
						}
        		    	else if(proxyScheme.equalsIgnoreCase("proprietary")) {
        					tmp = "ProxyAuthScheme=";
        					tmp+=ConnectorConstants.PROXY_AUTH_PROPRIETARY;
							statement.config(tmp);
						}
        		    	else if(proxyScheme.equalsIgnoreCase("none")) {
        					tmp = "ProxyAuthScheme=";
        					tmp+=ConnectorConstants.PROXY_AUTH_NONE;
							statement.config(tmp);
						}
        		    	else if(proxyScheme.equalsIgnoreCase("ntlm")) {
        					tmp = "ProxyAuthScheme=";
        					tmp+=ConnectorConstants.PROXY_AUTH_NTLM;
							statement.config(tmp);
						}
					}
					
        		    // proxy user
        		    String puser = context.getInput(ConnectorConstants.KEY_PROXY_USER);
        		    if(!StringUtil.isNullOrEmpty(puser)) {
        				tmp = "ProxyUser=";
        				tmp+=context.getInput(ConnectorConstants.KEY_PROXY_USER);
						statement.config(tmp);
					}
        		    
        		    // proxy password
        		    String ppasw = context.getInput(ConnectorConstants.KEY_PROXY_PASSWORD);
        		    if(!StringUtil.isNullOrEmpty(ppasw)) {
        				tmp = "ProxyPassword=";
        				tmp+=context.getInput(ConnectorConstants.KEY_PROXY_PASSWORD);
						statement.config(tmp);
					}
        		    
        		    // proxy auth token
        		    String pAuthToken = context.getInput(ConnectorConstants.KEY_PROXY_AUTH_TOKEN);
        		    if(!StringUtil.isNullOrEmpty(pAuthToken)) {
        				tmp = "ProxyAuthorization=";
        				tmp+=pAuthToken;
						statement.config(tmp);
					}
        		    
        		    
        		    // configure ssl type for the client to use when making ssl connections.
        		    String sslTunnel = context.getInput(ConnectorConstants.KEY_PROXY_SSL_TYPE);
        		    // The SSL type is matched ignoring case against auto, always, never and
        		    // tunnel; any other value leaves ProxySSLType unset.
        		    if(sslTunnel.equalsIgnoreCase("auto")) {
        				tmp = "ProxySSLType=";
        				tmp+=ConnectorConstants.PROXY_SSL_TYPE_AUTO;
						statement.config(tmp);
					}
        		    else if(sslTunnel.equalsIgnoreCase("always")) {
        				tmp = "ProxySSLType=";
        				tmp+=ConnectorConstants.PROXY_SSL_TYPE_ALWAYS;
						statement.config(tmp);
					}
        		    else if(sslTunnel.equalsIgnoreCase("never")) {
        				tmp = "ProxySSLType=";
        				tmp+=ConnectorConstants.PROXY_SSL_TYPE_NEVER;
						statement.config(tmp);
					}
        		    else if(sslTunnel.equalsIgnoreCase("tunnel")) {
        				tmp = "ProxySSLType=";
        				tmp+=ConnectorConstants.PROXY_SSL_TYPE_TUNNEL;
						statement.config(tmp);
					}
        		}
				
				//configure firewall
				String firewall = context.getInput(ConnectorConstants.KEY_FIREWALL_SERVER);
				// Firewall settings apply whether or not a proxy was configured, as long as a
				// firewall server is given. resetFirewall runs before host and port are set, and
				// the port text is converted with RSBUtils.getAsInt.
				if(!StringUtil.isNullOrEmpty(firewall)) {
					
					statement.resetFirewall();
					statement.setFirewallHost(firewall);				
					statement.setFirewallPort(RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_FIREWALL_PORT)));
				
        		    // firewall username
        		    String firewallUser = context.getInput(ConnectorConstants.KEY_FIREWALL_USER);
        		    // The firewall password is set only together with a non-empty firewall user.
        		    if(!StringUtil.isNullOrEmpty(firewallUser)) {        		    		
        				statement.setFirewallUser(firewallUser);
        				statement.setFirewallPassword(context.getInput(ConnectorConstants.KEY_FIREWALL_PASSWORD));
					}
					
					// firewall type
					String firewallType = context.getInput(ConnectorConstants.KEY_FIREWALL_TYPE);
					// Firewall type names none, tunnel, socks4 and socks5 match ignoring case; any
					// other value sets no type.
					if(firewallType.equalsIgnoreCase("none")) {
						statement.setFirewallType(ConnectorConstants.FIREWALL_TYPE_NONE);
					}
					else if(firewallType.equalsIgnoreCase("tunnel")) {
						statement.setFirewallType(ConnectorConstants.FIREWALL_TYPE_TUNNEL);
					}
					else if(firewallType.equalsIgnoreCase("socks4")) {
						statement.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS4);
					}
					else if(firewallType.equalsIgnoreCase("socks5")) {
						statement.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS5);
					}
				}
                      
            	
            	//send the request
				statement.getStatement(); 
            } else {
            	// The localfile input is passed through context.mapPath, and the resulting path is
            	// the one readFromFile opens.
            	String localFile = context.mapPath(context.getInput("localfile"));
            	// read the transactions from the local OFX file
            	statement.readFromFile(localFile);
            }
            
            // Pairs each transaction's position with its parsed posted date and sorts the pairs
            // with TxnItem.compareTo. The positions can then be read back in date order while the
            // statement's own order stays as it is. An RSBException from parsing a posted date
            // ends exec with OfxOpsException.
            ArrayList sortedDates = new ArrayList();
            
            for (int i=0; i< statement.getTransactionCount(); ++i) {
            	sortedDates.add(new TxnItem(i, statement.getTxnDatePosted(i)));        	
            }
            
            Collections.sort(sortedDates);		
            
            // An empty filter_maxrows emits every transaction; otherwise rows stop once i reaches
            // that number, e.g. 5 transactions with filter_maxrows 2 emit only i = 0 and 1. Zero
            // transactions emit no row, so no balances are output either.
            for (int i=0, j=0; i< statement.getTransactionCount() && (StringUtil.isNullOrEmpty(context.getInput("filter_maxrows"))|| i < StringUtil.toInt(context.getInput("filter_maxrows"))); i++) {        	
            	// Worked example for the index choice below: with 3 transactions and sorttxns ASC,
            	// i = 0 reads sorted slot 2 and i = 1 reads slot 1. Any value other than the exact
            	// text ASC reads the slots from 0 upward. With a row limit, the kept rows are
            	// those nearest the end that is walked first.
            	int index;     	
            	
            	// ASC walks the sorted list from its end
            	if (context.getInput("sorttxns").equals("ASC"))
            		index = ((TxnItem)sortedDates.get(statement.getTransactionCount()-1-i)).getIndex();
            	else
            		index = ((TxnItem)sortedDates.get(i)).getIndex();
            		
				// The statement-level balances and currency are written again on every row, so
				// each pushed item carries them alongside its transaction fields.
				context.setOutput("availbalance", statement.getAvailableBalance());
				context.setOutput("availbalancedate", statement.getAvailableBalanceDate());
				context.setOutput("prinbalance", statement.getPrincipalBalance());
				context.setOutput("prinbalancedate", statement.getPrincipalBalanceDate());
				context.setOutput("totalprincipalltd", statement.getTotalPrincipalLtd());
				context.setOutput("totalprincipalytd", statement.getTotalPrincipalYtd());
				context.setOutput("currencycode", statement.getCurrencyCode());
				// Only the exact text TRUE outputs the transaction aggregate; any other value
				// writes an empty aggregate, so the column is present on every row.
				if (context.getInput("outputagg").equals("TRUE"))
					context.setOutput("aggregate", statement.getTxnAggregate(index));
				else
					context.setOutput("aggregate", "");
				context.setOutput("amount", statement.getTxnAmount(index));
				context.setOutput("date", statement.getTxnDate(index));
				context.setOutput("dateposted", statement.getTxnDatePosted(index));
				context.setOutput("escrow", statement.getTxnEscrow(index));
				context.setOutput("fitid", statement.getTxnFitId(index));
				context.setOutput("interest", statement.getTxnInterest(index));
				context.setOutput("memo", statement.getTxnMemo(index));
				context.setOutput("payeename", statement.getTxnPayeeName(index));
				context.setOutput("principal", statement.getTxnPrincipal(index));
				context.setOutput("txntypedesc", statement.getTxnTypeDescription(index));
				
				// pushItem is called after all outputs of the row are set, so each loop pass emits
				// exactly one complete row.
				context.pushItem();
            }       	
        }
        catch(Exception e)
        {
            throw new OfxOpsException(e.getMessage());
        }
    }
}
