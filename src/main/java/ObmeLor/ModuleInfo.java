package ObmeLor;

/** What a module's manifest says about it; an attribute it lacks stays null. */
class ModuleInfo {
	public String fileName;
	public String company;
	public String configuration;
	public String copyright;
	public String description;
	public String path;
	public String keywords;
	public String product;
	public String specTitle;
	public String url;
	public String implVersion;
	public String platforms;
}
