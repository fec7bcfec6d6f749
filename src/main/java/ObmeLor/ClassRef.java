package ObmeLor;

/** A class a module source has loaded. */
class ClassRef {
	public Class<?> clazz;
}
