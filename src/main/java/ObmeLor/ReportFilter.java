package ObmeLor;

import java.util.Vector;

/**
 * What a calendar-query or free-busy-query asks for. Dates are iCalendar UTC times such as
 * 20261201T000000Z; "" leaves a bound out. Event type: 0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY,
 * 4 any component. The custom filter is "NAME=text" or "NAME" parts separated by ";": a property
 * holding the text, or a property being present.
 */
public class ReportFilter {
	private String startDate = "";
	private String endDate = "";
	private String recurrenceStart = "";
	private String recurrenceEnd = "";
	private String alarmStart = "";
	private String alarmEnd = "";
	private String uid = "";
	private String customFilter = "";
	private String extraXml = "";
	private int eventType = 0;
	private boolean returnCalendarData = false;
	/** Filled by parseCustomFilter: the property names and, at the same index, the text ("" for present). */
	Vector propertyNames = new Vector();
	Vector propertyValues = new Vector();

	void parseCustomFilter() {
		propertyNames = new Vector();
		propertyValues = new Vector();
		for (String part : customFilter.split(";")) {
			int eq = part.indexOf('=');
			String name = (eq < 0 ? part : part.substring(0, eq)).trim();
			if (name.length() > 0) {
				propertyNames.addElement(name);
				propertyValues.addElement(eq < 0 ? "" : part.substring(eq + 1));
			}
		}
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getRecurrenceStart() {
		return recurrenceStart;
	}

	public void setRecurrenceStart(String recurrenceStart) {
		this.recurrenceStart = recurrenceStart;
	}

	public String getRecurrenceEnd() {
		return recurrenceEnd;
	}

	public void setRecurrenceEnd(String recurrenceEnd) {
		this.recurrenceEnd = recurrenceEnd;
	}

	public String getAlarmStart() {
		return alarmStart;
	}

	public void setAlarmStart(String alarmStart) {
		this.alarmStart = alarmStart;
	}

	public String getAlarmEnd() {
		return alarmEnd;
	}

	public void setAlarmEnd(String alarmEnd) {
		this.alarmEnd = alarmEnd;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCustomFilter() {
		return customFilter;
	}

	public void setCustomFilter(String customFilter) {
		this.customFilter = customFilter;
	}

	/** XML written after the filter, inside calendar-query. */
	public String getExtraXml() {
		return extraXml;
	}

	public void setExtraXml(String extraXml) {
		this.extraXml = extraXml;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		if (eventType < 0 || eventType > 4)
			throw new ComponentException(222, "Invalid value for EventType.");
		this.eventType = eventType;
	}

	public boolean isReturnCalendarData() {
		return returnCalendarData;
	}

	public void setReturnCalendarData(boolean returnCalendarData) {
		this.returnCalendarData = returnCalendarData;
	}
}
