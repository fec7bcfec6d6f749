package ObmeLor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/** Class loaders for module files. */
class ClassLoaders {
	private ClassLoaders() {
	}

	/** A loader for the classes in the JAR or folder at path, after those of this library. */
	public static ClassLoader create(String path) throws IOException {
		return new URLClassLoader(new URL[] { new File(path).toURI().toURL() }, ClassLoaders.class.getClassLoader());
	}
}
