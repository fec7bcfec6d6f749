/*
 * Declares ten callbacks through which an implementer receives codes, entries, errors and warnings
 * with offsets, flag arrays, levels, sized messages, key-value pairs, ranges and records.
 */
package ObmeLor;

public interface StoreReporter {
	public void reportCode(int command);
	public void reportEntry(String type, int index, String dump);
	public void reportError(int offset, String message);
	public void reportWarning(int offset, String message);
	public void reportFlags(String message, boolean flags[]);
	public void reportLevel(int level);
	public void reportMessage(int size, String message);
	public void reportPair(String key, String value);	
	public void reportRange(int algo, long offset, int size);	
	public void reportRecord(String parity, String dlen, String address,
							 String cmd, String instruction, boolean idle);
}
