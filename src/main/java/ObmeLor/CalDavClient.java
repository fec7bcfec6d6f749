/*
 * Implements a CalDAV client on top of a WebDAV base client. It holds one calendar item's fields
 * and turns them into iCalendar text for PUT, and it builds the XML bodies for MKCALENDAR,
 * calendar-query and free-busy-query requests. Responses are converted from iCalendar into XML by
 * icalToXml, and parseComponent copies them into the same fields. Each item is then reported
 * through the listener callbacks. cachedIcal holds the last loaded or built text; every item
 * setter clears it, so the next put or export rebuilds from the fields. The public request methods
 * call ensureSession first and clear state with resetAll or resetResponse before sending.
 */
package ObmeLor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every notify method forwards to the listener only. Methods that also pass the event to the base
 * class do so explicitly through super.
 */
public class CalDavClient extends WebDavClient {
    /**
     * Stays null when the constructor's listener argument does not implement CalDavListener, and
     * each notify method checks it before calling.
     */
    private CalDavListener listener = null;

    // Properties
    private ClientSession session = new ClientSession();
    /**
     * Read by buildQueryBody and buildFreeBusyBody. reset replaces it, but resetAll does not, so
     * filter settings survive between queries.
     */
    private ReportFilter reportFilter = new ReportFilter();
    private TimeZoneInfo timeZone = new TimeZoneInfo();
    /**
     * Alarm objects filled by parseComponent from VALARM children and written by buildIcalWith
     * after the item properties.
     */
    private Vector alarms = new Vector();
    /**
     * FreeBusyPeriod objects collected from FREEBUSY children. resetResponse and resetAll replace
     * the vector, so periods from the previous response are dropped.
     */
    private Vector freeBusyPeriods = new Vector();
    /**
     * CustomProperty entries written after the alarms, inside the item component.
     */
    private Vector extraProperties = new Vector();

    /**
     * PRODID and VERSION read from the last parsed calendar. productId is the one written into
     * built calendars.
     */
    private String serverProductId;
    private String serverVersion;
    private String productId;
    private String displayName;
    private String language;
    /**
     * Written as max-date-time and min-date-time in the MKCALENDAR body only when non-empty.
     */
    private String maxDateTime;
    private String minDateTime;
    /**
     * Goes into the content-type attribute of supported-calendar-data. An empty value leaves that
     * element out.
     */
    private String calendarDataType;
    private String version;
    /**
     * Raw text of the last calendar body, or of one calendar-data element while a multistatus is
     * being read.
     */
    private String calendarData;
    /**
     * Zero, the reset value, leaves the matching limit tag out of the MKCALENDAR body. Only
     * positive values are written.
     */
    private int maxInstances = 0;
    private int maxAttendeesPerInstance = 0;
    private int maxResourceSize = 0;
    /**
     * Chooses the "expand" element over "limit-recurrence-set" when a query filters by recurrence
     * dates. Set through the ExpandRecurringEvents config setting.
     */
    private boolean expandRecurringEvents;

    // CalendarItem properties
    private String attendee;
    private String categories;
    private String itemClass;
    private String completed;
    private String created;
    private String description;
    private String dtEnd;
    private String lastModified;
    private String location;
    private String organizer;
    private String status;
    private String href;
    private String etag;
    private String dtStart;
    private String itemStatus;
    private String summary;
    private String dtStamp;
    private String transparency;
    private String uid;
    private String duration;
    /**
     * 0 VEVENT, 1 VTODO, 2 VJOURNAL, 3 VFREEBUSY, as mapped in parseComponent and buildIcalWith.
     */
    private int eventType = 0;
    private int sequence = 0;
    private int priority = 0;
    /**
     * Empty means putCalendar and exportCalendar rebuild the text from the fields. Non-empty text
     * is sent or exported as it stands.
     */
    private String cachedIcal = "";
    private Recurrence recurrence = new Recurrence();

    /**
     * When true, parseIcal passes the converted XML to fireTransfer with direction 0. Mode 1 then
     * reports each component's XML instead of the whole calendar text.
     */
    boolean debugTrace = false;

    /**
     * The listener object also goes to the base constructor. reset runs once so the fields start
     * empty and the D and C namespaces are registered.
     */
    public CalDavClient(Object listener, Object owner) {
        super(listener, owner);
        if (listener instanceof CalDavListener) {
            this.listener = (CalDavListener) listener;
        }
        // A ComponentException from reset is caught here and does not escape the constructor.
        try {
            reset();
        } catch (ComponentException e) {
        }
    }

    public void notifyFreeBusy(String fbType, String period) {
        if (listener != null) {
            listener.onFreeBusy(fbType, period);
        }
    }

    public void notifyEventDetails(String href, String status, String etag, String icalData) {
        if (listener != null) {
            listener.onEventDetails(href, status, etag, icalData);
        }
    }

    public void notifyWarning(int statusCode, String description) {
        if (listener != null) {
            listener.onWarning(statusCode, description);
        }
    }

    /**
     * The percentage comes from the transfer counter for this direction. The event then goes on to
     * the base class.
     */
    public void fireTransfer(int direction, long totalSize, byte[] rawData) {
        if (listener != null) {
            listener.onTransfer(direction, totalSize, transferCounters[direction].percentDone(totalSize), rawData);
        }
        super.fireTransfer(direction, totalSize, rawData);
    }

    public void notifyHeaderValue(String headerName,int index, String value, String id) {
        if (listener != null) {
            listener.onHeaderValue(headerName, index, value);
        }
    }

    public void notifyLine(int direction, String line) {
        if (listener != null) {
            listener.onLine(direction, line);
        }
    }

    /**
     * Fields are reported only while innerClient is null.
     */
    public void notifyField(String name, String value) {
        if (listener != null && innerClient == null) {
            listener.onField(name, value);
        }
    }

    public void notifyFlags(String id, boolean [] values) {
        if (listener != null) {
            listener.onFlags(id, values);
        }
    }

    public void notifyParam(String headerName,int index, String paramName, String paramValue) {
        if (listener != null) {
            listener.onParam(headerName, index, paramName);
        }
    }

    public void notifyCount(int bytesRead) {
        if (listener != null) {
            listener.onCount(bytesRead);
        }
    }

    public void notifyIndex(int bytesLeft) {
        if (listener != null) {
            listener.onIndex(bytesLeft);
        }
    }

    /**
     * Like notifyField, items are reported only while innerClient is null.
     */
    public void notifyItem(String calendarType, String extendedProperties, String headers, String userNameToken, String path, boolean lockOwnership) {
        if (listener != null && innerClient == null) {
            listener.onItem(calendarType, extendedProperties, headers, userNameToken, path, lockOwnership);
        }
    }

    /**
     * The base class handles the error first, then the listener is told.
     */
    public void fireError(int errorCode, String description) {
        super.fireError(errorCode, description);
        if (listener != null) {
            listener.onError(errorCode, description);
        }
    }

    /**
     * Creates a session if none is set and makes this client its owner. Each request method calls
     * it before sending.
     */
    private void ensureSession() throws ComponentException {
        if (session == null) {
            session = new ClientSession();
        }
        if (session.getOwner() != this) {
            session.setOwner(this);
        }
    }

    public ClientSession getSession() {
        return session;
    }

    public ReportFilter getReportFilter() {
        return reportFilter;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public TimeZoneInfo getTimeZone() {
        return timeZone;
    }

    public Vector getAlarms() {
        return alarms;
    }

    public Vector getExtraProperties() {
        return extraProperties;
    }

    public Vector getFreeBusyPeriods() {
        return freeBusyPeriods;
    }

    public void setSession(ClientSession session) {
        this.session = session;
    }

    public void setReportFilter(ReportFilter filter) {
        this.reportFilter = filter;
    }

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * The time zone is written into built calendars, so the cached text is dropped.
     */
    public void setTimeZone(TimeZoneInfo timeZone) {
        this.cachedIcal = "";
        this.timeZone = timeZone;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProductId() {
        return productId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The cache is cleared before the range check, so a rejected value still clears it. Only 0 to
     * 3 are accepted; 4 or more, or a negative value, raises error 222.
     */
    public void setEventType(int eventType) {
        this.cachedIcal = "";
        if (eventType < 0 || eventType >= 4) {
            throw new ComponentException(222, "Invalid value for EventType.");
        }
        this.eventType = eventType;
    }

    public void setPriority(int priority) {
        this.cachedIcal = "";
        this.priority = priority;
    }

    public void setSequence(int sequence) {
        this.cachedIcal = "";
        this.sequence = sequence;
    }

    public void setAttendee(String attendee) {
        this.cachedIcal = "";
        this.attendee = attendee;
    }

    public void setCategories(String categories) {
        this.cachedIcal = "";
        this.categories = categories;
    }

    public void setItemClass(String itemClass) {
        this.cachedIcal = "";
        this.itemClass = itemClass;
    }

    public void setCompleted(String completed) {
        this.cachedIcal = "";
        this.completed = completed;
    }

    public void setCreated(String created) {
        this.cachedIcal = "";
        this.created = created;
    }

    public void setDescription(String description) {
        this.cachedIcal = "";
        this.description = description;
    }

    public void setDuration(String duration) {
        this.cachedIcal = "";
        this.duration = duration;
    }

    public void setDtEnd(String dtEnd) {
        this.cachedIcal = "";
        this.dtEnd = dtEnd;
    }

    public void setLastModified(String lastModified) {
        this.cachedIcal = "";
        this.lastModified = lastModified;
    }

    public void setLocation(String location) {
        this.cachedIcal = "";
        this.location = location;
    }

    public void setOrganizer(String organizer) {
        this.cachedIcal = "";
        this.organizer = organizer;
    }

    public void setDtStart(String dtStart) {
        this.cachedIcal = "";
        this.dtStart = dtStart;
    }

    public void setItemStatus(String itemStatus) {
        this.cachedIcal = "";
        this.itemStatus = itemStatus;
    }

    public void setSummary(String summary) {
        this.cachedIcal = "";
        this.summary = summary;
    }

    public void setDtStamp(String dtStamp) {
        this.cachedIcal = "";
        this.dtStamp = dtStamp;
    }

    public void setTransparency(String transparency) {
        this.cachedIcal = "";
        this.transparency = transparency;
    }

    public void setUid(String uid) {
        this.cachedIcal = "";
        this.uid = uid;
    }

    public void setHref(String href) {
        this.cachedIcal = "";
        this.href = href;
    }

    /**
     * Unlike the other setters, this one leaves cachedIcal alone, since buildIcalWith never writes
     * the ETag.
     */
    public void setEtag(String etag) {
        this.etag = etag;
    }

    public int getEventType() {
        return eventType;
    }

    public int getPriority() {
        return priority;
    }

    public int getSequence() {
        return sequence;
    }

    public String getStatus() {
        return status;
    }

    public String getHref() {
        return href;
    }

    public String getAttendee() {
        return attendee;
    }

    public String getCategories() {
        return categories;
    }

    public String getItemClass() {
        return itemClass;
    }

    public String getCompleted() {
        return completed;
    }

    public String getCreated() {
        return created;
    }

    public String getDescription() {
        return description;
    }

    public String getDuration() {
        return duration;
    }

    public String getDtEnd() {
        return dtEnd;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getLocation() {
        return location;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getDtStart() {
        return dtStart;
    }

    public String getItemStatus() {
        return itemStatus;
    }

    public String getSummary() {
        return summary;
    }

    public String getDtStamp() {
        return dtStamp;
    }

    public String getTransparency() {
        return transparency;
    }

    public String getUid() {
        return uid;
    }

    public String getEtag() {
        return etag;
    }

    /**
     * resetResponse keeps the item fields, such as description, which buildMkcalendarBody reads
     * together with displayName and the limits.
     */
    public void makeCalendar(String calendarUrl) throws ComponentException {
        ensureSession();
        resetResponse();
        super.sendDavRequest(calendarUrl, "MKCALENDAR", buildMkcalendarBody());
    }

    /**
     * Sends the cached text when there is any, and otherwise text built from the fields. It then
     * stores the response ETag in etag.
     */
    public void putCalendar(String url) throws ComponentException {
        ensureSession();
        // Only response fields are cleared, so the item fields being sent stay. The cached text and
        // the item's href (its URL property) are kept too, as they are what gets sent.
        String ical = cachedIcal;
        String itemHref = href;
        resetResponse();
        cachedIcal = ical;
        href = itemHref;
        // The request is reset before the content type and extra headers are set, so settings left
        // over from an earlier request do not leak in.
        super.resetRequest();
        setContentType("text/calendar");
        super.setOtherHeaders(super.getHeaderBuffer().toString());
        if (cachedIcal != null && cachedIcal.length() > 0) {
            super.setPostData(ByteUtil.toBytes(cachedIcal));
        } else {
            super.setPostData(ByteUtil.toBytes(buildIcal()));
        }
        super.setHref(url);
        super.sendRequest(5);
        // After a PUT the ETag header holds the new version tag. Without the header, etag becomes
        // empty.
        readEtag();
    }

    /**
     * resetAll clears every item field before the GET. The body is then parsed in mode 1, so each
     * item component is reported through notifyEventDetails.
     */
    public void getCalendar(String url) throws ComponentException {
        ensureSession();
        resetAll();
        super.getResource(url);
        calendarData = ByteUtil.fromBytes(getResponseBody());
        parseIcal(calendarData, 1);
        // Set after parseIcal, because each setter that parseIcal calls clears cachedIcal. A later
        // putCalendar then sends the body exactly as received.
        cachedIcal = ByteUtil.fromBytes(getResponseBody());
    }

    /**
     * Sends OPTIONS as a custom request. Nothing is parsed from the response here.
     */
    public void queryOptions(String url) throws ComponentException {
        ensureSession();
        resetAll();
        super.resetRequest();
        super.setHref(url);
        super.setCustomMethod("OPTIONS");
        super.setOtherHeaders(super.getHeaderBuffer().toString());
        try {
            super.sendCustomRequest(1);
        } finally {
            // Cleared in finally, so later custom requests do not go out as OPTIONS, even when
            // this one fails.
            super.setCustomMethod("");
        }
    }

    /**
     * A REPORT with the calendar-query body from reportFilter. parseMultistatus then reports each
     * response entry.
     */
    public void queryCalendar(String url) throws ComponentException {
        ensureSession();
        resetAll();
        sendDavRequest(url, "REPORT", buildQueryBody());
        parseMultistatus();
    }

    /**
     * Requires a filter start date and raises error 704 without one. The whole body is loaded once
     * in mode 0 and reported once.
     */
    public void queryFreeBusy(String url) throws ComponentException {
        ensureSession();
        resetAll();
        if (reportFilter == null || reportFilter.getStartDate().length() == 0) {
            throw new ComponentException(704, "You must set a ReportFilter.StartDate before requesting a Free/Busy report.");
        }
        sendDavRequest(url, "REPORT", buildFreeBusyBody());
        calendarData = ByteUtil.fromBytes(getResponseBody());
        // Mode 0 loads one item component without reporting it; the notifyEventDetails below reports
        // the whole body once.
        loadCalendar(calendarData);
        readEtag();
        notifyEventDetails(super.getHref(), super.getStatusLine(), getEtag(), calendarData);
    }

    /**
     * Passes the request straight to the base class. No item field is cleared or set.
     */
    public void copyCalendar(String source, String destination) throws ComponentException {
        ensureSession();
        super.copyResource(source, destination);
    }

    public void moveCalendar(String source, String destination) throws ComponentException {
        ensureSession();
        super.moveResource(source, destination);
    }

    /**
     * The content type is set before ensureSession, and the base postXmlRequest sends the body as
     * given.
     */
    public void postXml(String xmlBody) throws ComponentException {
        super.setContentType("text/xml; charset=\"utf-8\"");
        ensureSession();
        super.postXmlRequest(xmlBody);
    }

    public void putXml(String xmlBody) throws ComponentException {
        super.setContentType("text/xml; charset=\"utf-8\"");
        ensureSession();
        super.putXmlRequest(xmlBody);
    }

    /**
     * Reads the ETag header after the PROPPATCH, so etag is empty when the response has none.
     */
    public void propPatch(String xmlBody) throws ComponentException {
        ensureSession();
        super.propPatchRequest(xmlBody);
        readEtag();
    }

    /**
     * Cached text is returned with a METHOD line added right after BEGIN:VCALENDAR when it has
     * none. For example, "BEGIN:VCALENDAR\r\nVERSION:2.0" becomes
     * "BEGIN:VCALENDAR\r\nMETHOD:REQUEST\r\nVERSION:2.0".
     */
    public String exportCalendar() throws ComponentException {
        if (cachedIcal != null && cachedIcal.length() > 0) {
            // Any occurrence of "METHOD:" in the text counts, wherever it appears.
            if (cachedIcal.indexOf("METHOD:") == -1) {
                String beginMarker = "BEGIN:VCALENDAR";
                int beginIndex = cachedIcal.indexOf(beginMarker);
                if (beginIndex == -1) {
                    throw new ComponentException(704, "Unable to export this calendar. Missing BEGIN:VCALENDAR.");
                }
                // cachedIcal itself is changed, so a later putCalendar sends the text with the
                // METHOD line.
                cachedIcal = cachedIcal.substring(0, beginIndex + beginMarker.length()) + "\r\nMETHOD:REQUEST" + cachedIcal.substring(beginIndex + beginMarker.length());
            }
            return cachedIcal;
        }
        // Built text goes into calendarData, not cachedIcal, so a later export builds it again.
        calendarData = buildIcalWith(true);
        return calendarData;
    }

    /**
     * Parses in mode 1, so each item component is loaded in turn and reported. The fields end up
     * holding the last one.
     */
    public void importCalendar(String icalData) throws ComponentException {
        calendarData = icalData;
        parseIcal(calendarData, 1);
        // Stored after parseIcal, since its setters clear cachedIcal.
        cachedIcal = calendarData;
    }

    /**
     * Entries are only appended. Adding the same name twice writes both lines.
     */
    public void addExtraProperty(String propertyName, String propertyValue) throws ComponentException {
        cachedIcal = "";
        if (extraProperties == null) {
            extraProperties = new Vector();
        }
        extraProperties.add(new CustomProperty(propertyName, propertyValue));
    }

    /**
     * Restores defaults: redirects on, all item and response fields cleared, a new filter, and the
     * D and C namespaces registered. The limits go back to zero, version to 2.0, the data type to
     * text/calendar, and the default product ID is restored.
     */
    public void reset() {
        super.reset();
        super.setFollowRedirects(true);
        resetResponse();
        resetAll();
        reportFilter = new ReportFilter();
        addNamespace("D", "DAV:");
        addNamespace("C", "urn:ietf:params:xml:ns:caldav");
        maxInstances = 0;
        maxAttendeesPerInstance = 0;
        maxResourceSize = 0;
        displayName = "";
        language = "";
        maxDateTime = "";
        minDateTime = "";
        calendarDataType = "text/calendar";
        version = "2.0";
        productId = "/Example Vendor CALDAV/S Component - www.vendor.example";
        expandRecurringEvents = false;
        super.setRangeStart(0L);
    }

    /**
     * Clears the response and cache fields but keeps the item fields. makeCalendar and putCalendar
     * rely on that to send what the caller set.
     */
    private void resetResponse() {
        status = "";
        href = "";
        calendarData = "";
        etag = "";
        freeBusyPeriods = new Vector();
        cachedIcal = "";
        serverProductId = "";
        serverVersion = "";
    }

    /**
     * Clears every item field, the alarms, recurrence and time zone, then calls resetResponse.
     * reportFilter, displayName and the MKCALENDAR limits are kept.
     */
    private void resetAll() {
        serverProductId = "";
        serverVersion = "";
        cachedIcal = "";
        freeBusyPeriods = new Vector();
        alarms = new Vector();
        timeZone = new TimeZoneInfo();
        version = "2.0";
        serverProductId = "";
        attendee = "";
        categories = "";
        itemClass = "";
        completed = "";
        created = "";
        description = "";
        dtEnd = "";
        lastModified = "";
        location = "";
        organizer = "";
        recurrence = new Recurrence();
        dtStart = "";
        itemStatus = "";
        summary = "";
        dtStamp = "";
        transparency = "";
        uid = "";
        duration = "";
        eventType = 0;
        sequence = 0;
        priority = 0;
        resetResponse();
    }

    /**
     * Builds a mkcalendar request with one set/prop block. Each optional property appears only
     * when set, for example <D:displayname>Work</D:displayname> for a display name of "Work".
     */
    private String buildMkcalendarBody() throws ComponentException {
        TextBuffer buffer = new TextBuffer();
        String dav = davPrefix();
        String calDav = calDavPrefix();
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buffer.append(new StringBuffer("\r\n<").append(calDav).append("mkcalendar").append(super.getNamespaceAttributes()).append(">\r\n").toString());
        buffer.append(new StringBuffer("<").append(dav).append("set>\r\n").append("<").append(dav).append("prop>\r\n").toString());
        if (getDisplayName().length() > 0) {
            writeValueTag(buffer, dav, "displayname", getDisplayName());
        }
        if (getDescription().length() > 0) {
            // An empty language defaults to "en", giving the attribute xml:lang="en".
            String descAttrs = new StringBuffer("xml:lang=\"").append(language.length() == 0 ? "en" : language).append("\"").toString();
            writeValueAttrTag(buffer, calDav, "calendar-description", getDescription(), descAttrs);
        }
        // The time zone is sent as a small VCALENDAR wrapped in CDATA, so its line breaks and
        // special characters are not treated as XML.
        if (timeZone.isSet()) {
            buffer.append(new StringBuffer("<").append(calDav).append("calendar-timezone><![CDATA[").toString());
            writeProperty(buffer, "BEGIN", "VCALENDAR");
            writeProperty(buffer, "PRODID", getProductId());
            writeProperty(buffer, "VERSION", version);
            buffer.append(timeZone.toIcal());
            writeProperty(buffer, "END", "VCALENDAR");
            buffer.append(new StringBuffer("]]></").append(calDav).append("calendar-timezone>\r\n").toString());
        }
        if (calendarDataType.length() > 0) {
            String calDataAttrs = new StringBuffer("version=\"").append(version).append("\" content-type=\"").append(calendarDataType).append("\"").toString();
            buffer.append(new StringBuffer("<").append(calDav).append("supported-calendar-data>\r\n").toString());
            // The empty value gives a self-closing tag, for example <C:calendar-data version="2.0"
            // content-type="text/calendar"/>.
            writeValueAttrTag(buffer, calDav, "calendar-data", "", calDataAttrs);
            buffer.append(new StringBuffer("</").append(calDav).append("supported-calendar-data>\r\n").toString());
        }
        if (maxInstances > 0) {
            writeIntTag(buffer, calDav, "max-instances", maxInstances);
        }
        if (maxResourceSize > 0) {
            writeIntTag(buffer, calDav, "max-resource-size", maxResourceSize);
        }
        if (maxAttendeesPerInstance > 0) {
            writeIntTag(buffer, calDav, "max-attendees-per-instance", maxAttendeesPerInstance);
        }
        if (maxDateTime.length() > 0) {
            writeValueTag(buffer, calDav, "max-date-time", maxDateTime);
        }
        if (minDateTime.length() > 0) {
            writeValueTag(buffer, calDav, "min-date-time", minDateTime);
        }
        buffer.append(new StringBuffer("</").append(dav).append("prop>\r\n").append("</").append(dav).append("set>\r\n").append("</").append(calDav).append("mkcalendar>\r\n").toString());
        return buffer.getText();
    }

    /**
     * The prop part asks for one of three shapes: a free-busy limit, a recurrence limit or
     * expansion, or the ETag plus optional calendar data. The filter part nests comp-filters under
     * VCALENDAR, closed in the reverse order they were opened.
     */
    private String buildQueryBody() throws ComponentException {
        TextBuffer buffer = new TextBuffer();
        String dav = davPrefix();
        String calDav = calDavPrefix();
        buffer.append(new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<").append(calDav).append("calendar-query").append(getNamespaceAttributes()).append(">\r\n").toString());
        writeOpenTag(buffer, dav, "prop");
        if (reportFilter == null) {
            reportFilter = new ReportFilter();
        }
        String startDate = reportFilter.getStartDate();
        String endDate = reportFilter.getEndDate();
        String recurStart = reportFilter.getRecurrenceStart();
        String recurEnd = reportFilter.getRecurrenceEnd();
        String alarmStart = reportFilter.getAlarmStart();
        String alarmEnd = reportFilter.getAlarmEnd();
        // This case applies to a free-busy filter (type 3) that returns calendar data and has a
        // date range; it wraps that range in limit-freebusy-set.
        if (reportFilter.getEventType() == 3 && reportFilter.isReturnCalendarData() && (startDate.length() > 0 || endDate.length() > 0)) {
            writeOpenTag(buffer, calDav, "calendar-data");
            appendTimeRange(buffer, calDav, "limit-freebusy-set", startDate, endDate);
            writeCloseTag(buffer, calDav, "calendar-data");
        } else if (recurStart.length() > 0 || recurEnd.length() > 0) {
            if (!reportFilter.isReturnCalendarData()) {
                throw new ComponentException(704, "The ReturnCalendarData field must be true when filtering by Recurrence dates.");
            }
            writeOpenTag(buffer, calDav, "calendar-data");
            appendTimeRange(buffer, calDav, expandRecurringEvents ? "expand" : "limit-recurrence-set", recurStart, recurEnd);
            writeCloseTag(buffer, calDav, "calendar-data");
        } else {
            // An empty value writes <D:getetag/>, which asks the server for the property without
            // giving a value.
            writeValueTag(buffer, dav, "getetag", "");
            if (reportFilter.isReturnCalendarData()) {
                writeValueTag(buffer, calDav, "calendar-data", "");
            }
        }
        writeCloseTag(buffer, dav, "prop");
        writeOpenTag(buffer, calDav, "filter");
        // The outer VCALENDAR filter is opened for every event type and closed near the end.
        writeTag(buffer, calDav, "comp-filter", "name=\"VCALENDAR\"");
        // Event type 4 writes no inner component filter, so the property filters apply directly to
        // VCALENDAR; a time range may not (RFC 4791), so it is refused. The close below must test
        // the same condition to keep the tags balanced.
        if (reportFilter.getEventType() == 4 && (startDate.length() > 0 || endDate.length() > 0)) {
            throw new ComponentException(704, "A time range needs an EventType of 0 to 3.");
        }
        // Opens the inner component filter by name, for example <C:comp-filter name="VTODO"> for
        // type 1.
        if (reportFilter.getEventType() != 4) {
            buffer.append(new StringBuffer("<").append(calDav).append("comp-filter name=\"").toString());
            switch (reportFilter.getEventType()) {
                case 0:
                    buffer.append("VEVENT");
                    break;
                case 1:
                    buffer.append("VTODO");
                    break;
                case 2:
                    buffer.append("VJOURNAL");
                    break;
                case 3:
                    buffer.append("VFREEBUSY");
                    break;
            }
            buffer.append("\">\r\n");
        }
        // The date range goes inside the component filter. With both dates empty, appendTimeRange
        // writes nothing.
        appendTimeRange(buffer, calDav, "time-range", startDate, endDate);
        // An alarm range becomes a nested VALARM comp-filter with its own time-range.
        if (alarmStart.length() > 0 || alarmEnd.length() > 0) {
            writeTag(buffer, calDav, "comp-filter", "name=\"VALARM\"");
            appendTimeRange(buffer, calDav, "time-range", alarmStart, alarmEnd);
            writeCloseTag(buffer, calDav, "comp-filter");
        }
        // The UID match is a prop-filter containing a text-match with the XML-escaped value.
        if (reportFilter.getUid().length() > 0) {
            writeTag(buffer, calDav, "prop-filter", "name=\"UID\"");
            writeValueTag(buffer, calDav, "text-match", reportFilter.getUid());
            writeCloseTag(buffer, calDav, "prop-filter");
        }
        // parseCustomFilter fills the parallel vectors propertyNames and propertyValues, which are
        // read by the same index.
        if (reportFilter.getCustomFilter().length() > 0) {
            reportFilter.parseCustomFilter();
            for (int i = 0; i < reportFilter.propertyNames.size(); i++) {
                String propertyAttrs = new StringBuffer("name=\"").append((String) reportFilter.propertyNames.elementAt(i)).append("\"").toString();
                String propertyValue = (String) reportFilter.propertyValues.elementAt(i);
                if (propertyValue.length() > 0) {
                    writeTag(buffer, calDav, "prop-filter", propertyAttrs);
                    writeValueTag(buffer, calDav, "text-match", propertyValue);
                    writeCloseTag(buffer, calDav, "prop-filter");
                } else {
                    // With no value, a self-closing prop-filter asks only that the property be
                    // present (RFC 4791).
                    writeValueAttrTag(buffer, calDav, "prop-filter", "", propertyAttrs);
                }
            }
        }
        if (reportFilter.getEventType() != 4) {
            writeCloseTag(buffer, calDav, "comp-filter");
        }
        writeCloseTag(buffer, calDav, "comp-filter");
        writeCloseTag(buffer, calDav, "filter");
        // Extra XML goes after the filter but before calendar-query is closed.
        buffer.append(reportFilter.getExtraXml());
        writeCloseTag(buffer, calDav, "calendar-query");
        return buffer.getText();
    }

    /**
     * Returns "C:" unless a non-empty prefix other than "C" is registered for the CalDAV URI. The
     * last such entry wins, so a "cal" entry gives "cal:".
     */
    private String calDavPrefix() {
        String defaultPrefix = "C:";
        for (int i = 0; i < namespaces.size(); i++) {
            XmlNamespace entry = (XmlNamespace) namespaces.get(i);
            if (entry.getUri().equals("urn:ietf:params:xml:ns:caldav") && entry.getPrefix().length() > 0 && !entry.getPrefix().equals("C")) {
                defaultPrefix = entry.getPrefix() + ":";
            }
        }
        return defaultPrefix;
    }

    /**
     * The same rule as calDavPrefix, for the DAV: URI with "D:" as the default.
     */
    protected String davPrefix() {
        String defaultPrefix = "D:";
        for (int i = 0; i < namespaces.size(); i++) {
            XmlNamespace entry = (XmlNamespace) namespaces.get(i);
            if (entry.getUri().equals("DAV:") && entry.getPrefix().length() > 0 && !entry.getPrefix().equals("D")) {
                defaultPrefix = entry.getPrefix() + ":";
            }
        }
        return defaultPrefix;
    }

    /**
     * With start "S" only, this gives start="S". With end "E" only, it gives " end="E"", whose
     * leading space stops writeValueAttrTag adding another. With both, it gives start="S" end="E".
     */
    private void appendTimeRange(TextBuffer buffer, String calDav, String tagName, String startDate, String endDate) throws ComponentException {
        if (startDate.length() == 0 && endDate.length() == 0) {
            return;
        }
        String attrs = "";
        if (startDate.length() > 0) {
            attrs = new StringBuffer("start=\"").append(startDate).append("\"").toString();
        }
        if (endDate.length() > 0) {
            attrs = attrs + " end=\"" + endDate + "\"";
        }
        writeValueAttrTag(buffer, calDav, tagName, "", attrs);
    }

    /**
     * The free-busy body holds only the time range. queryFreeBusy has already required a start
     * date.
     */
    private String buildFreeBusyBody() throws ComponentException {
        TextBuffer buffer = new TextBuffer();
        String calDav = calDavPrefix();
        buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        buffer.append(new StringBuffer("\r\n<").append(calDav).append("free-busy-query").append(getNamespaceAttributes()).append(">\r\n").toString());
        appendTimeRange(buffer, calDav, "time-range", reportFilter.getStartDate(), reportFilter.getEndDate());
        writeCloseTag(buffer, calDav, "free-busy-query");
        return buffer.getText();
    }

    // Registers the DAV: and CalDAV namespaces with their default prefixes when missing.
    protected void ensureNamespaces() {
        boolean hasDav=false,hasCaldav=false;
        // Only URIs are compared, so an existing entry keeps whatever prefix it has.
        for(int i=0;i<namespaces.size();i++) {
            XmlNamespace cur = (XmlNamespace)namespaces.get(i);
            if("DAV:".equals(cur.getUri())) hasDav =true;
            if("urn:ietf:params:xml:ns:caldav".equals(cur.getUri())) hasCaldav=true; 
        }
        if(!hasDav) namespaces.add(new XmlNamespace("DAV:", "D"));
        if(!hasCaldav) namespaces.add(new XmlNamespace("urn:ietf:params:xml:ns:caldav", "C"));
    }

    /**
     * Gives the text PUT sends, which carries no METHOD line.
     */
    private String buildIcal() throws ComponentException {
        return buildIcalWith(false);
    }

    /**
     * Writes VCALENDAR around one item component. writeProperty skips empty values, so unset
     * fields produce no lines. PRIORITY and SEQUENCE are always written, as 0 becomes "0".
     */
    private String buildIcalWith(boolean method) throws ComponentException {
        if (recurrence == null) {
            recurrence = new Recurrence();
        }
        TextBuffer buffer = new TextBuffer();
        // Setting the content type here is a side effect on the base request of every build.
        super.setContentType("text/calendar");
        writeProperty(buffer, "BEGIN", "VCALENDAR");
        writeProperty(buffer, "PRODID", this.getProductId());
        writeProperty(buffer, "VERSION", version);
        if (method) {
            writeProperty(buffer, "METHOD", "REQUEST");
        }
        // Time zone text goes before the item component, at VCALENDAR level.
        if (timeZone != null) {
            buffer.append(timeZone.toIcal());
        }
        // VEVENT stays the default when no case matches. setEventType admits only 0 to 3.
        String componentName = "VEVENT";
        switch (this.getEventType()) {
            case 0: {
                componentName = "VEVENT";
                break;
            }
            case 1: {
                componentName = "VTODO";
                break;
            }
            case 2: {
                componentName = "VJOURNAL";
                break;
            }
            case 3: {
                throw new ComponentException(222, "You cannot Put VFREEBUSY events.");
            }
        }
        writeProperty(buffer, "BEGIN", componentName);
        writeProperty(buffer, "UID", this.getUid());
        writeProperty(buffer, "DTSTAMP", this.getDtStamp());
        writeProperty(buffer, "DTSTART", this.getDtStart());
        writeProperty(buffer, "ATTENDEE", this.getAttendee());
        writeProperty(buffer, "CATEGORIES", this.getCategories());
        writeProperty(buffer, "CLASS", this.getItemClass());
        writeProperty(buffer, "COMPLETED", this.getCompleted());
        writeProperty(buffer, "CREATED", this.getCreated());
        writeProperty(buffer, "DESCRIPTION", this.getDescription());
        writeProperty(buffer, "DURATION", this.getDuration());
        writeProperty(buffer, "DTEND", this.getDtEnd());
        writeProperty(buffer, "LAST-MODIFIED", this.getLastModified());
        writeProperty(buffer, "LOCATION", this.getLocation());
        writeProperty(buffer, "ORGANIZER", this.getOrganizer());
        writeIntProperty(buffer, "PRIORITY", this.getPriority());
        writeProperty(buffer, "RDATE", recurrence.getRDate());
        writeProperty(buffer, "EXDATE", recurrence.getExDate());
        writeProperty(buffer, "EXRULE", recurrence.getExRule());
        writeProperty(buffer, "RECURRENCE-ID", recurrence.getRecurrenceId());
        writeProperty(buffer, "RRULE", recurrence.getRRule());
        writeIntProperty(buffer, "SEQUENCE", this.getSequence());
        writeProperty(buffer, "STATUS", this.getItemStatus());
        writeProperty(buffer, "SUMMARY", this.getSummary());
        writeProperty(buffer, "TRANSP", this.getTransparency());
        // href is written as the URL property, which parseComponent reads back into href.
        writeProperty(buffer, "URL", href);
        if (alarms == null) {
            alarms = new Vector();
        }
        if (extraProperties == null) {
            extraProperties = new Vector();
        }
        // Alarms are serialized after the plain properties, and the extra properties after the
        // alarms.
        for (int i = 0; i < alarms.size(); i++) {
            buffer.append(((Alarm)alarms.elementAt(i)).serialize());
        }
        for (int i = 0; i < extraProperties.size(); i++) {
            CustomProperty property = (CustomProperty)extraProperties.elementAt(i);
            writePropertyParams(buffer, property.getName(), property.getValue(), property.getParams());
        }
        writeProperty(buffer, "END", componentName);
        writeProperty(buffer, "END", "VCALENDAR");
        return buffer.getText();
    }

    /**
     * An empty body raises warning 701 and returns. A root element whose name lacks "multistatus"
     * raises error 700. Otherwise each child response is loaded and reported in order.
     */
    private void parseMultistatus() throws ComponentException {
        if (super.getResponseBody().length == 0) {
            this.notifyWarning(701, "Calendar is empty.");
            return;
        }
        XPathReader reader = new XPathReader();
        XmlParser xml = new XmlParser(this.listener, new Object());
        xml.setBuildDom(true);
        xml.setValidate(true);
        xml.parse(ByteUtil.fromBytes(getResponseBody()));
        xml.setPath("/");
        if (xml.getElementName().indexOf("multistatus") == -1) {
            throw new ComponentException(700, "Unrecognized response.");
        }
        int count = xml.getChildCount();
        for (int i = 0; i < count; ++i) {
            // Cleared per response, so fields from the previous entry do not carry into one that
            // lacks them.
            resetAll();
            href = reader.getIndexed(xml, "/multistatus/[%i]/href", i);
            status = reader.getIndexed(xml, "/multistatus/[%i]/propstat/status", i);
            setEtag(reader.getIndexed(xml, "/multistatus/[%i]/propstat/prop/getetag", i));
            calendarData = reader.getIndexed(xml, "/multistatus/[%i]/propstat/prop/calendar-data", i);
            // When the propstat has no status, the response-level status is used.
            if (status.length() == 0) {
                status = reader.getIndexed(xml, "/multistatus/[%i]/status", i);
            }
            // Entries with calendar data are reported per component by parseIcal. Entries without
            // it are reported once here with empty data.
            if (calendarData.length() > 0) {
                parseIcal(calendarData, 1);
            } else {
                notifyEventDetails(getHref(), getStatus(), getEtag(), calendarData);
            }
            // doEvents runs after each entry.
            doEvents();
        }
    }

    /**
     * Loads one component at elementName into the item fields. Its type comes from the element
     * name; unknown names return early with type 0. Each setter called here clears cachedIcal, and
     * the child loop then gathers alarms, free-busy periods and attendees.
     */
    private void parseComponent(XmlParser xml, String elementName) throws ComponentException {
        XPathReader reader = new XPathReader();
        recurrence = new Recurrence();
        alarms = new Vector();
        setAttendee("");
        if (freeBusyPeriods == null) {
            freeBusyPeriods = new Vector();
        }
        // Type 0 is set before the name is checked, so an unknown component leaves it at 0.
        setEventType(0);
        xml.setPath(elementName);
        String componentType = xml.getElementName();
        if (componentType.equalsIgnoreCase("VEVENT")) {
            setEventType(0);
        } else if (componentType.equalsIgnoreCase("VTODO")) {
            setEventType(1);
        } else if (componentType.equalsIgnoreCase("VJOURNAL")) {
            setEventType(2);
        } else if (componentType.equalsIgnoreCase("VFREEBUSY")) {
            setEventType(3);
        } else {
            return;
        }
        // An empty value read here is turned into an int by reader.toInt before it reaches the
        // setter.
        setPriority(reader.toInt(reader.getChildValue(xml, elementName, "/PRIORITY")));
        setSequence(reader.toInt(reader.getChildValue(xml, elementName, "/SEQUENCE")));
        setCategories(reader.getChildValue(xml, elementName, "/CATEGORIES"));
        setItemClass(reader.getChildValue(xml, elementName, "/CLASS"));
        setCompleted(reader.getChildValue(xml, elementName, "/COMPLETED"));
        setCreated(reader.getChildValue(xml, elementName, "/CREATED"));
        setDescription(reader.getChildValue(xml, elementName, "/DESCRIPTION"));
        setDuration(reader.getChildValue(xml, elementName, "/DURATION"));
        setDtEnd(reader.getChildValue(xml, elementName, "/DTEND"));
        setLastModified(reader.getChildValue(xml, elementName, "/LAST-MODIFIED"));
        setLocation(reader.getChildValue(xml, elementName, "/LOCATION"));
        setOrganizer(reader.getChildValue(xml, elementName, "/ORGANIZER"));
        recurrence.setRDate(reader.getChildValue(xml, elementName, "/RDATE"));
        recurrence.setExDate(reader.getChildValue(xml, elementName, "/EXDATE"));
        recurrence.setExRule(reader.getChildValue(xml, elementName, "/EXRULE"));
        recurrence.setRecurrenceId(reader.getChildValue(xml, elementName, "/RECURRENCE-ID"));
        recurrence.setRRule(reader.getChildValue(xml, elementName, "/RRULE"));
        setDtStart(reader.getChildValue(xml, elementName, "/DTSTART"));
        setItemStatus(reader.getChildValue(xml, elementName, "/STATUS"));
        setSummary(reader.getChildValue(xml, elementName, "/SUMMARY"));
        setDtStamp(reader.getChildValue(xml, elementName, "/DTSTAMP"));
        setTransparency(reader.getChildValue(xml, elementName, "/TRANSP"));
        setUid(reader.getChildValue(xml, elementName, "/UID"));
        // The URL property becomes href, which parseIcal prefers over the request href when
        // reporting.
        href = reader.getChildValue(xml, elementName, "/URL");
        xml.setPath(elementName);
        int childCount = xml.getChildCount();
        // Child positions are 1-based, so the first child path is elementName + "/[1]".
        for (int i = 1; i <= childCount; ++i) {
            xml.setPath(elementName + "/[" + i + "]");
            if (xml.getElementName().equals("VALARM")) {
                Alarm alarm = new Alarm();
                alarm.load(xml, elementName + "/[" + i + "]");
                alarms.addElement(alarm);
                continue;
            }
            if (xml.getElementName().equals("FREEBUSY")) {
                String periodValue = xml.getText();
                // FBTYPE is a parameter that icalToXml moved into the tag as an attribute.
                String periodType = xml.getAttribute("FBTYPE");
                freeBusyPeriods.addElement(new FreeBusyPeriod(periodType, periodValue));
                // Each period is reported as soon as it is read, before the component itself is
                // reported.
                notifyFreeBusy(periodType, periodValue);
                doEvents();
                continue;
            }
            if (!xml.getElementName().equals("ATTENDEE") || xml.getText().length() <= 0) continue;
            // Attendees are collected as a comma-separated list.
            if (attendee.length() == 0) {
                attendee = xml.getText();
                continue;
            }
            // For example, ATTENDEE lines "a" and then "b" leave "a,b".
            attendee = attendee + "," + xml.getText();
        }
    }

    /**
     * Mode 0 loads one component and reports nothing, so the caller reports the result itself.
     */
    private void loadCalendar(String calendarData) throws ComponentException {
        parseIcal(calendarData, 0);
    }

    /**
     * Converts the iCalendar text to XML, then loads the time zone, the server product ID and the
     * version before filling the item fields. Mode 0 loads one component without reporting it;
     * mode 1 loads and reports each item component through notifyEventDetails.
     */
    private void parseIcal(String iCalData, int parseMode) throws ComponentException {
        int i;
        String xmlData = icalToXml(iCalData);
        if (debugTrace) {
            this.fireTransfer(0, 0L, ByteUtil.toBytes(xmlData));
        }
        XmlParser xml = new XmlParser(this.listener, new Object());
        xml.setValidate(true);
        xml.setBuildDom(true);
        xml.parse(xmlData);
        // The time zone is loaded first, from the whole document, before any item.
        timeZone.load(xml);
        XPathReader reader = new XPathReader();
        serverProductId = reader.getValue(xml, "/VCALENDAR/PRODID");
        version = reader.getValue(xml, "/VCALENDAR/VERSION");
        // A calendar without a VERSION line keeps the value 2.0.
        if (version.length() == 0) {
            version = "2.0";
        }
        // Mode 0 checks VEVENT, VTODO, VJOURNAL and then VFREEBUSY, and loads only the first one
        // found. A calendar with both a VTODO and a VEVENT loads the VEVENT.
        if (parseMode == 0) {
            setEventType(0);
            String eventElement = "";
            if (xml.hasPath("/VCALENDAR/VEVENT")) {
                eventElement = "/VCALENDAR/VEVENT";
            } else if (xml.hasPath("/VCALENDAR/VTODO")) {
                eventElement = "/VCALENDAR/VTODO";
            } else if (xml.hasPath("/VCALENDAR/VJOURNAL")) {
                eventElement = "/VCALENDAR/VJOURNAL";
            } else if (xml.hasPath("/VCALENDAR/VFREEBUSY")) {
                eventElement = "/VCALENDAR/VFREEBUSY";
            } else {
                return;
            }
            parseComponent(xml, eventElement);
            return;
        }
        if (parseMode == 1) {
            // readEtag overwrites etag from the response header. The previous value, which may
            // have come from a multistatus entry, is kept as a fallback.
            String savedEtag = getEtag();
            readEtag();
            // A status from a multistatus entry wins over the HTTP status line.
            String requestStatus = getStatus().length() > 0 ? getStatus() : getStatusLine();
            String itemEtag = getEtag().length() > 0 ? getEtag() : savedEtag;
            // Without debugTrace, every component is reported with the same full calendar text.
            String rawData = calendarData;
            String requestHref = href.length() > 0 ? href : super.getHref();
            xml.setPath("/VCALENDAR");
            int componentCount = xml.getChildCount();
            for (i = 1; i <= componentCount; ++i) {
                String childPath = new StringBuffer("/VCALENDAR/[").append(i).append("]").toString();
                xml.setPath(childPath);
                String childType = xml.getElementName();
                // Other children, such as a time zone, are skipped and not reported.
                if (!childType.equalsIgnoreCase("VEVENT") && !childType.equalsIgnoreCase("VTODO") && !childType.equalsIgnoreCase("VJOURNAL") && !childType.equalsIgnoreCase("VFREEBUSY")) continue;
                if (debugTrace) {
                    rawData = xml.getCurrentXml();
                }
                parseComponent(xml, childPath);
                // A component's own URL is used first. Otherwise the href from the multistatus
                // entry, or the request href, is used.
                notifyEventDetails(href.length() > 0 ? href : requestHref, requestStatus, itemEtag, rawData);
                doEvents();
            }
        }
    }

    /**
     * Maps each content line to an element. For example, "BEGIN:VEVENT" becomes <VEVENT>,
     * "SUMMARY:Hi" becomes <SUMMARY>Hi</SUMMARY>, and "END:VEVENT" becomes </VEVENT>.
     */
    private String icalToXml(String iCalData) throws ComponentException {
        TextBuffer xmlData = new TextBuffer();
        Vector vLines = new Vector();
        StringBuffer buffer = new StringBuffer();
        // Normalize bare CR and bare LF line endings to CRLF.
        for (int i = 0; i < iCalData.length(); ++i) {
            // An LF not preceded by a CR gets one, so "A\nB" becomes "A\r\nB".
            if (i > 0 && iCalData.charAt(i) == '\n' && iCalData.charAt(i - 1) != '\r') {
                buffer.append('\r');
            }
            buffer.append(iCalData.charAt(i));
            // A CR not followed by an LF, including a final CR, gets an LF, so "B\rC" becomes
            // "B\r\nC".
            if (iCalData.charAt(i) != '\r' || i != iCalData.length() - 1 && iCalData.charAt(i + 1) == '\n') continue;
            buffer.append('\n');
        }
        // parseLines splits the text into HeaderLine name and value pairs, which the loop below
        // reads.
        HeaderUtil.parseLines(vLines, buffer.toString());
        for (int i = 0; i < vLines.size(); ++i) {
            HeaderLine iLine = (HeaderLine)vLines.elementAt(i);
            if (iLine.nameIs("BEGIN")) {
                xmlData.append(new StringBuffer("<").append(iLine.getValue()).append(">\r\n").toString());
                continue;
            }
            if (iLine.nameIs("END")) {
                xmlData.append(new StringBuffer("</").append(iLine.getValue()).append(">\r\n").toString());
                continue;
            }
            // The name is split at ';'. For example, "DTSTART;TZID=X" opens <DTSTART TZID=X> and
            // closes </DTSTART>.
            StringTokenizer nameTokenizer = new StringTokenizer(iLine.getName(), ";");
            String nodeName = nameTokenizer.nextToken();
            String params = "";
            while (nameTokenizer.hasMoreTokens()) {
                params = params + " " + nameTokenizer.nextToken();
            }
            xmlData.append(new StringBuffer("<").append(nodeName).append(params).append(">").toString());
            // A CRLF followed by one space marks a folded continuation, and removing the pair
            // rejoins the value. Folds continued with a tab stay as they are. Only the value is
            // unescaped from iCalendar and escaped for XML; the name and parameters go into the tag
            // unchanged.
            xmlData.append(xmlEscape(icalUnescape(iLine.getValue().replaceAll("\r\n ", ""))));
            xmlData.append(new StringBuffer("</").append(nodeName).append(">\r\n").toString());
        }
        return xmlData.getText();
    }

    /**
     * Looks for the ETag header in the last response. If it is absent, etag becomes empty.
     */
    private void readEtag() throws ComponentException {
        HeaderLine etagHeader = HeaderUtil.findHeader(responseHeaders, "ETag");
        if (etagHeader == null) {
            setEtag("");
        } else {
            setEtag(etagHeader.getValue());
        }
    }

    /**
     * Escapes the five XML special characters, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
     */
    private static String xmlEscape(String text) {
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char current = text.charAt(i);
            switch (current) {
                case '&': {
                    escaped.append("&amp;");
                    break;
                }
                case '\'': {
                    escaped.append("&apos;");
                    break;
                }
                case '\"': {
                    escaped.append("&quot;");
                    break;
                }
                case '<': {
                    escaped.append("&lt;");
                    break;
                }
                case '>': {
                    escaped.append("&gt;");
                    break;
                }
                default: {
                    escaped.append(current);
                }
            }
        }
        return escaped.toString();
    }

    /**
     * An open tag with no attributes, for example <D:prop>.
     */
    static void writeOpenTag(TextBuffer buffer, String prefix, String name) {
        CalDavClient.writeTag(buffer, prefix, name, "");
    }

    /**
     * A space is added before the attributes unless they already begin with one. For example,
     * name="VCALENDAR" gives <C:comp-filter name="VCALENDAR">. Attribute text is appended without
     * escaping.
     */
    static void writeTag(TextBuffer buffer, String prefix, String name, String attributes) {
        buffer.append(new StringBuffer("<").append(prefix).append(name).toString());
        if (attributes.length() > 0) {
            if (attributes.charAt(0) != ' ') {
                buffer.appendChar(' ');
            }
            buffer.append(attributes);
        }
        buffer.append(">\r\n");
    }

    static void writeCloseTag(TextBuffer buffer, String prefix, String name) {
        buffer.append(new StringBuffer("</").append(prefix).append(name).append(">\r\n").toString());
    }

    /**
     * Zero still gives a value, since String.valueOf(0) is "0", so the tag is not self-closing.
     */
    static void writeIntTag(TextBuffer buffer, String prefix, String name, int value) {
        CalDavClient.writeIntAttrTag(buffer, prefix, name, value, "");
    }

    static void writeIntAttrTag(TextBuffer buffer, String prefix, String name, int value, String attributes) {
        CalDavClient.writeValueAttrTag(buffer, prefix, name, String.valueOf(value), attributes);
    }

    static void writeValueTag(TextBuffer buffer, String prefix, String name, String value) {
        CalDavClient.writeValueAttrTag(buffer, prefix, name, value, "");
    }

    /**
     * A null or empty value gives a self-closing tag, e.g. prefix "D:" and name "getetag" write
     * <D:getetag/>. The value is XML-escaped.
     */
    static void writeValueAttrTag(TextBuffer buffer, String prefix, String name, String value, String attributes) {
        buffer.append(new StringBuffer("<").append(prefix).append(name).toString());
        if (attributes.length() > 0) {
            if (attributes.charAt(0) != ' ') {
                buffer.appendChar(' ');
            }
            buffer.append(attributes);
        }
        if (value != null && value.length() != 0) {
            buffer.append(new StringBuffer(">").append(xmlEscape(value)).append("</").append(prefix).append(name).append(">\r\n").toString());
        } else {
            buffer.append("/>\r\n");
        }
    }

    /**
     * A value of 0 is written as "0" and is not skipped, so for example PRIORITY:0 appears.
     */
    static void writeIntProperty(TextBuffer buffer, String name, int value) {
        CalDavClient.writeIntPropertyParams(buffer, name, value, "");
    }

    static void writeProperty(TextBuffer buffer, String name, String value) {
        CalDavClient.writePropertyParams(buffer, name, value, "");
    }

    static void writeIntPropertyParams(TextBuffer buffer, String name, int value, String params) {
        CalDavClient.writePropertyParams(buffer, name, String.valueOf(value), params);
    }

    /**
     * Null or empty values write nothing, so unset properties are left out. Parameters follow the
     * name after ';': name "ATTENDEE", params "CN=X" and value "v" give "ATTENDEE;CN=X:v". Text
     * values are escaped, and lines longer than 75 octets are folded.
     */
    static void writePropertyParams(TextBuffer buffer, String name, String value, String params) {
        if (value != null && value.length() > 0) {
            TextBuffer line = new TextBuffer();
            line.append(name);
            if (params.length() > 0) {
                line.append(";" + params);
            }
            // Escaping depends on the property name, so icalEscape gets both the name and the
            // value.
            line.append(new StringBuffer(":").append(icalEscape(name, value)).toString());
            buffer.append(fold(line.getText()));
        }
    }

    /**
     * Escapes a TEXT value (RFC 5545 3.3.11): backslash, ';', ',' and line breaks. Other values
     * (dates, rules, addresses, lists) are written as given.
     */
    private static String icalEscape(String name, String value) {
        // Only these four names are TEXT-escaped. An ATTENDEE value with a comma is written
        // unchanged.
        if (!name.equals("SUMMARY") && !name.equals("DESCRIPTION") && !name.equals("LOCATION") && !name.equals("COMMENT")) {
            return value;
        }
        // Backslashes are doubled first, so the ones added by later replacements stay single. CRLF
        // goes before LF, so a CRLF gives one "\n" and not two. For example, "a;b" becomes "a\;b".
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /** Undoes icalEscape on a value read back; "\\n" becomes a line feed. */
    private static String icalUnescape(String value) {
        // Values without a backslash are returned as they are.
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // A backslash keeps the next character, so "a\,b" becomes "a,b". A trailing lone
            // backslash is copied as it is.
            if (c == '\\' && i + 1 < value.length()) {
                c = value.charAt(++i);
                text.append(c == 'n' || c == 'N' ? '\n' : c);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    /** The line with CRLF, folded (CRLF and a space) so that no line passes 75 octets of UTF-8. */
    private static String fold(String line) {
        // Steps by code point, so a surrogate pair is never split, and each character's octet size
        // comes from its encoded bytes. For example, an 80-character ASCII line gives 75
        // characters, CRLF, a space and the last 5.
        StringBuffer folded = new StringBuffer();
        int octets = 0;
        for (int i = 0; i < line.length(); i += Character.charCount(line.codePointAt(i))) {
            String character = new String(Character.toChars(line.codePointAt(i)));
            int size = ByteUtil.toBytes(character).length;
            if (octets + size > 75) {
                folded.append("\r\n ");
                // The counter restarts at 1 because the leading space of the continuation counts
                // toward its 75 octets.
                octets = 1;
            }
            folded.append(character);
            octets += size;
        }
        // Every property line ends with CRLF, including unfolded ones.
        return folded.append("\r\n").toString();
    }

    /**
     * Handles named settings. A query returns the current value; a set stores the new value and
     * returns an empty string. Unrecognized names go to the base class.
     */
    protected String config(ConfigSetting param) throws ComponentException {
        if (param.is("FullRequest")) {
            // The raw request header bytes and body are joined as sent.
            return ByteUtil.fromBytes(requestHeaderBytes) + ByteUtil.fromBytes(requestBody.getBytes());
        }
        if (param.is("FullResponse")) {
            return super.getStatusLine() + "\r\n" + super.getResponseHeaderText() + "\r\n" + ByteUtil.fromBytes(super.getResponseBody());
        }
        if (param.is("Version")) {
            if (param.isQuery()) {
                return version;
            }
            version = param.getValue();
            return "";
        }
        if (param.is("ServerVersion")) {
            if (param.isQuery()) {
                return serverVersion;
            }
            serverVersion = param.getValue();
            return "";
        }
        if (param.is("ProductId")) {
            if (param.isQuery()) {
                return productId;
            }
            productId = param.getValue();
            return "";
        }
        if (param.is("ServerProductId")) {
            if (param.isQuery()) {
                return serverProductId;
            }
            serverProductId = param.getValue();
            return "";
        }
        if (param.is("DebugTrace")) {
            if (param.isQuery()) {
                // Booleans are reported as "True" or "False".
                return debugTrace ? "True" : "False";
            }
            debugTrace = param.getBoolValue();
            return "";
        }
        if (param.is("AuthScheme")) {
            if (param.isQuery()) {
                return String.valueOf(super.getAuthScheme());
            }
            // AuthScheme is stored by the base class, and this method only relays it.
            super.setAuthScheme(param.getIntValue());
            return "";
        }
        if (param.is("ExpandRecurringEvents")) {
            if (param.isQuery()) {
                return expandRecurringEvents ? "True" : "False";
            }
            expandRecurringEvents = param.getBoolValue();
            return "";
        }
        return super.config(param);
    }
}
