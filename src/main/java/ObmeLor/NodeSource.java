/*
 * Declares a public interface joining StepNode and Traversable without adding members.
 */
package ObmeLor;

public interface NodeSource extends StepNode, Traversable{

}
