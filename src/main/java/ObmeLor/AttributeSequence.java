package ObmeLor;

/** Extensions as PkiUtil builds them. */
class AttributeSequence extends ExtensionList {
}
