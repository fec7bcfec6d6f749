/*
 * Declares an empty package-private subclass of NodeBase that adds no members.
 */
package ObmeLor;

class NodeStub extends NodeBase {

}
