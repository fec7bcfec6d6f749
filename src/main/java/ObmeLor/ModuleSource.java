package ObmeLor;

import belvomex.RSBException;

/** Where the engine loads a module's classes and resources from. */
interface ModuleSource {
	ResourceRef getResource(String name) throws RSBException;

	ClassRef loadClass(String path, int flags) throws RSBException;

	ModuleInfo getModuleInfo() throws RSBException;

	ModuleInfo readManifestInfo(String fileName) throws RSBException;
}
