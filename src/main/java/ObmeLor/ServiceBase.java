package ObmeLor;

/** Root class of the script engine's services. */
class ServiceBase {
}
