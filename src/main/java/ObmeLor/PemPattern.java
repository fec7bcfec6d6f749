package ObmeLor;

import java.util.regex.Pattern;

/** A regular expression for PEM and SSH text. Flags: 2 ignores case, 4 makes ^ and $ match at lines. */
class PemPattern {
	private final Pattern pattern;

	PemPattern(String regex, int flags) {
		pattern = Pattern.compile(regex, ((flags & 2) != 0 ? Pattern.CASE_INSENSITIVE : 0)
			| ((flags & 4) != 0 ? Pattern.MULTILINE : 0));
	}

	public MatchResult match(String text) {
		return new MatchResult(pattern.matcher(text));
	}

	public LineParser parse(String text) {
		return new LineParser(pattern.matcher(text));
	}
}
