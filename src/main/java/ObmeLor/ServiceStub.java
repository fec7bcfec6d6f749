/*
 * Declares an empty package-private subclass of ServiceBase that adds no members.
 */
package ObmeLor;

class ServiceStub extends ServiceBase {

}
