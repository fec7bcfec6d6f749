package ObmeLor;

/** One FREEBUSY line of a free/busy answer: its FBTYPE ("" when not given) and its period text. */
public class FreeBusyPeriod {
	private final String type;
	private final String value;

	public FreeBusyPeriod(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
