package ObmeLor;

/** TagEntry under the names the CalDAV client uses: is is hasName, getBoolValue is getBooleanValue. */
class ConfigSetting extends TagEntry {
	ConfigSetting(String text) {
		super(text);
	}

	boolean is(String name) {
		return hasName(name);
	}

	boolean getBoolValue() {
		return getBooleanValue();
	}
}
