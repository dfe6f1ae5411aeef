/*
 * Turns a JDBC call text into the name of a registered operation, gathers named inputs in one
 * FeedItem, and runs the operation through OperationRegistry when executeQuery is called. The
 * constructor checks the name with OperationRegistry.describe, so no statement is built for an
 * unknown operation. The supported named setters all pass through input, which stores text.
 * executeQuery gives those inputs to a new ExecutionContext, runs it, and flattens the resulting
 * items into a table of text columns. Out parameters and most other setter and getter forms throw
 * SQLFeatureNotSupportedException.
 */
package BranoNia;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * A call of one of the engine's operations: {call name}, call name or the bare name. Inputs are set
 * by name (name#n for the n-th value of a repeated input); the rows are its output items.
 */
public class BaseCallableStatement extends BasePreparedStatement implements CallableStatement
{
  /**
   * The name left after the constructor's unwrapping, case kept; executeQuery runs it and also
   * passes it to the result set it builds.
   */
  private String operation;
  /**
   * This class never clears it, so values set before one executeQuery are passed again on the next
   * run unless they are set anew.
   */
  private FeedItem inputs = new FeedItem();

  /**
   * Construction fails with an SQLException unless the unwrapped name is known to
   * OperationRegistry, so every statement holds a name that can be run.
   */
  BaseCallableStatement(String sql, BaseConnection connection) throws SQLException {
    super(connection);
    // The steps run in a fixed order: for "{ call GetItems(); }" the braces go first, giving "call
    // GetItems();", then the keyword gives "GetItems();", the semicolon gives "GetItems()", and
    // the empty parentheses give "GetItems".
    String name = sql.trim();
    if (name.startsWith("{") && name.endsWith("}"))
      name = name.substring(1, name.length() - 1).trim();
    // Only a lowercased copy is tested, so "CALL X" is accepted and X keeps its case; "call " and
    // "exec " are both five characters, hence substring(5), and the trailing space keeps a name
    // such as "callItems" whole.
    if (name.toLowerCase().startsWith("call ") || name.toLowerCase().startsWith("exec "))
      name = name.substring(5).trim();
    // The semicolon is removed before the parentheses so that "X();" ends as "X"; in the other
    // order "X()" would survive the parentheses check.
    if (name.endsWith(";"))
      name = name.substring(0, name.length() - 1).trim();
    // Only an empty pair is removed, so "GetItems(1)" reaches the registry check as it stands.
    if (name.endsWith("()"))
      name = name.substring(0, name.length() - 2).trim();
    // A null description is the only sign of an unknown name.
    if (OperationRegistry.describe(name) == null)
      throw new SQLException("Unknown operation '" + name + "'.");
    operation = name;
  }

  /**
   * Every supported named setter ends here; a null value becomes the empty string, so setNull and
   * setString(name, null) leave the same input.
   */
  private void input(String name, Object value) {
    int hash = name.lastIndexOf('#');
    // A name ending in # and digits sets one value by position: "tag#2" sets position 1, the
    // second value, of tag. When the part after the last # is not all digits, or the name starts
    // with #, the whole name is used as given.
    if (hash > 0 && name.substring(hash + 1).matches("[0-9]+"))
      inputs.setValue(name.substring(0, hash), value == null ? "" : Strings.toText(value), Integer.parseInt(name.substring(hash + 1)) - 1);
    else
      inputs.setValue(name, value == null ? "" : Strings.toText(value));
  }

  /** Runs the operation: one row per output item, one column per attribute name (name#n for further values). */
  public ResultSet executeQuery() throws SQLException {
    checkOpen();
    // Each run gets its own ExecutionContext on the connection's internal connection, and the
    // statement's inputs are copied into it before the run.
    ExecutionContext context = new ExecutionContext(connection.internalConnection);
    context.inputs.copyFrom(inputs);
    try {
      // An OperationException becomes an SQLException keeping its message and cause, so JDBC
      // callers see one exception type; results are read only after a successful run.
      OperationRegistry.run(operation, context);
    } catch (OperationException e) {
      throw new SQLException(e.getMessage(), e);
    }
    // First pass: columns in order of first appearance over all items, value 0 under the bare name
    // and value v under name#(v+1). If one item has three values of tags and another has tags and
    // title, the columns are tags, tags#2, tags#3, title.
    Vector names = new Vector();
    for (int r = 0; r < context.results.size(); r++) {
      FeedItem item = (FeedItem) context.results.get(r);
      String[] attrs = item.attributeNames();
      for (int a = 0; a < attrs.length; a++)
        for (int v = 0; v < item.countValues(attrs[a]); v++) {
          String column = v == 0 ? attrs[a] : attrs[a] + "#" + (v + 1);
          // Each column is kept once even when several items share it.
          if (!names.contains(column))
            names.add(column);
        }
    }
    // Every column is typed VARCHAR; types stays parallel to names by index.
    Vector types = new Vector();
    Vector data = new Vector();
    for (int i = 0; i < names.size(); i++)
      types.add(Integer.valueOf(Types.VARCHAR));
    // Second pass: one row per item in the order of context.results, each with a cell for every
    // column, so an item lacking some columns still gives a full-width row.
    for (int r = 0; r < context.results.size(); r++) {
      FeedItem item = (FeedItem) context.results.get(r);
      Object[] row = new Object[names.size()];
      for (int i = 0; i < row.length; i++) {
        String column = (String) names.get(i);
        int hash = column.lastIndexOf('#');
        // A column such as tags#2 is read by position unless this item has an attribute literally
        // named tags#2, in which case that attribute is read whole.
        boolean indexed = hash > 0 && column.substring(hash + 1).matches("[0-9]+") && item.countValues(column) == 0;
        // For tags#3 this reads getValue("tags", 2); a plain column reads getValue(column).
        row[i] = indexed ? item.getValue(column.substring(0, hash), Integer.parseInt(column.substring(hash + 1)) - 1) : item.getValue(column);
      }
      data.add(row);
    }
    // The result set is also kept in the inherited resultSet field before it is returned.
    return resultSet = JdbcFactory.createResultSet(operation, (String[]) names.toArray(new String[0]), types, data);
  }

  public ResultSetMetaData getMetaData() { return null; }
  /**
   * sqlType is ignored; the input becomes the empty string, as a null through any other setter
   * does.
   */
  public void setNull(String name, int sqlType) { input(name, null); }
  /**
   * Each of these boxes its value and hands it to input, so setInt("count#2", 5) sets the second
   * value of count.
   */
  public void setBoolean(String name, boolean x) { input(name, Boolean.valueOf(x)); }
  public void setInt(String name, int x) { input(name, Integer.valueOf(x)); }
  public void setLong(String name, long x) { input(name, Long.valueOf(x)); }
  public void setDouble(String name, double x) { input(name, Double.valueOf(x)); }
  public void setString(String name, String x) { input(name, x); }
  public void setTimestamp(String name, Timestamp x) { input(name, x); }
  /**
   * This form passes any object on to input, so it can carry types whose own named setters below
   * throw.
   */
  public void setObject(String name, Object x) { input(name, x); }

  // the rest of the interface
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  /**
   * Out parameters are not supported in any form: an operation's outputs reach the caller only as
   * the rows of executeQuery, and the index-based getters below throw
   * SQLFeatureNotSupportedException, a subclass of SQLException.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public boolean wasNull() throws SQLException { throw new SQLFeatureNotSupportedException("wasNull"); }
  public String getString(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
  public boolean getBoolean(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
  public byte getByte(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
  public short getShort(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
  public int getInt(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
  public long getLong(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
  public float getFloat(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
  public double getDouble(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
  public byte[] getBytes(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
  public Date getDate(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public Object getObject(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public Ref getRef(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  public Blob getBlob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
  public Clob getClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  public Array getArray(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  /**
   * Named out parameters throw too, even though inputs are set by name.
   */
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public URL getURL(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  /**
   * These named setters throw although setInt, setLong, setDouble, setString, setTimestamp and the
   * two-argument setObject work; a byte or short can go through setInt and a float through
   * setDouble.
   */
  public void setURL(String parameterName, URL val) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
  public void setByte(String parameterName, byte x) throws SQLException { throw new SQLFeatureNotSupportedException("setByte"); }
  public void setShort(String parameterName, short x) throws SQLException { throw new SQLFeatureNotSupportedException("setShort"); }
  public void setFloat(String parameterName, float x) throws SQLException { throw new SQLFeatureNotSupportedException("setFloat"); }
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException("setBigDecimal"); }
  public void setBytes(String parameterName, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
  public void setDate(String parameterName, Date x) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
  public void setTime(String parameterName, Time x) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  /**
   * Only the two-argument setObject is supported; forms with a target SQL type or a scale throw
   * rather than ignore them.
   */
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
  /**
   * The Calendar form throws while the two-argument setTimestamp works, so any time zone change
   * has to be made before the call.
   */
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
  /**
   * The three-argument setNull throws while the two-argument form stores the empty string.
   */
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
  /**
   * Reading an output by name is not supported either; read the column of the same name, or
   * name#n, from the ResultSet instead.
   */
  public String getString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
  public boolean getBoolean(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
  public byte getByte(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
  public short getShort(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
  public int getInt(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
  public long getLong(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
  public float getFloat(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
  public double getDouble(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
  public byte[] getBytes(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
  public Date getDate(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public Object getObject(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public Ref getRef(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  public Blob getBlob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
  public Clob getClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  public Array getArray(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  public Date getDate(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public URL getURL(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  /**
   * RowId, national-character, NClob and SQLXML forms are unsupported whether setting or getting.
   */
  public RowId getRowId(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  public RowId getRowId(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  public void setRowId(String parameterName, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
  public void setNString(String parameterName, String value) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setNClob(String parameterName, NClob value) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public NClob getNClob(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  public NClob getNClob(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
  public SQLXML getSQLXML(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
  public SQLXML getSQLXML(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
  public String getNString(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
  public String getNString(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
  public Reader getNCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
  public Reader getNCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
  /**
   * Character stream getters throw like the other getters.
   */
  public Reader getCharacterStream(int parameterIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
  public Reader getCharacterStream(String parameterName) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
  public void setBlob(String parameterName, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setClob(String parameterName, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  /**
   * Stream and reader inputs throw whatever their length form, as do the Blob and Clob setters
   * above and below.
   */
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setNClob(String parameterName, Reader reader) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  /**
   * The typed getObject forms throw like every other getter here.
   */
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
}
