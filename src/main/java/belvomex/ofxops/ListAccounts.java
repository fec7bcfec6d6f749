/*
 * Lists the accounts a user can reach at a financial institution and emits one output row per
 * account. exec either configures an OfxAccountList reader for a live request (institution,
 * credentials, OFX version, logging, timeout, proxy and firewall) and calls requestAccounts, or
 * imports a saved response from localfile and skips all connection setup. Either way, rows are
 * read back from the reader by index, capped by filter_maxrows, and pushed one at a time. info
 * returns the XML description of the inputs and outputs.
 */
package belvomex.ofxops;

import ObmeLor.ConnectorConstants;
import ObmeLor.OfxEventListener;
import ObmeLor.OfxOperationBase;
import ObmeLor.OfxOpsException;
import ofxcore.OfxAccountList;
import ofxcore.StringUtil;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class ListAccounts extends OfxOperationBase implements OfxEventListener, RSBOperation{

	/**
	 * Built from shared descriptor fragments; the literal arguments fill the default shown for
	 * each institution and application input.
	 */
	public String info() {		
			StringBuffer info = new StringBuffer();		
			info.append("<rsb:info ");
			info.append("desc='Lists account information and available services for account accessible by the user.'>");
			info.append(OfxOpsDescriptors.namespaceDeclaration);
			info.append(OfxOpsDescriptors.fiUrlInput("https://online.americanexpress.com/myca/ofxdl/desktop/desktopDownload.do?request_type=nl_ofxdownload"));
			info.append(OfxOpsDescriptors.fiOrgNameInput("AMEX"));
			info.append(OfxOpsDescriptors.fiIdInput("3101"));
			info.append(OfxOpsDescriptors.appIdInput("QWIN"));
			info.append(OfxOpsDescriptors.appVersionInput("1400"));
			info.append(OfxOpsDescriptors.userInput);
			info.append(OfxOpsDescriptors.passwordInput);
			info.append(OfxOpsDescriptors.ofxVersionInput);
			info.append(OfxOpsDescriptors.filterMaxRowsInput);
			info.append(OfxOpsDescriptors.localFileInput);
			info.append(OfxOpsDescriptors.logToFileInput);
			info.append(OfxOpsDescriptors.outputAggInput);
			info.append(ConnectorConstants.INPUT_TIMEOUT);
			info.append(ConnectorConstants.INPUT_PROXY);
			info.append(ConnectorConstants.INPUT_FIREWALL);
			info.append(ConnectorConstants.INPUT_SSL_CERT);
			
			
			
			info.append(OfxOpsDescriptors.accountOutputs);
			
			info.append("</rsb:info>");
			return info.toString();
	}

	public void exec(RSBContext context) throws RSBException {
		
		try{
		OfxAccountList reader=new OfxAccountList();
		// Kept in a field inherited from OfxOperationBase, since this object is also registered as
		// the reader's listener.
		this.context=context;
		reader.setListener(this);
		
		// An empty localfile means a live request; otherwise the file at the mapped path is parsed
		// and none of the connection inputs below are read.
		if(StringUtil.isNullOrEmpty(context.getInput("localfile"))){
			
			reader.setFIUrl(context.getInput("fi_url"));
			reader.setFIOrganization(context.getInput("fi_orgname"));
			reader.setFIId(context.getInput("fi_id"));
			reader.setApplicationId(context.getInput("appid"));
			reader.setApplicationVersion(context.getInput("appversion"));
			reader.setUser(context.getInput("user"));
			reader.setPassword(context.getInput("password"));
			// The version goes through the generic config string, so ofxversion "102" is sent as
			// "OFXVersion=102".
			reader.config("OFXVersion=" + context.getInput("ofxversion"));
			
			// Naming a log file sends two configs: HTTP compression off, then RecordToFile with
			// the path. With no log file, neither is sent.
			if(!StringUtil.isNullOrEmpty(context.getInput("logtofile"))){
				reader.config("AllowHTTPCompression=false");
				reader.config("RecordToFile=" + context.getInput("logtofile"));
			}
			
			// A parsed value of 0 or below leaves the reader's own timeout in place; "30" sets 30.
			int intTimeout = RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_TIMEOUT));
			if (intTimeout > 0){
				reader.setTimeout(intTimeout);
			}
			
			// Manual proxy settings apply only when a proxy server is named and auto-detection is
			// not "true" in any case; otherwise none of the proxy configs below are sent.
			if(!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_SERVER))
					&& !context.getInput(ConnectorConstants.KEY_PROXY_AUTO).equalsIgnoreCase("true")){
				reader.config("ProxyServer=" + context.getInput(ConnectorConstants.KEY_PROXY_SERVER));
				reader.config("ProxyPort=" + context.getInput(ConnectorConstants.KEY_PROXY_PORT));
				
				// Only the five listed scheme names map to constants, matched ignoring case; any
				// other non-empty value sends no ProxyAuthScheme.
				String proxyAuthScheme = context.getInput(ConnectorConstants.KEY_PROXY_AUTH_SCHEME);
				if(!StringUtil.isNullOrEmpty(proxyAuthScheme)){
					if(proxyAuthScheme.equalsIgnoreCase("basic"))
						reader.config("ProxyAuthScheme=" 
								+ ConnectorConstants.PROXY_AUTH_BASIC);
					else if(proxyAuthScheme.equalsIgnoreCase("digest"))
						reader.config("ProxyAuthScheme=" 
								+ ConnectorConstants.PROXY_AUTH_DIGEST);
					else if(proxyAuthScheme.equalsIgnoreCase("proprietary"))
						reader.config("ProxyAuthScheme=" 
								+ ConnectorConstants.PROXY_AUTH_PROPRIETARY);
					else if(proxyAuthScheme.equalsIgnoreCase("none"))
						reader.config("ProxyAuthScheme=" 
								+ ConnectorConstants.PROXY_AUTH_NONE);
					else if(proxyAuthScheme.equalsIgnoreCase("ntlm"))
						reader.config("ProxyAuthScheme=" 
								+ ConnectorConstants.PROXY_AUTH_NTLM);
				}
				
				if (!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_USER)))
					reader.config("ProxyUser=" 
							+ context.getInput(ConnectorConstants.KEY_PROXY_USER));
				
				if (!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_PASSWORD)))
					reader.config("ProxyPassword=" 
							+ context.getInput(ConnectorConstants.KEY_PROXY_PASSWORD));
					
				String authToken = context.getInput(ConnectorConstants.KEY_PROXY_AUTH_TOKEN);
				if (!StringUtil.isNullOrEmpty(authToken))
					reader.config("ProxyAuthorization=" 
							+ authToken);

				// Four SSL type names are recognised ignoring case; any other value sends no
				// ProxySSLType.
				String sslType = context.getInput(ConnectorConstants.KEY_PROXY_SSL_TYPE);
				if(sslType.equalsIgnoreCase("auto"))
					reader.config("ProxySSLType=" 
							+ ConnectorConstants.PROXY_SSL_TYPE_AUTO);
				else if(sslType.equalsIgnoreCase("always"))
					reader.config("ProxySSLType=" 
							+ ConnectorConstants.PROXY_SSL_TYPE_ALWAYS);
				else if(sslType.equalsIgnoreCase("never"))
					reader.config("ProxySSLType=" 
								+ ConnectorConstants.PROXY_SSL_TYPE_NEVER);
				else if(sslType.equalsIgnoreCase("tunnel"))
					reader.config("ProxySSLType=" 
								+ ConnectorConstants.PROXY_SSL_TYPE_TUNNEL);

			}
			
			// The firewall block is independent of the proxy branch, so both can be configured for
			// one request; resetFirewall runs before host, port, user and type are set.
			String fwServer = context.getInput(ConnectorConstants.KEY_FIREWALL_SERVER);
			if (!StringUtil.isNullOrEmpty(fwServer)){
				reader.resetFirewall();
				reader.setFirewallHost(fwServer);
				int intFwPort = RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_FIREWALL_PORT));
				reader.setFirewallPort(intFwPort);
				String fwUser = context.getInput(ConnectorConstants.KEY_FIREWALL_USER);
				// The password is set only together with a user; a firewall password with no user
				// is ignored.
				if (!StringUtil.isNullOrEmpty(fwUser)){
					reader.setFirewallUser(fwUser);
					reader.setFirewallPassword(context.getInput(ConnectorConstants.KEY_FIREWALL_PASSWORD));
				}
				String fwType = context.getInput(ConnectorConstants.KEY_FIREWALL_TYPE);
				// Four type names are recognised ignoring case; any other value makes no
				// setFirewallType call.
				if (fwType.equalsIgnoreCase("none"))
					reader.setFirewallType(ConnectorConstants.FIREWALL_TYPE_NONE);
				else if (fwType.equalsIgnoreCase("tunnel"))
					reader.setFirewallType(ConnectorConstants.FIREWALL_TYPE_TUNNEL);
				else if (fwType.equalsIgnoreCase("socks4"))
					reader.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS4);
				else if (fwType.equalsIgnoreCase("socks5"))
					reader.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS5);
			}
			
			// Sent only after all configuration above; the account rows read below come from this
			// response.
			reader.requestAccounts();
			
			
		} else {
			reader.importFile(context.mapPath(context.getInput("localfile")));
		}
		
		// stop after filter_maxrows rows if a limit is given
		for(int cnt=0; cnt<reader.getAccountCount()
				&& (StringUtil.isNullOrEmpty(context.getInput("filter_maxrows"))
				|| cnt < StringUtil.toInt(context.getInput("filter_maxrows"))); cnt++){
				// Each iteration sets the same output names for account cnt, and pushItem emits
				// them as one row. With filter_maxrows "2" and five accounts, only cnt 0 and 1 are
				// emitted.
				context.setOutput("accounttype",reader.getAccountType(cnt));
				// Any value other than exactly "TRUE", including "true", outputs an empty
				// aggregate.
				if(context.getInput("outputagg").equals("TRUE"))
				 context.setOutput("aggregate",reader.getAccountAggregate(cnt));
				else
				 context.setOutput("aggregate", "");
				context.setOutput("bankid",reader.getAccountBankId(cnt));
				context.setOutput("branchid",reader.getAccountBranchId(cnt));
				// Boolean account flags are written as the strings "true" or "false".
				context.setOutput("checking",reader.isAccountChecking(cnt)?"true":"false");
				context.setOutput("description",reader.getAccountDescription(cnt));
				context.setOutput("id",reader.getAccountId(cnt));
				context.setOutput("istransferdest",reader.isAccountTransferDest(cnt)?"true":"false");
				context.setOutput("istransfersrc",reader.isAccountTransferSource(cnt)?"true":"false");
				context.setOutput("key",reader.getAccountKey(cnt));
				context.setOutput("phone",reader.getAccountPhone(cnt));
				context.setOutput("servicetype",reader.getAccountServiceType(cnt));
				context.setOutput("status",reader.getAccountStatus(cnt));
				context.setOutput("supportdownload",reader.isAccountDownloadSupported(cnt)?"true":"false");
				context.setOutput("usproducttype",reader.getAccountUSProductType(cnt));
				// Emits the outputs set in this iteration as one row before the next account
				// overwrites them.
				context.pushItem();
		}
		}catch(Exception e){
			// Every failure, including RSBException from context calls, is rethrown as
			// OfxOpsException built from its message alone.
			throw new OfxOpsException(e.getMessage());
		}
	}

}
