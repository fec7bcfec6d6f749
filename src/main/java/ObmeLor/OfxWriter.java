package ObmeLor;

/**
 * Writes a message template whose ~n~ slots take the n-th of the values given.
 */
class OfxWriter {
	private String template = "";

	void setTemplate(String template) {
		this.template = template == null ? "" : template;
	}

	/**
	 * Writes the template with each ~n~ replaced by values[n] ("" for null or for n past count),
	 * after the text of out, or in its place when replace is set.
	 */
	void write(TextBuffer out, String[] values, int count, boolean replace) {
		StringBuilder sb = new StringBuilder(replace ? "" : out.text());
		int i = 0;
		while (true) {
			int open = template.indexOf('~', i), close = open < 0 ? -1 : template.indexOf('~', open + 1);
			if (close < 0) {
				sb.append(template, i, template.length());
				break;
			}
			String slot = template.substring(open + 1, close);
			if (slot.isEmpty() || !slot.chars().allMatch(Character::isDigit)) {
				// a lone ~ is text: keep it and look for a slot from the next one
				sb.append(template, i, close);
				i = close;
				continue;
			}
			sb.append(template, i, open);
			int n = Integer.parseInt(slot);
			if (n < count && values[n] != null)
				sb.append(values[n]);
			i = close + 1;
		}
		out.set(sb.toString());
	}
}
