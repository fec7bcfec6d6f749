/*
 * Lists the investment positions of one account as a stream of output rows, each joined with the
 * details of its security. info() describes the accepted inputs and the produced outputs. exec()
 * reads those inputs from the RSB context and then gets a response in one of two ways: it
 * configures an OfxClient and fetches a live response, or it loads a saved response from a local
 * file. It then walks the parsed positions, using a security-id-to-index table built once per
 * call, and sends each finished row with ctx.pushItem() before filling the next.
 */
package belvomex.ofxops;

import ObmeLor.ConnectorConstants;
import ObmeLor.OfxClient;
import ObmeLor.OfxDate;
import ObmeLor.OfxEventListener;
import ObmeLor.OfxException;
import ObmeLor.OfxOperationBase;
import ofxcore.StringUtil;

import java.util.Hashtable;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class ListInvPositions extends OfxOperationBase implements OfxEventListener, RSBOperation {

	/**
	 * Returns the operation descriptor as one XML string: the rsb:info element wraps the namespace
	 * declaration, then the OFX, login, filter and connection inputs, then the statement, position
	 * and security outputs, in the order they are appended.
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
			sb.append(OfxOpsDescriptors.asOfDateInput);			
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
			sb.append(OfxOpsDescriptors.positionOutputs);			
			sb.append(OfxOpsDescriptors.securityOutputs);
			
		sb.append("</rsb:info>");
		
		return sb.toString();
	}
	
	/**
	 * Gathers all settings first, then obtains the response, then emits rows, and every failure
	 * along the way ends the call through the single catch at the bottom.
	 */
	public void exec(RSBContext ctx) throws RSBException {

		try {
			
			OfxClient ofx = new OfxClient();
			int i;
			
			// Stored in the inherited context field before this object is registered as the
			// client's callback, so it is in place before the client runs.
			context = ctx;
			
	  	  	ofx.setCallback(this);
			
			// An empty or missing localfile means a live request; any other value skips every
			// connection setting below and parses the file at the mapped path instead.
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
				
			    // Only the positions section is requested; open orders, the security list,
			    // balances and transactions are switched off.
			    ofx.setIncludeOpenOrders(false);
			    ofx.setIncludeSecurityList(false);
			    ofx.setIncludePositions(true);
			    ofx.setIncludeBalances(false);
				ofx.setIncludeTransactions(false);

		    	// The same pattern is given to the client as its DateFormat setting and used to
		    	// format each date filter, so the filters arrive in the format the client was told
		    	// to expect.
		    	String dtformat = "MM/dd/yyyy hh:mm:ss a";
			    ofx.addSetting("DateFormat=" + dtformat);

			    // Each date filter is optional: an empty input leaves that bound unset, while a
			    // non-empty one is parsed by OfxDate and rewritten in dtformat.
			    if (! StringUtil.isNullOrEmpty(ctx.getInput("filter_startdate"))) {
					ofx.setStartDate(OfxDate.parse(ctx.getInput("filter_startdate")).format(dtformat));
			    }
			    if (! StringUtil.isNullOrEmpty(ctx.getInput("filter_enddate"))) {
				    ofx.setEndDate(OfxDate.parse(ctx.getInput("filter_enddate")).format(dtformat));
			    }
			    if (! StringUtil.isNullOrEmpty(ctx.getInput("asofdate"))) {
				    ofx.setAsOfDate(OfxDate.parse(ctx.getInput("asofdate")).format(dtformat));
			    }
				// Recording to a file also turns HTTP compression off, and only happens when
				// logtofile is non-empty.
				if (! StringUtil.isNullOrEmpty(ctx.getInput("logtofile"))) {
					ofx.addSetting("AllowHTTPCompression=false");
					ofx.addSetting("RecordToFile=" + ctx.getInput("logtofile"));
				}
				
				// set global connection settings
				int timeout = RSBUtils.getAsInt(ctx.getInput(ConnectorConstants.KEY_TIMEOUT));
				// Only a positive timeout is applied; zero or a negative value leaves the client's
				// own timeout in place.
				if (timeout > 0)
				    ofx.setTimeout(timeout);
				
				
				// set proxy settings
				if (! StringUtil.isNullOrEmpty(ctx.getInput(ConnectorConstants.KEY_PROXY_SERVER)))
				{
					// Explicit proxy settings are written only when a proxy server is named and
					// proxy auto-detection is not "true"; in every other case nothing
					// proxy-related reaches the client.
					if (! ctx.getInput(ConnectorConstants.KEY_PROXY_AUTO).equalsIgnoreCase("true"))
					{
						String authscheme;
						ofx.addSetting("ProxyServer=" + ctx.getInput(ConnectorConstants.KEY_PROXY_SERVER));
						ofx.addSetting("ProxyPort=" + ctx.getInput(ConnectorConstants.KEY_PROXY_PORT));

						authscheme = ctx.getInput(ConnectorConstants.KEY_PROXY_AUTH_SCHEME);
						if (! StringUtil.isNullOrEmpty(authscheme))
						{
							// Matched case-insensitively against five scheme names; any other
							// value adds no ProxyAuthScheme setting.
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
						// Matched case-insensitively against auto, always, never and tunnel; any
						// other value adds no ProxySSLType setting.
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
				// The firewall is enabled only when a firewall server is named, and a password is
				// passed only together with a non-empty firewall user.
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
			

			// Maps each security id to its index in the client's security list so each position
			// finds its security without a scan; if two securities share an id, the later index
			// wins because put overwrites.
			Hashtable<String, Integer> secIds = new Hashtable<String, Integer>();
			for (i = 0; i < ofx.getSecurityCount(); i++) {
				secIds.put(ofx.getSecurityId(i), i);
			}			
			
			for (i = 0; i < ofx.getPositionCount(); i++) {

				// filter_maxrows caps the rows emitted, not the positions read: with "3" and five
				// positions, indices 0 to 2 are pushed and 3 and 4 are skipped; an empty input
				// emits every position.
				if (StringUtil.isNullOrEmpty(ctx.getInput("filter_maxrows")) || (i < StringUtil.toInt(ctx.getInput("filter_maxrows")))) {
					
					// Statement date and currency code describe the whole response but are
					// repeated on every row.
					ctx.setOutput("statementdate", ofx.getStatementDate());
					ctx.setOutput("currencycode", ofx.getCurrencyCode());
				    // Only the exact, case-sensitive string "TRUE" turns on aggregate output; any
				    // other value sends an empty aggregate.
				    if (ctx.getInput("outputagg").equals("TRUE"))
				    	ctx.setOutput("aggregate", ofx.getPositionAggregate(i));
				    else
				        ctx.setOutput("aggregate", "");
					ctx.setOutput("account", ofx.getPositionAccount(i));
				    ctx.setOutput("datepriceasof", ofx.getPositionPriceDate(i));				    
					ctx.setOutput("marketvalue", ofx.getPositionMarketValue(i));
					ctx.setOutput("memo", ofx.getPositionMemo(i));
					ctx.setOutput("option", ofx.getPositionOption(i));
					ctx.setOutput("securityid", ofx.getPositionSecurityId(i));
					ctx.setOutput("typedesc", ofx.getPositionTypeDesc(i));
					ctx.setOutput("unitprice", ofx.getPositionUnitPrice(i));
					ctx.setOutput("units", ofx.getPositionUnits(i));
					
					// get security details
					int secId = secIds.getOrDefault(ofx.getPositionSecurityId(i), -1);
					// An unknown security id yields -1 from the lookup above; sec_aggregate is set
					// only when outputagg is "TRUE", whereas aggregate is always set, empty when
					// disabled.
					if (ctx.getInput("outputagg").equals("TRUE"))
					    ctx.setOutput("sec_aggregate", (secId >= 0 ? ofx.getSecAggregate(secId) : ""));
					// With no matching security every sec_ field is sent as an empty string, so
					// the client is never read at index -1.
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
			// Rethrown as an OfxException that keeps only the message, so the original exception
			// type and stack trace are dropped.
			throw new OfxException(e.getMessage());

		}
	}
	
}
