/*
 * Holds a name with label, prefix and alias strings, and matches lookup names against the alias,
 * the bare name or the prefix-joined path, ignoring case.
 */
package ObmeLor;

class ResourcePath extends QualifiedName
{
	public String name;
	public String label;
	public String prefix;
	public String alias;
	
	public ResourcePath()
	{
		name = "";
		label = "";
		prefix = "";
		alias = "";
	}
	
	public ResourcePath(String name)
	{
		super(name);
		this.name = name;
		this.label = "";
		this.prefix = "";
		this.alias = name;
	}
	
	public ResourcePath(String label, String name, String location, String alias)
	{
		super(label, name, location, alias);
		this.name = name;
		this.label = label;
		this.prefix = location;
		this.alias = alias;
	}
	
	public String getFullPath()
	{
		String path = name;
		// A slash is added only when the prefix is non-empty and lacks one. Prefix "a" or "a/"
		// with name "b" gives "a/b", and an empty prefix gives "b".
		if(prefix.length() > 0 && !prefix.endsWith("/")) path = "/" + path;
		return prefix + path;
	}
	
	public boolean matchesName(String name)
	{
		if(alias.equalsIgnoreCase(name)) return true;
		if(this.name.equalsIgnoreCase(name)) return true;
		if(name.equalsIgnoreCase(getFullPath())) return true;
		return false;
	}
}
