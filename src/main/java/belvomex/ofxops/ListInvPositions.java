package belvomex.ofxops;

import ObmeLor.ConnectorConstants;
import ObmeLor.DateParser;
import ObmeLor.OfxBaseOperation;
import ObmeLor.OfxCallback;
import ObmeLor.OfxClient;
import ObmeLor.OfxException;
import ObmeLor.Strings;

import java.util.Hashtable;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class ListInvPositions extends OfxBaseOperation implements OfxCallback, RSBOperation {

	public String info() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
		    sb.append(OfxOpsDescriptors.INFO_HEADER);
			sb.append(OfxOpsDescriptors.fiUrlInput("https://ofxs.ameritrade.com/cgi-bin/apps/OFX"));
			sb.append(OfxOpsDescriptors.fiOrgNameInput("ameritrade.com"));
			sb.append(OfxOpsDescriptors.fiIdInput("5024"));			
			sb.append(OfxOpsDescriptors.brokerIdInput("ameritrade.com"));
			sb.append(OfxOpsDescriptors.accountIdInput(""));
			sb.append(OfxOpsDescriptors.appIdInput("QWIN"));
			sb.append(OfxOpsDescriptors.appVersionInput("1400"));
			sb.append(OfxOpsDescriptors.USER_INPUT);
			sb.append(OfxOpsDescriptors.PASSWORD_INPUT);			
			sb.append(OfxOpsDescriptors.START_DATE_INPUT);			
			sb.append(OfxOpsDescriptors.ASOF_DATE_INPUT);			
			sb.append(OfxOpsDescriptors.END_DATE_INPUT);					
			sb.append(OfxOpsDescriptors.MAX_ROWS_INPUT);			
			sb.append(OfxOpsDescriptors.OUTPUT_AGG_INPUT);
			sb.append(OfxOpsDescriptors.LOG_TO_FILE_INPUT);
			sb.append(OfxOpsDescriptors.LOCAL_FILE_INPUT);
			sb.append(ConnectorConstants.TIMEOUT_INFO);
			sb.append(ConnectorConstants.PROXY_INFO);
			sb.append(ConnectorConstants.FIREWALL_INFO);	
			sb.append(ConnectorConstants.CONNECTION_INFO);	
			sb.append(OfxOpsDescriptors.STATEMENT_DATE_OUTPUT);			
			sb.append(OfxOpsDescriptors.CURRENCY_CODE_OUTPUT);			
			sb.append(OfxOpsDescriptors.POSITION_OUTPUTS);			
			sb.append(OfxOpsDescriptors.SECURITY_OUTPUTS);
			
		sb.append("</rsb:info>");
		
		return sb.toString();
	}
	
	public void exec(RSBContext ctx) throws RSBException {

		try {
			
			OfxClient ofx = new OfxClient();
			int i;
			
			context = ctx;
			
	  	  	ofx.setCallback(this);
			
			if (Strings.isEmpty(ctx.getInput("localfile")))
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
				ofx.setBrokerId(ctx.getInput("brokerid"));
				ofx.setAccountId(ctx.getInput("accountid"));
				
			    ofx.setIncludeOpenOrders(false);
			    ofx.setIncludeSecurityList(false);
			    ofx.setIncludePositions(true);
			    ofx.setIncludeBalances(false);
				ofx.setIncludeTransactions(false);

		    	String dtformat = "MM/dd/yyyy hh:mm:ss a";
			    ofx.addSetting("DateFormat=" + dtformat);

			    if (! Strings.isEmpty(ctx.getInput("filter_startdate"))) {
		    		DateParser dp = new DateParser();		    	
					ofx.setStartDate(dp.parse(ctx.getInput("filter_startdate")).format(dtformat));
			    }
			    if (! Strings.isEmpty(ctx.getInput("filter_enddate"))) {
		    		DateParser dp = new DateParser();		    	
				    ofx.setEndDate(dp.parse(ctx.getInput("filter_enddate")).format(dtformat));
			    }
			    if (! Strings.isEmpty(ctx.getInput("asofdate"))) {
		    		DateParser dp = new DateParser();		    	
				    ofx.setAsOfDate(dp.parse(ctx.getInput("asofdate")).format(dtformat));
			    }
				if (! Strings.isEmpty(ctx.getInput("logtofile"))) {
					ofx.addSetting("AllowHTTPCompression=false");
					ofx.addSetting("RecordToFile=" + ctx.getInput("logtofile"));
				}
				
				// set global connection settings
				int timeout = RSBUtils.getAsInt(ctx.getInput(ConnectorConstants.TIMEOUT_KEY));
				if (timeout > 0)
				    ofx.setTimeout(timeout);
				
				
				// set proxy settings
				if (! Strings.isEmpty(ctx.getInput(ConnectorConstants.PROXY_SERVER_KEY)))
				{
					if (! ctx.getInput(ConnectorConstants.PROXY_AUTO_DETECT_KEY).equals("true"))
					{
						String authscheme;
						ofx.addSetting("ProxyServer=" + ctx.getInput(ConnectorConstants.PROXY_SERVER_KEY));
						ofx.addSetting("ProxyPort=" + ctx.getInput(ConnectorConstants.PROXY_PORT_KEY));

						authscheme = ctx.getInput(ConnectorConstants.PROXY_AUTH_SCHEME_KEY);
						if (! Strings.isEmpty(authscheme))
						{
							if (authscheme.equalsIgnoreCase("basic"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.AUTH_SCHEME_BASIC);
							else if (authscheme.equalsIgnoreCase("digest"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.AUTH_SCHEME_DIGEST);
							else if (authscheme.equalsIgnoreCase("proprietary"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.AUTH_SCHEME_PROPRIETARY);
							else if (authscheme.equalsIgnoreCase("none"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.AUTH_SCHEME_NONE);
							else if (authscheme.equalsIgnoreCase("ntlm"))
								ofx.addSetting("ProxyAuthScheme=" + ConnectorConstants.AUTH_SCHEME_NTLM);
						}
						
						if (! Strings.isEmpty(ctx.getInput(ConnectorConstants.PROXY_USER_KEY)))
						    ofx.addSetting("ProxyUser=" + ctx.getInput(ConnectorConstants.PROXY_USER_KEY));

						if (! Strings.isEmpty(ctx.getInput(ConnectorConstants.PROXY_PASSWORD_KEY)))
						    ofx.addSetting("ProxyPassword=" + ctx.getInput(ConnectorConstants.PROXY_PASSWORD_KEY));
						
						String authorization = ctx.getInput(ConnectorConstants.PROXY_AUTHORIZATION_KEY);
						if (! Strings.isEmpty(authorization))
						    ofx.addSetting("ProxyAuthorization=" + authorization);
						
						String proxyssltype = ctx.getInput(ConnectorConstants.PROXY_SSL_TYPE_KEY);
						if (proxyssltype.equalsIgnoreCase("auto"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.SSL_TYPE_AUTO);
						else if (proxyssltype.equalsIgnoreCase("always"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.SSL_TYPE_ALWAYS);
						else if (proxyssltype.equalsIgnoreCase("never"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.SSL_TYPE_NEVER);
						else if (proxyssltype.equalsIgnoreCase("tunnel"))
							ofx.addSetting("ProxySSLType=" + ConnectorConstants.SSL_TYPE_TUNNEL);
					    
					}
				}
				
				// set firewall settings				
				String firewallserver = ctx.getInput(ConnectorConstants.FIREWALL_SERVER_KEY);
				if (! Strings.isEmpty(firewallserver))
				{
					ofx.enableFirewall();
					ofx.setFirewallServer(firewallserver);				
					ofx.setFirewallPort(RSBUtils.getAsInt(ctx.getInput(ConnectorConstants.FIREWALL_PORT_KEY)));

					String firewalluser = ctx.getInput(ConnectorConstants.FIREWALL_USER_KEY);
					if (! Strings.isEmpty(firewalluser))
					{
						ofx.setFirewallUser(firewalluser);
						ofx.setFirewallPassword(ctx.getInput(ConnectorConstants.FIREWALL_PORT_KEY));
					}
					
					String firewalltype = ctx.getInput(ConnectorConstants.FIREWALL_TYPE_KEY);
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
			

			Hashtable<String, Integer> secIds = new Hashtable<String, Integer>();
			for (i = 0; i < ofx.getSecurityCount(); i++) {
				secIds.put(ofx.getSecurityId(i), i);
			}			
			
			for (i = 0; i < ofx.getPositionCount(); i++) {

				if (Strings.isEmpty(ctx.getInput("filter_maxrows")) || (i <= Strings.toInt(ctx.getInput("filter_maxrows")))) {
					
					ctx.setOutput("statementdate", ofx.getStatementDate());
					ctx.setOutput("currencycode", ofx.getCurrencyCode());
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
					int secId = (Integer)secIds.get(ofx.getPositionSecurityId(i));
					if (ctx.getInput("outputagg").equals("TRUE"))
					    ctx.setOutput("sec_aggregate", ofx.getSecAggregate(secId));
					ctx.setOutput("sec_assetclass", ofx.getSecAssetClass(secId));
					ctx.setOutput("sec_name", ofx.getSecName(secId));
					ctx.setOutput("sec_ticker", ofx.getSecTicker(secId));
					ctx.setOutput("sec_unitprice", ofx.getSecUnitPrice(secId));
					ctx.setOutput("sec_yield", ofx.getSecYield(secId));
					
					// push results to output stream
					ctx.pushItem();
				}
			}
			
		} catch (Exception e) {
			throw new OfxException(e.getMessage());

		}
	}
	
}
