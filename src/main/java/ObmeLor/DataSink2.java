/*
 * Interface for a sink that receives output as tagged or indexed values, binary data with a
 * target, alignment, label and highlight array, plain text, or descriptive records.
 */
package ObmeLor;

public interface DataSink2
{

    public abstract void writeTagged(String tagName, int position, String value);

    public abstract void writeIndexed(int position, String value);

    public abstract void writeBinary(byte data[], String target, String alignment, String label, boolean highlight[]);

    public abstract void writeText(String text);

    public abstract void writeRecord(String key, String name, String type, String value, String label, String description, String category, String extra);
}
