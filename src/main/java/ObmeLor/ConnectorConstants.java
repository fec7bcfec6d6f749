/*
 * Supplies descriptor fragments for connector inputs, outputs and namespaces, the key strings that
 * repeat those inputs' names, and integer codes for the enumerated settings. Composite fragments
 * such as OUTPUT_SSL_ALL, INPUT_FIREWALL and INPUT_PROXY are built by plain string concatenation
 * of smaller pieces. Each group of integer codes pairs with the values attribute of one input, and
 * each KEY_ string equals the name of the input it stands for. buildOpsNamespace produces a
 * per-service namespace declaration in the same shape as NS_SSL and NS_META.
 */
package ObmeLor;

/**
 * Common definitions for reuse throughout the Connector.
 */
public class ConnectorConstants
{
  /**
   * The private constructor keeps the class from being instantiated, since every member is static.
   */
  private ConnectorConstants() {}

  /**
   * Declares the ssl prefix used by the ssl: output names below.
   */
  public static String NS_SSL =
    "<ns prefix='ssl' name='http://www.vendor.example/ns?ssl/' />";


  /**
   * Declares the meta prefix, in the same shape that buildOpsNamespace produces for services.
   */
  public static String NS_META =
    "<ns prefix='meta' name='http://www.vendor.example/ns?meta/' />";


  /**
   * The values list is in the same order as SSL_MODE_NONE through SSL_MODE_AUTO, so a value's
   * position in the list equals its code, for example EXPLICIT is third and SSL_MODE_EXPLICIT is
   * 2.
   */
  public static String INPUT_SSL_MODE =
    "<input name=sslmode              " +
                 "desc='The SSL mode to use while connecting to your server.' "+
                 "default='NONE' "+
                 "values='NONE,IMPLICIT,EXPLICIT,AUTO' " +
    "/>";

  /**
   * KEY_TRANSFER_MODE holds this input's name.
   */
  public static String INPUT_TRANSFER_MODE =
    "<input name=transfermode         desc='The mode to be used to transfer the file.' " +
    "values='DEFAULT,ASCII,BINARY' default='DEFAULT'" +
    "/>";

  /**
   * Both inputs are marked required, and each takes its value from the source named in its source
   * attribute; the secret key input also carries style='password'.
   */
  public static String INPUT_ACCESS_KEYS =
      "<input name=accesskey           desc='The Amazon Web Services access key.' " +
    "required=true source='aws_accesskey'/>" +
      "<input name=secretkey           desc='The Amazon Web Services secret key.' " +
    "required=true source='aws_secretkey' style='password'/>";

  /**
   * The input names end in '#', while KEY_HEADER_NAME and KEY_HEADER_VALUE hold the same names
   * without that suffix.
   */
  public static String INPUT_HEADERS =
      "<input name=header:name#            desc='The name for each custom header to pass with the request.' " +
      "/>" +
      "<input name=header:value#           desc='The value for each custom header to pass with the request.' " +

    "/>";

  /**
   * Kept as its own field so it can be used alone or as the first part of OUTPUT_SSL_ALL.
   */
  public static String OUTPUT_SSL_ISSUER =
      "<output name=ssl:issuer          desc='The issuer of the SSL certificate.' " +
    "/>";

  public static String OUTPUT_SSL_SUBJECT =
      "<output name=ssl:subject         desc='The subject of the SSL certificate.' " +
    "/>";

  /**
   * This must stay below OUTPUT_SSL_ISSUER and OUTPUT_SSL_SUBJECT, because static fields
   * initialize in textual order and naming them by simple name before their declarations is an
   * illegal forward reference. The ssl:status# entry depends on the showsslstatus input.
   */
  public static String OUTPUT_SSL_ALL =
    OUTPUT_SSL_ISSUER + OUTPUT_SSL_SUBJECT +
      "<output name=ssl:effectivedate    desc='A date before which the certificate is not valid.'/>" +
      "<output name=ssl:expirationdate   desc='A date after which the certificate is not valid.'/>" +
      "<output name=ssl:publickey        desc='The public key of the certificate.'/>" +
      "<output name=ssl:serialnum        desc='The serial number of the certificate encoded as a String.'/>" +
      "<output name=ssl:status#          desc='Shows the progress of the secure connection. Only returned if &apos;showsslstatus&apos; is TRUE.'/>";

  /**
   * Filled only when the showlog input is TRUE.
   */
  public static String OUTPUT_LOG =
      "<output name=log#                desc='The log for all the communication between the client and the server. Only returned if &apos;showlog&apos; is TRUE.'/>";

  public static String OUTPUT_ERROR =
      "<output name=error#              desc='List of any non-fatal errors encountered during the operation.'/>";

  /**
   * KEY_SSL_CERT holds this input's name.
   */
  public static String INPUT_SSL_CERT =
      "<input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' " +
                 "def='TRUSTED'" +
    "/>";

  public static String INPUT_SHOW_SSL_STATUS =
      "<input name=showsslstatus       desc='Whether to return the list of SSL status messages.' " +
                 "values='FALSE,TRUE' default='FALSE'" +
    "/>";

  /**
   * Controls whether OUTPUT_LOG is returned; it defaults to FALSE.
   */
  public static String INPUT_SHOW_LOG =
      "<input name=showlog             desc='Whether to return the list of log messages generated during the operation.' " +
                 "values='FALSE,TRUE' default='FALSE'" +
    "/>";

  public static String KEY_SSL_CERT            = "sslcert";

  public static String INPUT_CHARSET =
      "<input name='charset'           desc='The charset of exchange/transferred data.' " +
                 "default='UTF-8'" +
    "/>";

  public static String INPUT_LOG_FILE =
      "<input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'" +
    "/>";

  /**
   * KEY_TIMEOUT holds this input's name; the default is 60 seconds, and 0 disables the limit.
   */
  public static String INPUT_TIMEOUT =
      "<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' " +
                 "default='60' " +
    "/>";

  /**
   * firewall_type values map to FIREWALL_TYPE_TUNNEL 3, SOCKS4 1 and SOCKS5 2. FIREWALL_TYPE_NONE
   * is 0.
   */
  public static String INPUT_FIREWALL =
      "<input name='firewall_server'   desc='IP Address or host name of the firewall.' " +
                 "source='firewall_host' " +
    "/>" +
      "<input name='firewall_port'     desc='Port number of the firewall.' " +
                 "source='firewall_port' " +
    "/>" +
      "<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' " +
                 "source='firewall_user' " +
    "/>" +
      "<input name='firewall_password' desc='Password used to authenticate with the firewall.' " +
                 "source='firewall_password' " +
    "/>" +
      "<input name='firewall_type'     desc='The type of the firewall.' " +
                 "values='TUNNEL,SOCKS4,SOCKS5' " +
                 "source='firewall_type' " +
                 "default='TUNNEL'" +
    "/>";

  /**
   * proxy_ssltype values map to PROXY_SSL_TYPE_* 0 to 3 in the listed order. The auth constants
   * use their own numbering: BASIC 0, PROPRIETARY 1, DIGEST 2, NTLM 3, NONE 4.
   */
  public static String INPUT_PROXY =
      "<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' " +
                 "source='proxy_server' " +
    "/>" +
      "<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. " +
                     "This takes precedence over other proxy settings and is not " +
                     "available in Java.' " +
                 "source='proxy_auto' " +
                 "values='TRUE,FALSE' " +
                 "default='FALSE' " +
    "/>" +
      "<input name='proxy_port'        desc='Port number of the proxy server.' " +
                 "source='proxy_port' " +
    "/>" +
      "<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' " +
                 "source='proxy_user' " +
    "/>" +
      "<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' " +
                 "source='proxy_password' " +
    "/>" +
      "<input name='proxy_authscheme'  desc='The proxy server&apos;s authentication scheme.'  "  +
                 "values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' " +
                 "def='BASIC' " +
    "/>" +
      "<input name='proxy_authtoken'   desc='The proxy authentication token.' " +
    "/>" +
      "<input name='proxy_ssltype'     desc='The proxy server&apos;s SSL type.'  "   +
                  "values='AUTO, ALWAYS, NEVER, TUNNEL' " +
                  "def='AUTO'" +
    "/>";

  /**
   * For every firewall and proxy input that has a source attribute, these keys equal both its name
   * and its source.
   */
  public static String KEY_FIREWALL_TYPE     = "firewall_type";
  public static String KEY_FIREWALL_SERVER   = "firewall_server";
  public static String KEY_FIREWALL_PORT     = "firewall_port";
  public static String KEY_FIREWALL_USER     = "firewall_user";
  public static String KEY_FIREWALL_PASSWORD = "firewall_password";
  public static String KEY_PROXY_SERVER      = "proxy_server";
  public static String KEY_PROXY_AUTO        = "proxy_auto";
  public static String KEY_PROXY_PORT        = "proxy_port";
  public static String KEY_PROXY_USER        = "proxy_user";
  public static String KEY_PROXY_PASSWORD    = "proxy_password";
  public static String KEY_PROXY_SSL_TYPE    = "proxy_ssltype";
  public static String KEY_PROXY_AUTH_SCHEME = "proxy_authscheme";
  public static String KEY_PROXY_AUTH_TOKEN  = "proxy_authtoken";
  public static String KEY_TIMEOUT           = "timeout";

  public static String KEY_TRANSFER_MODE = "transfermode";


  public static String KEY_HEADER_NAME        = "header:name";
  public static String KEY_HEADER_VALUE       = "header:value";

  /**
   * Codes for the sslmode input's values, in that list's order.
   */
  public static int SSL_MODE_NONE             = 0;
  public static int SSL_MODE_IMPLICIT         = 1;
  public static int SSL_MODE_EXPLICIT         = 2;
  public static int SSL_MODE_AUTO             = 3;

  public static int PROXY_SSL_TYPE_AUTO       = 0;
  public static int PROXY_SSL_TYPE_ALWAYS     = 1;
  public static int PROXY_SSL_TYPE_NEVER      = 2;
  public static int PROXY_SSL_TYPE_TUNNEL     = 3;

  /**
   * The values list in INPUT_PROXY is ordered BASIC, DIGEST, PROPRIETARY, NONE, NTLM, so a
   * scheme's position there is not its code; for example DIGEST is second in the list but its code
   * is 2, and NTLM is last but its code is 3.
   */
  public static int PROXY_AUTH_BASIC          = 0;
  public static int PROXY_AUTH_PROPRIETARY    = 1;
  public static int PROXY_AUTH_NTLM           = 3;
  public static int PROXY_AUTH_DIGEST         = 2;
  public static int PROXY_AUTH_NONE           = 4;

  /**
   * TRUE, listed first in proxy_auto's values, maps to 1 here, and FALSE maps to 0.
   */
  public static int PROXY_AUTO_TRUE           = 1;
  public static int PROXY_AUTO_FALSE          = 0;

  /**
   * NONE is not offered in firewall_type's values, so an input left at its default selects TUNNEL,
   * code 3.
   */
  public static int FIREWALL_TYPE_NONE        = 0;
  public static int FIREWALL_TYPE_SOCKS4      = 1;
  public static int FIREWALL_TYPE_SOCKS5      = 2;
  public static int FIREWALL_TYPE_TUNNEL      = 3;


  /**
   * Uses the service name as the prefix and 1 as the version.
   */
  public static String buildOpsNamespace(String serviceName)
  { return buildOpsNamespace(serviceName, serviceName, 1); }

  /**
   * Uses major version 1.
   */
  public static String buildOpsNamespace(
    String serviceName,
    String serviceAlias)
  { return buildOpsNamespace(serviceName, serviceAlias, 1); }

  /**
   * Arguments are inserted as they are, so they must not contain single quotes. For example, with
   * name "Ftp", alias "ftp" and version 2, the result has prefix='ftp' and a name attribute that
   * ends with "FtpOps/v2/".
   */
  public static String buildOpsNamespace(String serviceName, String serviceAlias, int majorVersion)
  { return "<ns prefix='" + serviceAlias + "' name='http://www.vendor.example/ns?" + serviceName + "Ops/v" + majorVersion + "/' />"; }

}
