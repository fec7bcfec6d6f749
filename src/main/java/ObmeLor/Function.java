package ObmeLor;

/** Root class of the script engine's functions. */
class Function {
}
