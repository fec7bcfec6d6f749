package ObmeLor;

/** A script-tree node that a step runs. */
public interface StepNode {
}
