package ObmeLor;

/** OfxEventListener under the name of the InvStatement component. */
public interface InvStatementEventListener extends OfxEventListener {
}
