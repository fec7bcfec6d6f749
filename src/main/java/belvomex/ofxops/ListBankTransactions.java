/*
 * Fetches the transactions of one bank account, with an optional date range, and emits one output
 * row per transaction. exec either configures an OfxBankStatement reader for a live request
 * (institution, credentials, account, dates, logging, timeout, proxy and firewall) and calls
 * requestStatement, or imports a saved response from localfile. It then builds TxnItem entries
 * from each transaction's index and posted date, sorts them, and walks the sorted list forward or
 * backward depending on sorttxns, capped by filter_maxrows. Account-level balances and currency
 * are repeated on every row.
 */
package belvomex.ofxops;

import ObmeLor.ConnectorConstants;
import ObmeLor.OfxDate;
import ObmeLor.OfxEventListener;
import ObmeLor.OfxOperationBase;
import ObmeLor.OfxOpsException;
import ofxcore.OfxBankStatement;
import ofxcore.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class ListBankTransactions extends OfxOperationBase implements OfxEventListener, RSBOperation{

	/**
	 * Besides the connection inputs, this describes the account and date filters, the sort option,
	 * and the balance, transaction and check outputs.
	 */
	public String info() {
		StringBuffer info = new StringBuffer();		
		info.append("<rsb:info ");
		info.append("desc='Gets transactions of a bank account during a period of time.'>");
		info.append(OfxOpsDescriptors.namespaceDeclaration);
		info.append(OfxOpsDescriptors.fiUrlInput("https://online.americanexpress.com/myca/ofxdl/desktop/desktopDownload.do?request_type=nl_ofxdownload"));
		info.append(OfxOpsDescriptors.fiOrgNameInput("AMEX"));
		info.append(OfxOpsDescriptors.fiIdInput("3101"));
		info.append(OfxOpsDescriptors.appIdInput("QWIN"));
		info.append(OfxOpsDescriptors.appVersionInput("1400"));
		info.append(OfxOpsDescriptors.userInput);
		info.append(OfxOpsDescriptors.passwordInput);
		info.append(OfxOpsDescriptors.bankIdInput(""));
		info.append(OfxOpsDescriptors.accountTypeInput);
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
		
		
		info.append(OfxOpsDescriptors.prinBalanceOutput);
		info.append(OfxOpsDescriptors.prinBalanceDateOutput);
		info.append(OfxOpsDescriptors.totalPrincipalLtdOutput);
		info.append(OfxOpsDescriptors.totalPrincipalYtdOutput);
		info.append(OfxOpsDescriptors.currencyCodeOutput);
		
		info.append(OfxOpsDescriptors.transactionOutputs);
		info.append(OfxOpsDescriptors.checkOutputs);
		info.append(OfxOpsDescriptors.availBalanceOutput + OfxOpsDescriptors.availBalanceDateOutput + OfxOpsDescriptors.ledgerBalanceOutput + OfxOpsDescriptors.ledgerBalanceDateOutput);
		
		info.append("</rsb:info>");
		return info.toString();
	}

	public void exec(RSBContext context) throws RSBException {
		
		try{
		OfxBankStatement reader=new OfxBankStatement();
		// Kept in a field inherited from OfxOperationBase, since this object is also the reader's
		// listener.
		this.context=context;
		reader.setListener(this);
		
		// An empty localfile means a live request; otherwise the mapped file is parsed and none of
		// the account, date or connection inputs are read.
		if(StringUtil.isNullOrEmpty(context.getInput("localfile"))){
			
			reader.setFIUrl(context.getInput("fi_url"));
			reader.setFIOrganization(context.getInput("fi_orgname"));
			reader.setFIId(context.getInput("fi_id"));
			reader.setApplicationId(context.getInput("appid"));
			reader.setApplicationVersion(context.getInput("appversion"));
			reader.setUser(context.getInput("user"));
			
			reader.setPassword(context.getInput("password"));
			reader.config("OFXVersion=" + context.getInput("ofxversion"));
			// Bank id, account id and account type select the statement requested; they are read
			// only on the live path.
			reader.setBankId(context.getInput("bankid"));
			reader.setAccountId(context.getInput("accountid"));
			
			// The match is exact and case-sensitive: CHECKING, SAVINGS, MONEY MARKET and LINE OF
			// CREDIT are mapped, and any other value, including lower-case forms, makes no
			// setAccountType call.
			String accountType=context.getInput("accounttype");
			if ((accountType).equals("CHECKING")) { 
				reader.setAccountType(OfxOpsDescriptors.accountTypeChecking);
            } else if ((accountType).equals("SAVINGS")) { 
            	reader.setAccountType(OfxOpsDescriptors.accountTypeSavings);
            } else if ((accountType).equals("MONEY MARKET")) { 
            	reader.setAccountType(OfxOpsDescriptors.accountTypeMoneyMarket);
            } else if ((accountType).equals("LINE OF CREDIT")) { 
            	reader.setAccountType(OfxOpsDescriptors.accountTypeLineOfCredit);
            }
			
			// One pattern string both configures the reader and formats the start and end dates
			// below, so the two always agree.
			String dateformat="MM/dd/yyyy hh:mm:ss a";
			reader.config("DateFormat=" + dateformat);
			
			// Each bound is optional and parsed on its own; an empty filter leaves that end of the
			// range unset on the reader.
			if(!StringUtil.isNullOrEmpty(context.getInput("filter_startdate"))){
				OfxDate sdate=OfxDate.parse(context.getInput("filter_startdate"));
				reader.setStartDate(sdate.format(dateformat));
			}
			
			if(!StringUtil.isNullOrEmpty(context.getInput("filter_enddate"))){
				OfxDate edate=OfxDate.parse(context.getInput("filter_enddate"));
				reader.setEndDate(edate.format(dateformat));
			}
			
			// Naming a log file also sends a config turning HTTP compression off; with no log
			// file, neither config is sent.
			if(!StringUtil.isNullOrEmpty(context.getInput("logtofile"))){
				reader.config("AllowHTTPCompression=false");
				reader.config("RecordToFile=" + context.getInput("logtofile"));
			}
			
			// Only a parsed timeout above 0 is applied; 0 or below keeps the reader's own.
			int intTimeout = RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_TIMEOUT));
			if (intTimeout > 0){
				reader.setTimeout(intTimeout);
			}
			
			// Manual proxy settings apply only when a server is named and auto-detection is not
			// "true" in any case.
			if(!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_SERVER))
					&& !context.getInput(ConnectorConstants.KEY_PROXY_AUTO).equalsIgnoreCase("true")){
				reader.config("ProxyServer=" + context.getInput(ConnectorConstants.KEY_PROXY_SERVER));
				reader.config("ProxyPort=" + context.getInput(ConnectorConstants.KEY_PROXY_PORT));
				
				// Five scheme names are matched ignoring case; any other non-empty value sends no
				// ProxyAuthScheme.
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

				// Four SSL type names are recognised ignoring case; other values send nothing.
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
			
			// Firewall settings are applied independently of the proxy branch, with resetFirewall
			// run before any firewall field is set.
			String fwServer = context.getInput(ConnectorConstants.KEY_FIREWALL_SERVER);
			if (!StringUtil.isNullOrEmpty(fwServer)){
				reader.resetFirewall();
				reader.setFirewallHost(fwServer);
				int intFwPort = RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_FIREWALL_PORT));
				reader.setFirewallPort(intFwPort);
				String fwUser = context.getInput(ConnectorConstants.KEY_FIREWALL_USER);
				// A firewall password is sent only when a firewall user is also given.
				if (!StringUtil.isNullOrEmpty(fwUser)){
					reader.setFirewallUser(fwUser);
					reader.setFirewallPassword(context.getInput(ConnectorConstants.KEY_FIREWALL_PASSWORD));
				}
				String fwType = context.getInput(ConnectorConstants.KEY_FIREWALL_TYPE);
				// Four firewall type names are matched ignoring case; any other value makes no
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
			
			// Sent only after all configuration above; the transactions read below come from this
			// response.
			reader.requestStatement();
		
		} else {
			reader.importFile(context.mapPath(context.getInput("localfile")));
		}

        // Each TxnItem pairs a reader index with its posted date. Sorting reorders these wrappers
        // rather than the reader's data, so the index later pulls every field of the matching
        // transaction.
        List rows = new ArrayList();
        for(int i=0; i< reader.getTransactionCount(); i++){
        	rows.add(new TxnItem(i,reader.getTransactionDatePosted(i)));
        }
        // The order comes from TxnItem's comparison; the loop below only chooses which end of the
        // list to start from.
        Collections.sort(rows);
		// stop after filter_maxrows rows if a limit is given
		for(int cnt=0; cnt< reader.getTransactionCount()
				&& (StringUtil.isNullOrEmpty(context.getInput("filter_maxrows"))
	    		|| cnt < StringUtil.toInt(context.getInput("filter_maxrows"))); cnt++){
				// sortedidx maps output position cnt to a reader index. With 4 transactions and
				// sorttxns "ASC", cnt 0 reads rows.get(3) and cnt 3 reads rows.get(0); any other
				// sorttxns value walks rows from index 0.
				int sortedidx;
				// ASC reads the sorted rows from the end
				if (context.getInput("sorttxns").equals("ASC")) {
					sortedidx = ((TxnItem)rows.get(reader.getTransactionCount()-1-cnt)).getIndex();
				} else {
					sortedidx = ((TxnItem)rows.get(cnt)).getIndex();
				}
				// These values belong to the whole statement, not one transaction, but are set on
				// every row so each pushed row carries them.
				context.setOutput("availbalance",reader.getAvailableBalance());
				context.setOutput("availbalancedate",reader.getAvailableBalanceDate());
				context.setOutput("ledgerbalance",reader.getLedgerBalance());
				context.setOutput("ledgerbalancedate",reader.getLedgerBalanceDate());
				context.setOutput("currencycode",reader.getCurrencyCode());
				// Only the exact string "TRUE" outputs the raw transaction aggregate; any other
				// value outputs an empty string.
				if(context.getInput("outputagg").equals("TRUE"))
					context.setOutput("aggregate",reader.getTransactionAggregate(sortedidx));
				else
					context.setOutput("aggregate", "");
				context.setOutput("amount",reader.getTransactionAmount(sortedidx));
				context.setOutput("date",reader.getTransactionDate(sortedidx));
				context.setOutput("dateposted",reader.getTransactionDatePosted(sortedidx));
				context.setOutput("escrow",reader.getTransactionEscrow(sortedidx));
				// fitid is the value GetOfxData copies into id for operations other than account
				// and position listing.
				context.setOutput("fitid",reader.getTransactionFitId(sortedidx));
				context.setOutput("interest",reader.getTransactionInterest(sortedidx));
				context.setOutput("memo",reader.getTransactionMemo(sortedidx));
				context.setOutput("payeename",reader.getTransactionPayeeName(sortedidx));
				context.setOutput("principal",reader.getTransactionPrincipal(sortedidx));
				context.setOutput("txntypedesc",reader.getTransactionTypeDescription(sortedidx));
				// Check number and image reference come from the same transaction index as the
				// other fields.
				context.setOutput("checknumber",reader.getTransactionCheckNumber(sortedidx));
				context.setOutput("imageref",reader.getTransactionImageRef(sortedidx));
				context.setOutput("imagereftype",reader.getTransactionImageRefType(sortedidx));
				
				// Emits this transaction's outputs as one row before the next iteration overwrites
				// them.
				context.pushItem();
		}
		}catch(Exception e){
			// Every failure, including RSBException from context calls, is rethrown as
			// OfxOpsException built from its message alone.
			throw new OfxOpsException(e.getMessage());
		}
	}

}
