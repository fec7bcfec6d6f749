/*
 * Script tag handler that runs its child tags once for each value it enumerates: a numeric or
 * single-character range, a list split on a separator, the attribute names of an item that match a
 * pattern or namespace, or the values of one attribute. The constructor parses and checks the
 * tag's attributes into expressions. run resolves the source item, pushes a shared scratch item
 * holding _value, _index, _attr and _count, and calls applyChain once per value. attachModifier
 * detaches first and last modifiers, so first fires with the first value and last after the
 * enumeration ends. The scratch item, separator and cached key stay in fields between calls.
 */
package ObmeLor;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import belvomex.RSBException;

public class EnumTag implements Enumerator, TagHandler 
{ 
    /**
     * Expressions built from the tag's attributes; each stays null when its attribute is absent
     * and is evaluated again on every run.
     */
    private ExprValue itemExpr, attrFilter, nsExpr, rangeExpr, listExpr, recurseFlag, separatorExpr;
    /**
     * target is the scratch item, resolved once from _enum and reused; currentNode is the item
     * being enumerated and is reset to null after each run.
     */
    private PropertyBag target, currentNode;
    private ScriptNode node;
    /**
     * firstApplied limits the first modifier to one firing per run; valueRan records whether any
     * value reached applyChain, which gates the last modifier.
     */
    private boolean firstApplied, expandValues, valueRan;
    private FirstModifier firstNode;
    private LastModifier lastNode;
    private String enumKey;

    /**
     * Defaults to a newline; once a sep expression is evaluated, the new value stays in this field
     * for later runs.
     */
    String separator;

    private static final String ENUM_FIELD = "_enum";
    private static final String INDEX_FIELD = "_index";
    private static final String VALUE_FIELD = "_value";
    private static final String ATTR_FIELD = "_attr";
    private static final String COUNT_FIELD = "_count";
    private static final String SUFFIX_KEY = "_suffix";
    private static final String SUFFIX_FIELD = "_suffix";


    public EnumTag(ScriptNode node) throws EnumException {
        this.target = null;
        this.separator = "\n";

        this.recurseFlag = null;
        this.listExpr = null;
        this.enumKey = null;
        this.rangeExpr = null;
        this.separatorExpr = null;
        this.firstApplied = false;
        this.expandValues = false;
        this.firstNode = null;
        this.currentNode = null;
        this.lastNode = null;

        this.node = node;

        Enumeration enmrtn = this.node.attributes.elements();


        // Every attribute must be one of the known names; anything else throws, so an unknown
        // attribute fails when the tag is built.
        while(enmrtn.hasMoreElements()){
            XmlAttr attribute = (XmlAttr)enmrtn.nextElement();
            String name = attribute.getName();
            String value = attribute.getValue();

            //Check for valid attributes. There is currently a hard-coded 
            //set that we allow.
            if(name.equalsIgnoreCase("item")) {
               this.itemExpr = new ExprValue(value, node);
            }
            else if(name.equalsIgnoreCase("attr") || name.equalsIgnoreCase("prefix")) {
               this.attrFilter = new ExprValue(value, node);
            }
            else if (name.equalsIgnoreCase("ns")) {
               this.nsExpr = new ExprValue(value, node);
            }
            else if (name.startsWith("sep")) {
               // Matches any name starting with sep in that exact case, so both sep and separator
               // are accepted.
               this.separatorExpr = new ExprValue(value, node);
            }
            else if (name.equalsIgnoreCase("range")) {
                this.rangeExpr = new ExprValue(value, node);
            }
            else if (name.equalsIgnoreCase("list")) {
                this.listExpr = new ExprValue(value, node);
            }
            else if (name.equalsIgnoreCase("recurse")) {
                this.recurseFlag = new ExprValue(value, node);
            }
            else if (name.equalsIgnoreCase("expand")) {
                // Read as a constant, not an expression: only the text true, in any case, turns
                // expansion on.
                this.expandValues = value.equalsIgnoreCase("true");
            }
            else { 
                throw new EnumException("rsb:enum", "Unknown attribute " + name + ".", this.node);
            }
         }//foreach attribute.

        //Check for mix of namespace and prefix. We only allow
        //one or other, not both.
        if(this.nsExpr != null && this.attrFilter != null) {
            throw new EnumException("rsb:enum", "An item can be enumerated based on a prefix OR a namespace, not both.", this.node);
        }

        if(this.listExpr != null  && (this.itemExpr != null || this.attrFilter != null || this.nsExpr != null || this.rangeExpr != null)) {
            throw new EnumException("rsb:enum", "Only list and separator may be specified when enumerating through a list.", this.node);
        }

        if(this.rangeExpr != null && (this.itemExpr != null || this.attrFilter != null || this.nsExpr != null)) {
            throw new EnumException("rsb:enum", "Item, prefix or separator should not be specified while enumerating through a range", this.node);
        }
    }//enum tag ctor.


    private void applyChain(RequestContext reqCtx) throws RSBException {
       Enumeration enmrtn;
       try {
            // Set before anything runs, so a value counts as run even if a modifier exception cuts
            // its chain short.
            valueRan = true;
            // The first modifier fires in the context of the first value, after that value's
            // fields are already set.
            if(this.firstNode != null && !this.firstApplied) {
               this.firstNode.run(reqCtx);
               firstApplied = true;
            }
            for(enmrtn = node.children().elements();
                enmrtn.hasMoreElements();) {
                ScriptNode subNode = (ScriptNode)enmrtn.nextElement();
                TagHandler subtag = (TagHandler)subNode.handler;
                if(subtag != null) {
                    // A ModifierException from a child skips the remaining children for this value
                    // only; enumeration goes on with the next value.
                    subtag.run(reqCtx);
                }
            }
       }
       catch(ModifierException mex) {
       }
    }//applyChain.

    private void enumerateList(RequestContext reqCtx) throws RSBException {
       String valueList = this.listExpr.evaluate(reqCtx);
       if(this.separatorExpr != null) {
          this.separator = this.separatorExpr.evaluate(reqCtx);
       }

       //Split the list on the separator.
       String tokens[] = valueList.split(this.separator);
       // String.split treats the separator as a regular expression and drops trailing empty
       // tokens; _count still includes blank tokens in between even though the loop skips them.
       this.target.putAttribute(COUNT_FIELD, tokens.length + "");

       for(int i = 0; i < tokens.length; ++i) {
            String token = tokens[i].trim();
            if(token.equals("")) continue;

            // _index is the token's position in the split array, so a, ,b split on a comma gives
            // _count 3 and runs with _index 1 and 3.
            this.target.putAttribute(INDEX_FIELD,  (i+1) + "");
            this.target.putAttribute(VALUE_FIELD,  token);
            this.applyChain(reqCtx);
       }
    }//enumerateList.

    private void enumerateRange(RequestContext reqCtx) throws RSBException {
       String rExp = this.rangeExpr.evaluate(reqCtx);
       String from = null, to = null;
       int next=0;

       //Format <begin>..<end> is of the form 1..5, a..z etc.
       if((next=rExp.indexOf("..")) != -1) {
           // Splits at the first "..", so 1..5 gives from 1 and to 5.
           from = rExp.substring(0, next);
           to = rExp.substring(next+2);
       }
       else {
           // A bare end value starts at 1 for numbers and at a otherwise, so 5 runs 1 to 5 and e
           // runs a to e.
           to = rExp;
           if(RangeUtil.isNumber(to)) {
              from = "1";
           }
           else {
               from = "a";
           }
       }

       if(RangeUtil.isNumber(to)) {
            int sign=1, iIndex=0, end=0;
            end = RangeUtil.toInt(to);
            if(!RangeUtil.isNumber(from)) {
                throw new EnumException("rsb:enum", "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", node);
            }
            iIndex = RangeUtil.toInt(from);
            if(end < iIndex)  {
                sign = -1;
            }
            // Both ends are inclusive and the step points toward the end: 5..3 gives sign -1 and
            // stops when i reaches 2, yielding 5, 4, 3.
            for(int i = iIndex; i != (end+sign); i+=sign) {
                  // Range values set only _value; _index and _count are not set here.
                  this.target.putAttribute(VALUE_FIELD,  i + "");
                  this.applyChain(reqCtx);
            }
       }
       else {
           //We only allow single characters.
           if(to.length() != 1 || from.length() != 1) {
                // Character ranges need exactly one character at each end, so ab..c throws.
                throw new EnumException("rsb:enum", "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", node);
           }
           char cIndex = from.charAt(0), cEnd= to.charAt(0);
           int cSign = 1;
           if(cEnd < cIndex)  cSign = -1;
           // Steps by character code in either direction, inclusive, so z..x yields z, y, x.
           for(char c = cIndex; c != (cEnd + cSign); c+=cSign) {
              this.target.putAttribute(VALUE_FIELD,  c + "");
              this.applyChain(reqCtx);
           }
       }
    }//enumerateRange.


    /**
     * Each call is a new enumeration. last runs once at its end when this call ran at least one
     * value.
     */
    public void run(RequestContext reqCtx) throws RSBException {
       // This scope is closed by the finally block below, or by hand at each early throw before
       // the try begins.
       reqCtx.beginScope( );
       reqCtx.setLocation(this.node.location);

       //First will be fired as part of the context of the first 
       //value. We initialize this flag to false since each invocation
       //of run here is a new list of values.
       this.firstApplied = false;
       this.valueRan = false;
       String curAttr = "*", curNs = null;


       //Resolve the target item if it is not known yet.
       if(this.enumKey == null || this.target == null) {
           // Resolved once and cached, so later runs reuse the same scratch item.
           this.enumKey = reqCtx.resolveName(ENUM_FIELD); 
           this.target = reqCtx.itemForKey(this.enumKey);
       }

       if(this.attrFilter != null) {
            curAttr = this.attrFilter.evaluate(reqCtx);
            // An attr of the form item.name takes the item from the part before the first dot;
            // only then is the name part lowercased.
            int dotIndex = curAttr.indexOf(".");
            if(this.itemExpr != null && dotIndex != -1) {
                // endScope is called by hand because these checks run before the try whose finally
                // would close the scope.
                reqCtx.endScope();
                throw new EnumException("rsb:enum", 
                    "You can either specify an item name using the item parameter or as part of the attr parameter but not both." +
                    " Item parameter specified is " + this.itemExpr.evaluate(reqCtx) + " and attr parameter specified is " + 
                    curAttr + ".", node);
            }
            if(dotIndex != -1) {
               if(dotIndex == curAttr.length() - 1) {
                   reqCtx.endScope();
                   throw new EnumException("rsb:enum", 
                     "The attr paramter should not end in '.'", node);
               }
               //Strip the item name and populate currentNode accordingly.
               currentNode = reqCtx.getItem(curAttr.substring(0, dotIndex));
               // Example: Orders.Total* picks item Orders and enumerates names matching total*.
               curAttr = curAttr.substring(dotIndex+1).toLowerCase();
            }
       }
       if(this.itemExpr != null) {
           String name = this.itemExpr.evaluate(reqCtx);
           // The name _ stands for the current item.
           if(name.equals("_")) {
              currentNode = reqCtx.currentItem();
           }
           else {
              currentNode = reqCtx.getItem(name);
           }
           if(currentNode == null) {
               reqCtx.endScope();
               throw new EnumException("rsb:enum", "The item " + this.itemExpr.evaluate(reqCtx) + " does not exist.", node);
           }
       }
       else {
           // Falls back to the current item only when attr did not already pick one; this relies
           // on currentNode being null at the start of every run.
           if(currentNode == null) {
                currentNode = reqCtx.currentItem();
           }
       }

       if(this.nsExpr != null)  {
            curNs = this.nsExpr.evaluate(reqCtx);
       }

       // Emptied and linked to the source before each enumeration, so fields from an earlier run
       // do not carry over.
       this.target.clear();
       this.target.setSource(this.currentNode);

       try {
            boolean recursive = true;

           // Pushed and registered so child tags can read _value, _index, _attr and _count through
           // it.
           reqCtx.pushItem(this.target);
           reqCtx.registerItem(this.target);

           //Check if we're only enumerating a range of values.
           if(this.rangeExpr != null) {
                // Range is checked before list; the constructor rejects having both.
                this.enumerateRange(reqCtx);
           }
           else if (this.listExpr != null) {
                this.enumerateList(reqCtx);
           }
           else {
               if(this.recurseFlag != null) {
                   // Recursion is on by default; only the text false, in any case, turns it off,
                   // and it affects only the name lookup below.
                   String flag = this.recurseFlag.evaluate(reqCtx).toLowerCase();
                   if(flag.equals("false")) {
                       recursive = false;
                   }
               }

               //A pattern ending in '*' enumerates the attribute names; otherwise
               //the values of a single attribute are enumerated as name#n.
               if(curAttr.endsWith("#") == false && curAttr.endsWith("*")) {
                   // Name mode: a pattern ending in * lists matching names, and a namespace, when
                   // given, replaces the pattern with @ns.
                   Vector attrnames = null;
                   if(curNs != null) {
                       attrnames = currentNode.findNames("@" + curNs, recursive);
                   }
                   else {
                       attrnames = currentNode.findNames(curAttr, recursive);
                   }
                   // Sorted so values come in name order whatever order findNames returns.
                   Collections.sort(attrnames);

                   //Resolve separator.
                   if(this.separatorExpr != null) {
                       this.separator = this.separatorExpr.evaluate(reqCtx);
                   }

                   for(int i = 0; i < attrnames.size(); ++i) {
                       String attrname = (String)attrnames.elementAt(i);
                       String value = "";

                       //Skip internal keys from output.
                       if(attrname.startsWith("_")) {
                           // Skipped names still use up an index, so _index keeps each name's
                           // position in the sorted list.
                           continue;
                       } 

                       Vector values = null;
                       values = currentNode.getValues(attrname, true /*recurse*/);
                       // With expand on, a name with several values runs the chain once per value
                       // as name#1, name#2 and so on with the same _index; otherwise the values
                       // are joined, so tags with a and b gives a, newline, b under the default
                       // separator.
                       if(this.expandValues && values.size() > 1)
                       {
                            for(int j = 0; j < values.size();++j)
                            {
                                // _count is the number of values for this name, not the number of
                                // names.
                                target.setAttribute(COUNT_FIELD, values.size() + "");
                                target.putAttribute(ATTR_FIELD, attrname + "#" + (j+1));
                                target.putAttribute(VALUE_FIELD, (String)values.elementAt(j));
                                target.putAttribute(INDEX_FIELD,  (i+1) + "");
                                this.applyChain(reqCtx);
                            }//for
                       }
                       else {
                           for(int j = 0; j < values.size();++j)
                           {
                               if(j != 0) value += this.separator;
                               value += (String)values.elementAt(j);
                           } 
                           this.target.setAttribute(COUNT_FIELD, values.size() + "");
                           this.target.setAttribute(ATTR_FIELD, attrname);
                           this.target.setAttribute(VALUE_FIELD, value);
                           this.target.setAttribute(INDEX_FIELD,  (i+1) + "");
                           this.applyChain(reqCtx);
                       }
                   }
               }//loop thru each name attr.
               else {
                   if(curAttr.endsWith("#")) {
                       // Value mode: a trailing # is dropped, so email# and email both enumerate
                       // the values of email.
                       curAttr = curAttr.substring(0, curAttr.length()-1);
                   }
                   Vector values = currentNode.getValues(curAttr, true /*recurse*/);
                   if(values != null)
                   {
                       for(int j = 0; j < values.size();++j)
                       {
                           // Example: values x and y for email run twice with _attr email#1 and
                           // email#2 and _index 1 and 2; no _count is set in this mode.
                           this.target.putAttribute(ATTR_FIELD, curAttr + "#" + (j+1));
                           this.target.putAttribute(VALUE_FIELD, (String)values.elementAt(j));
                           this.target.putAttribute(INDEX_FIELD,  (j+1) + "");
                           this.applyChain(reqCtx);
                       }//for each value.
                   }//values != null
               }//loop thru each value attr.
            }//else of range != null.
       }//try
       catch(ExpressionException ex) {
           throw ex;
       } 
       finally {
          // Runs whether enumeration ends normally or by exception: the filter and fields are
          // cleared, the item popped and the scope closed.
          this.target.setFilter(null);
          this.target.clear();
          reqCtx.popItem();
          reqCtx.endScope();
          // Reset so the next run resolves its source again instead of reusing this one.
          currentNode = null;
       }

       // Runs after the scope is closed and the scratch item cleared, only when at least one value
       // ran, and not at all when an exception leaves run.
       if(this.lastNode != null && this.valueRan) {
           this.lastNode.run(reqCtx);
       }
    }//run.

    public String describe() {
       // Concatenates the children's descriptions, then adds first(...) and last(...) when those
       // modifiers describe themselves as non-empty.
       String label = "";
       for(Enumeration enmrtn = node.children().elements();
           enmrtn.hasMoreElements();) {
           ScriptNode subNode = (ScriptNode)enmrtn.nextElement();
           TagHandler subtag = (TagHandler)subNode.handler;
           if(subtag != null) {
               label += subtag.describe();
           }
       }

       if(this.firstNode != null && this.firstNode.describe().length() > 0) {
            label += "first(" + this.firstNode.describe() +")";
       }

       if(this.lastNode != null && this.lastNode.describe().length() > 0) {
            label += "last(" + this.lastNode.describe() +")";
       }
       return label;
    }

    public void attachModifier(ScriptNode subNode) 
    {
        //Detach the modifier from the tree and store
        //it in a member variable. We do this to fire modifiers
        //once per invocation of the tag as opposed to once per value.
        if(subNode.handler instanceof FirstModifier) {
            // Removed from the children so applyChain cannot run it once per value; handlers of
            // other types are left in place.
            this.node.removeChild(subNode);
            this.firstNode = (FirstModifier)subNode.handler;
        } 
        else if (subNode.handler instanceof LastModifier) {
            this.node.removeChild(subNode);
            this.lastNode = (LastModifier)subNode.handler;
        } 
    }
}//class EnumTag.
