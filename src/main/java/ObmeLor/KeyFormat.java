package ObmeLor;

import java.io.File;

/** Tells the forms of store data apart. */
class KeyFormat {
	/** Whether the store text is the path of an existing file rather than the data itself. */
	static boolean isEncrypted(String storeText) {
		try {
			return storeText.length() < 4096 && new File(storeText.trim()).isFile();
		} catch (RuntimeException e) {
			return false;
		}
	}
}
