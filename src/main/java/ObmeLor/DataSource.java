package ObmeLor;

/** The connection a module source was opened for. */
interface DataSource {
}
