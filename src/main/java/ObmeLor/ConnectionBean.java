package ObmeLor;

import java.beans.Beans;

/**
 * <p>Read only JavaBean for an <b>Client</b> component. While ConnectionCore fully
 * implements the <b>Client</b> spec, this class provides is a subset appropriate for
 * use in Java GUIs.</p>
 */

public class ConnectionBean
implements ConnectionApi
{
  /**
   * listener is the ConnectionCore that does the work. listenerRef only receives the fire*
   * callbacks.
   */
  private ConnectionCore listener = null;
  private ConnectionListener listenerRef = null;

  /**
   * Default constructor
   */
  public ConnectionBean() {
    // With no listener, the fire* methods do nothing until setListener is called.
    this(null);
  }

  /**
   * Constructor allowing listener registration.
   */
  public ConnectionBean(
    ConnectionListener eventListener
  ) {
    this.listenerRef = eventListener;

    try {
      // The bean is passed twice, so the core reports back to this object in both roles.
      listener = new ConnectionCore(this, this);

      // initializing stays true while the default values below are applied.
      listener.initializing = true;

      listener.setGuiAvailable(Beans.isGuiAvailable());

      // Defaults are an empty name, path, dir and locale, and a limit of 60.
      listener.setName("");
      listener.setPath("");
      listener.setDir("");
      listener.setLocale("");
      listener.setLimit(60);
    } catch (AsnParseException ex) {
      // A core that failed to construct leaves nothing to work with, so its error is thrown.
      if (listener == null) throw new WrappedException(ex);
    }
    // This is outside the try block, so the flag is cleared even when one of the default setters
    // threw.
    listener.initializing = false;
  }

  /**
   * Set/change this object's listener.
   */
  public void setListener(ConnectionListener eventListener)
  { listenerRef = eventListener; }

  /////////////////////////////////////
  // Value Methods.
  /////////////////////////////////////

  /**
   * Get the value used to name this component.
   */
  public String getName() { return listener.getName(); }

  /**
   * Set the value used to name this component.
   */
  public void setName(
    String name
  ) {
    // Every setter and action rethrows the checked AsnParseException as WrappedException. Because
    // of this, the ConnectionApi methods declare no throws clause.
    try {
      listener.setName(name);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Set the title for this component.
   */
  public void setTitle(
    String title
  ) {
    try {
      listener.setTitle(title);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Whether this component is initialized and ready to function.
   */
  public boolean isReady() { return listener.isReady(); }

  /**
   * Set enabled status of this component.
   */
  public void setEnabled(
    boolean state
  ) {
    try {
      listener.setEnabled(state);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Give the associated component a new default listener.
   */
  public void clear() {
    // This replaces only the core's listener. listenerRef, which receives the fire* callbacks, is
    // left unchanged.
    try {
      listener.setListener(new DefaultListener());
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the size of the current internal text buffer.
   */
  public int getSize() { return listener.getBuffer().getSize(); }

  /**
   * Set the desired size of the internal text buffer.
   */
  public void setSize(
    int size
  ) {
    try {
      // Buffer properties are fetched through listener.getBuffer() on every call, and no reference
      // is cached here.
      listener.getBuffer().setSize(size);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the text of the internal buffer.
   */
  public String getText() { return listener.getBuffer().getText(); }

  /**
   * Set the text of the internal buffer.
   */
  public void setText(
    String text
  ) {
    try {
      listener.getBuffer().setText(text);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the mode of the internal buffer, <b>bytes</b>, <b>text</b> or <b>xml</b>.
   */
  public String getMode() { return listener.getBuffer().getMode(); }

  /**
   * Set the mode ("bytes", "text" or "xml") of the internal buffer.
   */
  public void setMode(
    String mode
  ) {
    try {
      listener.getBuffer().setMode(mode);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the element count of the internal buffer.
   */
  public int getCount() { return listener.getBuffer().getCount(); }

  /**
   * Set the element count of the internal buffer.
   */
  public void setCount(
    int n
  ) {
    try {
      listener.getBuffer().setCount(n);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the style of the xml data.
   */
  public String getStyle() { return listener.getBuffer().getStyle(); }

  /**
   * Set the style of the xml data
   */
  public void setStyle(
    String style
  ) {
    try {
      listener.getBuffer().setStyle(style);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get whether this component is open.
   */
  public boolean isOpen() { return listener.isOpen(); }

  /**
   * Get the owner name
   */
  public String getOwner() { return listener.getOwner(); }

  /**
   * Get the User data tag
   */
  public String getTag() { return listener.getTag(); }

  /**
   * Set the user data tag
   */
  public void setTag(
    String tag
  ) {
    try {
      listener.setTag(tag);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the path of the <b>Connection</b> project.
   */
  public String getPath() { return listener.getPath(); }

  /**
   * Set the path of the Connection project.
   */
  public void setPath(
    String path
  ) {
    try {
      listener.setPath(path);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the directory containing the configuration files for a <b>Connection</b> project.
   */
  public String getDir() { return listener.getDir(); }

  /**
   * Set the path of the configuration files.
   */
  public void setDir(
    String configDir
  ) {
    try {
      listener.setDir(configDir);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get the locale setting to be used for this component.
   */
  public String getLocale() { return listener.getLocale(); }

  /**
   * Set the locale setting to be used for this component.
   */
  public void setLocale(
    String locale
  ) {
    try {
      listener.setLocale(locale);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get index.
   */
  public int getIndex() { return listener.getIndex(); }

  /**
   * Set index.
   */
  public void setIndex(
    int val
  ) {
    try {
      listener.setIndex(val);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Get limit.
   */
  public int getLimit() { return listener.getLimit(); }

  /**
   * Set limit.
   */
  public void setLimit(
    int limit
  ) {
    try {
      listener.setLimit(limit);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Resolve the given variable name.
   */
  public String resolve(String variableName)
  { 
    try {
      return listener.resolve(variableName);
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /////////////////////////////////////
  // Encapsulated Methods
  /////////////////////////////////////

  /**
   * Open this component.
   */
  public void open() { 
    try {
      listener.open();
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Close this component.
   */
  public void close() {
    try {
      listener.close();
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Flush this component.
   */
  public void flush() {
    try {
      listener.flush();
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Commit this component.
   */
  public void commit() {
    try {
      listener.commit();
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Start this component
   */
  public void start() {
    try {
      listener.start();
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /**
   * Stop this component.
   */
  public void stop() {
    try {
      listener.stop();
    } catch (AsnParseException ex) {
      throw new WrappedException(ex);
    }
  }

  /////////////////////////////////////
  // Event Notification Methods
  /////////////////////////////////////

  /**
   * Notify the associated listener, if it exists.
   */
  public void fireMessage(
    String containerId,
    int layoutOp,
    String message
  ) {
    // Events are dropped when no listener is registered. The same applies to fireStatus and
    // fireError.
    if (listenerRef != null)
      listenerRef.onMessage(containerId, layoutOp, message);
  }

  /**
   * Notify the associated listener, if it exists.
   */
  public void fireStatus(
    int statusid,
    String statusMesage
  ) {
    if (listenerRef != null)
      listenerRef.onStatus(statusid, statusMesage);
  }

  /**
   * Notify the associated listener, if it exists.
   */
  public void fireError(
    int msgid,
    String errorMessage
  ) {
    if (listenerRef != null)
      listenerRef.onError(msgid, errorMessage);
  }
}
