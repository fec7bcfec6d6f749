/*
 * Declares an empty package-private subclass of OctetStringValue that adds no members.
 */
package ObmeLor;

class DefaultEventWorkerBase extends OctetStringValue {

}
