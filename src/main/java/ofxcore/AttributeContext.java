package ofxcore;

/** The running statement as its query item sees it: the parsed SELECT and the row limit in force (-1: none). */
public class AttributeContext {
	public final SqlQuery query;
	public final int limit;

	public AttributeContext(SqlQuery query, int limit) {
		this.query = query;
		this.limit = limit;
	}
}
