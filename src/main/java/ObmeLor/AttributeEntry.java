package ObmeLor;

/** One Extension as PkiUtil builds it. */
class AttributeEntry extends Extension {
}
