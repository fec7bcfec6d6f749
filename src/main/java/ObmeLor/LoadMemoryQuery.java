/*
 * Command carrying one query string, written out as LOADMEMORYQUERY followed by the quoted query;
 * its response is a NullCommand.
 */
package ObmeLor;

class LoadMemoryQuery extends Command
{

    public String queryText;
    // empty ctor
    public LoadMemoryQuery()
    {
    }

    // initializing ctor
    public LoadMemoryQuery(String queryText)
    {
        this.queryText = queryText;
    }

    // reading ctor
    public LoadMemoryQuery(CommandReader reader)
        throws Exception
    {
        // The query is read before readFrom, which handles the remaining fields of the stream.
        queryText = reader.readString();
        readFrom(reader);
    }

    @Override
    public String toCommandText()
    {
        return (new StringBuilder()).append("LOADMEMORYQUERY ").append(CommandReader.quote(new ValueExpr(queryText, ValueKind.Str))).toString();
    }

    @Override
    protected Command createResponse()
    {
        return new NullCommand();
    }
}
