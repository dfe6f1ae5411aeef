package BranoNia;

import java.sql.*;

/** A statement that runs SELECT queries over the engine's tables. */
public class BaseStatement implements Statement
{
  protected BaseConnection connection;
  protected ResultSet resultSet;
  private boolean closed = false;

  BaseStatement(BaseConnection connection) {
    this.connection = connection;
  }

  protected void checkOpen() throws SQLException {
    if (connection.isClosed())
      throw new SQLException(ErrorMessages.getMessage(ErrorMessages.ERR_CONNECTION_CLOSED));
    if (closed)
      throw new SQLException("The statement is closed.");
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    checkOpen();
    return resultSet = QueryContext.parse(sql).run(connection.internalConnection);
  }

  public boolean execute(String sql) throws SQLException { executeQuery(sql); return true; }
  public int executeUpdate(String sql) throws SQLException { throw new SQLFeatureNotSupportedException("The tables are read-only."); }
  public ResultSet getResultSet() { return resultSet; }
  public int getUpdateCount() { return -1; }
  public boolean getMoreResults() { resultSet = null; return false; }
  public void close() { closed = true; }
  public boolean isClosed() { return closed; }
  public Connection getConnection() { return connection; }
  public int getMaxRows() { return 0; }
  public int getQueryTimeout() { return 0; }
  public int getFetchSize() { return 0; }
  public void setFetchSize(int rows) { }
  public void setEscapeProcessing(boolean enable) { }
  public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }
  public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
  public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
  public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
  public SQLWarning getWarnings() { return null; }
  public void clearWarnings() { }
  public boolean isPoolable() { return false; }
  public void setPoolable(boolean poolable) { }
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new SQLException("Not a wrapper of " + iface.getName() + ".");
  }
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

  // the rest of the interface
  public int getMaxFieldSize() throws SQLException { throw new SQLFeatureNotSupportedException("getMaxFieldSize"); }
  public void setMaxFieldSize(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxFieldSize"); }
  public void setMaxRows(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setMaxRows"); }
  public void setQueryTimeout(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setQueryTimeout"); }
  public void cancel() throws SQLException { throw new SQLFeatureNotSupportedException("cancel"); }
  public void setCursorName(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("setCursorName"); }
  public void setFetchDirection(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("setFetchDirection"); }
  public void addBatch(String a0) throws SQLException { throw new SQLFeatureNotSupportedException("addBatch"); }
  public void clearBatch() throws SQLException { throw new SQLFeatureNotSupportedException("clearBatch"); }
  public int[] executeBatch() throws SQLException { throw new SQLFeatureNotSupportedException("executeBatch"); }
  public boolean getMoreResults(int a0) throws SQLException { throw new SQLFeatureNotSupportedException("getMoreResults"); }
  public ResultSet getGeneratedKeys() throws SQLException { throw new SQLFeatureNotSupportedException("getGeneratedKeys"); }
  public int executeUpdate(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
  public int executeUpdate(String a0, int[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
  public int executeUpdate(String a0, String[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("executeUpdate"); }
  public boolean execute(String a0, int a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
  public boolean execute(String a0, int[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
  public boolean execute(String a0, String[] a1) throws SQLException { throw new SQLFeatureNotSupportedException("execute"); }
  public void closeOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("closeOnCompletion"); }
  public boolean isCloseOnCompletion() throws SQLException { throw new SQLFeatureNotSupportedException("isCloseOnCompletion"); }
}
