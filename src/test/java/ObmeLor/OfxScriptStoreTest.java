package ObmeLor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class OfxScriptStoreTest {
	@Test
	void sevenScriptsDeclareTheirColumns() throws Exception {
		List<String> names = java.util.Arrays.asList(OfxScriptStore.getScriptNames());
		assertEquals(7, names.size());
		for (String name : names) {
			Element info = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(OfxScriptStore.getScript(name).getBytes(StandardCharsets.UTF_8)))
					.getElementsByTagName("rsb:info").item(0);
			assertEquals(name, info.getAttribute("title").toUpperCase(java.util.Locale.ROOT) + ".RSD");
			assertEquals("Id", ((Element) info.getElementsByTagName("attr").item(0)).getAttribute("name"));
		}
	}
}
