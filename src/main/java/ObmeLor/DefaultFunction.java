/*
 * Function subclass that adds no members of its own.
 */
package ObmeLor;

class DefaultFunction extends Function
{
}
