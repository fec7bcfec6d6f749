/*
 * Exposes TableColumnsOperation unchanged under this package.
 */
package belvomex.ofxadoops;

import ofxcore.TableColumnsOperation;

public class GetTableColumns extends TableColumnsOperation {

}
