package ObmeLor;

/** The events of a CalDavClient. Direction 0 is data received, 1 data sent. */
public interface CalDavListener {
	/** One FREEBUSY line: its FBTYPE and period text. */
	void onFreeBusy(String fbType, String period);

	/** One item of an answer: its URL, status, ETag and iCalendar text. */
	void onEventDetails(String href, String status, String etag, String icalData);

	void onWarning(int code, String description);

	void onTransfer(int direction, long total, int percentDone, byte[] data);

	/** One response header, numbered from 0 in its response. */
	void onHeaderValue(String name, int index, String value);

	/** One line of the protocol trace: request and response lines and headers. */
	void onLine(int direction, String line);

	void onField(String name, String value);

	void onFlags(String id, boolean[] values);

	/** One ";" parameter of a response header. */
	void onParam(String headerName, int index, String paramName);

	/** Bytes of the response body read so far. */
	void onCount(int bytesRead);

	/** Bytes of the response body still to come, when its length is known. */
	void onIndex(int bytesLeft);

	void onItem(String calendarType, String extendedProperties, String headers, String userNameToken, String path, boolean lockOwnership);

	void onError(int code, String description);
}
