package ofxcore;

/** ObmeLor.OfxEventListener under the name of the OfxAccountList component. */
public interface OfxAccountListListener extends ObmeLor.OfxEventListener {
}
