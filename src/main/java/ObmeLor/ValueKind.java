package ObmeLor;

/** The kind of a literal in command text. */
enum ValueKind {
	Str
}
