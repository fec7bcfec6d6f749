package ObmeLor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * This is a class for all Bill Payment requests.  It includes adding, modifying and
 * removing payees and payments.  It also includes requests for synchronizing and getting
 * a list of payments and payees.
 */
public class BillPayRequest extends OfxComponent {
    ///////////////////////////////////////////////////////////////////////////////
    // Constants and Variables
    ///////////////////////////////////////////////////////////////////////////////

    static final int REQUEST_NONE    = 0;  // No request
    static final int REQUEST_PAYMENT = 1;  // Add a payment
    static final int REQUEST_UPDATE  = 2;  // Modify a payment
    static final int REQUEST_DELETE  = 3;  // Cancel a payment
    static final int REQUEST_SYNC    = 4;  // Synchronize payments
    static final int REQUEST_INQUIRE = 5;  // Payment status inquiry
    static final int REQUEST_PEADD   = 6;  // Add a payee
    static final int REQUEST_PEMOD   = 7;  // Modify a payee
    static final int REQUEST_PEDEL   = 8;  // Delete a payee
    static final int REQUEST_PESYNC  = 9;  // Synchronize payees

    /**
     * Indexes match the REQUEST_ constants 0 to 9. setRequestType accepts exactly the indexes of
     * this array, so a new request constant needs a name added here in the same position.
     */
    private static final String[] REQUEST_TYPE_NAMES = {"NONE", 
                                                        "ADDPMT", 
                                                        "MODIFYPMT", 
                                                        "CANCELPMT", 
                                                        "SYNCHRONIZEPMT", 
                                                        "PMTSTATUS", 
                                                        "ADDPAYEE", 
                                                        "MODIFYPAYEE", 
                                                        "DELETEPAYEE", 
                                                        "SYNCHRONIZEPAYEE" 
                                                       }; // Request type names

    /**
     * Indexed by the source and destination account types in buildMessage. A type outside 0 to 3
     * throws ArrayIndexOutOfBoundsException while the message is being built.
     */
    private static final String[] ACCOUNT_TYPE_NAMES = {"CHECKING", 
                                                        "SAVINGS", 
                                                        "MONEYMRKT", 
                                                        "CREDITLINE", 
                                                       }; // Account type names

    private int request_type;         // Request type
    private boolean flagged;          // Flag bill payment record
    private boolean lost_sync;        // Out of sync flag 
    private TextBuffer token;         // Synchronization token
    private TextBuffer scratch;       // Temporary string for synchronizations
    private OfxWriter writer;         // Message template writer
    PaymentInfo payment;              // Contains payment information.
    PayeeRecord payee;                // Contains payee information.
    private BillPayListener receiver; // The listener passed to this request

    // Lists used to store payees and payments (in the order they're received)
    private Vector payments;          // List of payments

    /**
     * Payees received from a synchronization
     */
    private Vector payees;            // List of payees

    // Buffer used while parsing responses
    TextBuffer parseBuffer = new TextBuffer();

    /**
     * Constructor for the class.
     * Initialization errors are reported through reportError().
     *
     * @param receiver Object that should receive the parsed message.
     * @param preferences Object passed on to the base class.
     */
    public BillPayRequest(Object receiver, Object preferences) {
        super(receiver, preferences);

        token = new TextBuffer();
        scratch = new TextBuffer();
        writer = new OfxWriter();
        payment = new PaymentInfo();
        payee = new PayeeRecord();

        // Create the list of payments and payees
        payments = new Vector();
        // Both lists are created once here. Nothing in this class empties them, including clearAll
        // and clearAndReset, so entries accumulate over the object's lifetime.
        payees = new Vector();

        // A receiver that does not implement BillPayListener leaves this.receiver null. Every
        // notify method then does nothing.
        if(receiver instanceof BillPayListener) {
            this.receiver = (BillPayListener)receiver;
        } else {
            this.receiver = null;
        }

        // init failures go to reportError instead of leaving the constructor, so construction
        // always completes.
        try {
            init();
        } catch(OfxException t) {
            reportError(t);
        }
    }

    /**
     * Get the payee record that will be used with a request that supports payee data
     *
     * @return Returns the payee record that will be used with a request that supports payee data.
     */
    public PayeeRecord getPayee() throws OfxException {
        return payee;
    }

    /**
     * Set the payee record that will be used with a request that supports payee data
     *
     * @param payee Contains the payee record that will be used with a request that supports payee data.
     */
    public void setPayee(PayeeRecord payee) throws OfxException {
        this.payee = payee;
    }

    /**
     * Get the payment information that will be used with a request that supports payments data
     *
     * @return Returns the payment information that will be used with a request that supports payments data.
     */
    public PaymentInfo getPayment() throws OfxException {
        return payment;
    }

    /**
     * Set the payment information that will be used with a request that supports payments data.
     *
     * @param payment Contains the payment information that will be used with a request that supports payments data.
     */
    public void setPayment(PaymentInfo payment) throws OfxException {
        this.payment = payment;
    }

    /**
     * Set the token that is used when synchronizing with the server.
     *
     * @param token Synchronization token from the last successful synchronization
     * with the server or '0' to force a full synchronization.
     * @return 0
     */
    public int setToken(String token) throws OfxException {
        this.token.setText(token);
        return 0;
    }

    /**
     * Set the value of the record flag for the next message sent
     *
     * @param flag Flag to set
     */
    public int setFlagged(boolean flag) throws OfxException {
        flagged = flag;
        return 0;
    }

    /**
     * Set the request type.  Valid request types are defined by the class constants.
     *
     * @param request_type Request type.
     * @exception OfxException Thrown if the request type is not valid
     * @return void
     */
    public void setRequestType(int request_type) throws OfxException {
        // Accepts 0 to 9. REQUEST_NONE is accepted, and parseResponse treats it as a request to
        // infer the type from the response.
        if(request_type >= 0 && request_type < REQUEST_TYPE_NAMES.length)
            this.request_type = request_type;
        else
            throw new OfxException(202, "RequestType is invalid.");
    }

    /**
     * Get the request type.
     *
     * @return The request type of the message.
     */
    public int getRequestType() {
        return request_type;
    }

    /**
     * Get the synchronization token.
     *
     * Returns The synchronization token that may be sent back in subequent calls.
     */
    public String getToken() {
        return token.text();
    }

    /**
     * Get the value of the record flag.
     *
     * Returns The flag value.
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Did the client and server get out of sync?
     *
     * Returns True if the server reported a lost synchronization.
     */
    public boolean isLostSync() {
        return lost_sync;
    }

    /**
     * Get every payment after a synchronization.
     *
     * Returns A vector with every payment data record
     */
    public Vector getPayments() {
        // Returns the list held by this object, not a copy. Later parses append to the same vector
        // the caller holds.
        return payments;
    }

    /**
     * Get every payee after a synchronization.
     *
     * Returns A vector with every payee data record
     */
    public Vector getPayees() {
        return payees;
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Initialization Methods and Reset Methods
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * Initialization method.
     *
     * @return 0 for success.
     * @exception OfxException is thrown if an error occurs
     */
    private int init() throws OfxException {
        clearAll();
        return 0;
    }

    /**
     * Build the request message template
     */
    private int buildRequestTemplate() throws OfxException {
        // Adds the transaction and request (TRNRQ and TRNRQTYPE tags)
        /*
            0.  TrnUid      ~0~
            1.  BankId      ~1~
            2.  AcctId      ~2~
            3   AcctType    ~3~
            4.  Amount      ~4~
            5.  PayeeId     ~5~
            6.  PayeeName   ~6~
            7.  Addr1       ~7~
            8.  Addr2       ~8~
            9.  Addr3       ~9~
            10. City        ~10~
            11. State       ~11~
            12. PostalCode  ~12~
            13. Country     ~13~
            14. Phone       ~14~
            15. PayeeLstId  ~15~
            16. DstBkId     ~16~
            17. DstAcctId   ~17~
            18. DstBkType   ~18~
            19. PayeeAcct   ~19~
            20. DateDue     ~20~
            21. Memo        ~21~
            22. BillRefInf  ~22~
            23. SrvrTrnId   ~23~
            24. Token       ~24~
            25. Flag        ~25~
        */

        if(ofxVersion.startsWith("1")) {
            // Only versions starting with "1" or "2" get a template here. 1.x templates leave leaf
            // elements unclosed; 2.x add closing tags. In payment templates, slots 5 to 18, 21, 22
            // and 24 take whole tagged lines built in buildMessage, so the template holds no tag
            // for them. Slots 0 to 4, 19, 20 and 23 are bare values placed inside literal tags.
            if(request_type == REQUEST_PAYMENT) {
                writer.setTemplate(
                    "<PMTTRNRQ>\r\n"+ 
                    "<TRNUID>~0~\r\n"+ 
                    "<PMTRQ>\r\n"+ 
                    "<PMTINFO>\r\n"+ 
                    "<BANKACCTFROM>\r\n"+ 
                    "<BANKID>~1~\r\n"+ 
                    "<ACCTID>~2~\r\n"+ 
                    "<ACCTTYPE>~3~\r\n"+ 
                    "</BANKACCTFROM>\r\n"+ 
                    "<TRNAMT>~4~\r\n" + 
                    "~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~"+ 
                    "<PAYACCT>~19~\r\n"+ 
                    "<DTDUE>~20~\r\n"+ 
                    "~21~~22~" + // Optional
                    "</PMTINFO>\r\n"+ 
                    "</PMTRQ>\r\n"+ 
                    "</PMTTRNRQ>\r\n");
            } else if(request_type == REQUEST_UPDATE) {
                writer.setTemplate(
                    "<PMTTRNRQ>\r\n"+ 
                    "<TRNUID>~0~\r\n"+ 
                    "<PMTMODRQ>\r\n"+ 
                    "<SRVRTID>~23~\r\n"+ 
                    "<PMTINFO>\r\n"+ 
                    "<BANKACCTFROM>\r\n"+ 
                    "<BANKID>~1~\r\n"+ 
                    "<ACCTID>~2~\r\n"+ 
                    "<ACCTTYPE>~3~\r\n"+ 
                    "</BANKACCTFROM>\r\n"+ 
                    "<TRNAMT>~4~\r\n" + 
                    "~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~"+ 
                    "<PAYACCT>~19~\r\n"+ 
                    "<DTDUE>~20~\r\n"+ 
                    "~21~~22~" + // Optional
                    "</PMTINFO>\r\n"+ 
                    "</PMTMODRQ>\r\n"+ 
                    "</PMTTRNRQ>\r\n");
            } else if(request_type == REQUEST_DELETE) {
                writer.setTemplate(
                    "<PMTTRNRQ>\r\n"+ 
                    "<TRNUID>~0~\r\n"+ 
                    "<PMTCANCRQ>\r\n"+ 
                    "<SRVRTID>~23~\r\n"+ 
                    "</PMTCANCRQ>\r\n"+ 
                    "</PMTTRNRQ>\r\n");
            } else if(request_type == REQUEST_SYNC) {
                // Sync templates carry no TRNUID. Slot 24 expands to a complete TOKEN or REFRESH
                // element, which is written ahead of REJECTIFMISSING.
                writer.setTemplate(
                    "<PMTSYNCRQ>\r\n"+ 
                    "~24~<REJECTIFMISSING>N\r\n"+ 
                    "<BANKACCTFROM>\r\n"+ 
                    "<BANKID>~1~\r\n"+ 
                    "<ACCTID>~2~\r\n"+ 
                    "<ACCTTYPE>~3~\r\n"+ 
                    "</BANKACCTFROM>\r\n"+ 
                    "</PMTSYNCRQ>\r\n");
            } else if(request_type == REQUEST_INQUIRE) {
                writer.setTemplate(
                    "<PMTINQTRNRQ>\r\n"+ 
                    "<TRNUID>~0~\r\n"+ 
                    "<PMTINQRQ>\r\n"+ 
                    "<SRVRTID>~23~\r\n"+ 
                    "</PMTINQRQ>\r\n"+ 
                    "</PMTINQTRNRQ>\r\n");
            } else if(request_type == REQUEST_PEADD) {
                // Payee add includes slot 5, so a payee id can stand in for the PAYEE aggregate.
                // It omits slot 15, which buildMessage builds as a tagged line for this request
                // type.
                writer.setTemplate(
                    "<PAYEETRNRQ>\r\n"+ 
                    "<TRNUID>~0~\r\n"+ 
                    "<PAYEERQ>\r\n"+ 
                    "~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~"+ 
                    "</PAYEERQ>\r\n"+ 
                    "</PAYEETRNRQ>\r\n");
            } else if(request_type == REQUEST_PEMOD) {
                // Payee modify has a literal PAYEELSTID tag and no slot 5, so buildMessage passes
                // the list id bare and always writes the PAYEE aggregate, payee id or not.
                writer.setTemplate(
                    "<PAYEETRNRQ>\r\n"+ 
                    "<TRNUID>~0~\r\n"+ 
                    "<PAYEEMODRQ>\r\n"+ 
                    "<PAYEELSTID>~15~\r\n"+ 
                    "~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~"+ 
                    "</PAYEEMODRQ>\r\n"+ 
                    "</PAYEETRNRQ>\r\n");
            } else if(request_type == REQUEST_PEDEL) {
                writer.setTemplate(
                    "<PAYEETRNRQ>\r\n"+ 
                    "<TRNUID>~0~\r\n"+ 
                    "<PAYEEDELRQ>\r\n"+ 
                    "<PAYEELSTID>~15~\r\n"+ 
                    "</PAYEEDELRQ>\r\n"+ 
                    "</PAYEETRNRQ>\r\n");
            } else if(request_type == REQUEST_PESYNC) {
                writer.setTemplate(
                    "<PAYEESYNCRQ>\r\n"+ 
                    "~24~<REJECTIFMISSING>N\r\n"+ 
                    "</PAYEESYNCRQ>\r\n");
            }
        } else if(ofxVersion.startsWith("2")) {
            if(request_type == REQUEST_PAYMENT) {
                writer.setTemplate(
                    "<PMTTRNRQ>\r\n"+ 
                    "<TRNUID>~0~</TRNUID>\r\n"+ 
                    "<PMTRQ>\r\n"+ 
                    "<PMTINFO>\r\n"+ 
                    "<BANKACCTFROM>\r\n"+ 
                    "<BANKID>~1~</BANKID>\r\n"+ 
                    "<ACCTID>~2~</ACCTID>\r\n"+ 
                    "<ACCTTYPE>~3~</ACCTTYPE>\r\n"+ 
                    "</BANKACCTFROM>\r\n"+ 
                    "<TRNAMT>~4~</TRNAMT>\r\n"+ 
                    "~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~"+ 
                    "<PAYACCT>~19~</PAYACCT>\r\n"+ 
                    "<DTDUE>~20~</DTDUE>\r\n"+ 
                    "~21~~22~" + // Optional
                    "</PMTINFO>\r\n"+ 
                    "</PMTRQ>\r\n"+ 
                    "</PMTTRNRQ>\r\n");
            } else if(request_type == REQUEST_UPDATE) {
                writer.setTemplate(
                    "<PMTTRNRQ>\r\n"+ 
                    "<TRNUID>~0~</TRNUID>\r\n"+ 
                    "<PMTMODRQ>\r\n"+ 
                    "<SRVRTID>~23~</SRVRTID>\r\n"+ 
                    "<PMTINFO>\r\n"+ 
                    "<BANKACCTFROM>\r\n"+ 
                    "<BANKID>~1~</BANKID>\r\n"+ 
                    "<ACCTID>~2~</ACCTID>\r\n"+ 
                    "<ACCTTYPE>~3~</ACCTTYPE>\r\n"+ 
                    "</BANKACCTFROM>\r\n"+ 
                    "<TRNAMT>~4~</TRNAMT>\r\n"+ 
                    "~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~15~~16~~17~~18~"+ 
                    "<PAYACCT>~19~</PAYACCT>\r\n"+ 
                    "<DTDUE>~20~</DTDUE>\r\n"+ 
                    "~21~~22~" + // Optional
                    "</PMTINFO>\r\n"+ 
                    "</PMTMODRQ>\r\n"+ 
                    "</PMTTRNRQ>\r\n");
            } else if(request_type == REQUEST_DELETE) {
                writer.setTemplate(
                    "<PMTTRNRQ>\r\n"+ 
                    "<TRNUID>~0~</TRNUID>\r\n"+ 
                    "<PMTCANCRQ>\r\n"+ 
                    "<SRVRTID>~23~</SRVRTID>\r\n"+ 
                    "</PMTCANCRQ>\r\n"+ 
                    "</PMTTRNRQ>\r\n");
            } else if(request_type == REQUEST_SYNC) {
                writer.setTemplate(
                    "<PMTSYNCRQ>\r\n"+ 
                    "~24~<REJECTIFMISSING>N</REJECTIFMISSING>\r\n"+ 
                    "<BANKACCTFROM>\r\n"+ 
                    "<BANKID>~1~</BANKID>\r\n"+ 
                    "<ACCTID>~2~</ACCTID>\r\n"+ 
                    "<ACCTTYPE>~3~</ACCTTYPE>\r\n"+ 
                    "</BANKACCTFROM>\r\n"+ 
                    "</PMTSYNCRQ>\r\n");
            } else if(request_type == REQUEST_INQUIRE) {
                writer.setTemplate(
                    "<PMTINQTRNRQ>\r\n"+ 
                    "<TRNUID>~0~</TRNUID>\r\n"+ 
                    "<PMTINQRQ>\r\n"+ 
                    "<SRVRTID>~23~</SRVRTID>\r\n"+ 
                    "</PMTINQRQ>\r\n"+ 
                    "</PMTINQTRNRQ>\r\n");
            } else if(request_type == REQUEST_PEADD) {
                writer.setTemplate(
                    "<PAYEETRNRQ>\r\n"+ 
                    "<TRNUID>~0~</TRNUID>\r\n"+ 
                    "<PAYEERQ>\r\n"+ 
                    "~5~~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~"+ 
                    "</PAYEERQ>\r\n"+ 
                    "</PAYEETRNRQ>\r\n");
            } else if(request_type == REQUEST_PEMOD) {
                writer.setTemplate(
                    "<PAYEETRNRQ>\r\n"+ 
                    "<TRNUID>~0~</TRNUID>\r\n"+ 
                    "<PAYEEMODRQ>\r\n"+ 
                    "<PAYEELSTID>~15~</PAYEELSTID>\r\n"+ 
                    "~6~~7~~8~~9~~10~~11~~12~~13~~14~~16~~17~~18~~19~"+ 
                    "</PAYEEMODRQ>\r\n"+ 
                    "</PAYEETRNRQ>\r\n");
            } else if(request_type == REQUEST_PEDEL) {
                writer.setTemplate(
                    "<PAYEETRNRQ>\r\n"+ 
                    "<TRNUID>~0~</TRNUID>\r\n"+ 
                    "<PAYEEDELRQ>\r\n"+ 
                    "<PAYEELSTID>~15~</PAYEELSTID>\r\n"+ 
                    "</PAYEEDELRQ>\r\n"+ 
                    "</PAYEETRNRQ>\r\n");
            } else if(request_type == REQUEST_PESYNC) {
                writer.setTemplate(
                    "<PAYEESYNCRQ>\r\n"+ 
                    "~24~<REJECTIFMISSING>N</REJECTIFMISSING>\r\n"+ 
                    "</PAYEESYNCRQ>\r\n");
            }
        }

        return 0;
    }

    /**
     * Clear and reset the entire object
     *
     * @return 0 for success.
     * @exception OfxException is thrown if an error occurs
     */
    private int clearAll() throws OfxException {
        // Reset this class
        setToken("0");
        // The token is set to "0" before resetState runs, so even a sync request type starts from
        // "0" rather than an earlier token.
        setFlagged(false);
        payment.clear();
        payee.reset();
        scratch.clear();

        resetState();

        return 0;
    }

    /**
     * Reset the state of the object.
     *
     * @return 0 for success.
     * @exception OfxException is thrown if an error occurs
     */
    @Override
    public int resetState() throws OfxException {
        // Cleared so that the flag reflects only the most recent sync response.
        lost_sync = false;

        // Sync requests keep their token; every other request resets it
        if(getRequestType() != REQUEST_SYNC && getRequestType() != REQUEST_PESYNC)
            token.setText("0");

        // Reset the state of lower level objects
        return super.resetState();
    }

    /**
     * Reset the state of the object and everything below including the buffers.
     *
     */
    @Override
    public void clearAndReset() throws OfxException {
        clearAll();
        super.clearAndReset();
    }

    /**
     * Write the bill payment request into the buffer.
     */
    public void buildMessage(TextBuffer requestBuffer, boolean bFullOfxFormat)
    {
        // The template set here uses ~n~ slots that index the tags array built below. The array's
        // order must match the numbering listed in buildRequestTemplate. Entries stay null where a
        // request has nothing to put in that slot.
        buildRequestTemplate();

        TextBuffer idBuffer = new TextBuffer();                   // PayeeID
        TextBuffer payeeBuffer = new TextBuffer();                // Payee
        TextBuffer addr1Buffer = new TextBuffer();                // Addr1
        TextBuffer addr2Buffer = new TextBuffer();                // Addr2
        TextBuffer addr3Buffer = new TextBuffer();                // Addr3
        TextBuffer cityBuffer = new TextBuffer();                 // City
        TextBuffer stateBuffer = new TextBuffer();                // State
        TextBuffer countryBuffer = new TextBuffer();              // Country
        TextBuffer codeBuffer = new TextBuffer();                 // PostalCode
        TextBuffer phoneBuffer = new TextBuffer();                // Phone

        TextBuffer dstBkIdBuffer = new TextBuffer();              // DstBkId
        TextBuffer dstAcctIdBuffer = new TextBuffer();            // DstAcctId
        TextBuffer dstBkTypeBuffer = new TextBuffer();            // DstBkType
        TextBuffer payAcctBuffer = new TextBuffer();              // PayeeAcct
        TextBuffer payeeLstIdBuffer = new TextBuffer();           // PayeeLstId
        TextBuffer memoBuffer = new TextBuffer();                 // Memo
        TextBuffer billRefInfoBuffer = new TextBuffer();          // BillRefInf
        TextBuffer tokenBuffer = new TextBuffer();                // Synchronization tokens
        TextBuffer dtDueBuffer = new TextBuffer();                // Default date due

        // Prepare the transaction UID before it is read
        nextTransaction(transactionUid);

        // Values to write into the message
        String[] tags = {
            transactionUid.text(), //  0. TrnUid      Transaction UID
            payment.getBankId(),     //  1. BankId
            payment.getAccountId(),  //  2. AcctId
            ACCOUNT_TYPE_NAMES[payment.getAccountType()], //  3. Account Type
            payment.getAmount(),     //  4. Amount
            null,            //  5. PayeeId
            null,            //  6. PayeeName
            null,            //  7. Addr1
            null,            //  8. Addr2
            null,            //  9. Addr3
            null,            // 10. City
            null,            // 11. State
            null,            // 12. PostalCode
            null,            // 13. Country
            null,            // 14. Phone
            null,            // 15. PayeeLstId
            null,            // 16. DstBkId
            null,            // 17. DstAcctId
            null,            // 18. DstBkType
            null,            // 19. PayeeAcct
            null,            // 20. DateDue
            null,            // 21. Memo
            null,            // 22. BillRefInfo
            payment.getServerId(),   // 23. SrvrTrnId
            null,            // 24. Token
            isFlagged()?"Y":"N"  // 25. Flag
        };

        // Payments and updates carry a due date
        if(request_type == REQUEST_PAYMENT || request_type == REQUEST_UPDATE) {
            // A missing due date defaults to five calendar days after the current local time;
            // Calendar.add rolls over month and year ends. The text goes through writeDate like a
            // caller-supplied date. It is then stored back on payment, so a later build of the
            // same payment reuses that date instead of moving it forward.
            if(lengthOf(payment.getDateDue()) == 0) {
                // Default the due date to five days from now
                DateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, 5);
                writeDate(dtDueBuffer, format.format(cal.getTime()));
                payment.setDateDue(dtDueBuffer.text());
            } else {
                writeDate(dtDueBuffer, payment.getDateDue());
            }

            // Only the payment and update templates reference slot 20, so other requests leave it
            // null.
            tags[20] = dtDueBuffer.text();
        }

        // The literal token REFRESH is sent as <REFRESH>Y in place of a TOKEN element. Any other
        // value, including the "0" set by clearAll, is sent as TOKEN.
        if(token.matchesText("REFRESH")) {
            tokenBuffer.setText("<REFRESH>");
            tokenBuffer.append("Y");
            if(ofxVersion.startsWith("2"))
                tokenBuffer.append("</REFRESH>");
        } else {
            tokenBuffer.setText("<TOKEN>");
            tokenBuffer.append(token.text());
            if(ofxVersion.startsWith("2"))
                tokenBuffer.append("</TOKEN>");
            tokenBuffer.append("\r\n");
        }

        // Set the synchronization tokens
        tags[24] = tokenBuffer.text();

        // Use the payee id when present, otherwise the full payee information; a modify, whose
        // template has no slot 5, always sends the full payee information
        if(lengthOf(payee.getPayeeId()) > 0 && request_type != REQUEST_PEMOD) {
            // Build the payee Id
            idBuffer.setText("<PAYEEID>");
            // A non-empty payee id fills slot 5 only and leaves slots 6 to 14 null. The PAYEE
            // aggregate is sent only when no id is given.
            idBuffer.append(payee.getPayeeId());
            if(ofxVersion.startsWith("2"))
                idBuffer.append("</PAYEEID>");
            idBuffer.append("\r\n");
            tags[5] = idBuffer.text();
        } else {
            // Build the payee information
            payeeBuffer.setText("<PAYEE>\r\n");
            // Slot 6 opens the PAYEE aggregate and slot 14 closes it after PHONE, so both are
            // always filled together. ADDR2, ADDR3 and COUNTRY are the only members left out when
            // empty.
            payeeBuffer.append("<NAME>");
            payeeBuffer.append(payee.getPayeeName());
            if(ofxVersion.startsWith("2"))
                payeeBuffer.append("</NAME>");
            payeeBuffer.append("\r\n");
            tags[6] = payeeBuffer.text();

            addr1Buffer.setText("<ADDR1>");
            addr1Buffer.append(payee.getAddress1());
            if(ofxVersion.startsWith("2"))
                addr1Buffer.append("</ADDR1>");
            addr1Buffer.append("\r\n");
            tags[7] = addr1Buffer.text();

            if(lengthOf(payee.getAddress2()) > 0) {
                addr2Buffer.setText("<ADDR2>");
                addr2Buffer.append(payee.getAddress2());
                if(ofxVersion.startsWith("2"))
                    addr2Buffer.append("</ADDR2>");
                addr2Buffer.append("\r\n");
                tags[8] = addr2Buffer.text();
            }

            if(lengthOf(payee.getAddress3()) > 0) {
                addr3Buffer.setText("<ADDR3>");
                addr3Buffer.append(payee.getAddress3());
                if(ofxVersion.startsWith("2"))
                    addr3Buffer.append("</ADDR3>");
                addr3Buffer.append("\r\n");
                tags[9] = addr3Buffer.text();
            }

            cityBuffer.setText("<CITY>");
            cityBuffer.append(payee.getCity());
            if(ofxVersion.startsWith("2"))
                cityBuffer.append("</CITY>");
            cityBuffer.append("\r\n");
            tags[10] = cityBuffer.text();

            stateBuffer.setText("<STATE>");
            stateBuffer.append(payee.getState());
            if(ofxVersion.startsWith("2"))
                stateBuffer.append("</STATE>");
            stateBuffer.append("\r\n");
            tags[11] = stateBuffer.text();

            codeBuffer.setText("<POSTALCODE>");
            codeBuffer.append(payee.getPostalCode());
            if(ofxVersion.startsWith("2"))
                codeBuffer.append("</POSTALCODE>");
            codeBuffer.append("\r\n");
            tags[12] = codeBuffer.text();

            if(lengthOf(payee.getCountry()) > 0) {
                countryBuffer.setText("<COUNTRY>");
                countryBuffer.append(payee.getCountry());
                if(ofxVersion.startsWith("2"))
                    countryBuffer.append("</COUNTRY>");
                countryBuffer.append("\r\n");
                tags[13] = countryBuffer.text();
            }

            phoneBuffer.setText("<PHONE>");
            phoneBuffer.append(payee.getPhone());
            if(ofxVersion.startsWith("2"))
                phoneBuffer.append("</PHONE>");
            phoneBuffer.append("\r\n");
            phoneBuffer.append("</PAYEE>\r\n");
            tags[14] = phoneBuffer.text();
        }

        // Set up the destination account informaiton, if provided.
        if(lengthOf(payment.getDestBankId()) > 0 &&
           lengthOf(payment.getDestAccountId()) > 0) {
            // BANKACCTTO opens in slot 16 and closes in slot 18. It is written only when both the
            // destination bank id and account id are non-empty; a lone one is dropped here. In
            // this class, validateDestination runs only from syncPaymentsResponse.
            dstBkIdBuffer.setText("<BANKACCTTO>\r\n");
            dstBkIdBuffer.append("<BANKID>");
            dstBkIdBuffer.append(payment.getDestBankId());
            if(ofxVersion.startsWith("2"))
                dstBkIdBuffer.append("</BANKID>");
            dstBkIdBuffer.append("\r\n");
            tags[16] = dstBkIdBuffer.text();

            dstAcctIdBuffer.setText("<ACCTID>");
            dstAcctIdBuffer.append(payment.getDestAccountId());
            if(ofxVersion.startsWith("2"))
                dstAcctIdBuffer.append("</ACCTID>");
            dstAcctIdBuffer.append("\r\n");
            tags[17] = dstAcctIdBuffer.text();

            dstBkTypeBuffer.setText("<ACCTTYPE>");
            // The destination account type also indexes ACCOUNT_TYPE_NAMES, so it must be 0 to 3.
            dstBkTypeBuffer.append(ACCOUNT_TYPE_NAMES[payment.getDestAccountType()]);
            if(ofxVersion.startsWith("2"))
                dstBkTypeBuffer.append("</ACCTTYPE>");
            dstBkTypeBuffer.append("\r\n");
            dstBkTypeBuffer.append("</BANKACCTTO>\r\n");
            tags[18] = dstBkTypeBuffer.text();
        }

        if(request_type == REQUEST_PEADD ||
           request_type == REQUEST_PEMOD) {
            // Payee add and modify templates have no literal PAYACCT tag. The element is built
            // here and left out when the account is empty.
            if(lengthOf(payee.getPayeeAccount()) > 0) {
                payAcctBuffer.setText("<PAYACCT>");
                payAcctBuffer.append(payee.getPayeeAccount());
                if(ofxVersion.startsWith("2"))
                    payAcctBuffer.append("</PAYACCT>");
                payAcctBuffer.append("\r\n");
                tags[19] = payAcctBuffer.text();
            }
        } else {
            // Other requests use the bare payee account, the template supplies the tag
            tags[19] = payee.getPayeeAccount();
        }

        if(request_type == REQUEST_PEDEL ||
           request_type == REQUEST_PEMOD) {
            // Modifications and deletions don't encase the id in a tag
            tags[15] = payee.getPayeeListId();
        } else {
            // Build a payee list id
            if(lengthOf(payee.getPayeeListId()) > 0) {
                // Outside modify and delete, the list id travels as a whole PAYEELSTID line in
                // slot 15 and is left out when empty.
                payeeLstIdBuffer.setText("<PAYEELSTID>");
                payeeLstIdBuffer.append(payee.getPayeeListId());
                if(ofxVersion.startsWith("2"))
                    payeeLstIdBuffer.append("</PAYEELSTID>");
                payeeLstIdBuffer.append("\r\n");
                tags[15] = payeeLstIdBuffer.text();
            }
        }

        if(lengthOf(payment.getMemo()) > 0) {
            memoBuffer.setText("<MEMO>");
            memoBuffer.append(payment.getMemo());
            if(ofxVersion.startsWith("2"))
                memoBuffer.append("</MEMO>");
            memoBuffer.append("\r\n");
            tags[21] = memoBuffer.text();
        }

        if(lengthOf(payment.getBillRefInfo()) > 0) {
            billRefInfoBuffer.setText("<BILLREFINFO>");
            billRefInfoBuffer.append(payment.getBillRefInfo());
            if(ofxVersion.startsWith("2"))
                billRefInfoBuffer.append("</BILLREFINFO>");
            billRefInfoBuffer.append("\r\n");
            tags[22] = billRefInfoBuffer.text();
        }

        // Write out the bill payment headers
        if(bFullOfxFormat)
            requestBuffer.append("<BILLPAYMSGSRQV1>\r\n");

        // Passing tags.length makes all 26 slots, 0 to 25, available to the template. The
        // BILLPAYMSGSRQV1 wrapper is added only for full format; otherwise the caller supplies the
        // surrounding aggregate.
        writer.write(requestBuffer, tags, tags.length, false);

        if(bFullOfxFormat)
            requestBuffer.append("</BILLPAYMSGSRQV1>\r\n");
    }

    // /////////////////////////////////////////////////////////////////////////////
    // Request and Response Methods
    // /////////////////////////////////////////////////////////////////////////////

    /**
     * Validate the currently loaded payee.
     *
     * @return 0.
     * @exception Throws an OfxException when required fields are missing.
     */
    private int validatePayee() throws OfxException {
        // Check to see if they're trying to add a payee without an id and with missing fields
        if(lengthOf(payee.getPayeeId()) == 0 &&
           request_type == REQUEST_PEADD) {
            // Fires only when all six payee fields are empty, giving one combined message. A
            // partly filled payee falls through to the per-field checks below.
            if(lengthOf(payee.getPayeeName()) == 0 &&
               lengthOf(payee.getAddress1()) == 0 &&
               lengthOf(payee.getCity()) == 0 &&
               lengthOf(payee.getState()) == 0 &&
               lengthOf(payee.getPostalCode()) == 0 &&
               lengthOf(payee.getPhone()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Either PayeeId or Payee Information (name, " +
                                       "addr1, city, state, postal code, phone) are required to be provided in the request.");
        }

        // Modify always needs all six fields, even with a payee id; add needs them only without
        // one. The checks run in this order, so only the first missing field is reported.
        if((lengthOf(payee.getPayeeId()) == 0 &&
           request_type == REQUEST_PEADD) ||
           request_type == REQUEST_PEMOD) {
            if(lengthOf(payee.getPayeeName()) == 0) {
                throw new OfxException(2000,
                                       "Missing required field: Payee Name is missing in the request.");
            } 

            if(lengthOf(payee.getAddress1()) == 0) {
                throw new OfxException(2000,
                                       "Missing required field: Payee Addr1 is missing in the request.");
            } 

            if(lengthOf(payee.getCity()) == 0) {
                throw new OfxException(2000,
                                       "Missing required field: Payee City is missing in the request.");
            } 

            if(lengthOf(payee.getState()) == 0) {
                throw new OfxException(2000,
                                       "Missing required field: Payee State is missing in the request.");
            } 

            if(lengthOf(payee.getPostalCode()) == 0) {
                throw new OfxException(2000,
                                       "Missing required field: Payee Postal Code is missing in the request.");
            } 

            if(lengthOf(payee.getPhone()) == 0) {
                throw new OfxException(2000,
                                       "Missing required field: Payee Phone Number is missing in the request.");
            }
        } 

        return 0;
    } 

    /**
     * Validate the currently loaded payment.
     *
     * @return 0.
     * @exception Throws an OfxException when required fields are missing.
     */
    private int validatePayment() throws OfxException {
        // Check for bank id or account id
        if(lengthOf(payment.getAccountId()) == 0)
            throw new OfxException(2000,
                                   "Missing required field: From AccountId is missing in the request.");

        if(lengthOf(payment.getBankId()) == 0)
            throw new OfxException(2000,
                                   "Missing required field: From BankId is missing in the request.");

        // The payment amount is required
        if(lengthOf(payment.getAmount()) == 0)
            throw new OfxException(2000,
                                   "Missing required field: Payment Amount is missing in the request.");

        // A payee account is required
        if(lengthOf(payee.getPayeeAccount()) == 0)
            throw new OfxException(2000,
                                   "Missing required field: Payee Account is missing in the request.");

        // The payee list id is required
        if(lengthOf(payee.getPayeeListId()) == 0)
            throw new OfxException(2000,
                                   "Missing required field: Payee ListId is missing in the request.");

        // For payments, a payee id replaces the name and address fields. Without one, all six are
        // required, matching what buildMessage writes into the PAYEE aggregate.
        if(lengthOf(payee.getPayeeId()) == 0) {
            // Either a payee id or payee information is required
            if(lengthOf(payee.getPayeeName()) == 0 &&
               lengthOf(payee.getAddress1()) == 0 &&
               lengthOf(payee.getCity()) == 0 &&
               lengthOf(payee.getState()) == 0 &&
               lengthOf(payee.getPostalCode()) == 0 &&
               lengthOf(payee.getPhone()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Either PayeeId or Payee Information (name, " +
                                       "addr1, city, state, postal code, phone) are required to be provided in the request.");

            if(lengthOf(payee.getPayeeName()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Payee Name is missing in the request.");

            if(lengthOf(payee.getAddress1()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Payee Addr1 is missing in the request.");

            if(lengthOf(payee.getCity()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Payee City is missing in the request.");

            if(lengthOf(payee.getState()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Payee State is missing in the request.");

            if(lengthOf(payee.getPostalCode()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Payee Postal Code is missing in the request.");

            if(lengthOf(payee.getPhone()) == 0)
                throw new OfxException(2000,
                                       "Missing required field: Payee Phone Number is missing in the request.");
        } 

        return 0;
    }

    /**
     * Validate the an inter-bank transfer
     *
     * @return 0.
     * @exception Throws an OfxException when required fields are missing.
     */
    private int validateDestination() throws OfxException {
        // Check for bank id or account id
        if(lengthOf(payment.getDestAccountId()) == 0 &&
           lengthOf(payment.getDestBankId()) > 0)
            throw new OfxException(2000,
                                   "Missing required field: Destination AccountId is missing in the request.");

        // Destination bank and account ids must be given together, and once both are present the
        // payee name is required too. Leaving both empty passes.
        if(lengthOf(payment.getDestAccountId()) > 0 &&
           lengthOf(payment.getDestBankId()) == 0)
            throw new OfxException(2000,
                                   "Missing required field: Destination BankId is missing in the request.");

        // A payee name is required
        if(lengthOf(payment.getDestAccountId()) > 0 &&
           lengthOf(payment.getDestBankId()) > 0 &&
           lengthOf(payee.getPayeeName()) == 0)
            throw new OfxException(2000,
                                   "Missing required field: Payee information is required when Destination bank account is specified.");

        return 0;
    }

    /**
     * Add a new payment.
     *
     * @return 0 for success.
     * @exception Throws an OfxException when required fields are missing.
     */
    public int addPayment() throws OfxException {
        // The request type stays set even when validatePayment throws.
        setRequestType(REQUEST_PAYMENT);

        validatePayment();

        return submit();
    }

    /**
     * Modify a payment.
     *
     * @return 0 for success.
     * @exception Throws an OfxException when required fields are missing.
     */
    public int modifyPayment(String ofxId)
           throws OfxException
    {
        setRequestType(REQUEST_UPDATE);

        // The payment id is stored before validation, so it stays on payment even if
        // validatePayment throws.
        payment.setPaymentId(ofxId);

        validatePayment();

        return submit();
    }

    /**
     * Cancel a payment.
     *
     * @return 0 for success.
     * @exception Throws an OfxException when required fields are missing.
     */
    public int cancelPayment(String ofxId)
           throws OfxException
    {
        setRequestType(REQUEST_DELETE);

        payment.setPaymentId(ofxId);

        return submit();
    }

    /**
     * Inquire about the status of a payment.
     *
     * @return 0 for success.
     * @exception OfxException is thrown is an error occurs.
     */
    public int syncPayments(String ofxId)
           throws OfxException
    {
        // This sends a payment status inquiry (PMTINQRQ) for the given id, not a synchronization.
        setRequestType(REQUEST_INQUIRE);

        payment.setPaymentId(ofxId);

        return submit();
    }

    /**
     * Add a new payee.
     *
     * @return 0 for success.
     * @exception Throws an OfxException when required fields are missing.
     */
    public int addPayee()
           throws OfxException
    {
        // The type is set before validatePayee because its checks branch on request_type.
        setRequestType(REQUEST_PEADD);

        validatePayee();

        return submit();
    }

    /**
     * Modify a payee.
     *
     * @return 0 for success.
     * @exception Throws an OfxException when required fields are missing.
     */
    public int modifyPayee(String listId)
           throws OfxException
    {
        setRequestType(REQUEST_PEMOD);

        validatePayee();

        // The list id is set only after validation passes. A failed modify leaves the previous
        // list id in place.
        payee.setPayeeListId(listId);

        return submit();
    }

    /**
     * Delete a payee.
     *
     * @return 0 for success.
     * @exception Throws an OfxException when required fields are missing.
     */
    public int deletePayee(String listId)
           throws OfxException
    {
        setRequestType(REQUEST_PEDEL);

        payee.setPayeeListId(listId);

        return submit();
    }

    /**
     * Synchronize the server and the client's payments list.
     *
     * @return The synchronization token.
     * @exception OfxException is thrown is an error occurs.
     */
    public String syncPaymentsResponse(String token)
           throws OfxException
    {
        setRequestType(REQUEST_SYNC);

        // The caller's token is sent as given: "REFRESH" asks for a refresh, "0" for a full list.
        setToken(token);

        validateDestination();

        submit();

        // Returns the token as it stands after submit(). parseResponse overwrites it with the
        // TOKEN element of the sync response.
        return getToken();
    }

    /**
     * Synchronize the server and the client's payees list. Also typically followed by a
     * call to getPayees().
     *
     * @return The synchronization token.
     * @exception OfxException is thrown is an error occurs.
     */
    public String syncPayeesResponse(String token)
            throws OfxException
    {
        setRequestType(REQUEST_PESYNC);
        // Set after the request type, so the caller's token is what buildMessage sends.
        setToken(token);
        submit();

        return getToken();
    }

    /**
     * Parse the OFX response message for this type of request.
     *
     * @return 0.
     */
    public int parseResponse() throws OfxException
    {
        // Moves into the message set wrapper only when it is present, so a response already
        // positioned inside it still parses.
        if(parser.hasElement("BILLPAYMSGSRSV1"))
            parser.moveTo("BILLPAYMSGSRSV1");

        // With no request type set, the type comes from the first matching response element,
        // checked in this order, and stays set for later calls. If nothing matches, it remains
        // REQUEST_NONE and no branch below runs.
        if(getRequestType() == REQUEST_NONE) {
            if(parser.hasElement("PMTTRNRS/PMTRS/"))
                setRequestType(REQUEST_PAYMENT);
            else if(parser.hasElement("PMTTRNRS/PMTMODRS/"))
                setRequestType(REQUEST_UPDATE);
            else if(parser.hasElement("PMTTRNRS/PMTCANCRS/"))
                setRequestType(REQUEST_DELETE);
            else if(parser.hasElement("PMTSYNCRS/"))
                setRequestType(REQUEST_SYNC);
            else if(parser.hasElement("PMTINQTRNRS/"))
                setRequestType(REQUEST_INQUIRE);
            else if(parser.hasElement("PAYEETRNRS/PAYEERS/"))
                setRequestType(REQUEST_PEADD);
            else if(parser.hasElement("PAYEETRNRS/PAYEEMODRS/"))
                setRequestType(REQUEST_PEMOD);
            else if(parser.hasElement("PAYEETRNRS/PAYEEDELRS/"))
                setRequestType(REQUEST_PEDEL);
            else if(parser.hasElement("PAYEESYNCRS/"))
                setRequestType(REQUEST_PESYNC);
        }

        if(getRequestType() == REQUEST_PAYMENT ||
           getRequestType() == REQUEST_UPDATE ||
           getRequestType() == REQUEST_DELETE) {
            // The path form depends on whether the parser already stands on PMTTRNRS. The same
            // pattern repeats for the other response types.
            if(compareText(parser.currentName(), "PMTTRNRS") == 0)
                openResponse("/PMTTRNRS");
            else
                openResponse("PMTTRNRS");

            // Read in the payment data
            payment.read(parser, this);

            // Delete responses carry no payee data, so only add and modify read it.
            if(getRequestType() == REQUEST_PAYMENT ||
               getRequestType() == REQUEST_UPDATE) {
                // Copy the payee data (if present) into the payee record
                if(parser.hasElement("PMTRS"))
                    parser.moveTo("PMTRS");
                else
                    parser.moveTo("PMTMODRS");

                if(parser.hasElement("EXTDPAYEE"))
                {
                    parser.moveTo("EXTDPAYEE");
                    readElement(parseBuffer, parser, "PAYEEID", false);
                    payee.setPayeeId(parseBuffer.text());

                    readElement(parseBuffer, parser, "IDSCOPE", false);
                    payee.setIdScope(parseBuffer.text());

                    readElement(parseBuffer, parser, "DAYSTOPAY", true);
                    payee.setDaysToPay(parseBuffer.text());

                    if(parser.hasElement("NAME"))
                    {
                        readElement(parseBuffer, parser, "NAME", true);
                        payee.setPayeeName(parseBuffer.text());
                    }

                    // Climbs two levels back after EXTDPAYEE, so readPaymentPayee reads from the
                    // level above.
                    parser.moveTo("../..");
                }
                payee.writeFields(parser);
            }
        } else if(getRequestType() == REQUEST_INQUIRE) {           
            if(compareText(parser.currentName(), "PMTINQTRNRS") == 0)
                openResponse("/PMTINQTRNRS");
            else
                openResponse("PMTINQTRNRS");

            payment.read(parser, this);
        } else if(getRequestType() == REQUEST_SYNC) {
            parseBuffer.clear();

            if(compareText(parser.currentName(), "PMTSYNCRS") == 0)
                openResponse("/PMTSYNCRS");
            else
                openResponse("PMTSYNCRS");

            // Copy the new token that needs to be saved in the token element
            readElement(token, parser, "TOKEN", true);

            // Copy the flag restricted to the out of sync element
            readElement(parseBuffer, parser, "../LOSTSYNC", false);
            // Only an exact "Y" marks the lists as out of sync. An absent or different value
            // leaves lost_sync false.
            lost_sync = parseBuffer.equalsText("Y");

            // Cycle through each element and add it to the list
            parser.moveTo("../");

            TextBuffer buffer = new TextBuffer();
            // findChildIndex gives the position of the first PMTTRNRS under the current node.
            // Children are then read by position from there: with the first PMTTRNRS at 2, the
            // loop reads [2], then [3], and so on until an index has no element. A result of 0 or
            // less skips the loop.
            int index = findChildIndex(parser, parser.currentNode(), "PMTTRNRS");
            if(index > 0) {
                do {
                    // Find the next pmttrnrs element
                    buffer.setText("[");
                    buffer.append(index++);
                    buffer.append("]");

                    if(!parser.hasElement(buffer.text()))
                        break;

                    // Add a new PaymentInfo at the end of the vector
                    PaymentInfo pmt = new PaymentInfo();
                    payments.add(pmt);

                    // Use the payment info that was added to read in the data
                    parser.moveTo(buffer.text());
                    pmt.read(parser, this);
                    parser.moveTo("..");
                } while(true);
            }

            // Fire payment event too
            for(int i = 0; i < payments.size(); i++) {
                // Events go out for every entry in payments, including entries from earlier
                // responses, not only those added by this one.
                PaymentInfo pi = (PaymentInfo)payments.get(i);
                notifyPayment(pi.getServerTransId(), pi.getStatus(), pi.getPayeeListId(), pi.getPayeeId(),
                              pi.getPayeeName(), pi.getPayeeAccount(), pi.getFromAccount(),
                              pi.getAmount(), pi.getDateDue(), pi.getDatePaid(), pi.getTimestamp());
            }
        } else if(getRequestType() == REQUEST_PEADD ||
                  getRequestType() == REQUEST_PEMOD ||
                  getRequestType() == REQUEST_PEDEL) {
            if(compareText(parser.currentName(), "PAYEETRNRS") == 0)
                openResponse("/PAYEETRNRS");
            else
                openResponse("PAYEETRNRS");

            // Copy the new payee data into the payee record
            payee.readResponse(parser);
        } else if(getRequestType() == REQUEST_PESYNC) {
            TextBuffer lostSyncFlag = new TextBuffer();

            if(compareText(parser.currentName(), "PAYEESYNCRS") == 0)
                openResponse("/PAYEESYNCRS");
            else
                openResponse("PAYEESYNCRS");

            // Copy the new token that needs to be saved in the token element
            readElement(token, parser, "TOKEN", true);

            // Copy the flag restricted to the out of sync element
            readElement(lostSyncFlag, parser, "../LOSTSYNC", false);
            lost_sync = lostSyncFlag.equalsText("Y");

            // Cycle through each element and add it to the list
            parser.moveTo("../");
            TextBuffer buffer = new TextBuffer();
            int index = 0;

            do {
                // Find the next payeetrnrs element
                buffer.setText("PAYEETRNRS[");
                // Payee entries of this answer are addressed one-based, and the index also moves
                // past entries without payee data.
                buffer.append(++index);
                buffer.append("]");

                if(!parser.hasElement(buffer.text()))
                    break;

                // New PayeeRecord, added only when the element holds payee data
                PayeeRecord record = new PayeeRecord();

                parser.moveTo(buffer.text());

                if(parser.hasElement("PAYEERS") ||
                   parser.hasElement("PAYEEMODRS") ||
                   parser.hasElement("PAYEEDELRS")) {
                    payees.add(record);

                    // Use the payee record that was added to read in the data
                    record.readResponse(parser);
                }
                parser.moveTo("..");
            } while(true);

            // Fire payee event too
            for(int i = 0; i < payees.size(); i++) {
                // Events go out for every entry in payees, including entries from earlier
                // responses.
                PayeeRecord rec =  (PayeeRecord)payees.get(i);
                notifyPayee(rec.getPayeeListId(), rec.getStatus(),
                            rec.getPayeeName(), rec.getAddress1(), rec.getAddress2(), rec.getAddress3(), rec.getCity(),
                            rec.getState(), rec.getPostalCode(), rec.getCountry(), rec.getPhone(),
                            rec.getPayeeAccount(), rec.getPayeeId(), rec.getIdScope(), rec.getDaysToPay());
            }
        }

        return 0;
    }

    /**
     * Forward a status notification to the listener, if one was supplied
     */
    public void notifyStatus(
        String trans_uid,
        int status,
        String severity,
        String message)
    {
        if(receiver != null)
            receiver.onStatus(trans_uid, status, severity);
    }

    public void notifyError(int async_id, String message) {
        if(receiver != null)
            receiver.onError(async_id, message);
    }

    public void notifyPayment(
        String server_trans_id,
        String status,
        String payee_list_id,
        String payee_id,
        String payee_name,
        String payee_account,
        String from_account_id,
        String amount,
        String date_due,
        String date_paid,
        String timestamp)
    {
        // Once lastError is set, payment and payee events are withheld. Status and error
        // notifications are not gated this way.
        if(lastError == null && receiver != null)
            receiver.onPayment(
                server_trans_id,
                status,
                payee_list_id,
                payee_id,
                payee_name,
                payee_account,
                from_account_id,
                amount,
                date_due,
                date_paid,
                timestamp);
    }

    public void notifyPayee(
        String listId,
        String type,
        String name, 
        String addr1, 
        String addr2,
        String addr3, String city,
        String state, 
        String postalCode,
        String country,
        String phone,
        String payeeAccount,
        String payeeId,
        String defaultScope,
        String defaultDaysToPay)
    {
        if(lastError == null && receiver != null)
            receiver.onPayee(listId, type, name, addr1, addr2,
                                           addr3, city, state,
                                           postalCode, country,
                                           phone, payeeAccount, payeeId,
                                           defaultScope, defaultDaysToPay);
    }
}
