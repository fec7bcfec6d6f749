/*
 * Runs a credit-card statement operation: info() returns the XML descriptor of the inputs it
 * accepts and the outputs it produces, and exec() fills a CCStatement, then writes one output item
 * per transaction. exec() first copies the inputs into the statement object and then either calls
 * requestStatement or imports a saved file. It then builds a sortable list of (original index,
 * posted date) pairs and walks that list forward or backward, depending on sorttxns. The class is
 * the statement's own event listener, and it stores the call's context in the inherited context
 * field before any loading starts. Any exception raised along the way leaves exec as an
 * OfxOpsException.
 */
package belvomex.ofxops;

import ObmeLor.CCStatement;
import ObmeLor.ConnectorConstants;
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
 * One exec call configures, loads and reads a single CCStatement. That statement is a local
 * variable, so nothing but the inherited context field carries over between calls.
 */
public class ListCCTransactions extends OfxOperationBase implements OfxEventListener, RSBOperation {

    /**
     * Concatenates descriptor fragments into one rsb:info element in a fixed order: opening tag
     * and namespace, then every input, then every output, then the closing tag. The institution
     * helpers receive literal arguments. All other inputs and outputs come from shared constants,
     * so changing a default here does not affect other operations.
     */
    public String info() {
        StringBuffer sb = new StringBuffer();
        sb.append("<rsb:info desc='Lists account information and available services for account accessible by the user.'>");
        sb.append(OfxOpsDescriptors.namespaceDeclaration);

        // Inputs
        sb.append(OfxOpsDescriptors.fiUrlInput("https://online.americanexpress.com/myca/ofxdl/desktop/desktopDownload.do?request_type=nl_ofxdownload"));
        // Organization, institution id, application id and application version are passed as
        // literal strings. How they appear in the descriptor is decided inside OfxOpsDescriptors.
        sb.append(OfxOpsDescriptors.fiOrgNameInput("AMEX"));
        sb.append(OfxOpsDescriptors.fiIdInput("3101"));
        sb.append(OfxOpsDescriptors.appIdInput("QWIN"));
        sb.append(OfxOpsDescriptors.appVersionInput("1400"));
        sb.append(OfxOpsDescriptors.userInput);
        sb.append(OfxOpsDescriptors.passwordInput);
        sb.append(OfxOpsDescriptors.ccNumberInput);
        sb.append(OfxOpsDescriptors.ofxVersionInput);
        sb.append(OfxOpsDescriptors.filterDateRangeInput);
        sb.append(OfxOpsDescriptors.sortTxnsInput);
        sb.append(OfxOpsDescriptors.filterMaxRowsInput);
        sb.append(OfxOpsDescriptors.localFileInput);
        sb.append(OfxOpsDescriptors.logToFileInput);
        sb.append(OfxOpsDescriptors.outputAggInput);
        // exec reads the proxy, firewall and timeout inputs listed here only on the network path,
        // never when a local file is imported.
        sb.append(ConnectorConstants.INPUT_PROXY);
        sb.append(ConnectorConstants.INPUT_FIREWALL);
        sb.append(ConnectorConstants.INPUT_TIMEOUT);
        sb.append(ConnectorConstants.INPUT_SSL_CERT);

        // Outputs
        sb.append(OfxOpsDescriptors.availBalanceOutput);
        // The balance, balance-date and currency outputs are statement-level values, yet exec
        // repeats them on every transaction item.
        sb.append(OfxOpsDescriptors.availBalanceDateOutput);
        sb.append(OfxOpsDescriptors.ledgerBalanceOutput);
        sb.append(OfxOpsDescriptors.ledgerBalanceDateOutput);
        sb.append(OfxOpsDescriptors.currencyCodeOutput);
        sb.append(OfxOpsDescriptors.transactionOutputs);

        sb.append("</rsb:info>");

        return sb.toString();
    }

    /**
     * Reads the context inputs, loads the statement and writes at most filter_maxrows items, one
     * per transaction. A null or empty localfile input selects the network request. Any other
     * value is resolved through context.mapPath and imported, and then none of the credential,
     * filter-date, logging or connection inputs are read.
     */
    public void exec(RSBContext context) throws RSBException {

        try {
            // Create a new OfxOps instance.
            CCStatement OfxOps = new CCStatement();
            String logFile;
            // A single 12-hour pattern with an AM/PM marker serves both as the component's
            // DateFormat and as the format for the start and end filters, so the two stay in the
            // same notation.
            String dateFormat = "MM/dd/yyyy hh:mm:ss a";

            // The inherited context field is assigned, and this object is registered as listener,
            // before any request or import. This ensures code in this object that runs on
            // statement events sees the current call's context rather than a previous one.
            this.context = context;
            OfxOps.addStatementListener(this);

            if (StringUtil.isNullOrEmpty(context.getInput("localfile"))) {
                // If we don't have a localFile input, we have to get data using FiUrl
                OfxOps.setFIUrl(context.getInput("fi_url"));
                OfxOps.setFIOrganization(context.getInput("fi_orgname"));
                OfxOps.setFIId(context.getInput("fi_id"));
                OfxOps.setApplicationId(context.getInput("appid"));
                OfxOps.setApplicationVersion(context.getInput("appversion"));
                OfxOps.setUser(context.getInput("user"));
                OfxOps.setPassword(context.getInput("password"));
                OfxOps.config("OFXVersion=" + context.getInput("ofxversion"));
                OfxOps.setCardNumber(context.getInput("ccnumber"));

                // Set the date format for all inputs, outputs and log files.
                OfxOps.config("DateFormat=" + dateFormat);

                // Each filter date is parsed by OfxDate and re-formatted with dateFormat.
                // DateFormat is configured just above, so these strings are read in that pattern.
                // A blank input leaves that end of the range unset.
                if (!StringUtil.isNullOrEmpty(context.getInput("filter_startdate"))) {
                    // Populate the start date.
                    OfxDate qiDate = OfxDate.parse(context.getInput("filter_startdate"));
                    OfxOps.setStartDate(qiDate.format(dateFormat));
                }
                if (!StringUtil.isNullOrEmpty(context.getInput("filter_enddate"))) {
                    // Populate the end date.
                    OfxDate qiDate = OfxDate.parse(context.getInput("filter_enddate"));
                    OfxOps.setEndDate(qiDate.format(dateFormat));
                }

                // Set request options.
                if (!StringUtil.isNullOrEmpty(context.getInput("logtofile"))) {
                    // When a log file path is given, HTTP compression is switched off and
                    // RecordToFile points at that path. With no logtofile input, neither setting
                    // is touched.
                    logFile = context.getInput("logtofile");
                    OfxOps.config("AllowHTTPCompression=" + "false");
                    OfxOps.config("RecordToFile=" + logFile);
                }

                // Set request connection options.
                int inputTimeout = RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_TIMEOUT));
                // Only a positive timeout is applied. Zero or a negative value leaves the
                // component's own timeout as it was.
                if (inputTimeout > 0)
                {
                    OfxOps.setTimeout(inputTimeout);
                }

                // Manual proxy settings apply only when a proxy server is given and the auto-proxy
                // input is not true, compared case-insensitively. The port is passed through
                // whenever this branch runs. An auth scheme other than basic, digest, proprietary,
                // none or ntlm configures no scheme. User, password and authorization token are
                // each set only when non-empty.
                if (!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_SERVER)) && !context.getInput(ConnectorConstants.KEY_PROXY_AUTO).equalsIgnoreCase("true")) {
                    // proxy
                    OfxOps.config("ProxyServer=" + context.getInput(ConnectorConstants.KEY_PROXY_SERVER));
                    OfxOps.config("ProxyPort=" + context.getInput(ConnectorConstants.KEY_PROXY_PORT));
                    String ProxyAuthMethod = context.getInput(ConnectorConstants.KEY_PROXY_AUTH_SCHEME);
                    if (!StringUtil.isNullOrEmpty(ProxyAuthMethod))
                        if (ProxyAuthMethod.equalsIgnoreCase("basic"))
                            OfxOps.config("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_BASIC);
                        else if (ProxyAuthMethod.equalsIgnoreCase("digest"))
                            OfxOps.config("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_DIGEST);
                        else if (ProxyAuthMethod.equalsIgnoreCase("proprietary"))
                            OfxOps.config("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_PROPRIETARY);
                        else if (ProxyAuthMethod.equalsIgnoreCase("none"))
                            OfxOps.config("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_NONE);
                        else if (ProxyAuthMethod.equalsIgnoreCase("ntlm"))
                            OfxOps.config("ProxyAuthScheme=" + ConnectorConstants.PROXY_AUTH_NTLM);
                    if (!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_USER)))
                        OfxOps.config("ProxyUser=" + context.getInput(ConnectorConstants.KEY_PROXY_USER));
                    if (!StringUtil.isNullOrEmpty(context.getInput(ConnectorConstants.KEY_PROXY_PASSWORD)))
                        OfxOps.config("ProxyPassword=" + context.getInput(ConnectorConstants.KEY_PROXY_PASSWORD));
                    String ProxyAuth = context.getInput(ConnectorConstants.KEY_PROXY_AUTH_TOKEN);
                    if (!StringUtil.isNullOrEmpty(ProxyAuth))
                        OfxOps.config("ProxyAuthorization=" + ProxyAuth);
                    String ProxySSLType = context.getInput(ConnectorConstants.KEY_PROXY_SSL_TYPE);
                    // Values other than auto, always, never and tunnel, compared
                    // case-insensitively, configure no ProxySSLType.
                    if (ProxySSLType.equalsIgnoreCase("auto"))
                        OfxOps.config("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_AUTO);
                    else if (ProxySSLType.equalsIgnoreCase("always"))
                        OfxOps.config("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_ALWAYS);
                    else if (ProxySSLType.equalsIgnoreCase("never"))
                        OfxOps.config("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_NEVER);
                    else if (ProxySSLType.equalsIgnoreCase("tunnel"))
                        OfxOps.config("ProxySSLType=" + ConnectorConstants.PROXY_SSL_TYPE_TUNNEL);
                }

                // firewall
                String firewallhost = context.getInput(ConnectorConstants.KEY_FIREWALL_SERVER);
                // A non-empty firewall host enables firewall setup, with prepareFirewall called
                // before host and port are set. The password is set only together with a non-empty
                // user name. A type other than none, tunnel, socks4 or socks5 sets no firewall
                // type.
                if (!StringUtil.isNullOrEmpty(firewallhost)) {
                    OfxOps.prepareFirewall();
                    OfxOps.setFirewallHost(firewallhost);
                    OfxOps.setFirewallPort(RSBUtils.getAsInt(context.getInput(ConnectorConstants.KEY_FIREWALL_PORT)));
                    String firewalluser = context.getInput(ConnectorConstants.KEY_FIREWALL_USER);
                    if (!StringUtil.isNullOrEmpty(firewalluser)) {
                        OfxOps.setFirewallUser(firewalluser);
                        OfxOps.setFirewallPassword(context.getInput(ConnectorConstants.KEY_FIREWALL_PASSWORD));
                    }
                    String InputFireWallType = context.getInput(ConnectorConstants.KEY_FIREWALL_TYPE);
                    if (InputFireWallType.equalsIgnoreCase("none"))
                        OfxOps.setFirewallType(ConnectorConstants.FIREWALL_TYPE_NONE);
                    else if (InputFireWallType.equalsIgnoreCase("tunnel"))
                        OfxOps.setFirewallType(ConnectorConstants.FIREWALL_TYPE_TUNNEL);
                    else if (InputFireWallType.equalsIgnoreCase("socks4"))
                        OfxOps.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS4);
                    else if (InputFireWallType.equalsIgnoreCase("socks5"))
                        OfxOps.setFirewallType(ConnectorConstants.FIREWALL_TYPE_SOCKS5);
                }

                //connect
                OfxOps.requestStatement();

            } else {
                // Get data using a local saved statement.
                OfxOps.importStatement(context.mapPath(context.getInput("localfile")));
            }

            TxnItem sortItem = null;
            ArrayList sortArray = new ArrayList();

            for (int index = 0; index < OfxOps.getTransactionCount(); index++) {
                // Each TxnItem keeps the statement's own transaction index beside its posted date.
                // After sorting, a position in sortArray can then be mapped back to the index the
                // transaction getters expect.
                sortItem = new TxnItem(index, OfxOps.getTransactionDatePosted(index));
                sortArray.add(sortItem);
            }

            // The order comes from TxnItem's natural ordering. The output loop decides whether to
            // read it from the front or from the back.
            Collections.sort(sortArray);

            int outputItems = 0;
            // The loop stops at the smaller of the transaction count and filter_maxrows, which is
            // read and converted again on every pass. With 10 transactions and filter_maxrows 3,
            // indexes 0 to 2 are emitted. A blank filter_maxrows lets all 10 through, and a value
            // of 0 emits none.
            int itemIndex;
            // if filter_maxrows is blank then return all rows
            for (int index = 0; index < OfxOps.getTransactionCount()
                    && (StringUtil.isNullOrEmpty(context.getInput("filter_maxrows"))
                    || index < StringUtil.toInt(context.getInput("filter_maxrows"))); index++) {
                // Only the exact string ASC reads from the end. With 5 transactions, index 0 reads
                // position 4 and index 1 reads position 3, so filter_maxrows 2 keeps the last two
                // entries of the sorted order. Any other value, including lowercase asc, reads
                // positions 0, 1 and onward.
                if (context.getInput("sorttxns").equals("ASC")) {
                    // read the sorted list from its end
                    itemIndex = ((TxnItem) sortArray.get(OfxOps.getTransactionCount() - 1 - index)).getIndex();
                } else {
                    itemIndex = ((TxnItem) sortArray.get(index)).getIndex();
                }

                // Outputs
                context.setOutput("availbalance", OfxOps.getAvailableBalance());
                // These statement-level values are rewritten, unchanged, on every item. If the
                // statement has no transactions, no item is pushed and the balances are never
                // output.
                context.setOutput("availbalancedate", OfxOps.getAvailableBalanceDate());
                context.setOutput("ledgerbalance", OfxOps.getLedgerBalance());
                context.setOutput("ledgerbalancedate", OfxOps.getLedgerBalanceDate());
                context.setOutput("currencycode", OfxOps.getCurrencyCode());
                // Only the exact string TRUE fills aggregate with the transaction's aggregate
                // text. Any other value still writes the aggregate key, but with an empty string.
                if (context.getInput("outputagg").equals("TRUE"))
                    context.setOutput("aggregate", OfxOps.getTransactionAggregate(itemIndex));
                else
                    context.setOutput("aggregate", "");
                // Every transaction getter receives itemIndex, the original index recovered from
                // the sorted list, not the loop counter.
                context.setOutput("amount", OfxOps.getTransactionAmount(itemIndex));
                context.setOutput("date", OfxOps.getTransactionDate(itemIndex));
                context.setOutput("dateposted", OfxOps.getTransactionDatePosted(itemIndex));
                context.setOutput("escrow", OfxOps.getTransactionEscrow(itemIndex));
                context.setOutput("fitid", OfxOps.getTransactionFitId(itemIndex));
                context.setOutput("interest", OfxOps.getTransactionInterest(itemIndex));
                context.setOutput("memo", OfxOps.getTransactionMemo(itemIndex));
                context.setOutput("payeename", OfxOps.getTransactionPayeeName(itemIndex));
                context.setOutput("principal", OfxOps.getTransactionPrincipal(itemIndex));
                context.setOutput("txntypedesc", OfxOps.getTransactionTypeDescription(itemIndex));

                // Called once per pass, after all outputs for that transaction are set, so each
                // pass's values form one item.
                context.pushItem();
            }

        } catch (Exception ex) {
            // Only the message is carried into the OfxOpsException. The caught exception's type
            // and stack trace are not attached.
            throw new OfxOpsException(ex.getMessage());
        }
    }
}
