package ObmeLor;

/** The calls Alarm makes on a parsed iCalendar tree; XmlParser is the reader. */
interface IcalReader {
	void setXPath(String path);

	String getAttribute(String name);
}
