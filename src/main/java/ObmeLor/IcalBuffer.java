package ObmeLor;

/** TextBuffer under the name Alarm uses for the VALARM text it writes. */
class IcalBuffer extends TextBuffer {
}
