package ObmeLor;

/** The session a CalDavClient claims before each request; it records which client owns it. */
public class ClientSession {
	private Object owner;

	public ClientSession() {
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}
}
