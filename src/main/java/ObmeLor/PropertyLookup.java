package ObmeLor;

/** XPathReader under the name Alarm uses: getValue(reader, spec, child) is getChildValue. */
class PropertyLookup extends XPathReader {
	String getValue(IcalReader reader, String spec, String child) {
		return getChildValue((XmlParser) reader, spec, child);
	}
}
