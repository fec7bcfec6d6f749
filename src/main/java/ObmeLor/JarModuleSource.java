/*
 * Exposes a jar file as a module source: the constructor checks that the file exists and builds a
 * class loader for its canonical path, loadClass resolves classes through that loader, and
 * readManifestInfo copies main manifest attributes into a ModuleInfo. getResource and
 * getModuleInfo return null.
 */
package ObmeLor;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import belvomex.RSBException;

class JarModuleSource implements ModuleSource {
	public JarModuleSource(String fileName, DataSource connection) throws IOException {
		dataSource = connection;
		File file = new File(fileName);

		if (!file.exists())
			throw new IOException("File does not exist.");

		classLoader = ClassLoaders.create(file.getCanonicalPath());
	}

	public ResourceRef getResource(String name) throws RSBException {
		return null;
	}

	/**
	 * Returns null rather than throwing when the class is not found.
	 */
	public ClassRef loadClass(String path, int flags) throws RSBException {
		ClassRef classRef = new ClassRef();

		try {
			classRef.clazz = classLoader.loadClass(path);
			return classRef.clazz != null ? classRef : null;
		} catch (ClassNotFoundException ex) {
			return null;
		}
	}

	public ModuleInfo getModuleInfo() throws RSBException {
		return null;
	}

	/**
	 * The jar is closed before the attributes are read, which works because the Manifest is held
	 * in memory. Absent attributes become null fields; a jar without a manifest returns null, and
	 * a jar that cannot be opened raises RSBException jar_not_found.
	 */
	public ModuleInfo readManifestInfo(String fileName) throws RSBException {
		ModuleInfo info = new ModuleInfo();
		Manifest manifest = null;

		try (JarFile file = new JarFile(fileName)) {
			info.fileName = file.getName();
			manifest = file.getManifest();
		} catch (IOException e) {
			throw new RSBException("jar_not_found",
								   "Unable to locate the module specified.");
		}

		if (manifest != null) {
			Attributes attribs = manifest.getMainAttributes();
			info.company = attribs.getValue("Company");
			info.configuration = attribs.getValue("Configuration");
			info.copyright = attribs.getValue("Copyright");
			info.description = attribs.getValue("Description");
			info.path = fileName;
			info.keywords = attribs.getValue("Keywords");
			info.product = attribs.getValue("Product");
			info.specTitle = attribs.getValue("Specification-Title");
			info.url = attribs.getValue("URL");
			info.implVersion = attribs.getValue("Implementation-Version");
			info.platforms = attribs.getValue("Platforms");

			return info;
		}

		return null;
	}
 
	private DataSource dataSource;
	private ClassLoader classLoader;
}
