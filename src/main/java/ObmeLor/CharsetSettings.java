package ObmeLor;

import java.nio.charset.Charset;

/** A component's charset name and charset mode. */
class CharsetSettings {
	private String charset;
	private int mode = AbstractSession.DEFAULT_MODE;

	/** @param platformDefault start with the platform's default charset; otherwise with none (""). */
	public CharsetSettings(boolean platformDefault) {
		charset = platformDefault ? Charset.defaultCharset().name() : "";
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getCharset() {
		return charset;
	}
}
