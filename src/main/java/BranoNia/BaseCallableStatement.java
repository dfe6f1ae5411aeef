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
  private String operation;
  private FeedItem inputs = new FeedItem();

  BaseCallableStatement(String sql, BaseConnection connection) throws SQLException {
    super(connection);
    String name = sql.trim();
    if (name.startsWith("{") && name.endsWith("}"))
      name = name.substring(1, name.length() - 1).trim();
    if (name.toLowerCase().startsWith("call ") || name.toLowerCase().startsWith("exec "))
      name = name.substring(5).trim();
    if (name.endsWith(";"))
      name = name.substring(0, name.length() - 1).trim();
    if (name.endsWith("()"))
      name = name.substring(0, name.length() - 2).trim();
    if (OperationRegistry.describe(name) == null)
      throw new SQLException("Unknown operation '" + name + "'.");
    operation = name;
  }

  private void input(String name, Object value) {
    int hash = name.lastIndexOf('#');
    if (hash > 0 && name.substring(hash + 1).matches("[0-9]+"))
      inputs.setValue(name.substring(0, hash), value == null ? "" : Strings.toText(value), Integer.parseInt(name.substring(hash + 1)) - 1);
    else
      inputs.setValue(name, value == null ? "" : Strings.toText(value));
  }

  /** Runs the operation: one row per output item, one column per attribute name (name#n for further values). */
  public ResultSet executeQuery() throws SQLException {
    checkOpen();
    ExecutionContext context = new ExecutionContext(connection.internalConnection);
    context.inputs.copyFrom(inputs);
    try {
      OperationRegistry.run(operation, context);
    } catch (OperationException e) {
      throw new SQLException(e.getMessage(), e);
    }
    Vector names = new Vector();
    for (int r = 0; r < context.results.size(); r++) {
      FeedItem item = (FeedItem) context.results.get(r);
      String[] attrs = item.attributeNames();
      for (int a = 0; a < attrs.length; a++)
        for (int v = 0; v < item.countValues(attrs[a]); v++) {
          String column = v == 0 ? attrs[a] : attrs[a] + "#" + (v + 1);
          if (!names.contains(column))
            names.add(column);
        }
    }
    Vector types = new Vector();
    Vector data = new Vector();
    for (int i = 0; i < names.size(); i++)
      types.add(Integer.valueOf(Types.VARCHAR));
    for (int r = 0; r < context.results.size(); r++) {
      FeedItem item = (FeedItem) context.results.get(r);
      Object[] row = new Object[names.size()];
      for (int i = 0; i < row.length; i++) {
        String column = (String) names.get(i);
        int hash = column.lastIndexOf('#');
        boolean indexed = hash > 0 && column.substring(hash + 1).matches("[0-9]+") && item.countValues(column) == 0;
        row[i] = indexed ? item.getValue(column.substring(0, hash), Integer.parseInt(column.substring(hash + 1)) - 1) : item.getValue(column);
      }
      data.add(row);
    }
    return resultSet = JdbcFactory.createResultSet(operation, (String[]) names.toArray(new String[0]), types, data);
  }

  public ResultSetMetaData getMetaData() { return null; }
  public void setNull(String name, int sqlType) { input(name, null); }
  public void setBoolean(String name, boolean x) { input(name, Boolean.valueOf(x)); }
  public void setInt(String name, int x) { input(name, Integer.valueOf(x)); }
  public void setLong(String name, long x) { input(name, Long.valueOf(x)); }
  public void setDouble(String name, double x) { input(name, Double.valueOf(x)); }
  public void setString(String name, String x) { input(name, x); }
  public void setTimestamp(String name, Timestamp x) { input(name, x); }
  public void setObject(String name, Object x) { input(name, x); }

  // the rest of the interface
  public void registerOutParameter(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public void registerOutParameter(int a0, int a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public boolean wasNull() throws SQLException { throw new SQLFeatureNotSupportedException("wasNull"); }
  public String getString(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
  public boolean getBoolean(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
  public byte getByte(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
  public short getShort(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
  public int getInt(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
  public long getLong(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
  public float getFloat(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
  public double getDouble(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
  public BigDecimal getBigDecimal(int a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
  public byte[] getBytes(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
  public Date getDate(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public Object getObject(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public BigDecimal getBigDecimal(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
  public Object getObject(int a0, Map<String, Class<?>> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public Ref getRef(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  public Blob getBlob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
  public Clob getClob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  public Array getArray(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  public Date getDate(int a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(int a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(int a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public void registerOutParameter(int a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public void registerOutParameter(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public void registerOutParameter(String a0, int a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public void registerOutParameter(String a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("registerOutParameter"); }
  public URL getURL(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  public void setURL(String a0, URL a1) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
  public void setByte(String a0, byte a1) throws SQLException { throw new SQLFeatureNotSupportedException("setByte"); }
  public void setShort(String a0, short a1) throws SQLException { throw new SQLFeatureNotSupportedException("setShort"); }
  public void setFloat(String a0, float a1) throws SQLException { throw new SQLFeatureNotSupportedException("setFloat"); }
  public void setBigDecimal(String a0, BigDecimal a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBigDecimal"); }
  public void setBytes(String a0, byte[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBytes"); }
  public void setDate(String a0, Date a1) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
  public void setTime(String a0, Time a1) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
  public void setAsciiStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(String a0, InputStream a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setObject(String a0, Object a1, int a2, int a3) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
  public void setObject(String a0, Object a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setObject"); }
  public void setCharacterStream(String a0, Reader a1, int a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setDate(String a0, Date a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setDate"); }
  public void setTime(String a0, Time a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTime"); }
  public void setTimestamp(String a0, Timestamp a1, Calendar a2) throws SQLException { throw new SQLFeatureNotSupportedException("setTimestamp"); }
  public void setNull(String a0, int a1, String a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNull"); }
  public String getString(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getString"); }
  public boolean getBoolean(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBoolean"); }
  public byte getByte(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getByte"); }
  public short getShort(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getShort"); }
  public int getInt(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getInt"); }
  public long getLong(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getLong"); }
  public float getFloat(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getFloat"); }
  public double getDouble(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDouble"); }
  public byte[] getBytes(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBytes"); }
  public Date getDate(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public Object getObject(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public BigDecimal getBigDecimal(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBigDecimal"); }
  public Object getObject(String a0, Map<String, Class<?>> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public Ref getRef(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  public Blob getBlob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
  public Clob getClob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  public Array getArray(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  public Date getDate(String a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getDate"); }
  public Time getTime(String a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTime"); }
  public Timestamp getTimestamp(String a0, Calendar a1) throws SQLException { throw new SQLFeatureNotSupportedException("getTimestamp"); }
  public URL getURL(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  public RowId getRowId(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  public RowId getRowId(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  public void setRowId(String a0, RowId a1) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
  public void setNString(String a0, String a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNString"); }
  public void setNCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setNClob(String a0, NClob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public void setClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setBlob(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setNClob(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public NClob getNClob(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  public NClob getNClob(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  public void setSQLXML(String a0, SQLXML a1) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
  public SQLXML getSQLXML(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
  public SQLXML getSQLXML(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
  public String getNString(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
  public String getNString(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNString"); }
  public Reader getNCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
  public Reader getNCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
  public Reader getCharacterStream(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
  public Reader getCharacterStream(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
  public void setBlob(String a0, Blob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setClob(String a0, Clob a1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setAsciiStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(String a0, InputStream a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setCharacterStream(String a0, Reader a1, long a2) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setAsciiStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setNCharacterStream(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setBlob(String a0, InputStream a1) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setNClob(String a0, Reader a1) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public <T> T getObject(int a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
  public <T> T getObject(String a0, Class<T> a1) throws SQLException { throw new SQLFeatureNotSupportedException("getObject"); }
}
