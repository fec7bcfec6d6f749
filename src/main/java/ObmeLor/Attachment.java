package ObmeLor;

/** A file the last build attached: the file name the message carries (title) and where it came from (path). */
class Attachment {
	private String title;
	private String path;

	Attachment(String title, String path) {
		this.title = title;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) throws MailException {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) throws MailException {
		this.path = path;
	}
}
