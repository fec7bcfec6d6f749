package ObmeLor;

/** A literal value of command text, with its kind. */
class ValueExpr {
	public final String value;
	public final ValueKind kind;

	public ValueExpr(String value, ValueKind kind) {
		this.value = value;
		this.kind = kind;
	}
}
