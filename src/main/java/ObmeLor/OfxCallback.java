package ObmeLor;

/** OfxEventListener under the name the investment position and transaction operations use. */
public interface OfxCallback extends OfxEventListener {
}
