package ObmeLor;

/** A resource a module source has found. */
class ResourceRef {
}
