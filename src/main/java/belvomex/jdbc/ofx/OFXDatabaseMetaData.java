/*
 * Answers JDBC metadata questions from the Engine that runs the scripts. Table and column calls
 * ask engine.getTables, getColumns and getDescription, keep the names that match a JDBC search
 * pattern through matches, sort them in tables, and build rows that result turns into an
 * OFXResultSet whose column types come from the first non-null value of each column. Only a null
 * catalog or "BelvoMex", in any case, finds tables, and schema patterns are never consulted. The
 * other methods give fixed answers: forward-only, read-only, no transactions, and row-less results
 * for procedures, keys, privileges and the like.
 */
package belvomex.jdbc.ofx;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import ObmeLor.PropertyBag;
import ofxcore.Engine;

/** Describes the tables of the scripts: one catalog (BelvoMex), no schema, read-only tables, no procedures. */
public class OFXDatabaseMetaData implements DatabaseMetaData {
	/**
	 * Every metadata row reports this catalog; tables compares a caller's catalog to it without
	 * regard to case.
	 */
	private static final String CATALOG = "BelvoMex";
	/**
	 * Source of the table list, column descriptions, url and properties; getConnection hands it to
	 * each new OFXConnection.
	 */
	private final Engine engine;

	public OFXDatabaseMetaData(Engine engine) {
		this.engine = engine;
	}

	/** A result of the comma-separated columns; a column's type is that of its first non-null value, else VARCHAR. */
	private static ResultSet result(String columns, List<Object[]> rows) {
		// The labels fix the column count, and each row must hold at least that many values, since
		// row[i] is read for every label index; "".split(",") gives one empty label, which is how
		// empty gets its single column.
		String[] labels = columns.split(",");
		int[] types = new int[labels.length];
		for (int i = 0; i < labels.length; i++) {
			types[i] = Types.VARCHAR;
			// The first non-null value decides the type: an Integer gives INTEGER, a Boolean gives
			// BOOLEAN, anything else VARCHAR; a column that is null in every row, or any column
			// when there are no rows, stays VARCHAR, so TABLE_SCHEM always reports VARCHAR.
			for (Object[] row : rows)
				if (row[i] != null) {
					types[i] = row[i] instanceof Integer ? Types.INTEGER : row[i] instanceof Boolean ? Types.BOOLEAN : Types.VARCHAR;
					break;
				}
		}
		// The labels, the inferred types and the rows, in the order they were added, make up the
		// result.
		return new OFXResultSet(null, "", labels, types, rows);
	}

	private static ResultSet empty() {
		// One blank-labelled VARCHAR column and no rows.
		return result("", Collections.<Object[]>emptyList());
	}

	/** Whether name matches a JDBC search pattern (% any run, _ any one, \ escapes); null matches all. */
	private static boolean matches(String pattern, String name) {
		// A null pattern matches every name; getPrimaryKeys relies on this to list every table
		// before comparing names itself.
		if (pattern == null)
			return true;
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			// A backslash takes the next character literally, and a trailing backslash with
			// nothing after it is quoted as itself. For "AC\_%" the regex is quoted A, quoted C,
			// quoted _, then ".*", so "AC_X" matches and "ACBX" does not; unescaped, "_" would
			// have matched the B.
			if (c == '\\' && i + 1 < pattern.length())
				regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
			else
				regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		// matches() needs the whole name to fit, case is ignored, and DOTALL lets % and _ span
		// line breaks; the pattern is compiled anew on each call.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
	}

	/** The tables of the catalog whose names match the pattern, sorted. */
	private List<String> tables(String catalog, String pattern) throws SQLException {
		// Any catalog other than null or "BelvoMex" leaves this list empty, so callers get results
		// with their columns but no rows.
		List<String> found = new ArrayList<String>();
		if (catalog == null || catalog.equalsIgnoreCase(CATALOG))
			for (String table : engine.getTables())
				if (matches(pattern, table))
					found.add(table);
		// Natural String order, which is case-sensitive: "Zeta" sorts before "alpha".
		Collections.sort(found);
		return found;
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// A null types array means every type; otherwise only an exact, case-sensitive "TABLE"
		// entry yields rows, so { "VIEW" } or { "table" } gives an empty result.
		if (types == null || Arrays.asList(types).contains("TABLE"))
			for (String table : tables(catalog, tableNamePattern))
				rows.add(new Object[] { CATALOG, null, table, "TABLE", engine.getDescription(table), null, null, null, null, null });
		// Ten labels for the ten values of each row; TABLE_SCHEM and the last five columns are
		// always null.
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		// position counts every column of the table, including those the column pattern skips, so
		// ORDINAL_POSITION stays the column's place in the script: with columns id, name and
		// amount and the pattern "am%", the single row has position 3.
		for (String table : tables(catalog, tableNamePattern)) {
			int position = 0;
			for (PropertyBag column : engine.getColumns(table)) {
				position++;
				String name = column.getAttr("name");
				if (!matches(columnNamePattern, name))
					continue;
				// The script's type attribute becomes a java.sql.Types code, which then picks the
				// type name and size from OFXResultSetMetaData.
				int type = Engine.sqlType(column.getAttr("type"));
				// A column is nullable unless its key or required attribute is "true" in any case;
				// key="TRUE" gives columnNoNulls and IS_NULLABLE "NO".
				boolean nullable = !"true".equalsIgnoreCase(column.getAttr("key")) && !"true".equalsIgnoreCase(column.getAttr("required"));
				int size = OFXResultSetMetaData.precision(type);
				// Twenty-four values in label order: DECIMAL_DIGITS is 0 only for DOUBLE and
				// INTEGER, NUM_PREC_RADIX is always 10, CHAR_OCTET_LENGTH repeats the size only
				// for VARCHAR, and ORDINAL_POSITION is the 1-based position counted above.
				rows.add(new Object[] { CATALOG, null, table, name, type, OFXResultSetMetaData.typeName(type), size, null,
						type == Types.DOUBLE || type == Types.INTEGER ? 0 : null, 10, nullable ? columnNullable : columnNoNulls,
						column.getAttr("desc"), null, null, null, type == Types.VARCHAR ? size : null, position, nullable ? "YES" : "NO",
						null, null, null, null, "NO", "NO" });
			}
		}
		// Adding or removing a label here needs the matching value in the row built above, or
		// result reads past the end of each row.
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE,TYPE_NAME,COLUMN_SIZE,BUFFER_LENGTH,DECIMAL_DIGITS,NUM_PREC_RADIX,"
				+ "NULLABLE,REMARKS,COLUMN_DEF,SQL_DATA_TYPE,SQL_DATETIME_SUB,CHAR_OCTET_LENGTH,ORDINAL_POSITION,IS_NULLABLE,SCOPE_CATALOG,"
				+ "SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
	}

	/** The columns that the table's script marks key="true". */
	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
		// The table argument is compared exactly without regard to case, not as a pattern; a null
		// table matches nothing and gives an empty result.
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String t : tables(catalog, null))
			if (t.equalsIgnoreCase(table))
				for (PropertyBag column : engine.getColumns(t))
					if ("true".equalsIgnoreCase(column.getAttr("key")))
						rows.add(new Object[] { CATALOG, null, t, column.getAttr("name"), rows.size() + 1, "PK_" + t });
		// KEY_SEQ is rows.size() + 1 at the moment each key is added, so keys id and code give 1
		// and 2 in script order; PK_NAME is "PK_" followed by the table name as the engine spells
		// it.
		return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ,PK_NAME", rows);
	}

	/**
	 * The single catalog is the only row.
	 */
	public ResultSet getCatalogs() { return result("TABLE_CAT", Collections.singletonList(new Object[] { CATALOG })); }
	/**
	 * No schemas: the two columns with no rows, for any catalog or pattern.
	 */
	public ResultSet getSchemas() { return result("TABLE_SCHEM,TABLE_CATALOG", Collections.<Object[]>emptyList()); }
	public ResultSet getSchemas(String catalog, String schemaPattern) { return getSchemas(); }
	/**
	 * Tables are the only table type.
	 */
	public ResultSet getTableTypes() { return result("TABLE_TYPE", Collections.singletonList(new Object[] { "TABLE" })); }

	/**
	 * One row for each of five types in this order. Literal prefix and suffix are a single quote
	 * and CASE_SENSITIVE is true only for VARCHAR; UNSIGNED_ATTRIBUTE is true for all but INTEGER
	 * and DOUBLE; every type is nullable and searchable.
	 */
	public ResultSet getTypeInfo() {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int type : new int[] { Types.BOOLEAN, Types.INTEGER, Types.DOUBLE, Types.VARCHAR, Types.TIMESTAMP })
			rows.add(new Object[] { OFXResultSetMetaData.typeName(type), type, OFXResultSetMetaData.precision(type), type == Types.VARCHAR ? "'" : null,
					type == Types.VARCHAR ? "'" : null, null, typeNullable, type == Types.VARCHAR, typeSearchable, type != Types.INTEGER && type != Types.DOUBLE,
					false, false, null, 0, 0, null, null, 10 });
		// Eighteen labels, matching the eighteen values of each row above.
		return result("TYPE_NAME,DATA_TYPE,PRECISION,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE,CASE_SENSITIVE,SEARCHABLE,UNSIGNED_ATTRIBUTE,"
				+ "FIXED_PREC_SCALE,AUTO_INCREMENT,LOCAL_TYPE_NAME,MINIMUM_SCALE,MAXIMUM_SCALE,SQL_DATA_TYPE,SQL_DATETIME_SUB,NUM_PREC_RADIX", rows);
	}

	/**
	 * The engine's url field, read directly.
	 */
	public String getURL() { return engine.url; }
	/**
	 * User name and product version come from the engine's OFXUser and OFXVersion properties.
	 */
	public String getUserName() { return engine.getProperty("OFXUser"); }
	/**
	 * Each call makes a new OFXConnection over the same engine.
	 */
	public Connection getConnection() { return new OFXConnection(engine); }
	/**
	 * Consistent with the single "TABLE" type and the absence of update support below.
	 */
	public boolean isReadOnly() { return true; }
	public String getDatabaseProductName() { return "OFX"; }
	public String getDatabaseProductVersion() { return engine.getProperty("OFXVersion"); }
	public String getDriverName() { return "OFX JDBC driver"; }
	/**
	 * Driver version is fixed at 0.0, which is independent of the engine's OFXVersion.
	 */
	public String getDriverVersion() { return "0.0"; }
	public int getDriverMajorVersion() { return 0; }
	public int getDriverMinorVersion() { return 0; }
	/**
	 * Reports JDBC 4.2.
	 */
	public int getJDBCMajorVersion() { return 4; }
	public int getJDBCMinorVersion() { return 2; }
	public String getIdentifierQuoteString() { return "\""; }
	/**
	 * The backslash escape here is the one matches honors in search patterns.
	 */
	public String getSearchStringEscape() { return "\\"; }
	public String getCatalogTerm() { return "catalog"; }
	public String getSchemaTerm() { return "schema"; }
	public String getProcedureTerm() { return "procedure"; }
	public String getCatalogSeparator() { return "."; }
	public boolean isCatalogAtStart() { return true; }
	public boolean allTablesAreSelectable() { return true; }
	/**
	 * Mixed-case names are reported as stored, while supportsMixedCaseIdentifiers further down
	 * reports false.
	 */
	public boolean storesMixedCaseIdentifiers() { return true; }
	public boolean storesMixedCaseQuotedIdentifiers() { return true; }
	public boolean supportsColumnAliasing() { return true; }
	public boolean supportsCatalogsInDataManipulation() { return true; }
	/**
	 * Only forward-only, read-only results are reported as supported.
	 */
	public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY; }
	public boolean supportsResultSetConcurrency(int type, int concurrency) { return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY; }
	/**
	 * Holdability is reported as close-at-commit, though no transactions are supported.
	 */
	public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
	/**
	 * TRANSACTION_NONE is both the default and the only isolation level accepted.
	 */
	public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
	public boolean supportsTransactionIsolationLevel(int level) { return level == Connection.TRANSACTION_NONE; }
	/**
	 * Row ids are not supported.
	 */
	public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
	/**
	 * SQLSTATE values are reported as SQL-standard codes.
	 */
	public int getSQLStateType() { return sqlStateSQL; }
	/**
	 * Nothing is unwrapped: unwrap always throws and isWrapperFor is false for every interface.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
	public boolean isWrapperFor(Class<?> iface) { return false; }

	/**
	 * From here on each capability question is answered false, each function list is "", and each
	 * limit is 0, which JDBC reads as no limit or an unknown one.
	 */
	public boolean allProceduresAreCallable() throws SQLException { return false; }
	public boolean nullsAreSortedHigh() throws SQLException { return false; }
	public boolean nullsAreSortedLow() throws SQLException { return false; }
	public boolean nullsAreSortedAtStart() throws SQLException { return false; }
	public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
	public boolean usesLocalFiles() throws SQLException { return false; }
	public boolean usesLocalFilePerTable() throws SQLException { return false; }
	public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
	/**
	 * No extra keywords or functions are listed beyond standard SQL.
	 */
	public String getSQLKeywords() throws SQLException { return ""; }
	public String getNumericFunctions() throws SQLException { return ""; }
	public String getStringFunctions() throws SQLException { return ""; }
	public String getSystemFunctions() throws SQLException { return ""; }
	public String getTimeDateFunctions() throws SQLException { return ""; }
	public String getExtraNameCharacters() throws SQLException { return ""; }
	/**
	 * No DDL, grouping, joins, unions or subqueries are reported as supported.
	 */
	public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
	public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
	public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
	public boolean supportsConvert() throws SQLException { return false; }
	public boolean supportsConvert(int a, int b) throws SQLException { return false; }
	public boolean supportsTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
	public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
	public boolean supportsOrderByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupBy() throws SQLException { return false; }
	public boolean supportsGroupByUnrelated() throws SQLException { return false; }
	public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
	public boolean supportsLikeEscapeClause() throws SQLException { return false; }
	public boolean supportsMultipleResultSets() throws SQLException { return false; }
	public boolean supportsMultipleTransactions() throws SQLException { return false; }
	public boolean supportsNonNullableColumns() throws SQLException { return false; }
	public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
	public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
	public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
	public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
	public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
	public boolean supportsANSI92FullSQL() throws SQLException { return false; }
	public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
	public boolean supportsOuterJoins() throws SQLException { return false; }
	public boolean supportsFullOuterJoins() throws SQLException { return false; }
	public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
	public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
	public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
	public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
	public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
	/**
	 * No positioned updates, stored procedures or select-for-update.
	 */
	public boolean supportsPositionedDelete() throws SQLException { return false; }
	public boolean supportsPositionedUpdate() throws SQLException { return false; }
	public boolean supportsSelectForUpdate() throws SQLException { return false; }
	public boolean supportsStoredProcedures() throws SQLException { return false; }
	public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
	public boolean supportsSubqueriesInExists() throws SQLException { return false; }
	public boolean supportsSubqueriesInIns() throws SQLException { return false; }
	public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
	public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
	public boolean supportsUnion() throws SQLException { return false; }
	public boolean supportsUnionAll() throws SQLException { return false; }
	/**
	 * Cursors and statements are not reported as kept across commit or rollback.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
	public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
	/**
	 * Every maximum is 0, meaning JDBC clients should assume no known limit.
	 */
	public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
	public int getMaxCharLiteralLength() throws SQLException { return 0; }
	public int getMaxColumnNameLength() throws SQLException { return 0; }
	public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
	public int getMaxColumnsInIndex() throws SQLException { return 0; }
	public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
	public int getMaxColumnsInSelect() throws SQLException { return 0; }
	public int getMaxColumnsInTable() throws SQLException { return 0; }
	public int getMaxConnections() throws SQLException { return 0; }
	public int getMaxCursorNameLength() throws SQLException { return 0; }
	public int getMaxIndexLength() throws SQLException { return 0; }
	public int getMaxSchemaNameLength() throws SQLException { return 0; }
	public int getMaxProcedureNameLength() throws SQLException { return 0; }
	public int getMaxCatalogNameLength() throws SQLException { return 0; }
	public int getMaxRowSize() throws SQLException { return 0; }
	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
	public int getMaxStatementLength() throws SQLException { return 0; }
	public int getMaxStatements() throws SQLException { return 0; }
	public int getMaxTableNameLength() throws SQLException { return 0; }
	public int getMaxTablesInSelect() throws SQLException { return 0; }
	public int getMaxUserNameLength() throws SQLException { return 0; }
	/**
	 * No transaction support of any kind, matching TRANSACTION_NONE above.
	 */
	public boolean supportsTransactions() throws SQLException { return false; }
	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
	public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
	public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
	public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
	/**
	 * Each of these searches returns the blank single-column, row-less result of empty, whatever
	 * the arguments.
	 */
	public ResultSet getProcedures(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getProcedureColumns(String a, String b, String c, String d) throws SQLException { return empty(); }
	public ResultSet getColumnPrivileges(String a, String b, String c, String d) throws SQLException { return empty(); }
	public ResultSet getTablePrivileges(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getBestRowIdentifier(String a, String b, String c, int d, boolean e) throws SQLException { return empty(); }
	public ResultSet getVersionColumns(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getImportedKeys(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getExportedKeys(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getCrossReference(String a, String b, String c, String d, String e, String f) throws SQLException { return empty(); }
	public ResultSet getIndexInfo(String a, String b, String c, boolean d, boolean e) throws SQLException { return empty(); }
	/**
	 * Changes made by this or other results are never reported as visible or detected.
	 */
	public boolean ownUpdatesAreVisible(int a) throws SQLException { return false; }
	public boolean ownDeletesAreVisible(int a) throws SQLException { return false; }
	public boolean ownInsertsAreVisible(int a) throws SQLException { return false; }
	public boolean othersUpdatesAreVisible(int a) throws SQLException { return false; }
	public boolean othersDeletesAreVisible(int a) throws SQLException { return false; }
	public boolean othersInsertsAreVisible(int a) throws SQLException { return false; }
	public boolean updatesAreDetected(int a) throws SQLException { return false; }
	public boolean deletesAreDetected(int a) throws SQLException { return false; }
	public boolean insertsAreDetected(int a) throws SQLException { return false; }
	/**
	 * No batches, savepoints, named parameters, multiple open results or generated keys.
	 */
	public boolean supportsBatchUpdates() throws SQLException { return false; }
	public ResultSet getUDTs(String a, String b, String c, int[] d) throws SQLException { return empty(); }
	public boolean supportsSavepoints() throws SQLException { return false; }
	public boolean supportsNamedParameters() throws SQLException { return false; }
	public boolean supportsMultipleOpenResults() throws SQLException { return false; }
	public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
	/**
	 * Type hierarchies and attributes come back empty as well.
	 */
	public ResultSet getSuperTypes(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getSuperTables(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getAttributes(String a, String b, String c, String d) throws SQLException { return empty(); }
	/**
	 * Database major and minor versions are 0, independent of the OFXVersion property.
	 */
	public int getDatabaseMajorVersion() throws SQLException { return 0; }
	public int getDatabaseMinorVersion() throws SQLException { return 0; }
	/**
	 * Neither statement pooling nor call syntax for stored functions is supported.
	 */
	public boolean locatorsUpdateCopy() throws SQLException { return false; }
	public boolean supportsStatementPooling() throws SQLException { return false; }
	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
	public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
	/**
	 * Client info and function listings are empty results too.
	 */
	public ResultSet getClientInfoProperties() throws SQLException { return empty(); }
	public ResultSet getFunctions(String a, String b, String c) throws SQLException { return empty(); }
	public ResultSet getFunctionColumns(String a, String b, String c, String d) throws SQLException { return empty(); }
	public ResultSet getPseudoColumns(String a, String b, String c, String d) throws SQLException { return empty(); }
	/**
	 * Generated keys are never returned.
	 */
	public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
}
