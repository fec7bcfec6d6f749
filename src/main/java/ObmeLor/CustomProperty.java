package ObmeLor;

/** An extra iCalendar property written into each built item: name, value and parameters ("" for none). */
public class CustomProperty extends HeaderField {
	private String params = "";

	public CustomProperty(String name, String value) {
		super(name, value);
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}
}
