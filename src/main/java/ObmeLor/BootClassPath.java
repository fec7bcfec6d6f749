/*
 * Lists the bootstrap class path URLs through the internal sun.misc.Launcher API.
 */
package ObmeLor;

import java.net.URL;

import sun.misc.Launcher;

class BootClassPath {
	public static final URL [] getBootstrapUrls() {
		return Launcher.getBootstrapClassPath().getURLs();
	}
}
