/*
 * Interface through which a writer receives indexed values, names and keys, tagged paths, key and
 * value pairs, flag arrays, records, a total count and chunked binary blocks.
 */
package ObmeLor;

public interface TypedWriter
{

    void setIndexedValue(int rowIndex, String content);

    void setTagged(String path, int instance, String value);

    void setIndexedName(int rowIndex, String id);

    void setIndexOnly(int rowIndex);

    void setIndexedKey(int rowIndex, String label);

    void setPair(String key, String value);

    void setFlags(String id, boolean marks[]);

    void setRecord(String key, String group, String style, String title, String description, boolean hidden);

    void setCount(int total);

    void setNamedIndex(String param, int columnIndex, String value);

    void writeBlock(int row, long totalSize, int chunkSize, byte payload[]);
}
