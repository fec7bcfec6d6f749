/*
 * Declares the callbacks a producer uses to hand over raw bytes, lines, text, named entries,
 * records, blocks, headers and footers, and to report status, events, errors, warnings and notices
 * by numeric code and message.
 */
package ObmeLor;

/**
 * Callback interface receiving data and status reports.
 */
public interface DataSink
{
  void writeBytes(byte[] data);

  void reportStatus(int code, String message);

  void reportEvent(String source, int code, String message);

  void reportError(int code, String message);

  void writeLine(String line);

  void reportWarning(int code, String message);

  void writeEntry(String name, String value);

  void writeText(String text);

  void writeFlags(String name, boolean[] flags);

  void writeRecord(String id, String name, String type, String value, String format, boolean enabled);

  void writeBlock(byte[] data, String name, String type, String format, boolean[] flags);

  void writeHeader(String header);

  void writeFooter(String footer);

  void reportNotice(String source, int code, String message);
}
