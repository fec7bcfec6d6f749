/*
 * Declares no members; all its behavior comes from ObjectBase.
 */
package ObmeLor;

class RsbBase extends ObjectBase
{
}
