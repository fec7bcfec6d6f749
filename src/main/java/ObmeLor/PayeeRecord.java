/*
 * Holds one payee's fields as TextBuffer values and applies writeField to each of them against an
 * OfxElement tree. addPayee builds a request element carrying the record id and runs writeFields
 * on it. readResponse inspects a PAYEERS, PAYEEMODRS or PAYEEDELRS reply, sets status and then
 * runs the same writeFields or writeField calls. Moving through the tree uses enter with a child
 * name and enter("..") to step back up, so the current level after each call depends on how these
 * enters pair up.
 */
package ObmeLor;

public class PayeeRecord extends TransactionParser implements Cloneable
{
    /**
     * Stores recordId first, and builds a request only when the stored id is non-empty. A new
     * element replaces any earlier request, enters PAYEERS and gets writeFields; an empty id
     * leaves request as it was. The result is always 0.
     */
    public int addPayee(String recordId) throws OfxException
    {
        payeeRecordId.set(recordId);
        if (payeeRecordId.length() > 0)
        {
            request = new OfxElement(null, new Object());
            request.start();
            request.setVerbose(true);
            request.setStrict(true);
            request.setFormatted(true);
            request.setValue(payeeRecordId.value());
            request.enter("PAYEERS");
            writeFields(request);
        }
        
        return 0;
    }
    
    /**
     * Touches only sub-elements that exist. EXTDPAYEE and PAYEE are each entered and left again
     * with "..", while the last writeField argument is true for some fields and false for others.
     */
    public void writeFields(OfxElement payee)
    {
        // Entering PMTINFO has no matching ".." in this method, so callers continue one level
        // deeper when PMTINFO was present.
        if (payee.hasChild("PMTINFO"))
            payee.enter("PMTINFO");
        
        writeField(payee, "PAYEELSTID", payeeListId, true);
        writeField(payee, "PAYACCT", payeeAccount, false);

        if (payee.hasChild("EXTDPAYEE"))
        {
            payee.enter("EXTDPAYEE");
            writeField(payee, "PAYEEID", payeeId, false);
            writeField(payee, "IDSCOPE", idScope, false);
            writeField(payee, "DAYSTOPAY", daysToPay, true);
            // Inside EXTDPAYEE, NAME is written only when that child exists, unlike every other
            // field in this block.
            if (payee.hasChild("NAME"))
                writeField(payee, "NAME", payeeName, true);
            payee.enter("..");
        }
        if (payee.hasChild("PAYEE"))
        {
            payee.enter("PAYEE");
            // An empty record id is taken from the PAYEE element's own value, so an element can
            // supply the id when none was set.
            if (payeeRecordId.length() == 0)
                payeeRecordId.set(payee.getValue());
            writeField(payee, "NAME", payeeName, true);
            writeField(payee, "ADDR1", address1, true);
            writeField(payee, "ADDR2", address2, false);
            writeField(payee, "ADDR3", address3, false);
            writeField(payee, "CITY", city, true);
            writeField(payee, "STATE", state, true);
            writeField(payee, "POSTALCODE", postalCode, true);
            writeField(payee, "COUNTRY", country, false);
            writeField(payee, "PHONE", phone, true);
            payee.enter("..");
        }
    }/*writeFields*/
    
    /**
     * Takes the record id from the element value, then branches on which reply child exists.
     * PAYEERS wins over PAYEEMODRS when both are present, giving ADDED or MODIFIED and a full
     * writeFields pass. PAYEEDELRS gives DELETED and touches only the list id. With none of them,
     * status stays unchanged but enter("..") still runs.
     */
    public void readResponse(OfxElement payee)
    {
        payeeRecordId.set(payee.getValue());
        if (payee.hasChild("PAYEERS") || payee.hasChild("PAYEEMODRS"))
        {
            if (payee.hasChild("PAYEERS"))
            {
                payee.enter("PAYEERS");
                status.set("ADDED");
            }
            else
            {
                payee.enter("PAYEEMODRS");
                status.set("MODIFIED");
            }
            writeFields(payee);
        }
        else if (payee.hasChild("PAYEEDELRS"))
        {
            payee.enter("PAYEEDELRS");
            status.set("DELETED");
            writeField(payee, "PAYEELSTID", payeeListId, true);
        }
        payee.enter("..");
    }/*readResponse*/
    
    /**
     * Clears every payee field, while country defaults to US. The record id and status are left as
     * new buffers.
     */
    public PayeeRecord()
    {
        payeeName.clear();
        address1.clear();
        address2.clear();
        address3.clear();
        city.clear();
        state.clear();
        postalCode.clear();
        country.set("US");
        phone.clear();
        payeeAccount.clear();
        payeeId.clear();
        idScope.clear();
        payeeListId.clear();
        daysToPay.clear();
    }
    
    
    /**
     * Repeats the constructor's clearing and always returns 0. The record id, status and request
     * keep their values across a reset.
     */
    public int reset()
    {
        payeeName.clear();
        address1.clear();
        address2.clear();
        address3.clear();
        city.clear();
        state.clear();
        postalCode.clear();
        country.set("US");
        phone.clear();
        payeeAccount.clear();
        payeeId.clear();
        idScope.clear();
        payeeListId.clear();
        daysToPay.clear();
        
        return 0;
    }
    
    /**
     * Sets only the payee id. This constructor does not run the no-argument one, so country does
     * not get the US default here.
     */
    public PayeeRecord(String payee_id) throws OfxException{
        setPayeeId(payee_id);
    }
    
    /**
     * The arguments take state before city. Postal code, the second and third address lines, and
     * the account stay as new buffers.
     */
    public PayeeRecord(String name, String address, String state,
		String city, String country, String phone) throws OfxException
    {
        setPayeeName(name);
        setAddress1(address);
        setCity(city);
        setState(state);
        setCountry(country);
        setPhone(phone);
    }

    
    /**
     * State comes before city and country before pcode in the arguments, which differs from the
     * order the setters are called in.
     */
    public PayeeRecord(String name, String address1, String address2,
    		String address3, String state, String city, String country,
    		String pcode, String phone, String acctNo) throws OfxException
    {
        setPayeeName(name);
        setAddress1(address1);
        setAddress2(address2);
        setAddress3(address3);
        setCity(city);
        setState(state);
        setPostalCode(pcode);
        setCountry(country);
        setPhone(phone);
        setPayeeAccount(acctNo);
    }
    
    /**
     * Each setter returns whatever TextBuffer.set returns and passes on any OfxException it
     * throws.
     */
    public int setPayeeName(String name) throws OfxException{
    	return payeeName.set(name);
    }
    public int setAddress1(String address) throws OfxException{
    	return address1.set(address);
    }
    
    public int setAddress2(String address) throws OfxException{
    	return address2.set(address);
    }
    
    public int setAddress3(String address) throws OfxException{
    	return address3.set(address);
    }
    
    public int setCity(String city) throws OfxException{
    	return this.city.set(city);
    }

    public int setState(String state) throws OfxException{
    	return this.state.set(state);
    }
    
    public int setPostalCode(String pcode) throws OfxException{
    	return postalCode.set(pcode);
    }
    
    public int setCountry(String country) throws OfxException{
        return this.country.set(country);
    }
    
    public int setPhone(String phone) throws OfxException{
    	return this.phone.set(phone);
    }
    
    public int setPayeeAccount(String acct_no ) throws OfxException{
    	return this.payeeAccount.set(acct_no);
    }
    
    public int setPayeeId(String pid) throws OfxException{
        return payeeId.set(pid);
    }

    public int setIdScope(String iscope) throws OfxException{
        return idScope.set(iscope);
    }

    public int setPayeeListId(String id) throws OfxException{
        return payeeListId.set(id);
    }

    public int setDaysToPay(String days) throws OfxException{
        return daysToPay.set(days);
    }

    /**
     * If the stored id is empty, the value is just stored. Otherwise addPayee runs, which
     * overwrites the id and may build a new request. Example: after an id "A" is stored,
     * setRecordId("B") goes through addPayee("B") and returns 0, and setRecordId("") stores ""
     * without building a request.
     */
    public int setRecordId(String recordId ) throws OfxException{
        if (payeeRecordId.length() == 0)
            return payeeRecordId.set(recordId);
        return addPayee(recordId);
    }

    public String getPayeeName() {
    	return payeeName.value();
    }
    public String getAddress1() {
    	return address1.value();
    }
    
    public String getAddress2() {
    	return address2.value();
    }
    
    public String getAddress3() {
    	return address3.value();
    }
    
    public String getCity() {
    	return city.value();
    }

    public String getState() {
    	return state.value();
    }
    
    public String getPostalCode() {
        return postalCode.value();
    }

    
    public String getCountry() {
    	return country.value();
    }
    
    public String getPhone() {
    	return phone.value();
    }
    
    public String getPayeeAccount() {
    	return payeeAccount.value();
    }
    
    public String getPayeeId() {
        return payeeId.value();
    }

    public String getPayeeListId() {
        return payeeListId.value();
    }

    public String getIdScope() {
        return idScope.value();
    }

    public String getDaysToPay() {
        return daysToPay.value();
    }

    public String getRecordId() {
        return payeeRecordId.value();
    }
    
    /**
     * Holds ADDED, MODIFIED or DELETED once readResponse has recognised a reply; otherwise the
     * buffer keeps its earlier value.
     */
    public String getStatus() {
        return status.value();
    }
    
    /**
     * One buffer per field. status is written only by readResponse, and payeeRecordId by addPayee,
     * setRecordId, readResponse and writeFields.
     */
    private TextBuffer
        payeeRecordId = new TextBuffer(),
        payeeName = new TextBuffer(),
        address1 = new TextBuffer(),
        address2 = new TextBuffer(),
        address3 = new TextBuffer(),
        city = new TextBuffer(),
        state = new TextBuffer(),
        postalCode = new TextBuffer(),
        country = new TextBuffer(),
        phone = new TextBuffer(),
        payeeAccount = new TextBuffer(),
        payeeId = new TextBuffer(),
        idScope = new TextBuffer(),
        daysToPay = new TextBuffer(),
        payeeListId = new TextBuffer(),
        status = new TextBuffer();

    /**
     * Assigned only in addPayee, and only when the record id is non-empty.
     */
    private OfxElement request;
}
