/*
 * Parses a query once and binds its parameters by position before running it. The constructor
 * turns the SQL into a QueryContext whose placeholders list holds the name of each placeholder in
 * order of appearance. Each supported setter goes through set, which maps the 1-based index to
 * that name and stores a TypedValue with a JDBC type in query.parameters. executeQuery checks that
 * the statement is open, runs the query on the connection's internal connection and keeps the
 * result set. Updates, batches, streams, LOBs and the Calendar setters throw
 * SQLFeatureNotSupportedException.
 */
package BranoNia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/** A SELECT with ? and @name placeholders, bound in order of appearance by the JDBC setters. */
public class BasePreparedStatement extends BaseStatement implements PreparedStatement
{
  /**
   * Holds the placeholder names and the current bindings that set fills and executeQuery,
   * getMetaData and clearParameters read.
   */
  protected QueryContext query;

  /**
   * The SQL is parsed here, so a parse error surfaces from prepareStatement rather than at
   * execution.
   */
  BasePreparedStatement(String sql, BaseConnection connection) throws SQLException {
    super(connection);
    query = QueryContext.parse(sql);
  }

  /** For subclasses whose SQL is no SELECT. */
  protected BasePreparedStatement(BaseConnection connection) {
    super(connection);
  }

  /**
   * Index i refers to placeholders.get(i - 1). For a statement with two placeholders, setInt(3, 5)
   * throws "out of range: the statement has 2.", and setInt(2, 5) binds the second name.
   */
  private void set(int index, int type, Object value) throws SQLException {
    if (index < 1 || index > query.placeholders.size())
      throw new SQLException("The parameter index " + index + " is out of range: the statement has " + query.placeholders.size() + ".");
    String name = (String) query.placeholders.get(index - 1);
    // The binding that RowLookup.find returns for the name is removed before the new one is added,
    // so binding an index a second time replaces its value. Where two indexes carry the same name,
    // both share one binding.
    query.parameters.remove(RowLookup.find(query.parameters, name));
    query.parameters.add(new TypedValue(name, type, value));
  }

  /**
   * checkOpen runs before the query. The result is kept in the resultSet field inherited from
   * BaseStatement as well as returned.
   */
  public ResultSet executeQuery() throws SQLException {
    checkOpen();
    return resultSet = query.run(connection.internalConnection);
  }

  /**
   * Returns true, which in JDBC means the first result is a ResultSet, because this statement only
   * ever runs its query.
   */
  public boolean execute() throws SQLException { executeQuery(); return true; }
  public ResultSet executeQuery(String sql) throws SQLException { throw new SQLException("A prepared statement runs its own SQL."); }
  public int executeUpdate() throws SQLException { throw new SQLFeatureNotSupportedException("The tables are read-only."); }
  /**
   * Describes the columns from the parsed query without executing it.
   */
  public ResultSetMetaData getMetaData() throws SQLException { return query.describe(); }
  /**
   * Removes only the bindings. The placeholders stay, so every index remains valid for new set
   * calls.
   */
  public void clearParameters() { query.parameters.clear(); }
  public void setNull(int i, int sqlType) throws SQLException { set(i, sqlType, null); }
  public void setBoolean(int i, boolean x) throws SQLException { set(i, Types.BOOLEAN, Boolean.valueOf(x)); }
  /**
   * Byte and short values are widened to Integer and typed INTEGER, like int.
   */
  public void setByte(int i, byte x) throws SQLException { set(i, Types.INTEGER, Integer.valueOf(x)); }
  public void setShort(int i, short x) throws SQLException { set(i, Types.INTEGER, Integer.valueOf(x)); }
  public void setInt(int i, int x) throws SQLException { set(i, Types.INTEGER, Integer.valueOf(x)); }
  public void setLong(int i, long x) throws SQLException { set(i, Types.BIGINT, Long.valueOf(x)); }
  /**
   * A float is widened to double, so 0.1f is bound as 0.10000000149011612.
   */
  public void setFloat(int i, float x) throws SQLException { set(i, Types.DOUBLE, Double.valueOf(x)); }
  public void setDouble(int i, double x) throws SQLException { set(i, Types.DOUBLE, Double.valueOf(x)); }
  public void setBigDecimal(int i, BigDecimal x) throws SQLException { set(i, Types.DECIMAL, x); }
  public void setString(int i, String x) throws SQLException { set(i, Types.VARCHAR, x); }
  /**
   * A java.sql.Date becomes a Timestamp with the same milliseconds and is typed TIMESTAMP; null
   * stays null.
   */
  public void setDate(int i, Date x) throws SQLException { set(i, Types.TIMESTAMP, x == null ? null : new Timestamp(x.getTime())); }
  public void setTime(int i, Time x) throws SQLException { set(i, Types.TIME, x); }
  public void setTimestamp(int i, Timestamp x) throws SQLException { set(i, Types.TIMESTAMP, x); }
  /**
   * The value is stored as given, with no conversion to the target type.
   */
  public void setObject(int i, Object x, int targetSqlType) throws SQLException { set(i, targetSqlType, x); }
  public void setObject(int i, Object x) throws SQLException {
    // The order of the tests matters. Boolean maps to BOOLEAN, Long to BIGINT, and Integer, Short
    // or Byte to INTEGER. Any other Number, BigDecimal and Float included, maps to DOUBLE, and any
    // java.util.Date, java.sql.Time included, maps to TIMESTAMP. Anything else, null included,
    // maps to VARCHAR.
    int type = x instanceof Boolean ? Types.BOOLEAN : x instanceof Long ? Types.BIGINT
      : x instanceof Integer || x instanceof Short || x instanceof Byte ? Types.INTEGER
      : x instanceof Number ? Types.DOUBLE : x instanceof java.util.Date ? Types.TIMESTAMP : Types.VARCHAR;
    set(i, type, x instanceof java.util.Date ? new Timestamp(((java.util.Date) x).getTime()) : x);
  }

  // the rest of the interface
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
  /**
   * Each refused method throws SQLFeatureNotSupportedException whose message is the method's own
   * name.
   */
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setUnicodeStream"); }
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  /**
   * With addBatch refused, a statement runs one binding at a time through executeQuery.
   */
  public void addBatch() throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setRef(int parameterIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
  public void setBlob(int parameterIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setClob(int parameterIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setArray(int parameterIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
  /**
   * The Calendar overloads are refused, while the two-argument setDate, setTime and setTimestamp
   * above bind their values.
   */
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
  /**
   * Only the two-argument setNull binds a null; this overload with a type name throws.
   */
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
  public void setURL(int parameterIndex, URL x) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
  /**
   * Parameter metadata is refused, while getMetaData still describes the result columns.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
  public void setNString(int parameterIndex, String value) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setNClob(int parameterIndex, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
  /**
   * Only the two- and three-argument setObject forms bind; this one with a scale or length throws.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setClob(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
}
