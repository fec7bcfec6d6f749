package ObmeLor;

/** The empty command: a response that carries nothing and expects no response of its own. */
class NullCommand extends Command {
	public NullCommand() {
	}

	@Override
	public String toCommandText() {
		return "";
	}

	@Override
	protected Command createResponse() {
		return null;
	}
}
