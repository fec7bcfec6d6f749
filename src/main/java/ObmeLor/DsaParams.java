package ObmeLor;

/** Dss-Parms as read from a certificate. */
class DsaParams extends DsaDomainParams {
}
