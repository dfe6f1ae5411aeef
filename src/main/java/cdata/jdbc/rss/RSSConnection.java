/*
 * Wraps an InternalConnection as a JDBC Connection whose statement factories each call
 * LicenseManager.checkRuntimeKey with the connection's "rtk" property before handing off to
 * JdbcFactory. Every factory reads the same internalConnection held by the base class, clears its
 * licenseCheckPending flag, and passes this connection to the factory. Metadata requests build a
 * new RSSDatabaseMetaData on each call.
 */
package cdata.jdbc.rss;

import BranoNia.JdbcFactory;
import BranoNia.InternalConnection;
import BranoNia.BaseConnection;
import BranoNia.LicenseManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class RSSConnection extends BaseConnection implements Connection {

  public RSSConnection(InternalConnection iConnection) {
    super(iConnection);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    // The three options are only validated here; the statement that is returned is built from the
    // connection alone, without them.
    checkResultSetOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
    InternalConnection connection = this.internalConnection;
    String key = connection.getProperty("rtk");
    int[] status = new int[1];
    LicenseManager.checkRuntimeKey(13, getClass(), key, status);
    connection.licenseCheckPending = false;
    return JdbcFactory.createStatement(this);
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return new RSSDatabaseMetaData(this);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    InternalConnection connection = this.internalConnection;
    String key = connection.getProperty("rtk");
    int[] status = new int[1];
    LicenseManager.checkRuntimeKey(13, getClass(), key, status);
    connection.licenseCheckPending = false;
    // The SQL text is logged at level 5 before the statement is built, so it appears in the log
    // even when preparation then fails.
    this.internalConnection.log("PrepareStatement: [" + sql + "]", 5);
    return JdbcFactory.prepareStatement(sql, this);
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    InternalConnection connection = this.internalConnection;
    String key = connection.getProperty("rtk");
    int[] status = new int[1];
    LicenseManager.checkRuntimeKey(13, getClass(), key, status);
    connection.licenseCheckPending = false;
    this.internalConnection.log("PrepareCall: [" + sql + "]", 5);
    return JdbcFactory.prepareCall(sql, this);
  }

}
