/*
 * Plain holder of five raw recurrence strings behind getters and setters; nothing is parsed or
 * validated, so values come back exactly as set.
 */
package ObmeLor;

/** The recurrence properties of a calendar item, as raw iCalendar values ("" when unset). */
public class Recurrence {
	/**
	 * Each field starts as "", so a getter returns null only after a setter was given null.
	 */
	private String rDate = "";
	private String exDate = "";
	private String exRule = "";
	private String recurrenceId = "";
	private String rRule = "";

	public String getRDate() {
		return rDate;
	}

	public void setRDate(String rDate) {
		this.rDate = rDate;
	}

	public String getExDate() {
		return exDate;
	}

	public void setExDate(String exDate) {
		this.exDate = exDate;
	}

	public String getExRule() {
		return exRule;
	}

	public void setExRule(String exRule) {
		this.exRule = exRule;
	}

	public String getRecurrenceId() {
		return recurrenceId;
	}

	public void setRecurrenceId(String recurrenceId) {
		this.recurrenceId = recurrenceId;
	}

	public String getRRule() {
		return rRule;
	}

	public void setRRule(String rRule) {
		this.rRule = rRule;
	}
}
