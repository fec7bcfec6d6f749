package ObmeLor;

/** Root class of the script engine's objects. */
class ObjectBase {
}
