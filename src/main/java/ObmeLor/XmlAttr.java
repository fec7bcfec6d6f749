package ObmeLor;

/** One attribute of a script tag. */
public class XmlAttr
{
	private final String name, value;

	public XmlAttr(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
