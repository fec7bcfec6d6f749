/*
 * Lists the investment transactions of one account as a stream of output rows, each joined with
 * the details of its security. exec() gathers inputs from the RSB context and then either
 * configures an OfxClient and fetches a live response or loads a saved response from a local file.
 * The parsed transactions are wrapped as TxnItem entries and sorted, then read from one end of the
 * sorted list or the other depending on sorttxns. A security-id-to-index table links each
 * transaction to the client's security list before its row is pushed.
 */
package belvomex.ofxops;

import ObmeLor.ConnectorConstants;
import ObmeLor.OfxClient;
import ObmeLor.OfxDate;
import ObmeLor.OfxEventListener;
import ObmeLor.OfxException;
import ObmeLor.OfxOperationBase;
import ofxcore.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class ListInvTransactions extends OfxOperationBase implements OfxEventListener, RSBOperation {

	/**
	 * Builds the descriptor like the positions operation does, but declares a sorttxns input
	 * instead of an as-of date and declares transaction outputs in place of position and security
	 * outputs.
	 */
	public String info() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
		    sb.append(OfxOpsDescriptors.namespaceDeclaration);
			sb.append(OfxOpsDescriptors.fiUrlInput("https://ofxs.ameritrade.com/cgi-bin/apps/OFX"));
			sb.append(OfxOpsDescriptors.fiOrgNameInput("ameritrade.com"));
			sb.append(OfxOpsDescriptors.fiIdInput("5024"));			
			sb.append(OfxOpsDescriptors.brokerIdInput("ameritrade.com"));
			sb.append(OfxOpsDescriptors.accountIdInput(""));
			sb.append(OfxOpsDescriptors.appIdInput("QWIN"));
			sb.append(OfxOpsDescriptors.appVersionInput("1400"));
			sb.append(OfxOpsDescriptors.userInput);
			sb.append(OfxOpsDescriptors.passwordInput);			
			sb.append(OfxOpsDescriptors.filterDateRangeInput);			
			sb.append(OfxOpsDescriptors.sortTxnsInput);			
			// filter_enddate is declared with filter_startdate in filterDateRangeInput					
			sb.append(OfxOpsDescriptors.filterMaxRowsInput);			
			sb.append(OfxOpsDescriptors.outputAggInput);
			sb.append(OfxOpsDescriptors.logToFileInput);
			sb.append(OfxOpsDescriptors.localFileInput);
			sb.append(ConnectorConstants.INPUT_TIMEOUT);
			sb.append(ConnectorConstants.INPUT_PROXY);
			sb.append(ConnectorConstants.INPUT_FIREWALL);
			sb.append(ConnectorConstants.INPUT_SSL_CERT);
			sb.append(OfxOpsDescriptors.statementDateOutput);			
			sb.append(OfxOpsDescriptors.currencyCodeOutput);			
			sb.append(OfxOpsDescriptors.investmentTxnOutputs);			
		sb.append("</rsb:info>");
		
		return sb.toString();
	}

	public void exec(RSBContext ctx) throws RSBException {

		try {
			
			OfxClient ofx = new OfxClient();
			int i;

			// Set in the inherited context field before this object becomes the client's callback,
			// so it is ready before the client runs.
			context = ctx;
			
	  	  	ofx.setCallback(this);
			
			// An empty localfile triggers a live request with every setting below; otherwise the
			// saved response at the mapped path is parsed and those settings are skipped.
			if (StringUtil.isNullOrEmpty(ctx.getInput("localfile")))
			{
				// get FI settings
				ofx.setFiUrl(ctx.getInput("fi_url"));				
				ofx.setFiOrgName(ctx.getInput("fi_orgname"));
				ofx.setFiId(ctx.getInput("fi_id"));
				
				// get APP settings
				ofx.setAppId(ctx.getInput("appid"));
				ofx.setAppVersion(ctx.getInput("appversion"));
				
				// get user and account settings
				ofx.setUser(ctx.getInput("user"));
				ofx.setPassword(ctx.getInput("password"));
				ofx.addSetting("OFXVersion=" + ctx.getInput("ofxversion"));
				ofx.setBrokerId(ctx.getInput("brokerid"));
				ofx.setAccountId(ctx.getInput("accountid"));
				
			    ofx.setIncludeOpenOrders(false);
			    ofx.setIncludeSecurityList(false);
			    ofx.setIncludePositions(false);
			    ofx.setIncludeBalances(false);
				// Only the transactions section is requested; every other section is switched off.
				ofx.setIncludeTransactions(true);

		    	// Used both as the client's DateFormat setting and to reformat each parsed date
		    	// filter, keeping the two in agreement.
		    	String dtformat = "MM/dd/yyyy hh:mm:ss a";
			    ofx.addSetting("DateFormat=" + dtformat);

			    // An empty filter leaves that bound unset; there is no as-of date in this
			    // operation.
			    if (! StringUtil.isNullOrEmpty(ctx.getInput("filter_startdate"))) {
					ofx.setStartDate(OfxDate.parse(ctx.getInput("filter_startdate")).format(dtformat));
			    }
			    if (! StringUtil.isNullOrEmpty(ctx.getInput("filter_enddate"))) {
				    ofx.setEndDate(OfxDate.parse(ctx.getInput("filter_enddate")).format(dtformat));
			    }
				// HTTP compression is turned off only together with recording to the named file.
				if (! StringUtil.isNullOrEmpty(ctx.getInput("logtofile"))) {
					ofx.addSetting("AllowHTTPCompression=false");
					ofx.addSetting("RecordToFile=" + ctx.getInput("logtofile"));
				}
				
				// set global connection settings
				int timeout = RSBUtils.getAsInt(ctx.getInput(ConnectorConstants.KEY_TIMEOUT));
				// Zero or a negative timeout leaves the client's default.
				if (timeout > 0)
				    ofx.setTimeout(timeout);
				
				
				// set proxy settings
				if (! StringUtil.isNullOrEmpty(ctx.getInput(ConnectorConstants.KEY_PROXY_SERVER)))
				{
					// Proxy settings are written only for a named proxy server with auto-detection
					// not "true".
					if (! ctx.getInput(ConnectorConstants.KEY_PROXY_AUTO).equalsIgnoreCase("true"))
					{
						String authscheme;
						ofx.addSetting("ProxyServer=" + ctx.getInput(ConnectorConstants.KEY_PROXY_SERVER));
						ofx.addSetting("ProxyPort=" + ctx.getInput(ConnectorConstants.KEY_PROXY_PORT));

						authscheme = ctx.getInput(ConnectorConstants.KEY_PROXY_AUTH_SCHEME);
						if (! StringUtil.isNullOrEmpty(authscheme))
						{
							// Unrecognised scheme names add no ProxyAuthScheme setting.
							if (authscheme.equalsIgnoreCase("basic"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_BASIC);
							else if (authscheme.equalsIgnoreCase("digest"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_DIGEST);
							else if (authscheme.equalsIgnoreCase("proprietary"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_PROPRIETARY);
							else if (authscheme.equalsIgnoreCase("none"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_NONE);
							else if (authscheme.equalsIgnoreCase("ntlm"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_NTLM);
						}
						
						if (! StringUtil.isNullOrEmpty(ctx.getInput(ConnectorConstants.KEY_PROXY_USER)))
						    ofx.addSetting("ProxyUser=" + ctx.getInput(ConnectorConstants.KEY_PROXY_USER));

						if (! StringUtil.isNullOrEmpty(ctx.getInput(ConnectorConstants.KEY_PROXY_PASSWORD)))
						    ofx.addSetting("ProxyPassword=" + ctx.getInput(ConnectorConstants.KEY_PROXY_PASSWORD));
						
						String authorization = ctx.getInput(ConnectorConstants.KEY_PROXY_AUTH_TOKEN);
						if (! StringUtil.isNullOrEmpty(authorization))
						    ofx.addSetting("ProxyAuthorization=" + authorization);
						
						String proxyssltype = ctx.getInput(ConnectorConstants.KEY_PROXY_SSL_TYPE);
						// Unrecognised SSL type names, including empty, add no ProxySSLType
						// setting.
						if (proxyssltype.equalsIgnoreCase("auto"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_AUTO);
						else if (proxyssltype.equalsIgnoreCase("always"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_ALWAYS);
						else if (proxyssltype.equalsIgnoreCase("never"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_NEVER);
						else if (proxyssltype.equalsIgnoreCase("tunnel"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_TUNNEL);
					    
					}
				}
				
				// set firewall settings				
				String firewallserver = ctx.getInput(ConnectorConstants.KEY_FIREWALL_SERVER);
				// The firewall is enabled only when a server is named; user and password are set
				// only for a non-empty user.
				if (! StringUtil.isNullOrEmpty(firewallserver))
				{
					ofx.enableFirewall();
					ofx.setFirewallServer(firewallserver);				
					ofx.setFirewallPort(RSBUtils.getAsInt(ctx.getInput(ConnectorConstants.KEY_FIREWALL_PORT)));

					String firewalluser = ctx.getInput(ConnectorConstants.KEY_FIREWALL_USER);
					if (! StringUtil.isNullOrEmpty(firewalluser))
					{
						ofx.setFirewallUser(firewalluser);
						ofx.setFirewallPassword(ctx.getInput(ConnectorConstants.KEY_FIREWALL_PASSWORD));
					}
					
					String firewalltype = ctx.getInput(ConnectorConstants.KEY_FIREWALL_TYPE);
					// Unrecognised firewall type names leave the client's firewall type unchanged.
					if (firewalltype.equalsIgnoreCase("none"))
						ofx.setFirewallType(ConnectorConstants.FIREWALL_TYPE_NONE);
					else if (firewalltype.equalsIgnoreCase("tunnel"))
						ofx.setFirewallType(ConnectorConstants.FIREWALL_TYPE_TUNNEL);
					else if (firewalltype.equalsIgnoreCase("socks4"))
						ofx.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS4);
					else if (firewalltype.equalsIgnoreCase("socks5"))
						ofx.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS5);					
				}
				
				// execute the OFX connection
				ofx.execute();
			}
			else
				ofx.loadFromFile(ctx.mapPath(ctx.getInput("localfile")));
			

			// Each TxnItem keeps the transaction's original client index beside its posted date,
			// so after sorting the index still says which transaction to read.
			List<TxnItem> ltxn = new ArrayList<TxnItem>();
			for (i = 0; i < ofx.getTxnCount(); i++) {
				ltxn.add(new TxnItem(i, ofx.getTxnDate(i)));
			}
			// The order comes from TxnItem's own comparison; the original client indices travel
			// with the entries.
			Collections.sort(ltxn);
			
			// Maps each security id to its index in the client's list; a repeated id keeps the
			// later index.
			Hashtable<String, Integer> secIds = new Hashtable<String, Integer>();
			for (i = 0; i < ofx.getSecurityCount(); i++) {
				secIds.put(ofx.getSecurityId(i), i);
			}
			// transactions without a security map to -1
			secIds.put("", -1);			
			
			int index;
			for (i = 0; i < ofx.getTxnCount(); i++) {
				
				// The row cap applies after sorting: with filter_maxrows "2", only the first two
				// transactions in the chosen order are pushed, and the loop still runs over every
				// transaction.
				if (StringUtil.isNullOrEmpty(ctx.getInput("filter_maxrows")) || (i < StringUtil.toInt(ctx.getInput("filter_maxrows")))) {
					
					// "ASC" (case-sensitive) reads the sorted list from its end, any other value
					// from its start; with four transactions, i = 0 under ASC reads list element 3
					// and i = 3 reads element 0.
					if (ctx.getInput("sorttxns").equals("ASC"))
						index = ltxn.get(ofx.getTxnCount() - 1 - i).getIndex();
					else
						index = ltxn.get(i).getIndex();
					
					ctx.setOutput("statementdate", ofx.getStatementDate());
					ctx.setOutput("currencycode", ofx.getCurrencyCode());
					if (ctx.getInput("outputagg").equals("TRUE"))
					    ctx.setOutput("aggregate", ofx.getTxnAggregate(index));
					else
					    ctx.setOutput("aggregate", "");
					// Every transaction field is read at index, the original client position, not
					// at the loop counter i.
					ctx.setOutput("dateposted", ofx.getTxnDate(index));
					ctx.setOutput("datesettle", ofx.getTxnDateSettle(index));				    
					ctx.setOutput("fitid", ofx.getTxnFitId(index));
					ctx.setOutput("memo", ofx.getTxnMemo(index));
					ctx.setOutput("name", ofx.getTxnName(index));
					ctx.setOutput("securityid", ofx.getTxnSecurityId(index));
					ctx.setOutput("subacctfund", ofx.getTxnSubAcctFund(index));
					ctx.setOutput("subacctsec", ofx.getTxnSubAcctSec(index));
					ctx.setOutput("total", ofx.getTxnTotal(index)); 
					ctx.setOutput("typedesc", ofx.getTxnTypeDesc(index));				
					ctx.setOutput("unitprice", ofx.getTxnUnitPrice(index));
					ctx.setOutput("units", ofx.getTxnUnits(index));
							
					// get security details
					Integer secId = secIds.getOrDefault(ofx.getTxnSecurityId(index), -1);
					// Unknown or empty security ids resolve to -1, which sends empty sec_ fields;
					// sec_aggregate is set only when outputagg is "TRUE".
					if (ctx.getInput("outputagg").equals("TRUE"))
					    ctx.setOutput("sec_aggregate", (secId >= 0 ? ofx.getSecAggregate(secId) : ""));
					ctx.setOutput("sec_assetclass", (secId >= 0 ? ofx.getSecAssetClass(secId) : ""));
					ctx.setOutput("sec_name", (secId >= 0 ? ofx.getSecName(secId) : ""));
					ctx.setOutput("sec_ticker", (secId >= 0 ? ofx.getSecTicker(secId) : ""));
					ctx.setOutput("sec_unitprice", (secId >= 0 ? ofx.getSecUnitPrice(secId) : ""));
					ctx.setOutput("sec_yield", (secId >= 0 ? ofx.getSecYield(secId) : ""));
					
					// push results to output stream
				    ctx.pushItem();
				}
				
			}
			
		} catch (Exception e) {
			// Any exception from setup, request, parsing or output is rethrown as an OfxException
			// keeping only its message.
			throw new OfxException(e.getMessage());
		}
		
	}
	
}
