package ObmeLor;

/**
 * A calendar alarm, as part of an event or to-do
 */
public class Alarm implements Cloneable
{
  /**
   * Action codes as used by load and serialize: 0 none, 1 AUDIO, 2 DISPLAY, 3 EMAIL. setAction
   * keeps the value in 0 to 3.
   */
  private int action = 0;
  private String attachment;
  private String formatType;
  private String duration;
  private String description;
  private String attendee;
  private String summary;
  private String trigger;
  private int repeat = 0;

  /**
   * Create a new Alarm object.
   */
  public Alarm() {
    reset();
  }

  /**
   * Create a new Alarm object with the given properties.
   */
  public Alarm(String trigger, int action) {
    reset();
    setTrigger(trigger);
    setAction(action);
  }

  /**
   * Reset the Alarm to its default state.
   */
  public void reset()
  {
    attachment = "";
    formatType = "";
    duration   = "";
    description = "";
    attendee    = "";
    summary     = "";
    trigger     = "";
    action = 0;
    repeat = 0;
  }

  /**
   * Set the action
   * @param a The action of this alarm (0 to 3)
   * @exception MailException The action is out of range
   */
  public void setAction(int a)
  throws MailException
  {
    // Values outside 0 to 3 throw error 222 and leave the current action unchanged.
    if (a >= 0 && a < 4) action = a;
    else throw new MailException(222, "Invalid value for AlarmAction.");
  }

  /**
   * Set the Attachemnt.
   * @param a The Attachment
   * @exception MailException Calendar error has occured
   */
  public void setAttachment(String a)
  throws MailException
  { attachment = a; }

  /**
   * Set the Format Type
   * @param a The Format Type
   * @exception MailException Calendar error has occured
   */
  public void setFormatType(String a)
  throws MailException
  { formatType = a; }

  /**
   * Set the Duration
   * @param a The Duration
   * @exception MailException Calendar error has occured
   */
  public void setDuration(String a)
  throws MailException
  { duration = a; }

  /**
   * Set the Description
   * @param a The Description
   * @exception MailException Calendar error has occured
   */
  public void setDescription(String a)
  throws MailException
  { description = a; }

  /**
   * Set the Attendee
   * @param a The Attendee
   * @exception MailException Calendar error has occured
   */
  public void setAttendee(String a)
  throws MailException
  { attendee = a; }

  /**
   * Set the Summary
   * @param a The Summary
   * @exception MailException Calendar error has occured
   */
  public void setSummary(String a)
  throws MailException
  { summary = a; }

  /**
   * Set the Trigger
   * @param a The Trigger
   * @exception MailException Calendar error has occured
   */
  public void setTrigger(String a)
  throws MailException
  { trigger = a; }

  /**
   * Set the Repeat
   * @param a The Repeat
   * @exception MailException Calendar error has occured
   */
  public void setRepeat(int a)
  throws MailException
  { repeat = a; }

  /**
   * Get the Action
   * @return The Action part of the alarm
   */
  public int getAction() { return action; }

  /**
   * Get the Attachment
   * @return The Attachemnt part of the alarm
   */
  public String getAttachment() { return attachment; }

  /**
   * Get the Format Type
   * @return The Format Type part of the alarm
   */
  public String getFormatType() { return formatType; }

  /**
   * Get the Duration
   * @return The Duration part of the alarm
   */
  public String getDuration() { return duration; }

  /**
   * Get the Description
   * @return The Description part of the alarm
   */
  public String getDescription() { return description; }

  /**
   * Get the Attendee
   * @return The Attendee part of the alarm
   */
  public String getAttendee() { return attendee; }

  /**
   * Get the Summary
   * @return The Summary part of the alarm
   */
  public String getSummary() { return summary; }

  /**
   * Get the Trigger
   * @return The Trigger part of the alarm
   */
  public String getTrigger() { return trigger; }

  /**
   * Get the Repeat
   * @return The Repeat part of the alarm
   */
  public int getRepeat() { return repeat; }

  /**
   * Fill the property objects from the data in IcalReader
   * @param r The IcalReader to load from
   * @param alarmSpec The XPATH to the alarm to load
   * @exception MailException Calendar error has occured
   */
  public void load(IcalReader r, String alarmSpec)
  throws MailException
  {
    PropertyLookup pl = new PropertyLookup();
    // Each property is read by appending its child name to alarmSpec.
    String action = pl.getValue(r, alarmSpec, "/ACTION");
    String duration = pl.getValue(r, alarmSpec, "/DURATION");
    String description = pl.getValue(r, alarmSpec, "/DESCRIPTION");
    String attendee = pl.getValue(r, alarmSpec, "/ATTENDEE");
    String summary = pl.getValue(r, alarmSpec, "/SUMMARY");
    String trigger = pl.getValue(r, alarmSpec, "/TRIGGER");
    String attachment = pl.getValue(r, alarmSpec, "/ATTACH");
    String repeat = pl.getValue(r, alarmSpec, "/REPEAT");

    // Values are stored as returned by the lookup, without any checks.
    setDuration(duration);
    setDescription(description);
    setAttendee(attendee);
    setSummary(summary);
    setTrigger(trigger);
    setAttachment(attachment);
    setRepeat(pl.toInt(repeat));

    // A missing or unknown ACTION maps to 0, so serialize will produce nothing for this alarm.
    if (action.equals("AUDIO")) setAction(1);
    else if (action.equals("DISPLAY")) setAction(2);
    else if (action.equals("EMAIL")) setAction(3);
    else setAction(0);

    String attachPath = alarmSpec + "/ATTACH";
    // FMTTYPE is read as an attribute of the ATTACH element. If the read fails (no ATTACH), the
    // error is swallowed and the previous format type is kept.
    try {
      r.setXPath(attachPath);
      String formatType = r.getAttribute("FMTTYPE");
      setFormatType(formatType);
    } catch (MailException e) {
    }
  }

  /**
   * Serialize the data within the Alarm into
   * a VALARM component
   * @return The Alarm.
   * @exception MailException Calendar error has occured
   */
  public String serialize()
  {
    IcalBuffer w = new IcalBuffer();

    // Action 0 means no alarm. An empty string is returned before any validation runs.
    if (getAction() == 0) {
      return "";
    }
    if (trigger.length() == 0) {
      throw new MailException(702, "A Trigger is required for each alarm.");
    }
    // DURATION and REPEAT go together. For example, "PT5M" with repeat 0 throws 703, and so does
    // an empty duration with repeat 2.
    if (duration.length() > 0 && repeat == 0) {
      throw new MailException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
    }
    if (duration.length() == 0 && repeat > 0) {
      throw new MailException(703, "Alarm Duration and Repeat must both have a value, or both be 0.");
    }

    // The format is trimmed only when the raw value is non-empty. For example, " audio/basic "
    // gives "FMTTYPE=audio/basic".
    String params = "";
    if (getFormatType().length() > 0) {
      String format = getFormatType().trim();
      params = "FMTTYPE=" + format;
    }

    // Common properties come first, in the order TRIGGER, DURATION, REPEAT, then the
    // action-specific ones, then END.
    CalDavClient.writeProperty(w, "BEGIN", "VALARM");
    CalDavClient.writeProperty(w, "TRIGGER", getTrigger());
    CalDavClient.writeProperty(w, "DURATION", getDuration());
    CalDavClient.writeIntProperty(w, "REPEAT", getRepeat());

    // The FMTTYPE params apply only to the attachment, which only AUDIO and EMAIL emit.
    switch (getAction()) {
    case 1:
      CalDavClient.writeProperty(w, "ACTION", "AUDIO");
      CalDavClient.writePropertyParams(w, "ATTACH", getAttachment(), params);
      break;

    case 2:
      CalDavClient.writeProperty(w, "ACTION", "DISPLAY");
      CalDavClient.writeProperty(w, "DESCRIPTION", getDescription());
      break;

    case 3:
      CalDavClient.writeProperty(w, "ACTION", "EMAIL");
      CalDavClient.writeProperty(w, "SUMMARY", getSummary());
      CalDavClient.writeProperty(w, "DESCRIPTION", getDescription());
      CalDavClient.writeProperty(w, "ATTENDEE", getAttendee());
      CalDavClient.writePropertyParams(w, "ATTACH", getAttachment(), params);
      break;

    // This is reached only when action is outside 1 to 3, which setAction does not allow.
    default:
      throw new MailException(222, "Invalid action encountered when building an alarm.");
    }
    CalDavClient.writeProperty(w, "END", "VALARM");

    return w.getText();
  }

  /**
   * Call the base class Object clone method
   */
  public Object clone()
  throws CloneNotSupportedException
  {
    return super.clone();
  }
}
