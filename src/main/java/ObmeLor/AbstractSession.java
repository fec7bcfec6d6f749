/*
 * Shared base for session objects. It defines status codes, byte and text constants, and static
 * platform flags that the static initializer sets once. Each instance keeps charset settings, a
 * synchronization object and two error slots. setError keeps only the first error until it is
 * cleared, and throwPendingErrors rethrows the recorded error before the pending one, clearing
 * each as it goes. configure turns a text entry into a TagEntry, and handleConfig either reads or
 * writes one named property, including two static flags shared by every instance.
 */
package ObmeLor;

import java.io.File;
import java.util.Locale;

public class AbstractSession {
    public static final int SUCCESS = 0;
    public static final int ERROR_INVALID_VALUE = 508;
    public static final int ERROR_MISSING_VALUE = 201;
    public static final int ERROR_INVALID_CONFIG = 202;
    public static final int ERROR_UNSUPPORTED = 285;
    public static final int ERROR_IO = 301;
    public static final int ERROR_SYNC_FAILED = 303;
    public static final int ERROR_TIMEOUT = 304;
    public static final int ERROR_LIMIT = 305;
    public static final int ERROR_PERMISSION = 306;
    public static final int ERROR_NOT_INITIALIZED = 699;
    public static final int ERROR_CLOSED = 700;
    public static final int ERROR_UNKNOWN = 702;

    public static final int NO_VALUE = -1;

    protected static final int BUFFER_SIZE = 64 * 1024;

    public static final byte[] EMPTY_BYTES = new byte[0];

    public static final char[] EMPTY_CHARS = new char[0];

    public static final String EMPTY_STRING = "";

    public static final int CR = 13;
    public static final int LF = 10;

    public static final String CR_STRING = "\r";
    public static final String LF_STRING = "\n";
    public static final String CRLF_STRING = CR_STRING + LF_STRING;

    public static final String COLON_STRING = ":";

    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;

    public static final int STATE_IDLE = 0;
    public static final int STATE_READING = 1;
    public static final int STATE_WRITING = 2;
    public static final int STATE_DONE = 3;

    public static final int KIND_NONE = 0;
    public static final int KIND_TEXT = 1;
    public static final int KIND_BINARY = 2;
    public static final int KIND_MIXED = 3;

    public static final int DEFAULT_MODE = 0;

    public static final byte[] CR_BYTES;
    public static final byte[] LF_BYTES;
    public static final byte[] CRLF_BYTES;
    public static final byte[] DOUBLE_CRLF_BYTES;

    public static final String LINE_SEPARATOR;
    public static final byte[] LINE_SEPARATOR_BYTES;

    public static final String FILE_SEPARATOR;

    public static boolean usePlatformSecurity;
    public static boolean useFipsCompliant;

    static {
        CR_BYTES = new byte[]{(byte) CR};
        LF_BYTES = new byte[]{(byte) LF};

        CRLF_BYTES = new byte[2];
        CRLF_BYTES[0] = (byte) CR;
        CRLF_BYTES[1] = (byte) LF;

        DOUBLE_CRLF_BYTES = new byte[4];
        DOUBLE_CRLF_BYTES[0] = (byte) CR;
        DOUBLE_CRLF_BYTES[1] = (byte) LF;
        DOUBLE_CRLF_BYTES[2] = (byte) CR;
        DOUBLE_CRLF_BYTES[3] = (byte) LF;

        // When the line.separator property is absent, the separator falls back to CRLF, so
        // LINE_SEPARATOR is never null here.
        LINE_SEPARATOR = System.getProperty("line.separator", CRLF_STRING);
        LINE_SEPARATOR_BYTES = ByteUtil.toBytes(LINE_SEPARATOR);
        FILE_SEPARATOR = File.separator;

        // Platform security starts enabled and is turned off below only on a Dalvik VM;
        // handleConfig can change it later for all instances at once.
        usePlatformSecurity = true;

        String vmName = System.getProperty("java.vm.name");
        if (vmName != null) {
            // the platform security API is off by default on Dalvik
            if (vmName.equalsIgnoreCase("Dalvik")) {
                usePlatformSecurity = false;
            }
        }

        // FIPS mode starts off; handleConfig's UseFIPSCompliantAPI entry sets this flag and also
        // passes it to CryptoConfig.
        useFipsCompliant = false;
    }

    public boolean finished = false;

    protected CharsetSettings charsetSettings = new CharsetSettings(false);

    protected PkiException lastError = null;

    /**
     * Second error slot, set through setPendingError; throwPendingErrors throws it only once
     * lastError is empty.
     */
    protected PkiException pendingError = null;

    /**
     * Keeps track of disposal.
     */
    protected boolean disposed = false;

    /**
     * setSyncLock rejects null, so after construction this holds a non-null object unless a
     * subclass assigns the field directly.
     */
    protected Object syncLock = null;

    /**
     * Constructor to allow provision of synchronization object.
     */
    protected AbstractSession(Object syncLock) {
        setSyncLock(syncLock);

        // Field initializers have already run, so charsetSettings exists here; a subclass override
        // of detectLocaleMode runs before the subclass's own fields are initialized.
        setCharsetMode(detectLocaleMode());
    }

    public Object getSyncLock() {
        return this.syncLock;
    }

    public void setSyncLock(Object syncLock) {
        if (syncLock == null)
            throw new PkiException(ERROR_INVALID_CONFIG, "Synchronization object cannot be null.");

        this.syncLock = syncLock;
    }

    /**
     * Returns 1 when the default locale is Japanese, otherwise 0.
     */
    protected int detectLocaleMode() {
        Locale locale = Locale.getDefault();
        // Locale.equals is exact, so only ja_JP and plain ja give 1; ja with another country or
        // with a variant gives 0.
        if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE))
            return 1;
        else
            return 0;
    }

    @Override
    public void finalize() throws Throwable {
        // If dispose was called earlier, this call passes false to onDispose.
        dispose();
        super.finalize();
    }

    public void dispose() {
        try {
            // The flag is read before it is set, so the first call passes true and every later
            // call passes false.
            onDispose(!disposed);
        } finally {
            // Set in finally, so the object counts as disposed even when onDispose throws.
            disposed = true;
        }
    }

    /**
     * Invoked on each dispose.
     *
     * @param disposing true only on the first dispose.
     */
    public void onDispose(boolean disposing) {
    }

    /**
     * Validation hook; does nothing by default.
     */
    public void validate(boolean fullValidation) throws PkiException {
    }

    /**
     * Sets the character encoding mode.
     */
    public void setCharsetMode(int value) {
        this.charsetSettings.setMode(value);
    }

    /**
     * Retrieve current character encoding mode.
     */
    public int getCharsetMode() {
        return this.charsetSettings.getMode();
    }

    public void setCharset(final String value) {
        this.charsetSettings.setCharset(value);
    }

    public String getCharset() {
        return this.charsetSettings.getCharset();
    }

    public void setError(final Exception value) {
        // A null argument clears the recorded error. Otherwise only the first error is kept until
        // it is cleared, and any exception that is not a PkiException is wrapped in a new one.
        if (value == null)
            this.lastError = null;
        else if (this.lastError == null)
            this.lastError = value instanceof PkiException ? (PkiException) value : new PkiException(value);
    }

    protected PkiException getError() {
        return this.lastError;
    }

    protected void throwPendingErrors() throws PkiException {
        if (this.lastError != null) {
            try {
                // Throws the recorded error and clears it; pendingError stays set and is thrown by
                // the next call.
                throw this.lastError;
            } finally {
                this.lastError = null;
            }
        }

        if (this.pendingError != null) {
            try {
                throw this.pendingError;
            } finally {
                this.pendingError = null;
            }
        }
    }

    public void setPendingError(PkiException value) {
        this.pendingError = value;
    }

    /**
     * Reads or sets one config property; unknown names throw.
     */
    protected String handleConfig(final TagEntry e) throws PkiException {
        // A query returns the current value as text; an update applies the value and falls through
        // to return the empty string.
        if (e.hasName("UsePlatformSecurityAPI")) {
            if (e.isQuery()) {
                // Booleans come back as "true" or "false", unlike boolToString, which gives "1" or
                // "0".
                return "" + AbstractSession.usePlatformSecurity;
            } else {
                // This flag is static, so setting it through one session changes it for every
                // session.
                AbstractSession.usePlatformSecurity = e.getBooleanValue();
            }
        } else if (e.hasName("UseFIPSCompliantAPI")) {
            if (e.isQuery()) {
                return "" + AbstractSession.useFipsCompliant;
            } else {
                AbstractSession.useFipsCompliant = e.getBooleanValue();
                CryptoConfig.setFipsCompliant(AbstractSession.useFipsCompliant);
            }
        } else if (e.hasName("CryptoProvider")) {
            if (e.isQuery()) {
                return CryptoConfig.getProvider().getName();
            } else {
                CryptoConfig.setProvider(e.getValue());
            }
        } else if (e.hasName("charset") ||
                e.hasName("encoding")) {
            if (e.isQuery()) {
                return getCharset();
            } else {
                this.setCharset(e.getStringValue());
            }
        } else if (e.hasName("charsetmode")) {
            if (e.isQuery()) {
                return "" + this.getCharsetMode();
            } else {
                this.setCharsetMode(e.getIntValue());
            }
        } else {
            // Any other name throws, for queries and updates alike.
            throw new PkiException(ERROR_INVALID_CONFIG, "Unknown config property name \"" + e.getName() + "\".");
        }

        return "";
    }

    /**
     * Applies or queries the config entry given as text.
     *
     * @throws PkiException if the property name is unknown
     */
    public String configure(final String config) throws PkiException {
        // The text becomes a TagEntry whose name selects the property and whose query flag chooses
        // between reading and writing.
        return handleConfig(new TagEntry(config));
    }

    /**
     * Reports an error, or OK when none is given, through onStatus.
     */
    public void reportError(final PkiException e) {
        // A null argument reports SUCCESS, which is 0, with the message "OK".
        if (e != null)
            onStatus(e.getCode(), e.getMessage());
        else
            onStatus(SUCCESS, "OK");
    }

    /**
     * Status hook; does nothing by default.
     */
    public void onStatus(final int status, final String message) {
    }

    public int getLength(final String text) {
        return text.length();
    }

    public int compare(final String text1, final String text2) {
        return text1.compareTo(text2);
    }

    public static String asString(final String text) {
        return text;
    }

    public static String boolToString(final boolean b) {
        return b ? "1" : "0";
    }

    public static String intToString(int value) {
        return "" + value;
    }

    public int compareIgnoreCase(final String text1, final String text2) {
        return text1.toLowerCase().compareTo(text2.toLowerCase());
    }

    public int comparePrefix(final String string1, final String string2, int limit) {
        // compare at most limit characters of each string.
        int len1 = string1.length();
        // Each length is clamped to limit; with limit 3, lengths 6 and 2 become 3 and 2, so only
        // those leading parts are compared.
        if (len1 > limit)
            len1 = limit;

        int len2 = string2.length();
        if (len2 > limit)
            len2 = limit;

        String s1 = ByteUtil.substring(string1, 0, len1);
        String s2 = ByteUtil.substring(string2, 0, len2);
        return s1.compareTo(s2);
    }

    public int parseLeadingInt(final String text) {
        // Null or empty text returns 0 rather than throwing.
        if (text == null || text.length() == 0)
            return 0;

        char firstChar = 0;
        int i = 0;
        if ('-' == text.charAt(0))
            firstChar = '-';
        else if ('+' == text.charAt(0))
            firstChar = '+';

        if (firstChar != 0)
            i++;

        // a leading sign is skipped here and applied to the result at the end
        int intStart = i;

        // get int
        while (i < text.length() && (text.charAt(i) >= '0' && text.charAt(i) <= '9'))
            i++;

        // Only the run of digits from intStart up to the first non-digit is parsed. For "-42abc"
        // the sign is skipped, i stops at 3 and intPart is "42", so the method returns -42.
        String intPart = ByteUtil.substring(text, intStart, i);

        int intNum = 0;
        try {
            // Any parse failure, such as a digit run too large for an int like "99999999999",
            // makes the method return 0.
            intNum = Integer.parseInt(intPart);
        } catch (Exception fe) {
            // If we run into error then return zero.
            return 0;
        }

        return firstChar == '-' ? -intNum : intNum;
    }

    public int parseIntValue(String text) {
        // Follows the same leading-integer rules as parseLeadingInt, so "12px" gives 12.
        return parseLeadingInt(text);
    }
}
