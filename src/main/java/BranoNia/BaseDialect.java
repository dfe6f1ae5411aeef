package BranoNia;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * A cache database's SQL: its types, quoting, parameters and LIMIT. The cache keeps each table's
 * rows in a table of the same name, written anew beside the old one and renamed into place.
 */
abstract class BaseDialect implements Quoter
{
	/** The dialects there are, by the JDBC driver of their database. */
	private static final BaseDialect[] DIALECTS = {new PostgresDialect()};
	private String providerClass;

	/** A dialect for the JDBC driver class, or null. */
	static BaseDialect forDriver(String driverClass)
	{
		for (BaseDialect d : DIALECTS)
			if (d.getDriverClass().equals(driverClass))
				return d.createInstance();
		return null;
	}

	/** The class of the database's provider on other platforms. */
	protected void setProviderClass(String providerClass)
	{
		this.providerClass = providerClass;
	}

	public abstract String getDriverClass();
	public abstract String getParameterPrefix();
	public abstract String getTimestampType();
	public abstract String getTimeType();
	public abstract String getFloatType();
	protected abstract int getMaxNameLength();
	public abstract String getBigIntType();
	public abstract String getIntegerType();
	public abstract String getSmallIntType();
	public abstract String getBooleanType();
	public abstract String getVarcharType(int size);
	public abstract String getSerialType();
	public abstract String getQuoteFormat();
	public abstract String getRenameTableSql(String fromTable, String toTable) throws Exception;
	public abstract boolean supportsRenameTable();
	protected abstract BaseDialect createInstance();
	public abstract String getLimitSql(QueryContext queryContext) throws Exception;
	public abstract boolean supportsNamedParams();
	public abstract boolean supportsSavepoints();
	public abstract boolean supportsReturningKeys();

	public boolean usesPositionalParameters()
	{
		return !supportsNamedParams();
	}

	public Quoter getQuoter()
	{
		return this;
	}

	/** The name in the dialect's quotes, cut to its longest name. */
	public String quote(String name)
	{
		if (name.length() > getMaxNameLength())
			name = name.substring(0, getMaxNameLength());
		return String.format(getQuoteFormat(), name);
	}

	/** A value read from the cache as the JDBC type holds it. */
	public Object convert(Object value, int jdbcType) throws SQLException
	{
		return QueryContext.typed(value, jdbcType);
	}

	private String columnType(XmlElement column)
	{
		switch (QueryContext.jdbcType(column.getAttribute("xs:type"))) {
			case Types.TIMESTAMP: return getTimestampType();
			case Types.BOOLEAN: return getBooleanType();
			case Types.INTEGER: return getIntegerType();
			case Types.BIGINT: return getBigIntType();
			case Types.DOUBLE: return getFloatType();
		}
		String size = column.getAttribute("columnsize");
		return getVarcharType(size != null ? Strings.toInt(size) : 2000);
	}

	/** A connection to the cache database of the connection's CacheConnection. */
	static Connection open(InternalConnection connection) throws SQLException
	{
		try {
			Class.forName(connection.getProperty("CacheDriver"));
		} catch (ClassNotFoundException e) {
			throw new SQLException("The cache driver " + connection.getProperty("CacheDriver") + " is not on the class path.");
		}
		return DriverManager.getConnection(connection.getProperty("CacheConnection"));
	}

	/** Writes the rows as the table: a new copy with the columns' types and keys, renamed into place. */
	void store(Connection db, String table, Vector columns, Vector rows) throws Exception
	{
		if (!supportsRenameTable())
			throw ErrorMessages.newException(ErrorMessages.ERR_RENAME_UNSUPPORTED);
		String copy = table + "_new";
		StringBuffer create = new StringBuffer("CREATE TABLE " + quote(copy) + " (");
		StringBuffer keys = new StringBuffer();
		StringBuffer insert = new StringBuffer("INSERT INTO " + quote(copy) + " VALUES (");
		for (int i = 0; i < columns.size(); i++) {
			XmlElement c = (XmlElement) columns.get(i);
			create.append(i > 0 ? ", " : "").append(quote(c.getAttribute("name"))).append(" ").append(columnType(c));
			if ("true".equalsIgnoreCase(c.getAttribute("key")))
				keys.append(keys.length() > 0 ? ", " : "").append(quote(c.getAttribute("name")));
			insert.append(i > 0 ? ", " : "").append(new Token("@" + c.getAttribute("name"), TokenKind.Identifier).resolve(this));
		}
		if (keys.length() > 0)
			create.append(", PRIMARY KEY (").append(keys).append(")");
		try (Statement st = db.createStatement()) {
			st.execute("DROP TABLE IF EXISTS " + quote(copy));
			st.execute(create.append(")").toString());
			try (PreparedStatement ps = db.prepareStatement(insert.append(")").toString())) {
				for (int r = 0; r < rows.size(); r++) {
					for (int i = 0; i < columns.size(); i++) {
						XmlElement c = (XmlElement) columns.get(i);
						int type = QueryContext.jdbcType(c.getAttribute("xs:type"));
						ps.setObject(i + 1, QueryContext.typed(((FeedItem) rows.get(r)).getValue(c.getAttribute("name")), type), type);
					}
					ps.executeUpdate();
				}
			}
			st.execute("DROP TABLE IF EXISTS " + quote(table));
			st.execute(getRenameTableSql(copy, table));
		}
	}

	/** The query's rows from the cache, each value through convert: Object[] each. */
	Vector load(Connection db, QueryContext query, Vector types) throws Exception
	{
		Vector rows = new Vector();
		try (PreparedStatement ps = db.prepareStatement(getLimitSql(query))) {
			for (int i = 0; i < query.sqlValues.size(); i++)
				ps.setObject(i + 1, query.sqlValues.get(i));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Object[] row = new Object[types.size()];
					for (int i = 0; i < row.length; i++) {
						int type = ((Integer) types.get(i)).intValue();
						// booleans are read as 1 or 0, the form convert takes
						Object value = type == Types.BOOLEAN ? (Object) Integer.valueOf(rs.getBoolean(i + 1) ? 1 : 0) : rs.getObject(i + 1);
						row[i] = rs.wasNull() ? null : convert(value, type);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}
}
