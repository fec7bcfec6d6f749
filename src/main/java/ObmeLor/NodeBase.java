package ObmeLor;

/** Root class of the script tree's nodes. */
class NodeBase {
}
