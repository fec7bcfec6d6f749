/*
 * Provides static PKI helpers. They map distinguished-name labels to OIDs, copy JCA RSA and DSA
 * keys into byte-array parameter holders, encrypt and decrypt PEM bodies with password-derived
 * triple-DES keys, and load certificates from files or bytes. The largest path, createPkcs12,
 * generates a fresh RSA or DSA key and builds a certificate for it, signed by that key or by an
 * issuer key. It then packs the key and certificates into a password-encrypted, HMAC-protected
 * PKCS#12 blob. The shared state is the static OID table and the three compiled patterns; they are
 * set up at class load and no method here changes them. acceptsServerCertificate combines the
 * certificate loaders and the digest formatter to check a server certificate against a configured
 * value.
 */
package ObmeLor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

/*
 * Static helpers for keys, certificates, PEM data and PKCS#12 stores.
 */ 
class PkiUtil {
  // key usage bit numbers
  public static final int USAGE_DIGITAL_SIGNATURE = 0;
  /**
   * Each usage number is also the index into BIT_MASKS and KEY_USAGE_NAMES, with bit 0 as the most
   * significant bit of the first key usage byte; for example USAGE_KEY_ENCRYPTION (2) selects mask
   * 1<<5 (0x20) and the name "Key Encryption".
   */
  public static final int USAGE_KEY_AUTHENTICATION = 1;
  public static final int USAGE_KEY_ENCRYPTION = 2;
  public static final int USAGE_DATA_ENCRYPTION = 3;
  public static final int USAGE_KEY_AGREEMENT = 4;
  public static final int USAGE_CERTIFICATE_SIGNING = 5;
  public static final int USAGE_KEY_SIGNING = 6;
  public static final int USAGE_ENCRYPTION_ONLY = 7;
  /**
   * Bits 8 to 13 lie past the first key usage byte; BIT_MASKS and KEY_USAGE_NAMES hold only eight
   * entries, so these values are not valid indexes into them.
   */
  public static final int BIT_VALUE_8 = 8;
  public static final int BIT_VALUE_9 = 9;
  public static final int BIT_VALUE_10 = 10;
  public static final int BIT_VALUE_11 = 11;
  public static final int BIT_VALUE_12 = 12;
  public static final int BIT_VALUE_13 = 13;
  
  public static final int NO_VALUE = -1;
  public static final int LEVEL_0 = 0;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;
  public static final int BYTE_MASK = 255;
  // mask to query a specific bit of a key usage byte
  public static final int[] BIT_MASKS = {
    1<<7, // digital signature
    1<<6, // key authentication
    1<<5, // key encipherment
    1<<4, // data encipherment
    1<<3, // key agreement
    1<<2, // certificate signing
    1<<1, // key signing
    1<<0  // encipher only
  };

  // Readable names for each key usage bit
  public static final String[] KEY_USAGE_NAMES = {
    "Digital Signatures",
    "Key Authentication",
    "Key Encryption",
    "Data Encryption",
    "Key Agreement",
    "Certificate Signing",
    "Key Signing",
    "Encryption Only"
  };
  
  public static final int SLOT_0 = 0;
  public static final int SLOT_1 = 1;
  public static final int SLOT_2 = 2;
  public static final int SLOT_3 = 3;
  public static final int SLOT_4 = 4;
  public static final int SLOT_5 = 5;
  public static final int SLOT_6 = 6;
  public static final int SLOT_7 = 7;
  public static final int SLOT_8 = 8;
  public static final int SLOT_9 = 9;
  public static final int SLOT_10 = 10;

  /**
   * CRLF is tried before a lone CR or LF, so a Windows line ending counts as one break rather than
   * two.
   */
  public static final String LINE_BREAK_REGEX = "(?:\\r\\n|\\r|\\n)";
  public static final String WHITESPACE_REGEX = "[ \\t]";
  /**
   * Matches one base64 run with at most two '=' pad characters; PEM bodies are matched as a series
   * of such runs, one per line.
   */
  public static final String BASE64_REGEX = "[a-zA-Z0-9+/]+={0,2}";
  /**
   * Group 2 captures the run of four or five dashes, and the backreference \2 requires the same
   * run around END. \3 requires the END label to repeat the BEGIN label, such as "RSA PRIVATE KEY"
   * or "CERTIFICATE". Group 8 holds optional "Name: value" header lines, whose values may continue
   * after a trailing backslash, and group 9 holds the base64 body lines.
   */
  public static final String PEM_BLOCK_REGEX =  
    "((-{4,5})" + WHITESPACE_REGEX + "?BEGIN ((((.+) (PRIVATE|PUBLIC)) KEY)|CERTIFICATE)" + WHITESPACE_REGEX + "?\\2)" + 
    LINE_BREAK_REGEX + "*((?:.*:(?:" + WHITESPACE_REGEX + "(?:[^\\\\\\r\\n]*(?:\\\\" + LINE_BREAK_REGEX + "?)?)*)?" + LINE_BREAK_REGEX + ")*)" + 
    LINE_BREAK_REGEX + "*((?:" + BASE64_REGEX + LINE_BREAK_REGEX + "+)+)(\\2" + WHITESPACE_REGEX + "?END \\3" + WHITESPACE_REGEX + "?\\2)" + 
    LINE_BREAK_REGEX + "*";
  /**
   * Group 1 is the header name (no colon, blank or line break) and group 2 the value up to the
   * line break, including lines continued with a trailing backslash; "DEK-Info: DES-EDE3-CBC,..."
   * yields the name "DEK-Info".
   */
  public static final String PEM_HEADER_REGEX = "([^: \\t\\r\\n]+)" + WHITESPACE_REGEX + "*:((?:[^\\\\\\r\\n]*(?:" + WHITESPACE_REGEX + "*\\\\" + LINE_BREAK_REGEX + ")*)+)" + LINE_BREAK_REGEX;
  /**
   * Group 1 is rsa or dss, group 2 the base64 key blob, group 3 the optional comment after the
   * next space.
   */
  public static final String SSH_KEY_REGEX = "ssh-(rsa|dss) ([a-zA-Z0-9+/]+={0,2})(?: (.*))?";
  public static PemPattern PEM_BLOCK_PATTERN = new PemPattern(PEM_BLOCK_REGEX, 6);

  public static PemPattern PEM_HEADER_PATTERN = new PemPattern(PEM_HEADER_REGEX, 6);
  public static PemPattern SSH_KEY_PATTERN = new PemPattern(SSH_KEY_REGEX, 6);

  /**
   * Maps dotted OID strings to the short labels used in distinguished-name text; lookupOidName
   * reads it forward and findOidKey searches it backward.
   */
  protected static Hashtable OID_NAMES = new Hashtable();
  static {
    // The email OID is also one of the OIDs stringTagFor marks as IA5String, so an "E=" value in
    // parseDistinguishedName gets tag 22 instead of 19.
    OidTableUtil.put(OID_NAMES, "1.2.840.113549.1.9.1", "E");
    OidTableUtil.put(OID_NAMES, "2.5.4.3", "CN");
    OidTableUtil.put(OID_NAMES, "2.5.4.6", "C");
    OidTableUtil.put(OID_NAMES, "2.5.4.7", "L");
    OidTableUtil.put(OID_NAMES, "2.5.4.8", "S");
    OidTableUtil.put(OID_NAMES, "2.5.4.9", "STREET");
    OidTableUtil.put(OID_NAMES, "2.5.4.10", "O");
    OidTableUtil.put(OID_NAMES, "2.5.4.11", "OU");
    OidTableUtil.put(OID_NAMES, "2.5.4.12", "T");
    OidTableUtil.put(OID_NAMES, "2.5.4.17", "PostalCode");
  }

  public static String lookupOidName(String oid) {
    return (String) OidTableUtil.get(OID_NAMES, oid);
  }

  public static DistinguishedName parseDistinguishedName(String dnString) {
    DistinguishedName dn = new DistinguishedName();

    // buffer collects the key and quotedParam the value, whether it is quoted or not.
    StringBuffer buffer = new StringBuffer();
    StringBuffer quotedParam = new StringBuffer();
    
    boolean readingKey=true;
    boolean readingQuote=false;
    boolean stopReading=false;
    
    for(int i=0;i<dnString.length();i++) {
      char c = dnString.charAt(i);
      
      // always read the key
      if(readingKey) {
        
        // Only the first '=' ends the key; any later '=' is kept as part of the value.
        if(c=='=')
          readingKey = false;
        else {
          // Spaces are dropped anywhere in the key, so " O" after a comma and "O" read the same.
          if(c!=' ') {
            buffer.append(c);
          }
        }
      } else {
        // we are reading the value
        if(readingQuote) {
          // we are reading a quoted value, so only stop at the caracter "
          if(c=='\"') {
            // The quote characters themselves are not kept, and text after a closing quote is
            // still appended until the next comma.
            readingQuote = false;
          } else {
            quotedParam.append(c);
          }
        } else {
          // we are not reading a quote yet
          if(c=='\"') {
            readingQuote = true;
          }
          // if we read a standard value stop only at the character ,
          else if (c==',') {
            // readingKey makes the next character start a new key, and stopReading makes the pair
            // below be emitted on this same comma. The end-of-string check sits only in the value
            // branch, so a last segment that never reaches '=' adds no pair.
            readingKey = true;
            stopReading = true;
          } else {
            quotedParam.append(c);
          }
        }
        
        // always end the reading at the end of the string
        if(i==dnString.length()-1)
          stopReading=true;
        
        // Add the newly read key/value pair
        if(stopReading) {
          // gather everything together
          AttributeTypeValue cc = new AttributeTypeValue();
          // Labels found in OID_NAMES become dotted OIDs; anything else, such as an OID already
          // written in dotted form, is kept as typed.
          String keyStr = findOidKey( buffer.toString() );

          cc.type.value = keyStr;
          // The tag depends only on the OID, so every value outside the IA5 OIDs listed in
          // stringTagFor is marked PrintableString.
          cc.value.tag = stringTagFor(keyStr);
          cc.value.data = ByteUtil.stringToBytes(quotedParam.toString());

          RelativeDistinguishedName rdn = new RelativeDistinguishedName();
          rdn.add(cc);
          dn.add(rdn);
          
          // Fresh buffers and a cleared stopReading let the next pair start empty; without this
          // reset, consecutive values would run together.
          buffer = new StringBuffer();
          quotedParam = new StringBuffer();
          stopReading=false;
        } // if stop
      } // if read quote
    } // for
    
    return dn;
  }
  
  private static String findOidKey(String value) {
    StringIterator keys = OidTableUtil.keys(OID_NAMES);
    while(keys.hasNext())
    {
      String key = (String)keys.next();
      String newValue = (String)OidTableUtil.get(OID_NAMES, key);
      if(value.equals(newValue))
        return key;
    } // while
    
    return value;
  } // findOidKey
  
  /**
   * Compares full dotted OIDs, so it must run after findOidKey has turned labels such as "E" into
   * OIDs.
   */
  private static int stringTagFor(String oid) {
    if( oid.equals("1.2.840.113549.1.9.1") ||
        oid.equals("0.9.2342.19200300.100.1.2.25") ||
        oid.equals("0.9.2342.19200300.100.1.3") ||
        oid.equals("1.2.840.113549.1.9.2") )
    {
      return 22; // IA5String
    } else {
      return 19; // PrintableString
    }
  }

  /**
   * Chooses between the two ASN.1 time texts by year, both in GMT with a trailing "Z". Years
   * before 2050 use the 13-character yyMMddHHmmssZ form and later years the 15-character
   * yyyyMMddHHmmssZ form. The string comparison works because the first four characters of ltime
   * are always the four-digit year.
   */
  public static String formatUtcTime(Date value) {
    // generate a short UTC form based on "yyMMddHHmmss"
    DateFormat df1 =  new SimpleDateFormat("yyMMddHHmmss");
    // Each formatter needs GMT set explicitly; SimpleDateFormat otherwise uses the JVM's default
    // zone and the "Z" suffix would not hold.
    df1.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    String stime = df1.format(value) + "Z";
    
    // generate a long UTC form based on "yyyyMMddHHmmss"
    DateFormat df2 =  new SimpleDateFormat("yyyyMMddHHmmss");
    df2.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    String ltime = df2.format(value) + "Z";
    
    // return the correct form based on the dates
    if(ltime.substring(0, 4).compareTo("2050")<0)
      return stime;
    else
      return ltime;
  }
  
  /**
   * Copies an RSA key pair's numbers into an RsaKeyParams as big-endian byte arrays and returns
   * null only when both keys are null. Public fields are filled when the holder reports a
   * non-empty public key string. Private fields are filled when hasPrivateKey is true and override
   * the modulus. A CRT private key also supplies the public exponent, both primes, both prime
   * exponents and the coefficient.
   */
  public static Object buildRsaKeyParams( PkiKeyHolder key ){
    // The casts fail for non-RSA keys; createPkcs12 calls this only when the issuer's getKeyType
    // returns 1.
    RSAPrivateKey privateKey = (RSAPrivateKey) key.getPrivateKey();
    RSAPublicKey publicKey = (RSAPublicKey) key.getPublicKey();
  
    if (privateKey == null && publicKey == null)
      return null;
  
    RsaKeyParams rsaParams = new RsaKeyParams();
    if (key.getPublicKeyString().length() > 0) {
      rsaParams.modulus = toUnsignedBytes(publicKey.getModulus());
      rsaParams.publicExponent = toUnsignedBytes(publicKey.getPublicExponent());
    }
    if (key.hasPrivateKey()) {
      rsaParams.modulus = toUnsignedBytes(privateKey.getModulus());
      rsaParams.privateExponent = toUnsignedBytes(privateKey.getPrivateExponent());
      if (privateKey instanceof RSAPrivateCrtKey) {
        RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey) privateKey;
        rsaParams.publicExponent = toUnsignedBytes(crtKey.getPublicExponent());
        rsaParams.primeP = toUnsignedBytes(crtKey.getPrimeP());
        rsaParams.primeQ = toUnsignedBytes(crtKey.getPrimeQ());
        rsaParams.primeExponentP = toUnsignedBytes(crtKey.getPrimeExponentP());
        rsaParams.primeExponentQ = toUnsignedBytes(crtKey.getPrimeExponentQ());
        rsaParams.crtCoefficient = toUnsignedBytes(crtKey.getCrtCoefficient());
      }        
    }
    return rsaParams;
  }
      
  /**
   * Works like buildRsaKeyParams for DSA: y comes from the public key and x from the private key.
   * p, g and q come from whichever key's params were read last, so a present private key's domain
   * parameters win. Returns null when both keys are null.
   */
  public static Object buildDsaKeyParams( PkiKeyHolder key ){
    DSAPrivateKey priKey = (DSAPrivateKey) key.getPrivateKey();
    DSAPublicKey pubKey = (DSAPublicKey) key.getPublicKey();
  
    if (priKey == null && pubKey == null)
      return null;
  
    DsaKeyParams result = new DsaKeyParams();
    DSAParams domainParams = null;
    if (key.getPublicKeyString().length() > 0) {
      result.y = toUnsignedBytes(pubKey.getY());
      domainParams = pubKey.getParams();
    }
    if (key.hasPrivateKey()) {
      result.x = toUnsignedBytes(priKey.getX());
      domainParams = priKey.getParams();
    }
    // If neither branch ran, p, g and q stay unset.
    if (domainParams != null) {
      result.p = toUnsignedBytes(domainParams.getP());
      result.g = toUnsignedBytes(domainParams.getG());
      result.q = toUnsignedBytes(domainParams.getQ());
    }
    return result;
  }
      
  /**
   * BigInteger.toByteArray gives minimal big-endian two's complement, so a positive value whose
   * top bit is set already carries a leading zero byte (128 becomes {0x00, 0x80}). Null passes
   * through as null.
   */
  private static byte[] toUnsignedBytes(BigInteger num) {
    if (num == null) {
      return null;
    }
    return num.toByteArray();
  }

  // opens an empty key store of the type that matches the store kind
  public static KeyStore openKeyStore(int storeType, String provider) {
    // Store kinds 2 and 3 give "pkcs12", and 4, 5 and every other value give "jks". The returned
    // KeyStore is not loaded yet, so load must be called before entries are read or added. A
    // provider is used only when its name is non-empty.
    String type = "jks";
    switch (storeType) {
      case 2:
      case 3:
        type = "pkcs12";
        break;
      case 4:
      case 5:
        type = "jks";
        break;
      default:
        break;
    }
    try {
      if (provider != null && provider.length() > 0)
        return KeyStore.getInstance(type, provider);
      return KeyStore.getInstance(type);
    }
    catch (Exception e) {
      // Any lookup failure, such as an unknown type or a missing provider, becomes PkiException
      // 271 carrying the cause's description.
      String msg = "Cannot open certificate store: " + PkiException.describe(e);
      throw new PkiException(271, msg);
    }
  }

  // decrypts a PEM formatted block
  public static byte[] decryptPemBody(byte[] data, String password, String alg, byte[] iv, boolean asBytes) {
    // Decrypts a PEM body with a key derived from password, using iv as the salt. A null alg, or
    // "none" in any case, means the body is plain and data is returned as given.
    if (alg == null || alg.equalsIgnoreCase("none"))
      return data;
  
    BlockCipher cipher = null;
    byte[] secretKey = null;
    byte[] iv2 = null;
  
    // Only triple-DES CBC is accepted, under its PEM name or its SSH-style name, with a 24-byte
    // key; any other name throws before a cipher is created.
    if (alg.equals("DES-EDE3-CBC") || alg.equals("3des-cbc")) {
      secretKey = new byte[24];
      // With asBytes the cipher gets eight zero bytes as IV, while iv still serves as the salt for
      // key derivation.
      if (asBytes)
        iv2 = new byte[8];
    } 
    else {
      throw new PkiException(
        271, "Cannot open certificate store: unknown algorithm identifer \"" + alg + "\".");
    }
  
    try {
      cipher = CipherFactory.create("3des");
    } 
    catch (Exception e) {
      throw new PkiException(
        271, PkiException.describe(e));
    }
    // Same mode value as encryptWith3Des; direction 1 here pairs with direction 2 there.
    CipherFactory.setMode(cipher, 1);
    CipherFactory.setDirection(cipher, 1);
          
    // Derive the key
    try {
      // deriveKey fills secretKey in place, so it must run before initDecrypt reads that array.
      PbeKeyDerivation kb = new PbeKeyDerivation();
      kb.setPassword(password);
      kb.setSalt(iv);
      kb.deriveKey(0, secretKey, null, asBytes);
      // Any failure in derivation or decryption is rewrapped as PkiException 271, so the exception
      // type does not tell a wrong password from corrupt data.
      data = cipher.initDecrypt(secretKey, asBytes ? iv2 : iv).doFinal(data, 0, data.length);
    } 
    catch (Exception cse) {
      throw new PkiException(
        271, 
        "Cannot open certificate store: could not decrypt data (" + PkiException.describe(cse) + ").");
    } 
    return data;
  }
    
  /**
   * Counterpart of decryptPemBody without asBytes: the same 8-byte iv is the salt for the 24-byte
   * key and the CBC IV, so decryptPemBody(result, pw, "DES-EDE3-CBC", iv, false) returns the
   * original data.
   */
  public static byte[] encryptWith3Des(byte[] data, String pw, byte[] iv) {
    BlockCipher cipher = null;
    byte[] secretKey = new byte[24];
    
    try {
      cipher = CipherFactory.create("3des");
    } 
    catch (Exception e) {
      throw new PkiException(271, PkiException.describe(e));
    }

    CipherFactory.setMode(cipher, 1);
    CipherFactory.setDirection(cipher, 2);
            
    try {
      PbeKeyDerivation kb = new PbeKeyDerivation();
      kb.setPassword(pw);
      kb.setSalt(iv);
      kb.deriveKey(0, secretKey, null, false);
      return cipher.initEncrypt(secretKey, iv).doFinal(data, 0, data.length);
    } 
    catch (Exception cse) {
      throw new PkiException(
        271,
        "Could not encrypt data (" + PkiException.describe(cse) + ").");
    } 
  }

  /**
   * Produces encrypted PEM text. A fresh random 8-byte IV drives the triple-DES encryption, and
   * the Proc-Type/DEK-Info header carries that IV in hex, so a reader can pass the same bytes back
   * as iv to decryptPemBody. header is passed to toPem as the block label.
   */
  public static byte[] encryptPem(byte[] data, String header, String pw)
  {
    byte[] iv = CipherFactory.randomBytes(8);
                
    data = encryptWith3Des(data, pw, iv);
  
    // The header fields end with an empty line ("\r\n\r\n"), which separates them from the base64
    // body as the block pattern's header group expects.
    return ByteUtil.toPem(
      data, header, 5,
      64, "Proc-Type: 4,ENCRYPTED\r\nDEK-Info: DES-EDE3-CBC," + ByteUtil.bytesToString(ByteUtil.toHexBytes(8, iv, true)) +
      "\r\n\r\n");
  }

  /**
   * Builds a PKCS#8 PrivateKeyInfo holding a two-prime RSAPrivateKey (version 0, no other-prime
   * infos) under the rsaEncryption OID. Every field of rsaKeyParams must be non-null and
   * non-empty, because ensureUnsigned reads the first byte of each.
   */
  public static PrivateKeyInfo buildRsaKeyInfo(RsaKeyParams rsaKeyParams) {

    RsaPrivateKeyAsn1 privateKey = new RsaPrivateKeyAsn1();

    privateKey.version.value = 0; //version

    // ensureUnsigned keeps each DER INTEGER positive; a leading byte of 0x80 or more would
    // otherwise read as negative.
    privateKey.modulus.value = ensureUnsigned(rsaKeyParams.modulus); //modulus
    privateKey.publicExponent.value = ensureUnsigned(rsaKeyParams.publicExponent); //public exponent
    privateKey.privateExponent.value = ensureUnsigned(rsaKeyParams.privateExponent); //private exponent
    privateKey.prime1.value = ensureUnsigned(rsaKeyParams.primeP); //prime1
    privateKey.prime2.value = ensureUnsigned(rsaKeyParams.primeQ); //prime2
    privateKey.exponent1.value = ensureUnsigned(rsaKeyParams.primeExponentP); //exponent1
    privateKey.exponent2.value = ensureUnsigned(rsaKeyParams.primeExponentQ); //exponent2
    privateKey.coefficient.value = ensureUnsigned(rsaKeyParams.crtCoefficient); //cofficient
    
    privateKey.otherPrimeInfos.present = false;

    
    PrivateKeyInfo result = new PrivateKeyInfo();

    result.version.value = 0; // version

    result.algorithm.oid.value = "1.2.840.113549.1.1.1"; // rsaEncryption
    // The inner RSAPrivateKey is encoded here and stored as octets, so later changes to privateKey
    // do not reach result.
    result.key.value = privateKey.encode();
    
    result.attributes.present = true;
    
    return result;
  }

  /**
   * DSA form of buildRsaKeyInfo: p, q and g go into the algorithm parameters, and only the private
   * value x is encoded as the key; y is not used.
   */
  private static PrivateKeyInfo buildDsaKeyInfo(DsaKeyParams dsaKeyParams){      
    DsaDomainParams domainParams = new DsaDomainParams();
    domainParams.g.value = ensureUnsigned(dsaKeyParams.g); //g
    domainParams.p.value = ensureUnsigned(dsaKeyParams.p); //p
    domainParams.q.value = ensureUnsigned(dsaKeyParams.q); //q
  
    DsaPrivateInteger privateInteger = new DsaPrivateInteger();
    privateInteger.value = ensureUnsigned(dsaKeyParams.x); //x
    
    PrivateKeyInfo result = new PrivateKeyInfo();

    result.version.value = 0; // version

    result.algorithm.oid.value = "1.2.840.10040.4.1"; // dsa
    result.algorithm.parameters = domainParams; // dsaParameters
    result.key.value = privateInteger.encode();
    
    result.attributes.present = true;
    
    return result;
  }

  // create a PKCS#12 store from the given parameters 
  public static byte[] createPkcs12( String distinguishedName,
                                     int serialNumber,
                                     String keyPassword,
                                     int yearsValid,
                                     PkiKeyHolder issuer,
                                     KeyHolder subject,
                                     Vector sanList,
                                     int keyLength) throws Exception {
    // RSA unless the issuer or the subject uses DSA
    String algorithm = "1.2.840.113549.1.1.1"; // rsaEncryption
    // Steps, in order: choose RSA or DSA, generate a key of keyLength bits and encrypt it into a
    // key bag, then build and sign a certificate for distinguishedName valid for yearsValid years.
    // After that it encrypts the certificate bags and MACs the whole safe, all with keyPassword.
    // DSA is chosen when the issuer, checked first, or else the subject reports "DSA"; a null
    // issuer or subject is skipped.
    if(issuer != null && issuer.getAlgorithm().equals("DSA"))
      algorithm = "1.2.840.10040.4.1"; //dsa
    else if(subject != null && subject.getAlgorithm().equals("DSA"))
      algorithm = "1.2.840.10040.4.1"; //dsa
    
    // generate the key, either RSA or DSA
    KeyGenerator certKeyGen = null;
    PrivateKeyInfo privateKeyInfo = null;
    if(algorithm.equals("1.2.840.113549.1.1.1")) {
      certKeyGen = new RsaKeyGenerator();
    
      certKeyGen.initialize(keyLength);
      // getKeyParams(true) gives the full private parameters needed for PKCS#8. The certificate
      // step later calls getKeyParams(false) on the same generator for the public half, so
      // certKeyGen must keep one key pair for the whole method.
      RsaKeyParams rsaParams = ((RsaKeyGenerator) certKeyGen).getKeyParams(true);
      privateKeyInfo = PkiUtil.buildRsaKeyInfo(rsaParams);
    }
    else if(algorithm.equals("1.2.840.10040.4.1")) {
      certKeyGen = new DsaKeyGenerator();

      certKeyGen.initialize(keyLength);

      DsaKeyParams dsaParams = ((DsaKeyGenerator) certKeyGen).getKeyParams(true);
      privateKeyInfo = PkiUtil.buildDsaKeyInfo(dsaParams);
    }
        
    // create the encryption scheme we use to protect our keys
    PbeParams pbeParams = new PbeParams();
  
    // generate a salt for the encryption
    byte[] salt = CipherFactory.randomBytes(8);
    CipherFactory.fillRandom(salt);
  
    // we use 2000 iterations
    pbeParams.salt.value = salt;
    // The same pbeParams object, and so the same 2000 iterations, is reused later for the
    // certificate bags.
    pbeParams.iterations.value = 2000;
  
    // wrap the encrypted key
    EncryptedPrivateKeyInfo encryptedInfo = new EncryptedPrivateKeyInfo();
    
    encryptedInfo.algorithm.oid.value = "1.2.840.113549.1.12.1.3";
    encryptedInfo.algorithm.parameters = pbeParams;
    // The OID given here must match algorithm.oid so a reader derives the same key; pbeEncrypt
    // maps it to a 192-bit key and triple-DES.
    encryptedInfo.data.value =
      pbeEncrypt(privateKeyInfo.encode(),
        "1.2.840.113549.1.12.1.3", pbeParams.salt.value,
        pbeParams.iterations.value, keyPassword);
  
    // create a local key identifier attribute
    Attribute localKeyId = new Attribute();
    localKeyId.type.value = "1.2.840.113549.1.9.21";
    OctetStringValue localKeyIdValue = new OctetStringValue();
    // This same Attribute object is attached to the first certificate bag, and the matching values
    // pair the private key with its certificate.
    localKeyIdValue.value = ByteUtil.intToBytes(1<<24);
    localKeyId.values.add(localKeyIdValue);
  
    // create a friendly name attribute
    Attribute friendlyName = new Attribute();
    friendlyName.type.value = "1.2.840.113549.1.9.20";
  
    // name made of 18 random digits
    String seed = "";
    // The friendly name is 18 characters, each from random.nextInt(9), encoded as UTF-16BE under
    // BMPString tag 30.
    Random random = new Random();
    for (int idx=0;idx<18;idx++)
      seed = seed + random.nextInt(9);
    
    BmpStringValue friendlyNameValue = new BmpStringValue();
    friendlyNameValue.setTag(30);
    friendlyNameValue.data = ByteUtil.encodeString(seed, "UTF-16BE");
    friendlyName.values.add(friendlyNameValue);
  
    // prepare the safe bag
    SafeBag keySafeBag = new SafeBag();
    keySafeBag.bagId.value = "1.2.840.113549.1.12.10.1.2";
    keySafeBag.bagValue.value = encryptedInfo;
    keySafeBag.attributes.add(localKeyId);
    keySafeBag.attributes.add(friendlyName);
  
    // prepare the safe bag list
    SafeBagSequence safeBagList = new SafeBagSequence();
    safeBagList.bags.add(keySafeBag);

    // wrap the safe bag list into a content info
    ContentData contentData = new ContentData();
    // The key bag list is encoded now with the first salt, so refilling that salt array later
    // leaves the key content unchanged.
    contentData.value = safeBagList.encode();
    ContentInfo keyContent = new ContentInfo();
    keyContent.contentType.value = "1.2.840.113549.1.7.1";
    keyContent.content.value = contentData;
  
    // create a version number
    VersionNumber versionNumber = new VersionNumber();
    versionNumber.value = 2;

    // create the certificate data
    CertificateStructure certificate = new CertificateStructure();
    certificate.tbs.version.value = versionNumber;
    // Signum 1 reads the int's bytes as a non-negative magnitude, so toByteArray adds a leading
    // zero when the top bit is set and the DER INTEGER stays positive.
    certificate.tbs.serialNumber.value = new BigInteger(1,ByteUtil.intToBytes(serialNumber)).toByteArray();
    
    // use the issuer's subject as the issuer name if the issuer is specified - otherwise this cert is self-issued
    if(issuer == null)
      certificate.tbs.issuer.value = parseDistinguishedName(distinguishedName);
    else
      certificate.tbs.issuer.value = parseDistinguishedName(issuer.getSubject());

    // Validity starts now, and notAfter adds yearsValid years on the local calendar; formatUtcTime
    // renders both in GMT. With no issuer, the issuer name is parsed from distinguishedName, so it
    // equals the subject name.
    certificate.tbs.validity.notBefore.value = PkiUtil.formatUtcTime(new Date());

    Calendar calendar = Calendar.getInstance();
    calendar.add(Calendar.YEAR, yearsValid);
    certificate.tbs.validity.notAfter.value = PkiUtil.formatUtcTime(calendar.getTime());
    certificate.tbs.subject.value = parseDistinguishedName(distinguishedName);

    byte[] keyIdentifier = null;
    // The public half comes from the same generator that produced the private key above.
    if(algorithm.equals("1.2.840.113549.1.1.1")) {
      RsaKeyParams rsaParams = ((RsaKeyGenerator) certKeyGen).getKeyParams(false);
      
      // encode the public key
      RsaPublicKeyEncoding publicKeyEncoding = new RsaPublicKeyEncoding();
      publicKeyEncoding.exponent.value = rsaParams.publicExponent; // exponent
      publicKeyEncoding.modulus.value = rsaParams.modulus; // modulus
      keyIdentifier = publicKeyEncoding.encode();
      
      // generate Subject Public Key Info
      byte[] asnData = new byte[keyIdentifier.length + 1];
      // The array is one byte longer and its first byte stays zero; that byte is the BIT STRING
      // unused-bits count, so the key octets start at index 1.
      System.arraycopy(keyIdentifier, 0, asnData, 1, keyIdentifier.length);
      
      certificate.tbs.subjectPublicKeyInfo.algorithm.oid.value = algorithm;
      certificate.tbs.subjectPublicKeyInfo.publicKey.value = asnData;
      // This value fits the self-signed case; when an issuer signs, it is overwritten below to
      // match the issuer's key type.
      certificate.tbs.signatureAlgorithm.oid.value = "1.2.840.113549.1.1.5"; //SHA1withRSAEncryption
    }
    else if(algorithm.equals("1.2.840.10040.4.1")) {
      DsaKeyParams dsaParams = ((DsaKeyGenerator) certKeyGen).getKeyParams(false);
      
      // generate Subject Public Key Info
      DsaDomainParams domainParameters = new DsaDomainParams();
      domainParameters.g.value = ensureUnsigned(dsaParams.g);
      domainParameters.p.value = ensureUnsigned(dsaParams.p);
      domainParameters.q.value = ensureUnsigned(dsaParams.q);
  
      DsaPublicKeyEncoding publicKey = new DsaPublicKeyEncoding();
      publicKey.value = ensureUnsigned(dsaParams.y);
      byte[] asn1PublicKey = publicKey.encode();
      // For DSA, keyIdentifier holds the encoded y, which is also sig's starting value before
      // signing.
      keyIdentifier = asn1PublicKey;
      
      byte[] asnData = new byte[asn1PublicKey.length + 1];
      System.arraycopy(asn1PublicKey, 0, asnData, 1, asn1PublicKey.length);
      
      certificate.tbs.subjectPublicKeyInfo.algorithm.oid.value = algorithm; // dsa
      certificate.tbs.subjectPublicKeyInfo.publicKey.value = asnData;
      certificate.tbs.subjectPublicKeyInfo.algorithm.parameters = domainParameters;
      
      certificate.tbs.signatureAlgorithm.oid.value = "1.2.840.10040.4.3"; //SHA1-with-DSA-Signature
    }
  
    // sanList must be non-null and hold ExtensionSource elements. Each becomes a non-critical
    // extension whose OID and value are copied from the source; an empty list writes no extensions
    // field.
    if(sanList.size()>0) {
      certificate.tbs.extensions.present = true;
      
      ExtensionList extensions = new ExtensionList();
      for(int i=0; i<sanList.size(); i++) {
        ExtensionSource source = (ExtensionSource)sanList.get(i);

        String oid = source.getOid();
        
        Extension subjAltName = new Extension();
        subjAltName.oid.value = oid;
        subjAltName.value.value = source.getValue();
        subjAltName.critical.present = false;
        
        extensions.add(subjAltName);
      }

      certificate.tbs.extensions.data = extensions.encode();
    }    

    // Sign the certificate
    byte[] sig = keyIdentifier;

    // Key type 1 selects RSA with SHA-1 and type 2 selects DSA. The TBS signature algorithm is
    // rewritten before encoding because it is part of the signed bytes and must equal the outer
    // algorithm.
    if (issuer != null) {
      // the issuer is a PKI key holder
      if (issuer.getKeyType() == 1)
      {
        // Sign with RSA
        certificate.signatureAlgorithm.oid.value = "1.2.840.113549.1.1.5"; //SHA1withRSAEncryption
        certificate.tbs.signatureAlgorithm.oid.value = certificate.signatureAlgorithm.oid.value;
        
        RsaKeyParams rsaKeyParams = (RsaKeyParams) PkiUtil
          .buildRsaKeyParams(issuer);
        RsaKeyGenerator keyGen = new RsaKeyGenerator();
        keyGen.setKeyParams(rsaKeyParams);

        sig = keyGen.sign(certificate.tbs.encode(), new Sha1Digest());
      } 
      else if (issuer.getKeyType() == 2) {
        // Sign with DSA
        certificate.signatureAlgorithm.oid.value = "1.2.840.10040.4.3"; //SHA1-with-DSA-Signature
        certificate.tbs.signatureAlgorithm.oid.value = certificate.signatureAlgorithm.oid.value;
  
        // DSA issuer key
        DsaKeyParams dsaKeyParams = (DsaKeyParams) PkiUtil
          .buildDsaKeyParams(issuer);
        DsaKeyGenerator keyGen = new DsaKeyGenerator();
        keyGen.setKeyParams(dsaKeyParams);

        // create signature value
        byte[] sigValue = keyGen.sign(certificate.tbs.encode());
        
        DsaSignatureValue dsaSigValue = new DsaSignatureValue();
        // The DSA signer's output is read as 40 bytes, r in the first 20 and s in the next 20, and
        // is repacked as the DER signature structure.
        dsaSigValue.r.value = ByteUtil.subArray(sigValue, 0, 20);
        dsaSigValue.s.value = ByteUtil.subArray(sigValue, 20, 20);
        sig = dsaSigValue.encode();

      }
    }
    else {
      // the subject is our own key
      if (algorithm.equals("1.2.840.113549.1.1.1")) {
        // RSA-signed
        certificate.signatureAlgorithm.oid.value = "1.2.840.113549.1.1.5"; //SHA1withRSAEncryption
        // The TBS algorithm was already set in the key-encoding branch, so only the outer field is
        // set here.
        sig = ((RsaKeyGenerator) certKeyGen).sign(certificate.tbs.encode(), new Sha1Digest());
      }
      else if (algorithm.equals("1.2.840.10040.4.1")) {
        certificate.signatureAlgorithm.oid.value = "1.2.840.10040.4.3"; //SHA1-with-DSA-Signature
        
        // create signature value
        byte[] sigValue = ((DsaKeyGenerator) certKeyGen).sign(certificate.tbs.encode());
        
        DsaSignatureValue dsaSigValue = new DsaSignatureValue();
        dsaSigValue.r.value = ByteUtil.subArray(sigValue, 0, 20);
        dsaSigValue.s.value = ByteUtil.subArray(sigValue, 20, 20);
        sig = dsaSigValue.encode();
      }
    }
  
    // prepare and add the signature

    byte[] asn = new byte[sig.length + 1];
    // The leading zero is again the BIT STRING unused-bits byte.
    System.arraycopy(sig, 0, asn, 1, sig.length);
    certificate.signatureValue.value = asn;

    // create the certificate ASN.1 structure
    CertificateHolder certHolder = new CertificateHolder();
    certHolder.value = certificate.encode();

    // create the certificate safe bag list
    SafeBagSequence keySafeBagList = new SafeBagSequence();
    // append the certificate as first bag
    addCertificateBag(keySafeBagList, localKeyId, certHolder);

    // append all certificates from the certPath, if any
    if (issuer != null) {
      // Each certificate in the issuer's chain follows the new certificate as its own bag, in
      // chain order and without a localKeyId, so only the first bag pairs with the key.
      PkiKeyHolder[] certPath = issuer.getCertificateChain();

      for (int i = 0; i < certPath.length; i++)
      {
        // create the certificate ASN.1 structure
        certHolder = new CertificateHolder();
        certHolder.value = certPath[i].getEncoded();

        // add as safe bag
        addCertificateBag(keySafeBagList, null, certHolder);
      }
    }

    // new salt for the certificate encryption
    CipherFactory.fillRandom(salt);
    // Refilling the array that pbeParams.salt.value already refers to gives the certificate bags a
    // new salt; the key bag was encoded earlier with the old one.
    pbeParams.salt.value = salt;

    // generate the content for the CMS envelope
    EncryptedData encryptedKeyBags = new EncryptedData();
    encryptedKeyBags.version.value = 0; // version number 0
    encryptedKeyBags.contentInfo.contentType.value = "1.2.840.113549.1.7.1"; // => PKCS7 data
    // pbeEncrypt maps this OID to a 40-bit RC2 key, unlike the 192-bit triple-DES OID used for the
    // key bag.
    encryptedKeyBags.contentInfo.algorithm.oid.value = "1.2.840.113549.1.12.1.6";
    encryptedKeyBags.contentInfo.algorithm.parameters = pbeParams;
    encryptedKeyBags.contentInfo.content.value =
      pbeEncrypt(
        keySafeBagList.encode(), "1.2.840.113549.1.12.1.6",
        pbeParams.salt.value, pbeParams.iterations.value, keyPassword);

    // prepare and enter the bag

    ContentInfo keyBags = new ContentInfo();
    // This content type marks encrypted data, unlike the plain data type on keyContent.
    keyBags.contentType.value = "1.2.840.113549.1.7.6";
    keyBags.content.value = encryptedKeyBags;

    // create the safe

    AuthenticatedSafe safeContent = new AuthenticatedSafe();

    // The safe holds the plain key content first and the encrypted certificate content second;
    // both the MAC and the pfx cover this order.
    safeContent.contents.add(keyContent);
    safeContent.contents.add(keyBags);

    // create the MAC data
    MacData macData = new MacData();

    // MAC the safe content with a SHA1 based key
    macData.mac.algorithm.oid.value = "1.3.14.3.2.26";
    macData.mac.algorithm.parameters.setPresent(false);
    byte[] macSalt = new byte[20];
    CipherFactory.fillRandom(macSalt);
    macData.macSalt.value = macSalt;
    // The MAC covers the encoding of safeContent, the same bytes placed in authSafe below; any
    // change to safeContent after this line would break verification.
    macData.mac.digest.value = macWithPassword(safeContent.encode(), macSalt, keyPassword);
    // With iterations absent, PKCS#12 readers assume 1, which matches the single iteration
    // macWithPassword uses.
    macData.iterations.setPresent(false);

    // seal and return the pfx
    Pfx pfx = new Pfx();
    // Version 3 is the PFX version PKCS#12 defines.
    pfx.version.value = 3;
    pfx.authSafe.contentType.value = "1.2.840.113549.1.7.1";
    pfx.authSafe.content.value = new OctetStringValue(safeContent.encode());
    pfx.macData = macData;

    return pfx.encode();
  }

  /**
   * Encrypts with a key and IV derived from password, salt and iterations using SHA-1, and the OID
   * picks the key length and cipher. Endings .1, .4 and .5 give 128 bits, .2 and .6 give 40 bits,
   * and .3 gives 192 bits. Endings .1 and .2 use RC4, .3 and .4 triple-DES, and .5 and .6 RC2. For
   * example .3 yields a 24-byte key and an 8-byte IV for triple-DES.
   */
  private static byte[] pbeEncrypt(
    byte[] data, String algorithm, byte[] salt, int iterations, String password) {
    // determine the key length
    int keyLength = 40;
    if (algorithm.equals("1.2.840.113549.1.12.1.1"))
      keyLength = 128;
    else
      if (algorithm.equals("1.2.840.113549.1.12.1.2"))
        keyLength = 40;
      else
        if (algorithm.equals("1.2.840.113549.1.12.1.3"))
          keyLength = 192;
        else
          if (algorithm.equals("1.2.840.113549.1.12.1.4"))
            keyLength = 128;
          else
            if (algorithm.equals("1.2.840.113549.1.12.1.5"))
              keyLength = 128;
            else
              if (algorithm.equals("1.2.840.113549.1.12.1.6"))
                keyLength = 40;
  
    // An OID outside the six listed keeps the 40-bit default length but matches no cipher branch,
    // so this empty array is returned.
    byte[] result = EmptyBytes.EMPTY;
  
    // prepare the key derivation
    PbeKeyDeriver keyDeriver = new PbeKeyDeriver();
    keyDeriver.setSalt(salt);
    keyDeriver.setDigest("SHA1");
    keyDeriver.setPassword(password);
          
    // Derive the key
    try {
      // Key and IV come from separate derivations over the same password, salt and iteration
      // count.
      byte[] secretKey = keyDeriver.deriveKey(iterations, keyLength/8);
      byte[] iv = keyDeriver.deriveIv(iterations, 8);
  
      if (algorithm.equals("1.2.840.113549.1.12.1.1") || 
        algorithm.equals("1.2.840.113549.1.12.1.2"))
      {
        result = Rc4Cipher.encrypt(data, secretKey); 
      } 
      else {
        if (algorithm.equals("1.2.840.113549.1.12.1.3") || 
          algorithm.equals("1.2.840.113549.1.12.1.4")) {
          result = TripleDesCipher.encrypt(data, secretKey, iv);
        } 
        else {
          if (algorithm.equals("1.2.840.113549.1.12.1.5") ||
            algorithm.equals("1.2.840.113549.1.12.1.6"))
          {
            result = Rc2Cipher.encrypt(data, secretKey, iv, keyLength);
          }
        }
      }
    } catch (Exception e) {
      // Every failure is reported as a wrong password, and the cause is not included.
      throw new PkiException(271,
        "Cannot open certificate store: The specified password is not correct.");
    }
  
    return result;
  }

  // prepends a zero byte when the leading byte reaches 128
  private static byte[] ensureUnsigned(byte[] value) {
    // Expects a non-empty array. {0x80, 0x01} becomes {0x00, 0x80, 0x01}, while {0x7F} is returned
    // as is; leading zeros are never removed.
    if ((value[0] & 0xFF) >= 128) {
      byte[] bytes = new byte[value.length + 1];
      System.arraycopy(value, 0, bytes, 1, value.length);
      value = bytes;
    }
    
    return value;
  }

  /**
   * Wraps an encoded certificate in an X.509 CertBag inside a SafeBag and appends it to seq; when
   * attr is non-null, it is the only attribute added.
   */
  private static void addCertificateBag(SafeBagSequence seq, Attribute attr, CertificateHolder holder)
  {
    CertBag certWrapper = new CertBag();
    certWrapper.certId.value = "1.2.840.113549.1.9.22.1";
    certWrapper.certValue.value = holder;

    SafeBag target = new SafeBag();
    target.bagId.value = "1.2.840.113549.1.12.10.1.3";
    target.bagValue.value = certWrapper;
    if(attr != null)
      target.attributes.add(attr);

    seq.bags.add(target);
  }

  // derives a key from the password and salt and applies it to the data
  private static byte[] macWithPassword(byte[] data, byte[] salt, String pw)
  {
    // The MAC key uses one iteration and 20 bytes, the HMAC-SHA1 key length.
    PbeKeyDeriver kDer = new PbeKeyDeriver();
    kDer.setSalt(salt);
    kDer.setDigest("SHA1");
    kDer.setPassword(pw);
    
    try {
      byte[] key = kDer.deriveMacKey(1, 20);
      return new HmacSha1(key).compute(data);
    }
    catch (Exception e) 
    {
      throw new PkiException(
        222, 
        "The specified password is not correct.");
    }
  }
  
  /**
   * Checks whether usage appears in certUsage, first as written, then with its comma-separated
   * items in reverse order. Trace: "A, B" fails as a substring, splits to ["A", "B"], is rebuilt
   * as "A" then "B, A", and "B, A" is tested. No other orders are tried, so "A, B, C" also matches
   * only "C, B, A".
   */
  public static boolean containsKeyUsage(String usage, String certUsage){
    // look for a contiguous string
    if(certUsage.indexOf(usage) >= 0)
      return true;
    
    String[] items = ByteUtil.split(usage,", ", true);
    
    usage = "";
    for(int i=0; i<items.length; i++) {
      String item = items[i];
      
      if(usage.length()>0)
        item = item + ", ";

      // Prepending reverses the order; the separator goes on the new item only once usage has
      // content, so no trailing ", " is left.
      usage = item + usage;
    }
    
    return certUsage.indexOf(usage) >= 0;
  }
  
  /**
   * Loads a certificate from a file.
   */
  public static X509Certificate loadCertificate(String filename) {
    return parseCertificate(readFileBytes(filename));
  }
  
  public static byte[] readFileBytes(String filename) {

    // read the entire file in one row
    FileInputStream fileStream = null;

    // open the file
    try {
      // A file that cannot be opened throws PkiException 303 before any size is read.
      fileStream = new FileInputStream(filename);
    }
    catch (IOException e) {
      String msg = "Could not open file (" + filename + ").";
      throw new PkiException(303, msg);
    }
    
    // The buffer size is taken from File.length before reading. A file that shrinks meanwhile ends
    // in the EOF error, and an empty file returns an empty array because a zero-length read
    // returns 0 at once.
    byte[] numBytesInFile = new byte[(int)new File(filename).length()];
    int startBytesFilled = 0;
    int bytesFilled = 0;
    
    try {
      // Loops because one read may return fewer bytes than asked; it stops at end of stream or
      // once the buffer is full.
      while( (bytesFilled = fileStream.read(numBytesInFile, startBytesFilled, numBytesInFile.length-startBytesFilled)) > 0
          && startBytesFilled < numBytesInFile.length) {
        startBytesFilled += bytesFilled;
      } // while
    }
    catch(IOException e) {
      throw new PkiException(305, "Could not read file contents (" + filename + ").");
    }
    finally {
      // close the file - ignore any returned exception
      try
      {
        // Closing in finally runs on success and on read failure, and close errors are dropped so
        // they never replace the result or the read error.
        fileStream.close();
      }
      catch (IOException e1) {} //ignore
    }
    
    if(startBytesFilled < numBytesInFile.length)
      throw new PkiException(305, "Could not read file contents: reached unexpected EOF (" + filename + ").");

    return numBytesInFile;
  }
  
  /**
   * Computes the specified digest of the data.
   * @param name Digest name
   * @param data Raw data
   * @return the formatted digest, or an empty string for empty data
   */
  public static String computeDigest(String name, byte[] data) {
    // Null or empty data returns "" without hashing.
    if(data == null || data.length==0) 
      return "";
    
    byte[] digest = EmptyBytes.EMPTY;
    
    try {
      // An unknown digest name or any digest failure leaves digest empty, so formatting runs on an
      // empty array instead of the call throwing.
      digest = DigestFactory.create(name).digest(data);
    }
    catch (Exception cue) {
    }
        
    // format the digest
    return ByteUtil.formatHex(ByteUtil.toHex(8, digest, 0, digest.length));
  }
  
  /*
   * Returns the decoded body of the first PEM block in the data,
   * or the data unchanged if there is no PEM block
   */
  protected static byte[] unwrapPem(byte[] rawData)
  {
    // find the PEM-style header
    MatchResult match = PEM_BLOCK_PATTERN.match(ByteUtil.bytesToString(rawData));
    
    // see whether we found it
    if( !match.found() ) 
      return rawData;
  
    // decode base-64
    return ensurePositive(ByteUtil.decodeBase64(match.group(9)));
  }

  /**
   * Returns data unchanged when ByteUtil.isPositive accepts it, otherwise ByteUtil.padLeft(1,
   * data); unwrapPem applies this to every decoded PEM body.
   */
  public static byte[] ensurePositive(byte[] data)
  {
    if (!ByteUtil.isPositive(data))
      data = ByteUtil.padLeft(1, data);
  
    return data;
  }
  
  /**
   * Decodes with the JDK X.509 CertificateFactory. Null or empty input throws PkiException 280
   * before the factory is created, and any decoding error is rewrapped with the same code.
   */
  public static X509Certificate parseCertificate(byte[] unwrappedCert) {
    // create an X509 certificate factory
    CertificateFactory factory = null;

    if(unwrappedCert==null || unwrappedCert.length == 0)
      throw new PkiException(
        280, 
        "The certificate could not be decoded: certificate data is empty.");

    InputStream binaryCertificate = new ByteArrayInputStream(unwrappedCert);
    
    // decode the certificate
    try {
      factory= CertificateFactory.getInstance("X.509");
      return (X509Certificate) factory.generateCertificate(binaryCertificate);
    } 
    catch (Exception e) 
    {
      // build our error message
      String msg = "The certificate could not be decoded: " + PkiException.describe(e);
          
      throw new PkiException(280, msg);
    } 
    finally {
      // make sure to clean up
      try {
        // The stream is closed in finally on both paths, and close failures are ignored.
        if (binaryCertificate != null)
          binaryCertificate.close();
      } 
      catch (IOException e) 
      {
      }
    }
  }  

  /*
   * Whether a server certificate is accepted under the sslcert setting: TRUSTED (or nothing) leaves
   * it to the JDK's trust store; otherwise only the certificate given is accepted, as PEM text, as
   * the path to a certificate file, or as its MD5 or SHA-1 thumbprint (hex, colons optional).
   */
  public static boolean acceptsServerCertificate(String sslCert, X509Certificate server, boolean trusted) {
    // Null and blank values behave like "TRUSTED" and return the caller's trust decision
    // unchanged.
    String value = sslCert == null ? "" : sslCert.trim();
    if (value.length() == 0 || value.equalsIgnoreCase("TRUSTED"))
      return trusted;

    byte[] der;
    try {
      // A server certificate that cannot be encoded can match no thumbprint, so it is rejected.
      der = server.getEncoded();
    }
    catch (Exception e) {
      return false;
    }

    X509Certificate expected = null;
    // Text containing "-----BEGIN" is read as PEM, and otherwise an existing file path is loaded.
    // Malformed PEM or an unreadable file raises PkiException from those helpers instead of
    // returning false.
    if (value.indexOf("-----BEGIN") >= 0)
      expected = parseCertificate(unwrapPem(ByteUtil.stringToBytes(value)));
    else if (new File(value).isFile())
      expected = loadCertificate(value);
    // X509Certificate.equals compares encoded forms, so only a byte-identical certificate is
    // accepted, whatever trusted says.
    if (expected != null)
      return server.equals(expected);

    // Colons and whitespace are stripped from the value, colons are removed from each computed
    // digest, and case is ignored, so "AB:CD" and "abcd" match alike; either the MD5 or the SHA-1
    // value is accepted.
    String thumbprint = value.replaceAll("[:\\s]", "");
    return thumbprint.equalsIgnoreCase(computeDigest("MD5", der).replace(":", ""))
      || thumbprint.equalsIgnoreCase(computeDigest("SHA1", der).replace(":", ""));
  }
}
