package ObmeLor;

/** AttributeTypeAndValue as PkiUtil builds it. */
class AttributeTypeValue extends AttributeValue {
}
