/*
 * Copies connection and query settings from the language service's "_connection" and "_query"
 * items onto an operation's input item. Each key is renamed to the input name the list operations
 * read, so "fiurl" becomes "fi_url", "ofxuser" becomes "user" and "limit" becomes
 * "filter_maxrows". Three values, FirewallType, ProxyAutoDetect and ProxyAuthScheme, are
 * upper-cased on the way; all others pass through unchanged.
 */
package belvomex.ofxadoops;

import ofxcore.StringUtil;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBLanguageService;

public class Connection {

	
	/**
	 * item is changed in place and nothing is returned. A setting that is null or empty is skipped
	 * rather than cleared, so the target keeps whatever value it already had under that key.
	 */
	public static void setupConnection(RSBContext context, RSBItem item)	throws RSBException {
		
		// "_connection" supplies every setting below except the row limit, which comes from
		// "_query".
		RSBLanguageService lang = (RSBLanguageService)context.getService("language.service");
		RSBItem conn = lang.getItem("_connection");
		RSBItem query = lang.getItem("_query");
		
		// limit becomes filter_maxrows, which the list operations use to cap emitted rows; for
		// example, limit "10" stops after ten accounts or transactions.
		if(!StringUtil.isNullOrEmpty(query.getAttr("limit")))item.setAttr("filter_maxrows", query.getAttr("limit")); 
		if(!StringUtil.isNullOrEmpty(conn.getAttr("applicationid")))
			item.setAttr("appid", conn.getAttr("applicationid"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("applicationversion")))
			item.setAttr("appversion",conn.getAttr("applicationversion"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("fiurl")))
			item.setAttr("fi_url", conn.getAttr("fiurl"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("fiid")))
			item.setAttr("fi_id", conn.getAttr("fiid"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("fiorganizationname")))
			item.setAttr("fi_orgname", conn.getAttr("fiorganizationname"));
		// Credentials are renamed to the plain password and user keys that the list operations
		// hand to their reader.
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ofxpassword")))
			item.setAttr("password", conn.getAttr("ofxpassword"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ofxuser")))
			item.setAttr("user",conn.getAttr("ofxuser"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ofxversion")))
			item.setAttr("ofxversion",conn.getAttr("ofxversion"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ccnumber")))
			item.setAttr("ccnumber",conn.getAttr("ccnumber"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("accountid")))
			item.setAttr("accountid",conn.getAttr("accountid"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("accounttype")))
			item.setAttr("accounttype",conn.getAttr("accounttype"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("bankid")))
			item.setAttr("bankid",conn.getAttr("bankid"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("brokerid")))
			item.setAttr("brokerid",conn.getAttr("brokerid"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("SSLCert")))
			item.setAttr("SSLCert",conn.getAttr("SSLCert"));
		// Logfile becomes logtofile; when a list operation sees it non-empty, it also turns HTTP
		// compression off before recording.
		if(!StringUtil.isNullOrEmpty(conn.getAttr("Logfile")))
			item.setAttr("logtofile",conn.getAttr("Logfile"));
		
		if(!StringUtil.isNullOrEmpty(conn.getAttr("FirewallServer")))
			item.setAttr("firewall_server",conn.getAttr("FirewallServer"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("FirewallType")))
			item.setAttr("firewall_type",conn.getAttr("FirewallType").toUpperCase());
		if(!StringUtil.isNullOrEmpty(conn.getAttr("FirewallUser")))
			item.setAttr("firewall_user",conn.getAttr("FirewallUser"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("FirewallPassword")))
				item.setAttr("firewall_password",conn.getAttr("FirewallPassword"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("FirewallPort")))
				item.setAttr("firewall_port",conn.getAttr("FirewallPort"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ProxyAutoDetect")))
				item.setAttr("proxy_auto",conn.getAttr("ProxyAutoDetect").toUpperCase());
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ProxyAuthScheme")))
				item.setAttr("proxy_authscheme",conn.getAttr("ProxyAuthScheme").toUpperCase());
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ProxySSLType")))
				item.setAttr("proxy_ssltype",conn.getAttr("ProxySSLType"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ProxyServer")))
				item.setAttr("proxy_server",conn.getAttr("ProxyServer"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ProxyUser")))
				item.setAttr("proxy_user",conn.getAttr("ProxyUser"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ProxyPassword")))
				item.setAttr("proxy_password",conn.getAttr("ProxyPassword"));
		if(!StringUtil.isNullOrEmpty(conn.getAttr("ProxyPort")))
				item.setAttr("proxy_port",conn.getAttr("ProxyPort"));
		// Timeout is copied as text, with no parsing or range check here.
		if(!StringUtil.isNullOrEmpty(conn.getAttr("Timeout")))
			item.setAttr("timeout",conn.getAttr("Timeout"));	
	}

}
