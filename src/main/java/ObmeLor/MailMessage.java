/*
 * Presents one mail message as a flat set of getters, setters and list operations, all routed to a
 * single MailSession built in the constructor. The constructor creates the session and flags it
 * while it pushes a fixed set of defaults: empty strings, zero depth and page count, timeout 60
 * and maximum size 65536. It then clears the flag. Entries, files, headers and attachments are
 * reached by position in the session's lists. The item, section, body, footer and signature
 * members act on whatever object the session returns at the moment of each call, so an add method
 * that installs a new one changes what every later accessor sees. The notify methods pass events
 * on to an optional MailListener and do nothing when none is set.
 */
package ObmeLor;

import java.beans.Beans;
import java.io.InputStream;

/**
 * This class is a facade over the one MailSession it creates in its constructor and never
 * replaces. Each member forwards to the session, or to the single item, section or part the
 * session currently holds. Setters, flush and getRawData catch MailException and rethrow it as
 * WrappedMailException with the same code. Both are unchecked, so these methods declare neither.
 * The add, remove and clear operations on entries, files and headers work directly on
 * the session's lists and have no such wrapping.
 */
public class MailMessage implements Configurable {

    /**
     * Part kinds as plain int codes 0 to 5, not read anywhere in this class; TYPE_TEXT, TYPE_HTML
     * and TYPE_BINARY share the values 0 to 2 with the ENCODING codes below, so a bare int does
     * not tell which group it came from.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_HTML = 1;
    public static final int TYPE_BINARY = 2;
    public static final int TYPE_MULTIPART = 3;
    public static final int TYPE_INLINE = 4;
    public static final int TYPE_ATTACHMENT = 5;
    /**
     * Encoding codes 0 to 2 reuse the numbers of the first three TYPE codes, so for example
     * ENCODING_BASE64 and TYPE_HTML are both 1.
     */
    public static final int ENCODING_NONE = 0;
    public static final int ENCODING_BASE64 = 1;
    public static final int ENCODING_QUOTED = 2;

    /**
     * Assigned once in the constructor and never reassigned; every accessor dereferences it
     * without a null check, which holds because the constructor either sets it or throws.
     */
    private MailSession session = null;
    /**
     * Optional receiver of the notify calls at the end of the class; null means notifications are
     * dropped, and setListener may swap or clear it at any time after construction.
     */
    private MailListener listener = null;

    /**
     * Builds a message with no listener, so the notify methods stay silent until setListener
     * supplies one.
     */
    public MailMessage() {
        this(null);
    }

    public MailMessage(MailListener listener) {
        this.listener = listener;
        try {
            // This object is passed in both argument positions, so the session is built against
            // the same instance that owns it; if this constructor throws MailException, session
            // stays null and the catch below has to rethrow.
            session = new MailSession(this, this);
            // The session is flagged while the defaults below are applied
            session.applyingDefaults = true;
            // Beans.isGuiAvailable reports whether the JavaBeans runtime considers a GUI present,
            // so the session starts with the same view as the environment the message is created
            // in.
            session.setGuiAvailable(Beans.isGuiAvailable());
            // The defaults run in this order inside one try block, so a MailException from any of
            // them skips every later one; for example, if setHost fails, the timeout 60, the
            // maximum size 65536, the config key and the user name are never applied, and the
            // exception is dropped.
            session.setTitle("");
            session.setDepth(0);
            session.setPageCount(0);
            session.setEncoding("");
            session.setHost("");
            // The session-wide timeout starts at 60; setTimeoutValue changes it later and
            // getTimeoutValue reads it back, separate from the per-section timeout behind
            // getPortTimeout.
            session.setTimeout(60);
            // The maximum size starts at 65536 (64 × 1024).
            session.setMaxSize(65536);
            session.setConfigKey("");
            session.setUserName("");
        } catch (MailException mex) {
            // Failures while applying the defaults are ignored
            if (session == null)
                throw new WrappedMailException(mex);
        }
        // Reached after a full default run or after a swallowed failure in one of the setters, so
        // the flag is never left set on a returned object; the null-session case throws before
        // this line, which is why that rethrow is needed to avoid dereferencing null here.
        session.applyingDefaults = false;
    }

    /**
     * Replaces the listener for all later notify calls; passing null turns notifications off
     * without touching the session.
     */
    public void setListener(MailListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return session.getTitle();
    }

    public void setTitle(String title) {
        try {
            session.setTitle(title);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Width can only be read here and depth can only be written, starting from the 0 the
     * constructor applies.
     */
    public int getWidth() {
        return session.getWidth();
    }

    public void setDepth(int depth) {
        try {
            session.setDepth(depth);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public boolean isEnabled() {
        return session.isEnabled();
    }

    public void setEnabled(boolean enabled) {
        try {
            session.setEnabled(enabled);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSubject() {
        return session.getSubject();
    }

    public void setSubject(String subject) {
        try {
            session.setSubject(subject);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The position is passed straight to the list call, and since there is no try here, whatever
     * exception the list raises for a bad index reaches the caller unwrapped.
     */
    public void removeEntry(int index) {
        session.getEntries().removeElementAt(index);
    }

    /**
     * Empties the session's entry list in place, so the count drops to 0 and every previously
     * valid index now fails.
     */
    public void clearEntries() {
        session.getEntries().clear();
    }

    /**
     * Appends a blank HeaderEntry after the existing ones, so with 3 entries present the new one
     * is read back at position 3 and the count becomes 4.
     */
    public void addEntry() {
        session.getEntries().add(new HeaderEntry());
    }

    public void addEntry(String name, String text) {
        session.getEntries().add(new HeaderEntry(name, text));
    }

    public int getEntryCount() {
        return session.getEntries().size();
    }

    /**
     * The casts rely on the entry list holding HeaderEntry objects; addEntry is the only member
     * here that adds to it, and it adds only that type.
     */
    public String getEntryName(int index) {
        return ((HeaderEntry) session.getEntries().elementAt(index)).getName();
    }

    public String getEntryValue(int index) {
        return ((HeaderEntry) session.getEntries().elementAt(index)).getValue();
    }

    public String getEntryText(int index) {
        return ((HeaderEntry) session.getEntries().elementAt(index)).getText();
    }

    /**
     * The entry is looked up by position before its setter runs, so a bad index fails in the list
     * lookup; that exception is not a MailException and passes through the catch unwrapped.
     */
    public void setEntryText(int index, String text) {
        try {
            ((HeaderEntry) session.getEntries().elementAt(index)).setText(text);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getEntryLabel(int index) {
        return ((HeaderEntry) session.getEntries().elementAt(index)).getLabel();
    }

    public boolean isEntryFlagged(int index) {
        return ((HeaderEntry) session.getEntries().elementAt(index)).isFlagged();
    }

    public String getEntryComment(int index) {
        return ((HeaderEntry) session.getEntries().elementAt(index)).getComment();
    }

    public void setEntryComment(int index, String text) {
        try {
            ((HeaderEntry) session.getEntries().elementAt(index)).setComment(text);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * File members follow the same positional pattern as the entries, on a separate list of
     * FileEntry objects that addFile fills.
     */
    public void removeFile(int index) {
        session.getFiles().removeElementAt(index);
    }

    public void clearFiles() {
        session.getFiles().clear();
    }

    public void addFile() {
        session.getFiles().add(new FileEntry());
    }

    public void addFile(String name, String text) {
        session.getFiles().add(new FileEntry(name, text));
    }

    /**
     * The stream is handed to the FileEntry as is; this class never reads, copies or closes it,
     * and getFileStream passes back whatever getStream returns.
     */
    public void addFile(String name, InputStream stream) {
        session.getFiles().add(new FileEntry(name, stream));
    }

    public int getFileCount() {
        return session.getFiles().size();
    }

    public String getFileName(int index) {
        return ((FileEntry) session.getFiles().elementAt(index)).getName();
    }

    public void setFileName(int index, String name) {
        try {
            ((FileEntry) session.getFiles().elementAt(index)).setName(name);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public InputStream getFileStream(int index) {
        return ((FileEntry) session.getFiles().elementAt(index)).getStream();
    }

    /**
     * Swapping a stream goes through the FileEntry's own setter, so a MailException from it is
     * wrapped, while the old stream is left for the caller or the session to deal with.
     */
    public void setFileStream(int index, InputStream stream) {
        try {
            ((FileEntry) session.getFiles().elementAt(index)).setStream(stream);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFileType(int index) {
        return ((FileEntry) session.getFiles().elementAt(index)).getType();
    }

    public void setFileType(int index, String type) {
        try {
            ((FileEntry) session.getFiles().elementAt(index)).setType(type);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Despite its name, addDraft replaces the session's current item with a new Draft
     * instead of appending one. The item accessors below act on whichever item was set last.
     */
    public void addDraft() {
        try {
            session.setItem(new Draft());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Each item member asks the session for its current item at call time and caches nothing, so
     * the count reflects the item installed most recently.
     */
    public int getItemCount() {
        return session.getItem().getCount();
    }

    /**
     * Removes by position within the current item; only a MailException from that removal is
     * wrapped, and the item itself stays installed.
     */
    public void removeItem(int index) {
        try {
            session.getItem().remove(index);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getItemLabel() {
        return session.getItem().getLabel();
    }

    public void setItemLabel(String label) {
        try {
            session.getItem().setLabel(label);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getItemValue() {
        return session.getItem().getValue();
    }

    public void setItemValue(String value) {
        try {
            session.getItem().setValue(value);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getItemIndex() {
        return session.getItem().getIndex();
    }

    /**
     * The index is forwarded unchecked; any range rule belongs to the item's setIndex, whose
     * MailException comes back wrapped.
     */
    public void setItemIndex(int index) {
        try {
            session.getItem().setIndex(index);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getItemNote() {
        return session.getItem().getNote();
    }

    public void setItemNote(String note) {
        try {
            session.getItem().setNote(note);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Starts at 0 from the constructor defaults.
     */
    public int getPageCount() {
        return session.getPageCount();
    }

    public void setPageCount(int count) {
        try {
            session.setPageCount(count);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Header fields have their own list, separate from the entries above, with the same add,
     * remove and clear pattern and no exception wrapping.
     */
    public void removeHeader(int index) {
        session.getHeaders().removeElementAt(index);
    }

    public void clearHeaders() {
        session.getHeaders().clear();
    }

    public void addHeader() {
        session.getHeaders().add(new HeaderField());
    }

    /**
     * Appends one HeaderField built from the pair; nothing here checks for an existing field with
     * the same name, so adding a name twice leaves two fields in the list.
     */
    public void addHeader(String name, String value) {
        session.getHeaders().add(new HeaderField(name, value));
    }

    public int getHeaderCount() {
        return session.getHeaders().size();
    }

    /**
     * Casts to HeaderField, the only type addHeader puts into this list.
     */
    public String getHeaderName(int index) {
        return ((HeaderField) session.getHeaders().elementAt(index)).getName();
    }

    public void setHeaderName(int index, String name) {
        try {
            ((HeaderField) session.getHeaders().elementAt(index)).setName(name);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getHeaderValue(int index) {
        return ((HeaderField) session.getHeaders().elementAt(index)).getValue();
    }

    public void setHeaderValue(int index, String value) {
        try {
            ((HeaderField) session.getHeaders().elementAt(index)).setValue(value);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The message-level encoding starts as the empty string from the constructor; the body, footer
     * and signature parts each report their own encoding through their own getters.
     */
    public String getEncoding() {
        return session.getEncoding();
    }

    public void setBoundary(String boundary) {
        try {
            session.setBoundary(boundary);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * No member here sets the auto flag directly; it is only read from the session, alongside the
     * boundary string that setBoundary writes.
     */
    public boolean isBoundaryAuto() {
        return session.isBoundaryAuto();
    }

    public String getBoundary() {
        return session.getBoundary();
    }

    public void setEncoding(String encoding) {
        try {
            session.setEncoding(encoding);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSender() {
        return session.getSender();
    }

    public void setSender(String sender) {
        try {
            session.setSender(sender);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getRecipient() {
        return session.getRecipient();
    }

    public void setRecipient(String recipient) {
        try {
            session.setRecipient(recipient);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * No member here adds to or removes from the attachment list; this class only reads its size
     * and edits existing attachments by position, casting each one to Attachment.
     */
    public int getAttachmentCount() {
        return session.getAttachments().size();
    }

    public String getAttachmentTitle(int index) {
        return ((Attachment) session.getAttachments().elementAt(index)).getTitle();
    }

    public void setAttachmentTitle(int index, String title) {
        try {
            ((Attachment) session.getAttachments().elementAt(index)).setTitle(title);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getAttachmentPath(int index) {
        return ((Attachment) session.getAttachments().elementAt(index)).getPath();
    }

    public void setAttachmentPath(int index, String path) {
        try {
            ((Attachment) session.getAttachments().elementAt(index)).setPath(path);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Starts as the empty string from the constructor defaults.
     */
    public String getHost() {
        return session.getHost();
    }

    public void setHost(String host) {
        try {
            session.setHost(host);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Each addSection overload builds a fresh PortSection and hands it to setSection; the port
     * members below then act on whatever getSection returns at call time.
     */
    public void addSection() {
        try {
            session.setSection(new PortSection());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addSection(String name, int type) {
        try {
            session.setSection(new PortSection(name, type));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addSection(String name, int type, String label, String value) {
        try {
            session.setSection(new PortSection(name, type, label, value));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Port values belong to the section, so getPortTimeout reads the section's timeout, which is
     * separate from the session timeout behind getTimeoutValue.
     */
    public int getPortNumber() {
        return session.getSection().getPort();
    }

    public void setPortNumber(int port) {
        try {
            session.getSection().setPort(port);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getPortUser() {
        return session.getSection().getUser();
    }

    public void setPortUser(String user) {
        try {
            session.getSection().setUser(user);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getPortTimeout() {
        return session.getSection().getTimeout();
    }

    public void setPortTimeout(int timeout) {
        try {
            session.getSection().setTimeout(timeout);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getPortLabel() {
        return session.getSection().getLabel();
    }

    public void setPortLabel(String label) {
        try {
            session.getSection().setLabel(label);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getPortFlags() {
        return session.getSection().getFlags();
    }

    public void setPortFlags(int flags) {
        try {
            session.getSection().setFlags(flags);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The value comes back exactly as getSecret returns it; this class adds no masking or copying.
     */
    public String getPortSecret() {
        return session.getSection().getSecret();
    }

    public void setPortSecret(String secret) {
        try {
            session.getSection().setSecret(secret);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getProxyHost() {
        return session.getProxyHost();
    }

    public void setProxyHost(String host) {
        try {
            session.setProxyHost(host);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The addPart overloads differ only in which PartData constructor they call; each passes the
     * new part to setBodyPart, and the body members below act on whatever getBodyPart returns.
     */
    public void addPart() {
        try {
            session.setBodyPart(new PartData());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addPart(String text) {
        try {
            session.setBodyPart(new PartData(text));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The array is cloned before PartData sees it, so later changes to the caller's array do not
     * reach the stored part, and null passes through as null instead of failing on clone; an array
     * clone itself cannot throw the declared CloneNotSupportedException.
     */
    public void addPart(byte[] data) throws CloneNotSupportedException {
        try {
            session.setBodyPart(new PartData(data != null ? data.clone() : null));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addPart(int type, String name, String label, String value) {
        try {
            session.setBodyPart(new PartData(type, name, label, value));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addPart(int type, String name, String label, byte[] data)
            throws CloneNotSupportedException {
        try {
            session.setBodyPart(new PartData(type, name, label,
                                   data != null ? data.clone() : null));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Here the second argument is bytes rather than a name, so the argument order type, data,
     * label, value selects a different PartData constructor than the type, name, label, data
     * overload above.
     */
    public void addPart(int type, byte[] data, String label, String value)
            throws CloneNotSupportedException {
        try {
            session.setBodyPart(new PartData(type, data != null ? data.clone() : null,
                                   label, value));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Both arrays are cloned separately, each behind its own null check, so either one may be null
     * without affecting the other.
     */
    public void addPart(int type, byte[] data, String label, byte[] value)
            throws CloneNotSupportedException {
        try {
            session.setBodyPart(new PartData(type, data != null ? data.clone() : null,
                                   label, value != null ? value.clone() : null));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyText() {
        return session.getBodyPart().getText();
    }

    /**
     * The array comes back from getData with no copy made here, unlike setBodyBytes, which clones
     * on the way in.
     */
    public byte[] getBodyBytes() {
        return session.getBodyPart().getData();
    }

    public void setBodyBytes(byte[] data) throws CloneNotSupportedException {
        try {
            session.getBodyPart().setData(data != null ? data.clone() : null);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * This overload makes no clone of its own and stores whatever ByteUtil.subArray returns for the
     * range. For example, offset 4 and length 6 on a 10-byte array name bytes 4 to 9.
     */
    public void setBodyBytes(byte[] data, int offset, int length) {
        try {
            session.getBodyPart().setData(ByteUtil.subArray(data, offset, length));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * String.getBytes() with no argument encodes with the platform default charset, not the part's
     * charset from setBodyCharset; for example "é" becomes 2 bytes under a UTF-8 default and 1
     * under ISO-8859-1. A null text throws NullPointerException, which the catch does not handle.
     */
    public void setBodyText(String text) {
        try {
            session.getBodyPart().setData(text.getBytes());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyMime() {
        return session.getBodyPart().getMime();
    }

    public String getBodyCharset() {
        return session.getBodyPart().getCharset();
    }

    /**
     * Changing the charset does not re-encode data already stored; bytes set earlier through
     * setBodyText keep the default-charset encoding they were given.
     */
    public void setBodyCharset(String charset) {
        try {
            session.getBodyPart().setCharset(charset);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyName() {
        return session.getBodyPart().getName();
    }

    public String getBodyId() {
        return session.getBodyPart().getId();
    }

    public void setBodyId(String id) {
        try {
            session.getBodyPart().setId(id);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyDisposition() {
        return session.getBodyPart().getDisposition();
    }

    public boolean isBodyInline() {
        return session.getBodyPart().isInline();
    }

    public String getBodyFilename() {
        return session.getBodyPart().getFilename();
    }

    public String getBodyContentType() {
        return session.getBodyPart().getContentType();
    }

    public String getBodyLocation() {
        return session.getBodyPart().getLocation();
    }

    public void setBodyLocation(String location) {
        try {
            session.getBodyPart().setLocation(location);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getBodySize() {
        return session.getBodyPart().getSize();
    }

    public String getBodyDigest() {
        return session.getBodyPart().getDigest();
    }

    public String getBodyEncoding() {
        return session.getBodyPart().getEncoding();
    }

    public byte[] getBodyHash() {
        return session.getBodyPart().getHash();
    }

    /**
     * Hash bytes follow the same three input paths as the body data: a clone on the array setter,
     * a ByteUtil.subArray slice on the range setter, and default-charset encoding on the String
     * setter.
     */
    public void setBodyHash(byte[] data) throws CloneNotSupportedException {
        try {
            session.getBodyPart().setHash(data != null ? data.clone() : null);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void setBodyHash(byte[] data, int offset, int length) {
        try {
            session.getBodyPart().setHash(ByteUtil.subArray(data, offset, length));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * A null text throws NullPointerException before the part is called, outside what the
     * MailException catch handles.
     */
    public void setBodyHash(String text) {
        try {
            session.getBodyPart().setHash(text.getBytes());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyTag() {
        return session.getBodyPart().getTag();
    }

    public void setBodyTag(String tag) {
        try {
            session.getBodyPart().setTag(tag);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getBodyFlags() {
        return session.getBodyPart().getFlags();
    }

    public void setBodyFlags(int flags) {
        try {
            session.getBodyPart().setFlags(flags);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyNote() {
        return session.getBodyPart().getNote();
    }

    public void setBodyNote(String note) {
        try {
            session.getBodyPart().setNote(note);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyAlias() {
        return session.getBodyPart().getAlias();
    }

    public String getBodyOwner() {
        return session.getBodyPart().getOwner();
    }

    public String getBodyGroup() {
        return session.getBodyPart().getGroup();
    }

    public String getBodyRole() {
        return session.getBodyPart().getRole();
    }

    public void setBodyRole(String role) {
        try {
            session.getBodyPart().setRole(role);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getBodyRank() {
        return session.getBodyPart().getRank();
    }

    public void setBodyRank(int rank) {
        try {
            session.getBodyPart().setRank(rank);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getBodyKind() {
        return session.getBodyPart().getKind();
    }

    /**
     * Footer members mirror the body members one for one but go through setFooterPart and
     * getFooterPart, so the footer is a PartData separate from the body.
     */
    public void addFooter() {
        try {
            session.setFooterPart(new PartData());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addFooter(String text) {
        try {
            session.setFooterPart(new PartData(text));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Same clone-on-entry rule as addPart(byte[]): the stored footer never holds the caller's
     * array, and null stays null.
     */
    public void addFooter(byte[] data) throws CloneNotSupportedException {
        try {
            session.setFooterPart(new PartData(data != null ? data.clone() : null));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addFooter(int type, String name, String label, String value) {
        try {
            session.setFooterPart(new PartData(type, name, label, value));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addFooter(int type, String name, String label, byte[] data)
            throws CloneNotSupportedException {
        try {
            session.setFooterPart(new PartData(type, name, label,
                                   data != null ? data.clone() : null));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addFooter(int type, byte[] data, String label, String value)
            throws CloneNotSupportedException {
        try {
            session.setFooterPart(new PartData(type, data != null ? data.clone() : null,
                                   label, value));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void addFooter(int type, byte[] data, String label, byte[] value)
            throws CloneNotSupportedException {
        try {
            session.setFooterPart(new PartData(type, data != null ? data.clone() : null,
                                   label, value != null ? value.clone() : null));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterText() {
        return session.getFooterPart().getText();
    }

    /**
     * No copy is made here on the way out.
     */
    public byte[] getFooterBytes() {
        return session.getFooterPart().getData();
    }

    public void setFooterBytes(byte[] data) throws CloneNotSupportedException {
        try {
            session.getFooterPart().setData(data != null ? data.clone() : null);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The range is cut by ByteUtil.subArray with no clone here; for example offset 0 and length 3
     * on a 5-byte array ask for its first three bytes.
     */
    public void setFooterBytes(byte[] data, int offset, int length) {
        try {
            session.getFooterPart().setData(ByteUtil.subArray(data, offset, length));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Encodes with the platform default charset as setBodyText does; a null text throws
     * NullPointerException, which the catch does not handle.
     */
    public void setFooterText(String text) {
        try {
            session.getFooterPart().setData(text.getBytes());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterMime() {
        return session.getFooterPart().getMime();
    }

    public String getFooterCharset() {
        return session.getFooterPart().getCharset();
    }

    public void setFooterCharset(String charset) {
        try {
            session.getFooterPart().setCharset(charset);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterName() {
        return session.getFooterPart().getName();
    }

    public String getFooterId() {
        return session.getFooterPart().getId();
    }

    public void setFooterId(String id) {
        try {
            session.getFooterPart().setId(id);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterDisposition() {
        return session.getFooterPart().getDisposition();
    }

    public boolean isFooterInline() {
        return session.getFooterPart().isInline();
    }

    public String getFooterFilename() {
        return session.getFooterPart().getFilename();
    }

    public String getFooterContentType() {
        return session.getFooterPart().getContentType();
    }

    public String getFooterLocation() {
        return session.getFooterPart().getLocation();
    }

    public void setFooterLocation(String location) {
        try {
            session.getFooterPart().setLocation(location);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getFooterSize() {
        return session.getFooterPart().getSize();
    }

    public String getFooterDigest() {
        return session.getFooterPart().getDigest();
    }

    public String getFooterEncoding() {
        return session.getFooterPart().getEncoding();
    }

    public byte[] getFooterHash() {
        return session.getFooterPart().getHash();
    }

    public void setFooterHash(byte[] data) throws CloneNotSupportedException {
        try {
            session.getFooterPart().setHash(data != null ? data.clone() : null);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void setFooterHash(byte[] data, int offset, int length) {
        try {
            session.getFooterPart().setHash(ByteUtil.subArray(data, offset, length));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Same default-charset conversion as setFooterText, ignoring the footer's own charset.
     */
    public void setFooterHash(String text) {
        try {
            session.getFooterPart().setHash(text.getBytes());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterTag() {
        return session.getFooterPart().getTag();
    }

    public void setFooterTag(String tag) {
        try {
            session.getFooterPart().setTag(tag);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getFooterFlags() {
        return session.getFooterPart().getFlags();
    }

    public void setFooterFlags(int flags) {
        try {
            session.getFooterPart().setFlags(flags);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterNote() {
        return session.getFooterPart().getNote();
    }

    public void setFooterNote(String note) {
        try {
            session.getFooterPart().setNote(note);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterAlias() {
        return session.getFooterPart().getAlias();
    }

    public String getFooterOwner() {
        return session.getFooterPart().getOwner();
    }

    public String getFooterGroup() {
        return session.getFooterPart().getGroup();
    }

    public String getFooterRole() {
        return session.getFooterPart().getRole();
    }

    public void setFooterRole(String role) {
        try {
            session.getFooterPart().setRole(role);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getFooterRank() {
        return session.getFooterPart().getRank();
    }

    public void setFooterRank(int rank) {
        try {
            session.getFooterPart().setRank(rank);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getFooterKind() {
        return session.getFooterPart().getKind();
    }

    /**
     * No member here installs a signature part, unlike the body and footer; every signature
     * accessor works on whatever getSignaturePart returns.
     */
    public String getSignatureText() {
        return session.getSignaturePart().getText();
    }

    public byte[] getSignatureBytes() {
        return session.getSignaturePart().getData();
    }

    /**
     * Cloned on entry like the body and footer setters, with null passed through as null.
     */
    public void setSignatureBytes(byte[] data) throws CloneNotSupportedException {
        try {
            session.getSignaturePart().setData(data != null ? data.clone() : null);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void setSignatureBytes(byte[] data, int offset, int length) {
        try {
            session.getSignaturePart().setData(ByteUtil.subArray(data, offset, length));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Encodes with the platform default charset, independent of setSignatureCharset.
     */
    public void setSignatureText(String text) {
        try {
            session.getSignaturePart().setData(text.getBytes());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSignatureMime() {
        return session.getSignaturePart().getMime();
    }

    public String getSignatureCharset() {
        return session.getSignaturePart().getCharset();
    }

    public void setSignatureCharset(String charset) {
        try {
            session.getSignaturePart().setCharset(charset);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSignatureName() {
        return session.getSignaturePart().getName();
    }

    public String getSignatureId() {
        return session.getSignaturePart().getId();
    }

    public void setSignatureId(String id) {
        try {
            session.getSignaturePart().setId(id);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSignatureDisposition() {
        return session.getSignaturePart().getDisposition();
    }

    public boolean isSignatureInline() {
        return session.getSignaturePart().isInline();
    }

    public String getSignatureFilename() {
        return session.getSignaturePart().getFilename();
    }

    public String getSignatureContentType() {
        return session.getSignaturePart().getContentType();
    }

    public String getSignatureLocation() {
        return session.getSignaturePart().getLocation();
    }

    public void setSignatureLocation(String location) {
        try {
            session.getSignaturePart().setLocation(location);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getSignatureSize() {
        return session.getSignaturePart().getSize();
    }

    public String getSignatureDigest() {
        return session.getSignaturePart().getDigest();
    }

    public String getSignatureEncoding() {
        return session.getSignaturePart().getEncoding();
    }

    public byte[] getSignatureHash() {
        return session.getSignaturePart().getHash();
    }

    public void setSignatureHash(byte[] data) throws CloneNotSupportedException {
        try {
            session.getSignaturePart().setHash(data != null ? data.clone() : null);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The slice comes from ByteUtil.subArray and is stored without a further clone, as in the body
     * and footer range setters.
     */
    public void setSignatureHash(byte[] data, int offset, int length) {
        try {
            session.getSignaturePart().setHash(ByteUtil.subArray(data, offset, length));
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * A null text throws NullPointerException, which is not wrapped.
     */
    public void setSignatureHash(String text) {
        try {
            session.getSignaturePart().setHash(text.getBytes());
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSignatureTag() {
        return session.getSignaturePart().getTag();
    }

    public void setSignatureTag(String tag) {
        try {
            session.getSignaturePart().setTag(tag);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getSignatureFlags() {
        return session.getSignaturePart().getFlags();
    }

    public void setSignatureFlags(int flags) {
        try {
            session.getSignaturePart().setFlags(flags);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSignatureNote() {
        return session.getSignaturePart().getNote();
    }

    public void setSignatureNote(String note) {
        try {
            session.getSignaturePart().setNote(note);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSignatureAlias() {
        return session.getSignaturePart().getAlias();
    }

    public String getSignatureOwner() {
        return session.getSignaturePart().getOwner();
    }

    public String getSignatureGroup() {
        return session.getSignaturePart().getGroup();
    }

    public String getSignatureRole() {
        return session.getSignaturePart().getRole();
    }

    public void setSignatureRole(String role) {
        try {
            session.getSignaturePart().setRole(role);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public int getSignatureRank() {
        return session.getSignaturePart().getRank();
    }

    public void setSignatureRank(int rank) {
        try {
            session.getSignaturePart().setRank(rank);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getSignatureKind() {
        return session.getSignaturePart().getKind();
    }

    /**
     * The server name is only read here; this class has no setter for it.
     */
    public String getServerName() {
        return session.getServerName();
    }

    /**
     * Reads the session-wide timeout, defaulted to 60 by the constructor, not the section timeout
     * from getPortTimeout.
     */
    public int getTimeoutValue() {
        return session.getTimeout();
    }

    public void setTimeoutValue(int timeout) {
        try {
            session.setTimeout(timeout);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Unlike most getters here, this one wraps a MailException, because the session's getRawData
     * can throw it.
     */
    public byte[] getRawData() {
        try {
            return session.getRawData();
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Returned as a long; the constructor default is 65536, passed as an int literal and widened.
     */
    public long getMaxSize() {
        return session.getMaxSize();
    }

    public void setMaxSize(long size) {
        try {
            session.setMaxSize(size);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getLocale() {
        return session.getLocale();
    }

    /**
     * Starts as the empty string from the constructor defaults, as does the user name below.
     */
    public String getConfigKey() {
        return session.getConfigKey();
    }

    public void setConfigKey(String key) {
        try {
            session.setConfigKey(key);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public String getUserName() {
        return session.getUserName();
    }

    public void setUserName(String user) {
        try {
            session.setUserName(user);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The name and value are forwarded as given; the session decides how repeated names are
     * handled.
     */
    public void addParameter(String name, String value) {
        try {
            session.addParameter(name, value);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * setOption and putOption both forward a key and a value but reach different session methods,
     * so they are not interchangeable here.
     */
    public void setOption(String key, String value) {
        try {
            session.setOption(key, value);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void putOption(String key, String value) {
        try {
            session.putOption(key, value);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Returns whatever the session finds for the key; a failure reported as MailException reaches
     * the caller wrapped.
     */
    public String lookupValue(String key) {
        try {
            return session.lookupValue(key);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * reset, flush, close and finish each make exactly one session call; this class tracks no
     * state between them, so it neither enforces nor checks their order.
     */
    public void reset() {
        try {
            session.reset();
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void flush() {
        try {
            session.flush();
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void close() {
        try {
            session.close();
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    public void finish() {
        try {
            session.finish();
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * The locale is set by name string, and getLocale reads back the session's value.
     */
    public void setLocale(String name) {
        try {
            session.setLocale(name);
        } catch (MailException mex) {
            throw new WrappedMailException(mex);
        }
    }

    /**
     * Each notify method checks listener first, so with no listener the event is dropped and the
     * method returns normally.
     */
    public void notifyLine(int number, String text) {
        if (listener != null) {
            listener.onLine(number, text);
        }
    }

    public void notifyEvent(String name, int id, String param) {
        if (listener != null) {
            listener.onEvent(name, id, param);
        }
    }

    public void notifyWarning(int code, String text) {
        if (listener != null) {
            listener.onWarning(code, text);
        }
    }

    /**
     * notifyCount, notifyIndex and notifyMark each pass one int total on to a different listener
     * method.
     */
    public void notifyCount(int total) {
        if (listener != null) {
            listener.onCount(total);
        }
    }

    public void notifyError(int code, String text) {
        if (listener != null) {
            listener.onError(code, text);
        }
    }

    public void notifyPair(String label, String value) {
        if (listener != null) {
            listener.onPair(label, value);
        }
    }

    /**
     * The flags array goes to the listener as is, without the clone that the byte setters make.
     */
    public void notifyFlags(String source, boolean[] flags) {
        if (listener != null) {
            listener.onFlags(source, flags);
        }
    }

    public void notifyRecord(String alias, String name, String group,
                             String role, String type, boolean flag) {
        if (listener != null) {
            listener.onRecord(alias, name, group, role, type, flag);
        }
    }

    /**
     * The data and flags arrays reach the listener uncopied, so the listener sees the same arrays
     * the caller passed.
     */
    public void notifyBlock(byte[] data, String alias, String name,
                            String group, boolean[] flags) {
        if (listener != null) {
            listener.onBlock(data, alias, name, group, flags);
        }
    }

    public void notifyText(String text) {
        if (listener != null) {
            listener.onText(text);
        }
    }

    public void notifyIndex(int total) {
        if (listener != null) {
            listener.onIndex(total);
        }
    }

    public void notifyAction(String keyword, int code, String text) {
        if (listener != null) {
            listener.onAction(keyword, code, text);
        }
    }

    /**
     * offset is a long while length is an int, so a chunk's starting offset can exceed
     * Integer.MAX_VALUE while its length cannot.
     */
    public void notifyChunk(int idx, long offset, int length, byte[] data) {
        if (listener != null) {
            listener.onChunk(idx, offset, length, data);
        }
    }

    /**
     * Forwards the total to onMark; like the other notify methods it returns nothing and gives no
     * sign when no listener is set.
     */
    public void notifyMark(int total) {
        if (listener != null) {
            listener.onMark(total);
        }
    }
}
