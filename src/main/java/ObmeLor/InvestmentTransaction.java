/*
 * Reads one investment transaction element into text buffers, and the getters then return those
 * values. load matches the element name against a fixed table of codes to pick a type index, reads
 * the type fields, steps into the OO child for the order fields and builds the security id from
 * SECID, then moves back up. The component passed to load is kept and later formats the placed
 * date. codes and descriptions are parallel arrays, so one index picks both the code matched in
 * load and the text returned by getTypeDescription.
 */
package ObmeLor;

public class InvestmentTransaction extends TransactionParser {
    private static final String[] codes;
    private static final String[] descriptions;
    private TextBuffer accountId;
    private TextBuffer buyType;
    private TextBuffer datePlaced;
    private TextBuffer formattedDate;
    private TextBuffer duration;
    private TextBuffer fitId;
    private TextBuffer memo;
    private TextBuffer restriction;
    private TextBuffer securityId;
    private TextBuffer sellType;
    private TextBuffer subAccount;
    private TextBuffer units;
    private TextBuffer unitType;
    /**
     * 255 means no listed type and makes getTypeDescription return "Other"; any other value is an
     * index into codes and descriptions.
     */
    private int typeIndex;
    /**
     * Null until load runs; while it is null, getDatePlaced returns the empty string.
     */
    private OfxComponent sink;
    
    public InvestmentTransaction() {
        super();
        this.accountId = new TextBuffer();
        this.buyType = new TextBuffer();
        this.datePlaced = new TextBuffer();
        this.formattedDate = new TextBuffer();
        this.duration = new TextBuffer();
        this.fitId = new TextBuffer();
        this.memo = new TextBuffer();
        this.restriction = new TextBuffer();
        this.securityId = new TextBuffer();
        this.sellType = new TextBuffer();
        this.subAccount = new TextBuffer();
        this.units = new TextBuffer();
        this.unitType = new TextBuffer();
        this.typeIndex = 255;
        this.sink = null;
    }
    
    @Override
    public void load(final OfxElement element, final OfxComponent sink) {
        final TextBuffer textBuffer = new TextBuffer();
        this.sink = sink;
        this.accountId.set(element.getAccountId());
        textBuffer.set(element.getName());
        // When the name is neither OTHER nor a listed code, typeIndex keeps its previous value,
        // which is 255 on a new instance.
        if (!textBuffer.matches("OTHER")) {
            // The bound 11 must equal the length of codes, so adding a code means changing both
            // arrays and this loop together.
            for (int i = 0; i < 11; ++i) {
                if (textBuffer.matches(InvestmentTransaction.codes[i])) {
                    this.typeIndex = i;
                    break;
                }
            }
        }
        else {
            this.typeIndex = 255;
        }
        TransactionParser.readFieldEx(element, "BUYTYPE", this.buyType, false);
        TransactionParser.readFieldEx(element, "SELLTYPE", this.sellType, false);
        TransactionParser.readFieldEx(element, "UNITTYPE", this.unitType, false);
        // The fields above are read on the element itself; the ones below are read after moving
        // into its OO child.
        element.moveTo("OO");
        TransactionParser.readField(element, "DTPLACED", this.datePlaced);
        TransactionParser.readField(element, "DURATION", this.duration);
        TransactionParser.readField(element, "FITID", this.fitId);
        TransactionParser.readFieldEx(element, "MEMO", this.memo, false);
        TransactionParser.readField(element, "RESTRICTION", this.restriction);
        TransactionParser.readField(element, "SUBACCT", this.subAccount);
        TransactionParser.readField(element, "UNITS", this.units);
        element.moveTo("SECID/UNIQUEIDTYPE");
        // The security id is built as UNIQUEIDTYPE, a colon, then UNIQUEID; for example, type X
        // and id 42 give "X:42".
        this.securityId.set(element.getText());
        this.securityId.append(":");
        element.moveTo("../UNIQUEID");
        this.securityId.append(element.getText());
        // Going up two levels from UNIQUEID returns to OO, and the next step returns to the
        // element load started on.
        element.moveTo("../..");
        element.moveTo("..");    
    }
    
    public int getTypeIndex() {
        return this.typeIndex;
    }
    
    public String getAccountId() {
        return this.accountId.getValue();
    }
    
    public String getBuyType() {
        return this.buyType.getValue();
    }
    
    public String getDuration() {
        return this.duration.getValue();
    }
    
    public String getFitId() {
        return this.fitId.getValue();
    }
    
    public String getMemo() {
        return this.memo.getValue();
    }
    
    public String getRestriction() {
        return this.restriction.getValue();
    }
    
    public String getSecurityId() {
        return this.securityId.getValue();
    }
    
    public String getSellType() {
        return this.sellType.getValue();
    }
    
    public String getSubAccount() {
        return this.subAccount.getValue();
    }
    
    public String getUnits() {
        return this.units.getValue();
    }
    
    public String getUnitType() {
        return this.unitType.getValue();
    }
    
    public String getDatePlaced() {
        if (this.sink == null) {
            return "";
        }
        // Formats the raw DTPLACED text through the stored component, using formattedDate as its
        // working buffer.
        return this.sink.format(this.formattedDate, this.datePlaced.getValue());
    }
    
    public String getTypeDescription() {
        if (this.typeIndex == 255) {
            return "Other";
        }
        return InvestmentTransaction.descriptions[this.typeIndex];
    }
    
    static {
        // Both arrays are filled in step with n, so each code shares its index with its
        // description; n ends at 11.
        codes = new String[11];
        descriptions = new String[11];
        int n = 0;
        InvestmentTransaction.codes[n] = "OOBUYDEBT";
        InvestmentTransaction.descriptions[n++] = "Buy Debt";
        InvestmentTransaction.codes[n] = "OOBUYMF";
        InvestmentTransaction.descriptions[n++] = "Buy Mutual Fund";
        InvestmentTransaction.codes[n] = "OOBUYOPT";
        InvestmentTransaction.descriptions[n++] = "Buy Option";
        InvestmentTransaction.codes[n] = "OOBUYOTHER";
        InvestmentTransaction.descriptions[n++] = "Buy Other";
        InvestmentTransaction.codes[n] = "OOBUYSTOCK";
        InvestmentTransaction.descriptions[n++] = "Buy Stock";
        InvestmentTransaction.codes[n] = "OOSELLDEBT";
        InvestmentTransaction.descriptions[n++] = "Sell Debt";
        InvestmentTransaction.codes[n] = "OOSELLMF";
        InvestmentTransaction.descriptions[n++] = "Sell Mutual Fund";
        InvestmentTransaction.codes[n] = "OOSELLOPT";
        InvestmentTransaction.descriptions[n++] = "Sell Option";
        InvestmentTransaction.codes[n] = "OOSELLOTHER";
        InvestmentTransaction.descriptions[n++] = "Sell Other";
        InvestmentTransaction.codes[n] = "OOSELLSTOCK";
        InvestmentTransaction.descriptions[n++] = "Sell Stock";
        InvestmentTransaction.codes[n] = "SWITCHMF";
        InvestmentTransaction.descriptions[n++] = "Switch to Mutual Fund";
    }
}
