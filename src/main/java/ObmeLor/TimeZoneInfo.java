package ObmeLor;

/**
 * The VTIMEZONE of a calendar: its TZID and the properties of its STANDARD and DAYLIGHT parts
 * (DTSTART, TZOFFSETFROM, TZOFFSETTO, TZNAME, RRULE). Unset while the TZID is empty.
 */
public class TimeZoneInfo {
	private static final String[] PROPERTIES = { "DTSTART", "TZOFFSETFROM", "TZOFFSETTO", "TZNAME", "RRULE" };
	private static final String[] PARTS = { "STANDARD", "DAYLIGHT" };

	private String tzid = "";
	/** Per part (STANDARD, DAYLIGHT), the values in the order of PROPERTIES. */
	private final String[][] values = new String[2][PROPERTIES.length];

	public TimeZoneInfo() {
		clear();
	}

	private void clear() {
		tzid = "";
		for (String[] part : values)
			java.util.Arrays.fill(part, "");
	}

	public boolean isSet() {
		return tzid.length() > 0;
	}

	public String getTzid() {
		return tzid;
	}

	public void setTzid(String tzid) {
		this.tzid = tzid;
	}

	/** A property (such as "TZOFFSETTO") of the STANDARD part. */
	public String getStandard(String property) {
		return values[0][index(property)];
	}

	public void setStandard(String property, String value) {
		values[0][index(property)] = value;
	}

	/** A property (such as "TZOFFSETTO") of the DAYLIGHT part. */
	public String getDaylight(String property) {
		return values[1][index(property)];
	}

	public void setDaylight(String property, String value) {
		values[1][index(property)] = value;
	}

	private static int index(String property) {
		for (int i = 0; i < PROPERTIES.length; i++)
			if (PROPERTIES[i].equalsIgnoreCase(property))
				return i;
		throw new ComponentException(222, "Invalid time zone property " + property + ".");
	}

	/** BEGIN:VTIMEZONE ... END:VTIMEZONE, or "" when unset. A part with no values is left out. */
	String toIcal() {
		if (!isSet())
			return "";
		TextBuffer buffer = new TextBuffer();
		CalDavClient.writeProperty(buffer, "BEGIN", "VTIMEZONE");
		CalDavClient.writeProperty(buffer, "TZID", tzid);
		for (int p = 0; p < PARTS.length; p++) {
			if (String.join("", values[p]).length() == 0)
				continue;
			CalDavClient.writeProperty(buffer, "BEGIN", PARTS[p]);
			for (int i = 0; i < PROPERTIES.length; i++)
				CalDavClient.writeProperty(buffer, PROPERTIES[i], values[p][i]);
			CalDavClient.writeProperty(buffer, "END", PARTS[p]);
		}
		CalDavClient.writeProperty(buffer, "END", "VTIMEZONE");
		return buffer.getText();
	}

	/** Loads /VCALENDAR/VTIMEZONE of the parsed calendar, or becomes unset when there is none. */
	void load(XmlParser xml) {
		clear();
		XPathReader reader = new XPathReader();
		tzid = reader.getValue(xml, "/VCALENDAR/VTIMEZONE/TZID");
		for (int p = 0; p < PARTS.length; p++)
			for (int i = 0; i < PROPERTIES.length; i++)
				values[p][i] = reader.getValue(xml, "/VCALENDAR/VTIMEZONE/" + PARTS[p] + "/" + PROPERTIES[i]);
	}
}
