package ObmeLor;

/** Base of the stores: the library's session base, whose lock they synchronize on. */
class StoreBase extends AbstractSession {
	protected static final byte[] EMPTY = EMPTY_BYTES;

	protected StoreBase(Object syncLock) {
		super(syncLock);
	}
}
