/*
 * Stand-in for sun.misc.Launcher, which JDK 9 and later no longer ship (outside code that can't be had).
 * Only what ObmeLor.BootClassPath calls: getBootstrapClassPath().getURLs() gives the running JDK's
 * boot class path, its jrt:/ image and the -Xbootclasspath/a entries.
 */
package sun.misc;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class Launcher {
	public static class URLClassPath {
		private final URL[] urls;

		URLClassPath(URL[] urls) {
			this.urls = urls;
		}

		public URL[] getURLs() {
			return urls.clone();
		}
	}

	public static URLClassPath getBootstrapClassPath() {
		List<URL> urls = new ArrayList<>();
		try {
			urls.add(new URL("jrt:/"));
			String append = System.getProperty("jdk.boot.class.path.append");
			if (append != null)
				for (String entry : append.split(File.pathSeparator))
					if (!entry.isEmpty())
						urls.add(new File(entry).toURI().toURL());
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
		return new URLClassPath(urls.toArray(new URL[0]));
	}
}
