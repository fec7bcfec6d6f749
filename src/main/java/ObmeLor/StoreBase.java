package ObmeLor;

/** Base of the stores: the object they synchronize on. */
class StoreBase {
	protected static final byte[] EMPTY = EmptyBytes.EMPTY;
	protected final Object syncLock;

	protected StoreBase(Object syncLock) {
		this.syncLock = syncLock;
	}
}
