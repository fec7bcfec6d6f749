package ObmeLor;

/** OfxOperationBase under the name the investment position and transaction operations use. */
public class OfxBaseOperation extends OfxOperationBase {
}
