package ofxcore;

/** ObmeLor.OfxEventListener under the name of the OfxBankStatement component. */
public interface OfxBankStatementListener extends ObmeLor.OfxEventListener {
}
