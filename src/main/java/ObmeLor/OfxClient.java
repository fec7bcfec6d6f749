/*
 * Gives InvStatement's settings, request and security getters other names; each method only
 * forwards to the inherited one, so behavior and errors come from there.
 */
package ObmeLor;

/** InvStatement under the method names the investment position and transaction operations use. */
public class OfxClient extends InvStatement {
	public void setCallback(OfxEventListener callback) {
		setListener(callback);
	}

	public void setFiUrl(String url) {
		setFIUrl(url);
	}

	public void setFiOrgName(String org) {
		setFIOrganization(org);
	}

	public void setFiId(String id) {
		setFIId(id);
	}

	public void setAppId(String id) {
		setApplicationId(id);
	}

	public void setAppVersion(String version) {
		setApplicationVersion(version);
	}

	/**
	 * "Name=Value" sets a setting, "Name" alone returns it, and an unknown name throws
	 * OfxException 2000.
	 */
	public String addSetting(String setting) {
		return config(setting);
	}

	/**
	 * resetFirewall clears host, user and password and sets the type to none, so this turns the
	 * firewall off until a type is set again.
	 */
	public void enableFirewall() {
		resetFirewall();
	}

	public void setFirewallServer(String host) {
		setFirewallHost(host);
	}

	public void setIncludeBalances(boolean include) {
		setIncludeBalance(include);
	}

	/**
	 * Returns the result of submit.
	 */
	public int execute() {
		return submit();
	}

	public void loadFromFile(String path) {
		importFile(path);
	}

	public String getSecAggregate(int i) {
		return getSecurityAggregate(i);
	}

	public String getSecAssetClass(int i) {
		return getSecurityAssetClass(i);
	}

	public String getSecName(int i) {
		return getSecurityName(i);
	}

	public String getSecTicker(int i) {
		return getSecurityTicker(i);
	}

	public String getSecUnitPrice(int i) {
		return getSecurityUnitPrice(i);
	}

	public String getSecYield(int i) {
		return getSecurityYield(i);
	}
}
