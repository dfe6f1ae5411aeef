/*
 * Reports fixed product and driver version strings and numbers for the RSS driver on top of
 * BaseDatabaseMetaData, which receives the connection. Each getter returns a constant, so no value
 * depends on the connection's state.
 */
package cdata.jdbc.rss;

import BranoNia.BaseDatabaseMetaData;
import BranoNia.BaseConnection;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class RSSDatabaseMetaData extends BaseDatabaseMetaData implements DatabaseMetaData {

  public RSSDatabaseMetaData(BaseConnection connection) {
    super(connection);
  }

  public String getDatabaseProductName() throws SQLException {
    return "Acme JDBC Driver for RSS 2015";
  }

  public String getDatabaseProductVersion() throws SQLException {
    return "15.0.5816";
  }
  
  public int getDriverMajorVersion() {
    return 15;
  }

  public int getDriverMinorVersion() {
    return 0;
  }

  public String getDriverVersion() throws SQLException {
    return "15.0";
  }

}
