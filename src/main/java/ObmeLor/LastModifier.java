package ObmeLor;

/** rsb:last: its children run once, after the last value of the enclosing rsb:enum. */
public class LastModifier extends ScriptTag
{
	public LastModifier(ScriptNode node) {
		super(node);
	}
}
