package ObmeLor;

import java.util.regex.Matcher;

/** The matches of a PemPattern in a text, one after another. */
class LineParser extends MatchResult {
	LineParser(Matcher matcher) {
		super(matcher);
	}

	public boolean matched() {
		return found;
	}

	/** Moves to the next match; false when there is none. */
	public boolean next() {
		found = matcher.find();
		return found;
	}
}
