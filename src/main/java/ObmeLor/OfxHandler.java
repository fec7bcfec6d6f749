/*
 * Callback interface with one method for each kind of parsed item. An implementer receives each
 * item through the matching method, with the item's fields as arguments, and returns nothing to
 * the caller.
 */
package ObmeLor;

public interface OfxHandler {
    void onNumberedText(int number, String text);

    void onTaggedValue(String tag, int value, String text);

    void onAttribute(int id, String value);

    void onPair(String name, String value);

    void onFlags(String name, boolean[] flags);

    void onRecord(String first, String second, String third, String fourth, String fifth, boolean flag);

    void onTaggedInt(String tag, int value, String text);

    void onCode(int code);

    void onBinary(int id, long position, int length, byte[] data);

    void onIndex(int code);

    void onIndexedText(int index, String text);

    void onNamedText(String name, String text);

    void onRow(int id, String col1, String col2, String col3, String col4, String col5, String col6, String col7, String col8, String col9);
}
