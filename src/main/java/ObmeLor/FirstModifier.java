package ObmeLor;

/** rsb:first: its children run once, with the first value of the enclosing rsb:enum. */
public class FirstModifier extends ScriptTag
{
	public FirstModifier(ScriptNode node) {
		super(node);
	}
}
