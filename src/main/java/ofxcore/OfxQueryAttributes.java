package ofxcore;

import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The _query attributes that the table scripts read: limit, and the ofxstartdate/ofxenddate bounds that WHERE
 * sets on the table's date column (DatePosted, or DatePlaced for InvOpenOrders).
 */
public class OfxQueryAttributes {
	private static final List<String> NAMES = Arrays.asList("limit", "ofxstartdate", "ofxenddate");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	public List<String> listAttrs() {
		return NAMES;
	}

	/** Null for a name it does not know or without a context. */
	public String getAttr(String attrName, AttributeContext context) {
		if (context == null)
			return null;
		switch (attrName.toLowerCase(Locale.ROOT)) {
		case "limit":
			// the operations cut rows before the engine filters them, so the limit goes down only without WHERE
			return context.query.where.isEmpty() && context.limit >= 0 ? Integer.toString(context.limit) : "";
		case "ofxstartdate":
			return bound(context, ">");
		case "ofxenddate":
			return bound(context, "<");
		default:
			return null;
		}
	}

	private static String bound(AttributeContext context, String side) {
		for (SqlQuery.Condition c : context.query.where) {
			if ((c.column.equalsIgnoreCase("DatePosted") || c.column.equalsIgnoreCase("DatePlaced"))
					&& (c.op.equals("=") || c.op.replace("=", "").equals(side)) && c.value != null) {
				java.sql.Timestamp t = Engine.toTimestamp(c.value.toString());
				if (t != null)
					return DATE.format(t.toLocalDateTime());
			}
		}
		return "";
	}
}
