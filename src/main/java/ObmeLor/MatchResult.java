package ObmeLor;

import java.util.regex.Matcher;

/** The first match of a PemPattern in a text. */
class MatchResult {
	protected final Matcher matcher;
	protected boolean found;

	MatchResult(Matcher matcher) {
		this.matcher = matcher;
		found = matcher.find();
	}

	public boolean found() {
		return found;
	}

	/** The group of the current match; null when there is none or the group took no part. */
	public String group(int group) {
		return found ? matcher.group(group) : null;
	}
}
