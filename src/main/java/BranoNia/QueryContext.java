/*
 * Parses a restricted SELECT into tokens and then a Select tree, and answers it in one of two
 * ways: as parameterized SQL for another database through getSql, or by running the table's script
 * and filtering its rows in memory. parse tokenizes first and then parses, and it records the
 * placeholders in order. Parameters must be filled before getSql, run or select reach a
 * placeholder. run and describe load the table's rsb:info attr elements into columns, and getSql's
 * canonical names come from that field, so it must be loaded first. With Offline, run answers from
 * the cache database; otherwise it runs the script, with AutoCache stores the rows, and then
 * select filters, sorts, slices and projects them.
 */
package BranoNia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * A parsed SELECT over one of the engine's tables, and its run:
 * SELECT * | col [AS alias] | FUNC(arg) [AS alias], ... FROM table [WHERE ...]
 * [ORDER BY col [ASC|DESC], ...] [LIMIT n [OFFSET m]].
 */
class QueryContext
{
	/** The parts of the SELECT. */
	static class Select
	{
		/**
		 * One ColumnSpec per select item, built only after FROM is read, because each spec needs
		 * the table.
		 */
		Vector columns = new Vector();
		TableRef table;
		ExpressionNode where;
		/** Object[] {column name, Boolean ascending}. */
		Vector orderBy = new Vector();
		/**
		 * Zero means no limit and no skipping; select only applies a limit greater than zero.
		 */
		int limit = 0;
		int offset = 0;
	}

	Select select = new Select();
	/** The placeholders in order of appearance: @n for the n-th ?, @name as written. */
	Vector placeholders = new Vector();
	/** The statement's parameter values, named as its placeholders. */
	List<TypedValue> parameters = new ArrayList<TypedValue>();
	/** The values of the parameters of the SQL getSql wrote last, in order. */
	Vector sqlValues = new Vector();
	/** The attr elements of the table's rsb:info, once the query runs. */
	Vector columns = new Vector();
	/**
	 * Filled once by tokenize; pos is the parser's cursor into it and only moves forward.
	 */
	private Vector tokens = new Vector();
	private int pos = 0;

	// ---------------------------------------------------------------- parsing

	static QueryContext parse(String sql) throws SQLException
	{
		// Tokenizing must finish before parsing, because parseSelect reads only the tokens vector.
		QueryContext query = new QueryContext();
		query.tokenize(sql);
		query.parseSelect();
		return query;
	}

	private void tokenize(String sql) throws SQLException
	{
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'') {
				// In a string literal a doubled quote stands for one quote, so 'it''s' gives it's;
				// reaching the end without a closing quote fails.
				StringBuffer text = new StringBuffer();
				i++;
				while (true) {
					if (i >= sql.length())
						throw new SQLException("Syntax error: unclosed string literal.");
					if (sql.charAt(i) == '\'' && i + 1 < sql.length() && sql.charAt(i + 1) == '\'') {
						text.append('\'');
						i += 2;
					} else if (sql.charAt(i) == '\'') {
						i++;
						break;
					} else {
						text.append(sql.charAt(i++));
					}
				}
				tokens.add(new Token(text.toString(), true, TokenKind.String));
			} else if (c == '"' || c == '[' || c == '`') {
				// A quoted name ends at the first closing character, with no escape, so [a b]
				// gives the name "a b"; the token is marked quoted, which lets keywords serve as
				// names.
				char close = c == '[' ? ']' : c;
				int end = sql.indexOf(close, i + 1);
				if (end < 0)
					throw new SQLException("Syntax error: unclosed quoted name.");
				tokens.add(new Token(sql.substring(i + 1, end), true, TokenKind.Identifier));
				i = end + 1;
			} else if (Character.isDigit(c) || (c == '-' && i + 1 < sql.length() && Character.isDigit(sql.charAt(i + 1)) && !lastIsOperand())) {
				int start = i++;
				// Digits and dots are taken as one token; number() and literal() decide later
				// whether it is whole or fractional.
				while (i < sql.length() && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
				tokens.add(new Token(sql.substring(start, i), TokenKind.Number));
			} else if (c == '?') {
				// A ? is named from the count of placeholders recorded so far, so in a statement
				// with no earlier placeholder the first ? becomes @1.
				String name = "@" + (placeholders.size() + 1);
				placeholders.add(name);
				tokens.add(new Token(name, TokenKind.Identifier));
				i++;
			} else if (Character.isLetter(c) || c == '_' || c == '@') {
				int start = i++;
				// Names may go on with letters, digits and any of _:$#@.
				while (i < sql.length() && (Character.isLetterOrDigit(sql.charAt(i)) || "_:$#@".indexOf(sql.charAt(i)) >= 0))
					i++;
				String word = sql.substring(start, i);
				Token token = new Token(word, TokenKind.Identifier);
				// A named placeholder is recorded once, at its first appearance, however often it
				// is used.
				if (token.isPlaceholder() && !placeholders.contains(word))
					placeholders.add(word);
				// NULL, TRUE and FALSE, in any case, get their own kinds, so they never count as
				// columns.
				if (word.equalsIgnoreCase("NULL"))
					token = new Token(word, TokenKind.Null);
				else if (word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE"))
					token = new Token(word, TokenKind.Bool);
				tokens.add(token);
			} else if ("<>=!".indexOf(c) >= 0) {
				int start = i++;
				// An operator is its first character plus any following <, > or =; != is stored as
				// <> so that later code only checks <>.
				while (i < sql.length() && "<>=".indexOf(sql.charAt(i)) >= 0)
					i++;
				String op = sql.substring(start, i);
				tokens.add(new Token(op.equals("!=") ? "<>" : op, TokenKind.Operator));
			} else if ("(),*;.".indexOf(c) >= 0) {
				tokens.add(new Token(String.valueOf(c), TokenKind.Punctuation));
				i++;
			} else {
				throw new SQLException("Syntax error near '" + c + "'.");
			}
		}
	}

	/**
	 * True when the last token is a value or a name, meaning a following minus cannot begin a
	 * number.
	 */
	private boolean lastIsOperand()
	{
		if (tokens.isEmpty())
			return false;
		Token last = (Token) tokens.lastElement();
		return last.type != TokenKind.Operator && last.type != TokenKind.Punctuation && !isKeyword(last);
	}

	/**
	 * INNER, LEFT, RIGHT, FULL and CROSS are not keywords here, so parseSelect checks for them
	 * itself after the table name.
	 */
	private static final String[] KEYWORDS = {"SELECT", "FROM", "WHERE", "AND", "OR", "ORDER", "BY", "ASC", "DESC", "LIMIT", "OFFSET", "AS", "JOIN"};

	private static boolean isKeyword(Token t)
	{
		for (String k : KEYWORDS)
			if (t.matchesIdentifier(k))
				return true;
		return false;
	}

	private Token peek()
	{
		// Null marks the end of the tokens; callers treat it as the statement ending.
		return pos < tokens.size() ? (Token) tokens.get(pos) : null;
	}

	private Token next() throws SQLException
	{
		Token t = peek();
		if (t == null)
			throw new SQLException("Syntax error: the statement ends too early.");
		pos++;
		return t;
	}

	private SQLException syntaxError(Token t)
	{
		return new SQLException(t == null ? "Syntax error: the statement ends too early." : "Syntax error near '" + t.text + "'.");
	}

	/**
	 * Consumes the next token only when it matches the word as an identifier, an operator or
	 * punctuation; otherwise pos stays put.
	 */
	private boolean accept(String word)
	{
		Token t = peek();
		if (t != null && (t.matchesIdentifier(word) || t.matchesOperator(word) || (t.type == TokenKind.Punctuation && t.text.equals(word)))) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) throws SQLException
	{
		if (!accept(word))
			throw syntaxError(peek());
	}

	/**
	 * A usable name is an identifier that is not an unquoted keyword and not a placeholder, so
	 * [FROM] is accepted but FROM is not.
	 */
	private Token name() throws SQLException
	{
		Token t = next();
		if (t.type != TokenKind.Identifier || (!t.quoted && isKeyword(t)) || t.isPlaceholder())
			throw syntaxError(t);
		return t;
	}

	private void parseSelect() throws SQLException
	{
		Token first = peek();
		if (first == null || !first.matchesIdentifier("SELECT"))
			throw new SQLException(first == null ? "The statement is empty." : "Only SELECT statements are supported, not " + first.text + ".");
		pos++;
		// Select items are kept as raw arrays until the table is known.
		Vector items = new Vector();
		do {
			items.add(parseColumn());
		} while (accept(","));
		expect("FROM");
		select.table = new TableRef(name().text);
		Token t = peek();
		// A comma or a join word right after the table name means a second table, which is
		// rejected.
		if (t != null && (t.text.equals(",") || t.matchesIdentifier("JOIN") || t.matchesIdentifier("INNER") || t.matchesIdentifier("LEFT")
			|| t.matchesIdentifier("RIGHT") || t.matchesIdentifier("FULL") || t.matchesIdentifier("CROSS")))
			throw new SQLException(ErrorMessages.getMessage(ErrorMessages.ERR_JOIN_UNSUPPORTED));
		for (int i = 0; i < items.size(); i++) {
			Object[] item = (Object[]) items.get(i);
			select.columns.add(new ColumnSpec(select.table, new String[] {(String) item[0]}, select.table.name, (String) item[1], null,
				(ColumnExpr) item[2], null, (String) item[3]));
		}
		if (accept("WHERE"))
			select.where = parseOr();
		if (accept("ORDER")) {
			expect("BY");
			do {
				String column = name().text;
				// DESC gives descending, and otherwise an optional ASC is consumed: ORDER BY a
				// DESC, b gives {a, false} and {b, true}.
				boolean ascending = !accept("DESC");
				if (ascending)
					accept("ASC");
				select.orderBy.add(new Object[] {column, Boolean.valueOf(ascending)});
			} while (accept(","));
		}
		// OFFSET is only read after a LIMIT.
		if (accept("LIMIT")) {
			select.limit = number();
			if (accept("OFFSET"))
				select.offset = number();
		}
		// One trailing semicolon is allowed; any token after it is a syntax error.
		accept(";");
		if (peek() != null)
			throw syntaxError(peek());
	}

	private int number() throws SQLException
	{
		Token t = next();
		// LIMIT and OFFSET take whole numbers only; a token containing a dot is rejected.
		if (t.type != TokenKind.Number || t.text.indexOf('.') >= 0)
			throw syntaxError(t);
		return Integer.parseInt(t.text);
	}

	/** {column, alias, function or null, text}. */
	private Object[] parseColumn() throws SQLException
	{
		// * is carried as a column named "*", which outputs and getSql expand or write as is.
		if (accept("*"))
			return new Object[] {"*", null, null, "*"};
		Token column = name();
		ColumnExpr function = null;
		String text = column.text;
		// A function call takes exactly one argument token, which may not be punctuation or an
		// operator, and the name must be known to ScalarFunction; the item's text becomes the
		// function name and argument in parentheses.
		if (accept("(")) {
			if (ScalarFunction.find(column.text) == null)
				throw new SQLException(ErrorMessages.getMessage(ErrorMessages.ERR_UNRESOLVED_FUNCTION) + " " + column.text);
			Token argument = next();
			if (argument.type == TokenKind.Punctuation || argument.type == TokenKind.Operator)
				throw syntaxError(argument);
			expect(")");
			function = new ColumnExpr(column.text.toUpperCase(), argument);
			text = function.function + "(" + argument.text + ")";
		}
		String alias = null;
		// An alias may follow with or without AS; without AS it is taken when the next token is a
		// non-keyword, non-placeholder identifier, as in SELECT title t FROM.
		if (accept("AS"))
			alias = name().text;
		else if (peek() != null && peek().type == TokenKind.Identifier && !isKeyword(peek()) && !peek().isPlaceholder())
			alias = name().text;
		return new Object[] {function != null ? function.function : column.text, alias, function, text};
	}

	/**
	 * AND binds tighter than OR, and both group to the left: a OR b OR c becomes ((a OR b) OR c).
	 */
	private ExpressionNode parseOr() throws SQLException
	{
		ExpressionNode left = parseAnd();
		while (accept("OR"))
			left = new BinaryExpression("OR", left, parseAnd());
		return left;
	}

	private ExpressionNode parseAnd() throws SQLException
	{
		ExpressionNode left = parseComparison();
		while (accept("AND"))
			left = new BinaryExpression("AND", left, parseComparison());
		return left;
	}

	private ExpressionNode parseComparison() throws SQLException
	{
		// A parenthesized group restarts at the OR level, so parentheses can override AND's
		// precedence.
		if (accept("(")) {
			ExpressionNode inner = parseOr();
			expect(")");
			return inner;
		}
		Token left = operand();
		Token op = next();
		if (op.type != TokenKind.Operator || !"= <> < > <= >=".contains(op.text))
			throw syntaxError(op);
		Token right = operand();
		// The column always ends on the left: 5 < price becomes price > 5 through flip; when both
		// sides are columns, the left one is kept as the column.
		if (isColumn(left))
			return new ColumnRef(left, op.text, right);
		if (isColumn(right))
			return new ColumnRef(right, flip(op.text), left);
		throw new SQLException("A comparison needs a column: near '" + left.text + "'.");
	}

	private static boolean isColumn(Token t)
	{
		return t.type == TokenKind.Identifier && !t.isPlaceholder();
	}

	/**
	 * Mirrors the inequalities; = and <> stay as they are.
	 */
	private static String flip(String op)
	{
		return op.equals("<") ? ">" : op.equals(">") ? "<" : op.equals("<=") ? ">=" : op.equals(">=") ? "<=" : op;
	}

	private Token operand() throws SQLException
	{
		Token t = next();
		if (t.type == TokenKind.Punctuation || t.type == TokenKind.Operator || (t.type == TokenKind.Identifier && !t.quoted && isKeyword(t)))
			throw syntaxError(t);
		return t;
	}

	// ---------------------------------------------------------------- SQL for another database

	LimitInfo getLimit()
	{
		// Null when neither LIMIT nor OFFSET was given.
		return select.limit > 0 || select.offset > 0 ? new LimitInfo(select.limit, select.offset) : null;
	}

	/**
	 * The query, without its LIMIT, as the quoter's database writes it: names quoted, every value
	 * a parameter, whose values are then in sqlValues.
	 */
	String getSql(Quoter q) throws SQLException
	{
		// Reset on every call so that sqlValues lines up with the parameters of the SQL just
		// written.
		sqlValues = new Vector();
		StringBuffer sql = new StringBuffer("SELECT ");
		for (int i = 0; i < select.columns.size(); i++) {
			ColumnSpec c = (ColumnSpec) select.columns.get(i);
			if (i > 0)
				sql.append(", ");
			// Each item is written as *, as a function call whose argument is typed DOUBLE, or as
			// a quoted canonical column name.
			if (c.getColumns()[0].equals("*"))
				sql.append("*");
			else if (c.getLeftOperand() != null)
				sql.append(c.getLeftOperand().function).append("(").append(valueSql(c.getLeftOperand().argument, q, Types.DOUBLE)).append(")");
			else
				sql.append(q.quote(canonical(c.getColumns()[0])));
			if (c.getAlias() != null)
				sql.append(" AS ").append(q.quote(c.getAlias()));
		}
		// The table name is quoted as it stands; after run it is the rsb:info title.
		sql.append(" FROM ").append(q.quote(select.table.name));
		if (select.where != null)
			sql.append(" WHERE ").append(whereSql(select.where, q));
		// Each ORDER BY column is written by its canonical name with an explicit direction.
		for (int i = 0; i < select.orderBy.size(); i++) {
			Object[] o = (Object[]) select.orderBy.get(i);
			sql.append(i == 0 ? " ORDER BY " : ", ").append(q.quote(canonical((String) o[0]))).append(((Boolean) o[1]).booleanValue() ? " ASC" : " DESC");
		}
		return sql.toString();
	}

	private String whereSql(ExpressionNode e, Quoter q) throws SQLException
	{
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			// Every AND and OR is wrapped in parentheses, so the target keeps the parsed grouping
			// whatever its own precedence.
			return "(" + whereSql(b.left, q) + " " + b.operator + " " + whereSql(b.right, q) + ")";
		}
		ColumnRef c = (ColumnRef) e;
		String column = q.quote(canonical(c.column.text));
		// A NULL comparison becomes IS NULL for = and IS NOT NULL for any other operator.
		if (c.value.type == TokenKind.Null)
			return column + (c.operator.equals("=") ? " IS NULL" : " IS NOT NULL");
		// canonical above has already failed for an unknown column, so the lookup here finds one,
		// and its xs:type sets the parameter's type.
		return column + " " + c.operator + " " + valueSql(c.value, q, jdbcType(column(columns, c.column.text).getAttribute("xs:type")));
	}

	/** The column's name as the table's rsb:info writes it. */
	private String canonical(String name) throws SQLException
	{
		XmlElement c = column(columns, name);
		if (c == null)
			throw new SQLException("Unknown column '" + name + "'.");
		return c.getAttribute("name");
	}

	/** A column, or a parameter holding the value as the type (of the column it is compared with). */
	private String valueSql(Token value, Quoter q, int type) throws SQLException
	{
		// A column on the value side is written as a quoted name and adds no parameter.
		if (isColumn(value))
			return q.quote(canonical(value.text));
		sqlValues.add(typed(value.isPlaceholder() ? parameter(value) : literal(value), type));
		// A placeholder keeps its own name, and a literal gets @v and its position, so the second
		// value is @v2; the quoter then writes that name in its database's form.
		Token placeholder = value.isPlaceholder() ? value : new Token("@v" + sqlValues.size(), TokenKind.Identifier);
		return placeholder.resolve(q);
	}

	private Object parameter(Token placeholder) throws SQLException
	{
		// The value is looked up by the placeholder's name; an unset parameter fails the query.
		TypedValue v = RowLookup.find(parameters, placeholder.text);
		if (v == null)
			throw new SQLException("No value was set for the parameter " + placeholder.text + ".");
		return v.getValue();
	}

	private static Object literal(Token t)
	{
		// A number with a dot becomes a Double and any other number a Long; other kinds give the
		// token's own value.
		if (t.type == TokenKind.Number)
			return t.text.indexOf('.') >= 0 ? (Object) Double.valueOf(t.text) : (Object) Long.valueOf(t.text);
		return t.getValue();
	}

	// ---------------------------------------------------------------- running

	/** JDBC type of an rsb:info xs:type. */
	static int jdbcType(String xsType)
	{
		// The type name is matched ignoring case; a missing type reads as string, and any unknown
		// one maps to VARCHAR.
		String t = xsType == null ? "string" : xsType.toLowerCase();
		if (t.equals("datetime") || t.equals("date"))
			return Types.TIMESTAMP;
		if (t.equals("boolean") || t.equals("bool"))
			return Types.BOOLEAN;
		if (t.equals("int") || t.equals("integer"))
			return Types.INTEGER;
		if (t.equals("long"))
			return Types.BIGINT;
		if (t.equals("double") || t.equals("float") || t.equals("decimal"))
			return Types.DOUBLE;
		return Types.VARCHAR;
	}

	/** A text value as the JDBC type holds it; null when it does not read as one. */
	static Object typed(Object value, int type)
	{
		// Null stays null, and a value that will not convert gives null: typed("abc", INTEGER) is
		// null, typed("1", BOOLEAN) is TRUE and typed("yes", BOOLEAN) is FALSE; VARCHAR and
		// unlisted types give the text.
		if (value == null)
			return null;
		String text = Strings.toText(value).trim();
		try {
			switch (type) {
				case Types.TIMESTAMP:
					// A Date converts directly, and anything else is parsed from its text.
					return value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime())
						: new java.sql.Timestamp(DateParser.parse(text).toDate().getTime());
				case Types.BOOLEAN:
					return Boolean.valueOf(text.equalsIgnoreCase("true") || text.equals("1"));
				case Types.INTEGER:
					return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(text);
				case Types.BIGINT:
					return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(text);
				case Types.DOUBLE:
					return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(text);
			}
		} catch (Exception e) {
			return null;
		}
		return Strings.toText(value);
	}

	/** The rsb:info attr element of that column, ignoring case, or null. */
	static XmlElement column(Vector columns, String name)
	{
		// The first attr element whose name matches, ignoring case.
		for (int i = 0; i < columns.size(); i++)
			if (((XmlElement) columns.get(i)).getAttribute("name").equalsIgnoreCase(name))
				return (XmlElement) columns.get(i);
		return null;
	}

	/** The script of the query's table. */
	private XmlElement script() throws SQLException
	{
		try {
			// The table's script is stored under its name plus .rsd; when none is found, the table
			// does not exist.
			String script = SchemaRegistry.getDefault().getScript(select.table.name + ".rsd");
			if (script == null)
				throw new SQLException("The table " + select.table.name + " does not exist.");
			return Script.load(script);
		} catch (OperationException e) {
			throw new SQLException(e.getMessage(), e);
		}
	}

	/** The columns the query gives, without running it. */
	java.sql.ResultSetMetaData describe() throws SQLException
	{
		// Selecting over no rows builds only the result's column names and types, so the script
		// never runs.
		columns = Script.columns(script());
		return select(new Vector(), columns).getMetaData();
	}

	/**
	 * Runs the query for the connection and gives its rows. With AutoCache the table's rows are
	 * then kept in the cache database; with Offline the query is answered from there.
	 */
	ResultSet run(InternalConnection connection) throws SQLException
	{
		XmlElement root = script();
		columns = Script.columns(root);
		// script() already used the name as written, so it is only now replaced with the rsb:info
		// title, which the cache and result use.
		select.table.name = Script.info(root).getAttribute("title");
		BaseDialect dialect = null;
		// Both Offline and AutoCache need a cache dialect, so the driver is checked before either
		// branch.
		if (Booleans.parse(connection.getProperty("Offline")) || Booleans.parse(connection.getProperty("AutoCache"))) {
			dialect = BaseDialect.forDriver(connection.getProperty("CacheDriver"));
			if (dialect == null)
				throw new SQLException("No cache database is known for the driver '" + connection.getProperty("CacheDriver") + "'.");
		}
		if (Booleans.parse(connection.getProperty("Offline"))) {
			// Answering offline needs declared columns to read from the cache.
			if (columns.isEmpty())
				throw new SQLException(ErrorMessages.getMessage(ErrorMessages.ERR_OFFLINE));
			Vector[] outputs = outputs();
			// The cache connection is closed by the try when the result set has been built.
			try (java.sql.Connection db = BaseDialect.open(connection)) {
				return JdbcFactory.createResultSet(select.table.name, (String[]) outputs[0].toArray(new String[0]), outputs[1],
					dialect.load(db, this, outputs[1]));
			} catch (Exception e) {
				throw new SQLException(ErrorMessages.newExceptionWithMessage(ErrorMessages.ERR_OFFLINE, e.getMessage()).getMessage(), e);
			}
		}
		Vector rows;
		try {
			ExecutionContext context = new ExecutionContext(connection);
			// The WHERE provider is registered under its own name so the script can reach this
			// query and its parameters.
			WhereFunction where = new WhereFunction(this, parameters);
			context.providers.put(where.getFunctionName(), where);
			rows = Script.run(root, context);
		} catch (OperationException e) {
			throw new SQLException(e.getMessage(), e);
		}
		// The cache gets every row the script gave, before any filtering, and only when the table
		// declares columns.
		if (dialect != null && !columns.isEmpty()) {
			try (java.sql.Connection db = BaseDialect.open(connection)) {
				dialect.store(db, select.table.name, columns, rows);
			} catch (Exception e) {
				throw new SQLException("Cannot cache the table " + select.table.name + ": " + e.getMessage(), e);
			}
		}
		// Filtering, ordering and LIMIT happen here in memory, after the script and any caching.
		return select(rows, columns);
	}

	/** Filters, orders, limits and projects the rows onto the select list. */
	ResultSet select(Vector rows, Vector columns) throws SQLException
	{
		Vector kept = new Vector();
		for (int i = 0; i < rows.size(); i++)
			if (select.where == null || matches(select.where, (FeedItem) rows.get(i), columns))
				kept.add(rows.get(i));
		// Keys are sorted from last to first; Collections.sort is stable, so ORDER BY a, b sorts
		// by b and then by a, leaving a in charge.
		for (int i = select.orderBy.size() - 1; i >= 0; i--) {
			final Object[] order = (Object[]) select.orderBy.get(i);
			final XmlElement c = column(columns, (String) order[0]);
			if (c == null)
				throw new SQLException("Unknown column '" + order[0] + "'.");
			final int type = jdbcType(c.getAttribute("xs:type"));
			Collections.sort(kept, new Comparator() {
				public int compare(Object a, Object b)
				{
					// Values are compared as the column's type, with nulls first; DESC negates the
					// result, which puts nulls last.
					int r = compareValues(typed(((FeedItem) a).getValue(c.getAttribute("name")), type), typed(((FeedItem) b).getValue(c.getAttribute("name")), type));
					return ((Boolean) order[1]).booleanValue() ? r : -r;
				}
			});
		}
		// An offset past the end gives no rows: with 10 rows, LIMIT 3 OFFSET 8 gives from 8 and to
		// min(10, 11) = 10, which is 2 rows.
		int from = Math.min(select.offset, kept.size());
		int to = select.limit > 0 ? Math.min(kept.size(), from + select.limit) : kept.size();
		Vector[] outputs = outputs();
		Vector names = outputs[0];
		Vector types = outputs[1];
		Vector sources = outputs[2];
		Vector data = new Vector();
		for (int r = from; r < to; r++) {
			FeedItem row = (FeedItem) kept.get(r);
			Object[] values = new Object[names.size()];
			for (int i = 0; i < values.length; i++) {
				int type = ((Integer) types.get(i)).intValue();
				// An attr element source reads the row's value; a function source evaluates the
				// function on the argument's text, with a null argument passed as "".
				if (sources.get(i) instanceof XmlElement) {
					values[i] = typed(row.getValue(((XmlElement) sources.get(i)).getAttribute("name")), type);
				} else {
					ColumnExpr f = ((ColumnSpec) sources.get(i)).getLeftOperand();
					Object argument = value(f.argument, row, columns, Types.VARCHAR);
					try {
						// The function's result is converted to the type outputs() declared for
						// that column.
						values[i] = typed(ScalarFunction.find(f.function).evaluate(new String[] {argument == null ? "" : Strings.toText(argument)}), type);
					} catch (OperationException e) {
						throw new SQLException(e.getMessage(), e);
					}
				}
			}
			data.add(values);
		}
		return JdbcFactory.createResultSet(select.table.name, (String[]) names.toArray(new String[0]), types, data);
	}

	private Object value(Token t, FeedItem row, Vector columns, int type) throws SQLException
	{
		// A column's value is typed by its own xs:type, and literals and parameters by the type of
		// the compared column.
		if (isColumn(t)) {
			XmlElement c = column(columns, t.text);
			if (c == null)
				throw new SQLException("Unknown column '" + t.text + "'.");
			return typed(row.getValue(t.text), jdbcType(c.getAttribute("xs:type")));
		}
		return typed(t.isPlaceholder() ? parameter(t) : literal(t), type);
	}

	private boolean matches(ExpressionNode e, FeedItem row, Vector columns) throws SQLException
	{
		if (e instanceof BinaryExpression) {
			BinaryExpression b = (BinaryExpression) e;
			if (b.operator.equals("AND"))
				return matches(b.left, row, columns) && matches(b.right, row, columns);
			return matches(b.left, row, columns) || matches(b.right, row, columns);
		}
		ColumnRef c = (ColumnRef) e;
		XmlElement col = column(columns, c.column.text);
		if (col == null)
			throw new SQLException("Unknown column '" + c.column.text + "'.");
		int type = jdbcType(col.getAttribute("xs:type"));
		Object left = typed(row.getValue(c.column.text), type);
		// Against NULL, = holds only for a null value and <> only for a non-null one; the other
		// operators never hold.
		if (c.value.type == TokenKind.Null)
			return c.operator.equals("=") ? left == null : c.operator.equals("<>") && left != null;
		Object right = value(c.value, row, columns, type);
		// When either side is null or will not convert, every comparison is false.
		if (left == null || right == null)
			return false;
		int r = compareValues(left, right);
		switch (c.operator) {
			case "=": return r == 0;
			case "<>": return r != 0;
			case "<": return r < 0;
			case ">": return r > 0;
			case "<=": return r <= 0;
			// Only >= can reach here, because parseComparison lets just the six comparisons
			// through.
			default: return r >= 0;
		}
	}

	/**
	 * The result's columns: {names, JDBC types, sources}, a source being the rsb:info attr element of
	 * a column or the ColumnSpec of a function.
	 */
	private Vector[] outputs() throws SQLException
	{
		Vector names = new Vector();
		Vector types = new Vector();
		Vector sources = new Vector();
		for (int i = 0; i < select.columns.size(); i++) {
			ColumnSpec spec = (ColumnSpec) select.columns.get(i);
			// * expands to every rsb:info column, in the order they are declared.
			if (spec.getColumns()[0].equals("*")) {
				for (int c = 0; c < columns.size(); c++) {
					XmlElement col = (XmlElement) columns.get(c);
					names.add(col.getAttribute("name"));
					types.add(Integer.valueOf(jdbcType(col.getAttribute("xs:type"))));
					sources.add(col);
				}
			} else if (spec.getLeftOperand() != null) {
				names.add(spec.getAlias() != null ? spec.getAlias() : spec.getColumns()[0]);
				// A function column is always declared INTEGER.
				types.add(Integer.valueOf(Types.INTEGER));
				sources.add(spec);
			} else {
				XmlElement col = column(columns, spec.getColumns()[0]);
				if (col == null)
					throw new SQLException("Unknown column '" + spec.getColumns()[0] + "'.");
				names.add(spec.getAlias() != null ? spec.getAlias() : col.getAttribute("name"));
				types.add(Integer.valueOf(jdbcType(col.getAttribute("xs:type"))));
				sources.add(col);
			}
		}
		return new Vector[] {names, types, sources};
	}

	/** Nulls first, then the values' own order, or their text when they differ in kind. */
	static int compareValues(Object a, Object b)
	{
		// Nulls come first; numbers compare by their double value, so Integer 2 against Long 10
		// gives -1; values of the same Comparable class use their own order, and any others
		// compare by text.
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number)
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable && a.getClass() == b.getClass())
			return ((Comparable) a).compareTo(b);
		return Strings.toText(a).compareTo(Strings.toText(b));
	}
}
