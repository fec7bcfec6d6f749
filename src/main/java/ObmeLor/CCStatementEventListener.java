package ObmeLor;

/** OfxEventListener under the name of the CCStatement component. */
public interface CCStatementEventListener extends OfxEventListener {
}
