/*
 * Holds a name and a value, both empty, and a null type.
 */
package ObmeLor;

class NamedValue
{
  String name;
  String value;
  EncryptedPrivateKeyInfo type;

  NamedValue()
  {
    name = "";
    value = "";
    type = null;
  }
}
