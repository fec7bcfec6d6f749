package ObmeLor;

import java.io.IOException;

/** The content of a response, as text. */
interface ResponseContent {
	String getBody() throws IOException;
}
