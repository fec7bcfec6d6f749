package ObmeLor;

import java.io.IOException;

import belvomex.RSBException;

/**
 * Parses a SOAP response into the request's "_input" property bag and returns that same bag.
 */
class SoapParser implements ResponseParser
{
  /**
   * Generate a message describing a caught throwable. Includes message as well
   * as stack trace.
   *
   * @param e Throwable to process
   */
  private String formatFailure(Throwable e)
  {
    String  m=e.getMessage()+"\r\n"+RangeUtil.formatStackTrace(e);
    return "Failure parsing SOAP: "+m;
  }
  
  /**
   * Internal SOAP parser which pumps elements directly into the Property Bag
   * associated with the caller.
   *
   * @param  responseBody the SOAP text to parse
   * @param  metadata     the properties to throw into
   * @throws RSBException parsing or system failure
   */
  private void parseSoapPacket( String responseBody, PropertyBag metadata )
    throws RSBException
  {
    try
    {
      XmlContentHandler      contentHandler;
      XmlParser  saxParser;
      contentHandler = new SoapContentHandler(metadata);
      saxParser      = new XmlParser(contentHandler,new Object());
      saxParser.setValidating(false);
      saxParser.parse(responseBody);
    }
    catch ( Throwable e )
    {
      // Any throwable, runtime errors included, becomes an RSBException carrying the message and
      // the stack trace.
      throw new RSBException("rsb:parse_soap_packet",formatFailure(e));
    }
  }

  /**
   * Produces an object-oriented view of a SOAP response message using the
   * internal parsing system.
   *
   * @param   context   Context information for the request
   * @param   response  Content information for the response
   * @return  PropertyBag representing response data
   * @throws  RSBException parsing or system failure
   */
  public PropertyBag parse( RequestContext context, ResponseContent response )
    throws RSBException
  {
    PropertyBag   result;

    result = context.getOrCreate("_input");
    result.setFilter("*");
    
    // Values are added to the "_input" bag itself, alongside this "@soap" entry.
    result.set("@soap", "@soap");
    
    try
    {
      parseSoapPacket(response.getBody(),result);
    }
    catch (IOException fe)
    {
      throw new RSBException("rsb:soap_input_check",formatFailure(fe));
    }

    return result;
  }

  private class SoapContentHandler implements XmlContentHandler
  {
    private PropertyBag target;
    /**
     * Collects element text. It is cleared at every start and end tag, so a parent stores only the
     * text after its last child.
     */
    private StringBuffer buffer = new StringBuffer(16);

    public SoapContentHandler(PropertyBag value)
    {
      target = value;
    }

    public void appendBytes(byte[] value)
    {
      buffer.append(ByteUtil.fromBytes(value));
    }

    public void onComment(String value)
    {
    }

    public void onDoctype(String value)
    {
    }

    public void onEntity(String value, String document)
    {
    }

    public void onError(int column, String line)
    {
    }

    public void onText(String text)
    {
    }

    public void onPrefix(String value, String uri)
    {
    }

    public void onProcessing(String value)
    {
    }

    public void onElementStart(String uri, String name, String code, boolean clean)
    {
      buffer.setLength(0);
    }

    public void onElementEnd(String uri, String name, String code, boolean clean)
    {
      try
      {
        // store the element text under the next free "name#n" key
        int	  size;
        String  key;
        
        size = target.valueCount(name);
        // The number is one past target.valueCount(name). For example, a count of 2 gives "name#3".
        key  = name + '#' + (size + 1);
        
        target.set(key, buffer.toString());
        // Clearing here also keeps this element's text out of its parent's value.
        buffer.setLength(0);
      }
      catch (Throwable e)
      {
        throw e;
      }
    }

    public void onAttributes(String uri, final String[] values)
    {
    }

    public void onStart(String value)
    {
    }
  }
}
