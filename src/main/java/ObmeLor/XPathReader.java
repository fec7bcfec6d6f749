package ObmeLor;

/** Reads values out of an XmlParser tree by path; an absent path gives "", never an error. */
class XPathReader {
	/** The value at template with "%i" replaced by the 1-based child number of the 0-based index. */
	String getIndexed(XmlParser xml, String template, int index) {
		return getValue(xml, template.replace("%i", String.valueOf(index + 1)));
	}

	String getChildValue(XmlParser xml, String elementPath, String childSuffix) {
		return getValue(xml, elementPath + childSuffix);
	}

	String getValue(XmlParser xml, String path) {
		if (!xml.hasPath(path))
			return "";
		xml.setPath(path);
		return xml.getText();
	}

	/** The leading integer of the text, or 0 when there is none. */
	static int toInt(String text) {
		String t = text.trim();
		int end = t.startsWith("-") || t.startsWith("+") ? 1 : 0;
		while (end < t.length() && Character.isDigit(t.charAt(end)))
			end++;
		try {
			return Integer.parseInt(t.substring(0, end));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
