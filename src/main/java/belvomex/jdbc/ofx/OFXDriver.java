/*
 * Registers itself with DriverManager when the class loads, recognises two URL prefixes without
 * regard to case, and turns a URL plus a Properties object into an open Engine wrapped in an
 * OFXConnection. connect first builds the Engine from the text after the prefix. It then sets a
 * fixed list of named properties from the caller's Properties, using defaults where needed. Next
 * it sets every pair parsed from the URL text, and only then opens the engine. getPropertyInfo
 * merges the same two sources with URL pairs winning, and returns them sorted by key.
 */
package belvomex.jdbc.ofx;

import ofxcore.ConnectionStringParser;
import ofxcore.Engine;
import ofxcore.Licensing;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepted connection string formats are: jdbc:ofx:[Property=Value;]* or jdbc:belvomex:ofx:[Property=Value;]*
 */

public class OFXDriver implements Driver {
	/**
	 * Both prefixes are compared with the lowercased URL, so matching ignores case.
	 * "jdbc:belvomex:ofx" does not start with "jdbc:ofx", so the two checks cannot both match.
	 */
	private static final String belvomexUrlPrefix = "jdbc:belvomex:ofx";
	private static final String ofxUrlPrefix = "jdbc:ofx";

	/**
	 * Returns what Licensing.checkMachineKey gives for this driver class. If that call returns
	 * null or throws, an empty string is returned instead. The exception is swallowed, so callers
	 * cannot tell those two cases apart.
	 */
	public static String getRTK() {

		String rtk = null;

		try {
			rtk = Licensing.checkMachineKey(1, (new OFXDriver().getClass()), new int[1]);
		} catch (Exception ex) {
		}

		if (rtk == null)
			rtk = "";
		return rtk;
	}

	static {
		// Runs once when the class is loaded, so loading the class registers the driver. A failed
		// registration is ignored without any report.
		try {
			DriverManager.registerDriver(new OFXDriver());
		} catch (Exception ex) {
		}
	}

	/**
	 * Matching is case-insensitive and needs only the prefix, so "JDBC:OFX" on its own and
	 * "jdbc:ofxfoo" are both accepted. A null URL gives false.
	 */
	public boolean acceptsURL(String url) throws SQLException {
		return (url != null && (url.toLowerCase().startsWith(belvomexUrlPrefix) || url.toLowerCase().startsWith(ofxUrlPrefix)));
	}

	/**
	 * Same as connect with an empty Properties, so every listed property takes its default unless
	 * the URL sets it.
	 */
	public Connection connect(String url) throws SQLException {
		return connect(url, new Properties());
	}

	public Connection connect(String url, Properties info) throws SQLException {

		// Returning null rather than throwing is how a JDBC driver tells DriverManager that the
		// URL belongs to another driver.
		if (!acceptsURL(url)) {
			return null;
		}

		String connectStr = "";
		// The +1 skips the one character after the prefix, normally the colon. For example,
		// "jdbc:ofx:Offline=true" yields "Offline=true". A URL that is exactly a prefix leaves
		// connectStr empty.
		if (url.toLowerCase().startsWith(belvomexUrlPrefix) && url.length() > belvomexUrlPrefix.length())
			connectStr = url.substring(belvomexUrlPrefix.length() + 1);
		else if (url.toLowerCase().startsWith(ofxUrlPrefix) && url.length() > ofxUrlPrefix.length())
			connectStr = url.substring(ofxUrlPrefix.length() + 1);

		Engine engine = null;

		try {
			// The Engine is constructed from the raw property text before any property is set.
			// Construction errors become SQLExceptions that carry only the message.
			engine = new Engine(connectStr);
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}

		// Caller keys are normalised by removing spaces and lowercasing, so "OFX User" and
		// "ofxuser" both feed OFXUser below. If two keys normalise alike, the one iterated later
		// wins.
		Properties props = new Properties();
		Iterator iterator = info.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			props.put(key.replace(" ", "").toLowerCase(), info.get(key));
		}

		try {
			// The stored URL is the full one, prefix included, not connectStr.
			engine.url = url;

			// Every listed property is set, with a default when the caller gave none. Most
			// defaults are empty strings, but AccountType is CHECKING, AutoCache and Offline are
			// false, OFXVersion is 102, ProxyAutoDetect is True, SSLCert is TRUSTED and Verbosity
			// is 1. Keys in info that are not in this list are not passed on.
			engine.setProperty("AccountId", props.getProperty("accountid", ""));
			engine.setProperty("AccountType", props.getProperty("accounttype", "CHECKING"));
			engine.setProperty("ApplicationId", props.getProperty("applicationid", ""));
			engine.setProperty("ApplicationVersion", props.getProperty("applicationversion", ""));
			engine.setProperty("AutoCache", props.getProperty("autocache", "false").toString());
			engine.setProperty("BankId", props.getProperty("bankid", ""));
			engine.setProperty("BrokerId", props.getProperty("brokerid", ""));
			engine.setProperty("CacheLocation", props.getProperty("cachelocation", ""));
			engine.setProperty("CCNumber", props.getProperty("ccnumber", ""));
			engine.setProperty("FIId", props.getProperty("fiid", ""));
			engine.setProperty("FIOrganizationName", props.getProperty("fiorganizationname", ""));
			engine.setProperty("FirewallPassword", props.getProperty("firewallpassword", ""));
			engine.setProperty("FirewallPort", props.getProperty("firewallport", ""));
			engine.setProperty("FirewallServer", props.getProperty("firewallserver", ""));
			engine.setProperty("FirewallType", props.getProperty("firewalltype", ""));
			engine.setProperty("FirewallUser", props.getProperty("firewalluser", ""));
			engine.setProperty("FIUrl", props.getProperty("fiurl", ""));
			engine.setProperty("Location", props.getProperty("location", ""));
			engine.setProperty("Logfile", props.getProperty("logfile", ""));
			engine.setProperty("Offline", props.getProperty("offline", "false").toString());
			engine.setProperty("OFXPassword", props.getProperty("ofxpassword", ""));
			engine.setProperty("OFXUser", props.getProperty("ofxuser", ""));
			engine.setProperty("OFXVersion", props.getProperty("ofxversion", "102"));
			engine.setProperty("Other", props.getProperty("other", ""));
			engine.setProperty("ProxyAuthScheme", props.getProperty("proxyauthscheme", ""));
			engine.setProperty("ProxyAutoDetect", props.getProperty("proxyautodetect", "True").toString());
			engine.setProperty("ProxyPassword", props.getProperty("proxypassword", ""));
			engine.setProperty("ProxyPort", props.getProperty("proxyport", ""));
			engine.setProperty("ProxyServer", props.getProperty("proxyserver", ""));
			engine.setProperty("ProxySSLType", props.getProperty("proxyssltype", ""));
			engine.setProperty("ProxyUser", props.getProperty("proxyuser", ""));
			engine.setProperty("PseudoColumns", props.getProperty("pseudocolumns", ""));
			engine.setProperty("RTK", props.getProperty("rtk", ""));
			engine.setProperty("SSLCert", props.getProperty("sslcert", "TRUSTED"));
			engine.setProperty("Tables", props.getProperty("tables", ""));
			engine.setProperty("Timeout", props.getProperty("timeout", ""));
			engine.setProperty("Verbosity", props.getProperty("verbosity", "1"));

			// Pairs parsed from the URL are set after the Properties-based ones, with spaces
			// stripped from keys and values trimmed. A URL value is therefore the last one applied
			// under whatever key spelling the URL uses.
			Hashtable<String, String> ht = ConnectionStringParser.parse(connectStr);
			Enumeration<String> en = ht.keys();
			while (en.hasMoreElements()) {
				String key = en.nextElement();
				String val = ht.get(key).trim();

				engine.setProperty(key.replace(" ", ""), val);
			}

			// The engine is opened only after all properties are set. Any failure while setting or
			// opening is rethrown as an SQLException that carries only the message.
			engine.open();
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		}

		return new OFXConnection(engine);
	}

	public int getMajorVersion() {
		return 0;
	}

	public int getMinorVersion() {
		return 0;
	}

	/**
	 * A null argument is replaced with an empty Properties or an empty URL. An empty URL matches
	 * neither prefix, so the result then holds only the listed properties with their defaults.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		if (info == null)
			info = new Properties();

		if (url == null)
			url = "";
		String param = "";
		// Extracts the text after the prefix the same way connect does. Both sides of the
		// non-short-circuit & are evaluated, which works because url was made non-null above.
		if ((url.toLowerCase().startsWith(belvomexUrlPrefix)) & (url.length() > belvomexUrlPrefix.length()))
			param = url.substring(belvomexUrlPrefix.length() + 1);
		else if ((url.toLowerCase().startsWith(ofxUrlPrefix)) & (url.length() > ofxUrlPrefix.length()))
			param = url.substring(ofxUrlPrefix.length() + 1);

		Hashtable<String, String> ht = new Hashtable<String, String>();
		// Parsing happens only for recognised URLs; otherwise ht stays empty. A parse error is
		// rethrown as an SQLException.
		if (url != null & (url.toLowerCase().startsWith(ofxUrlPrefix) || url.toLowerCase().startsWith(belvomexUrlPrefix))) {
			try {
				ht = ConnectionStringParser.parse(param);
			} catch (Exception ex) {
				throw new SQLException(ex.getMessage());
			}
		}

		// URL keys are normalised the way connect normalises caller keys: spaces removed and
		// letters lowercased.
		Hashtable<String, String> props = new Hashtable<String, String>();
		Enumeration<String> en = ht.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			String val = ht.get(key).trim();
			props.put(key.replace(" ", "").toLowerCase(), val);
		}

		String key = "";
		String value = "";

		// Each listed property is added only when the URL did not set it, so URL values take
		// precedence over info here. Unlike connect, info is looked up by the exact lowercase
		// name. For example, info {"OFXUser":"x"} is not found by getProperty("ofxuser"), so
		// ofxuser gets "" here even though connect would use x.
		key = "AccountId";
		value = info.getProperty("accountid", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "AccountType";
		value = info.getProperty("accounttype", "CHECKING");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ApplicationId";
		value = info.getProperty("applicationid", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ApplicationVersion";
		value = info.getProperty("applicationversion", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "AutoCache";
		value = info.getProperty("autocache", "false").toString();
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "BankId";
		value = info.getProperty("bankid", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "BrokerId";
		value = info.getProperty("brokerid", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "CacheLocation";
		value = info.getProperty("cachelocation", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "CCNumber";
		value = info.getProperty("ccnumber", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FIId";
		value = info.getProperty("fiid", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FIOrganizationName";
		value = info.getProperty("fiorganizationname", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FirewallPassword";
		value = info.getProperty("firewallpassword", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FirewallPort";
		value = info.getProperty("firewallport", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FirewallServer";
		value = info.getProperty("firewallserver", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FirewallType";
		value = info.getProperty("firewalltype", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FirewallUser";
		value = info.getProperty("firewalluser", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "FIUrl";
		value = info.getProperty("fiurl", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "Location";
		value = info.getProperty("location", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "Logfile";
		value = info.getProperty("logfile", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "Offline";
		value = info.getProperty("offline", "false").toString();
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "OFXPassword";
		value = info.getProperty("ofxpassword", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "OFXUser";
		value = info.getProperty("ofxuser", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "OFXVersion";
		value = info.getProperty("ofxversion", "102");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "Other";
		value = info.getProperty("other", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ProxyAuthScheme";
		value = info.getProperty("proxyauthscheme", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ProxyAutoDetect";
		value = info.getProperty("proxyautodetect", "True").toString();
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ProxyPassword";
		value = info.getProperty("proxypassword", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ProxyPort";
		value = info.getProperty("proxyport", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ProxyServer";
		value = info.getProperty("proxyserver", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ProxySSLType";
		value = info.getProperty("proxyssltype", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "ProxyUser";
		value = info.getProperty("proxyuser", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "PseudoColumns";
		value = info.getProperty("pseudocolumns", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "RTK";
		value = info.getProperty("rtk", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "SSLCert";
		value = info.getProperty("sslcert", "TRUSTED");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "Tables";
		value = info.getProperty("tables", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "Timeout";
		value = info.getProperty("timeout", "");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		key = "Verbosity";
		value = info.getProperty("verbosity", "1");
		if (!props.containsKey(key.toLowerCase()))
			props.put(key.toLowerCase(), value);

		// Keys are lowercased again and sorted alphabetically, so the array comes back ordered by
		// lowercase name, e.g. accountid before accounttype.
		List keyList = new ArrayList();
		en = props.keys();
		while (en.hasMoreElements()) {
			keyList.add(en.nextElement().toLowerCase());
		}

		Collections.sort(keyList);

		List<DriverPropertyInfo> dpis = new ArrayList<DriverPropertyInfo>();

		String k;
		String v;
		for (int i = 0; i < keyList.size(); i++) {
			k = (String) keyList.get(i);
			v = props.get(k);

			// A key equal to user or password gets a trailing space before it is reported. Such a
			// key can only come from the URL, since the listed names include neither.
			if (k.equalsIgnoreCase("user"))
				k = k + " ";
			else if (k.equalsIgnoreCase("password"))
				k = k + " ";

			dpis.add(createPropertyInfo(k, v));
		}

		DriverPropertyInfo[] dpi = dpis.toArray(new DriverPropertyInfo[0]);
		return dpi;
	}

	/**
	 * Only the name and value are filled in, and a null value stays null. The description and
	 * choices fields keep their defaults.
	 */
	private DriverPropertyInfo createPropertyInfo(String key, String value) {
		DriverPropertyInfo dpi = new DriverPropertyInfo(key, null);
		dpi.value = value != null ? value.toString() : null;
		return dpi;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return null;
	}
}
