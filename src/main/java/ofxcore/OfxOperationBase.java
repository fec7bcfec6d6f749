package ofxcore;

/** ObmeLor.OfxOperationBase under the name the account and bank operations use. */
public class OfxOperationBase extends ObmeLor.OfxOperationBase {
}
