package ObmeLor;

import ofxcore.StringUtil;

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

	/** The value as an int; 0 for an empty or malformed value. */
	static int toInt(String text) {
		return StringUtil.toInt(text);
	}
}
