package ObmeLor;

/** A script-tree node whose children can be walked. */
public interface Traversable {
}
