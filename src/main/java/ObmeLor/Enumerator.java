package ObmeLor;

/** A tag that runs its children once per value and takes the first and last modifiers among them. */
public interface Enumerator
{
	void attachModifier(ScriptNode subNode);
}
