/*
 * Holds an element name as local name, namespace and path. setNamespace and setLocalName keep
 * qualifiedName as namespace:localName, while the four-argument constructor stores qualifiedName
 * as given.
 */
package ObmeLor;

class QualifiedName
{
  public String localName;
  public String namespace;
  public String path;
  public String qualifiedName;

  public QualifiedName()
  {
    localName = "";
    namespace = "";
    path = "";
    qualifiedName = "";
  }

  public QualifiedName(String localname)
  {
    localName = localname;
    namespace = "";
    path = "";
    qualifiedName = localname;
  }

  public QualifiedName(String ns, String localname, String path)
  {
    localName = localname;
    this.path = path;
    // With namespace "ns" and local name "item" this gives "ns:item"; an empty namespace leaves
    // just the local name.
    setNamespace(ns);
  }

  public QualifiedName(String ns, String localname, String path, String qualifiedname)
  {
    localName = localname;
    namespace = ns;
    this.path = path;
    qualifiedName = qualifiedname;
  }

  public QualifiedName(QualifiedName qn)
  {
    localName = qn.localName;
    namespace = qn.namespace;
    path = qn.path;
    qualifiedName = qn.qualifiedName;
  }

  private String extra;

  public String getFullPath()
  {
    String name = localName;
    // A slash is added only between a non-empty path and the name: path "a/b" gives "a/b/c", "a/"
    // gives "a/c", and an empty path gives "c".
    if (path.length() > 0 && !path.endsWith("/"))
      name = "/" + name;
    return path + name;
  }

  public void setNamespace(String name)
  {
    namespace = name;
    if (namespace.length() > 0)
      qualifiedName = namespace + ":" + localName;
    else
      qualifiedName = localName;
  }

  public void setLocalName(String name)
  {
    localName = name;
    setNamespace(namespace);
  }

  public boolean matches(String name)
  {
    // Matching ignores case and succeeds on the qualified name, the local name or the full path.
    return
      qualifiedName.equalsIgnoreCase(name)
        || localName.equalsIgnoreCase(name)
        || name.equalsIgnoreCase(getFullPath());
  }
}
