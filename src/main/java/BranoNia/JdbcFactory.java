/*
 * Hands out the driver's JDBC objects: a connection around an InternalConnection, statements that
 * first require an open connection, and in-memory result sets. createResultSet copies names and
 * types into row set metadata, inserts each row into a CachedRowSet, then wraps it in a ResultSet
 * proxy that answers a few calls itself and forwards the rest.
 */
package BranoNia;

import cdata.jdbc.rss.RSSConnection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

/** Makes the driver's connections, statements and result sets. */
public class JdbcFactory
{
	public static Connection createConnection(InternalConnection connection)
	{
		return new RSSConnection(connection);
	}

	/**
	 * Each statement maker calls this first, so a closed connection fails with SQLException before
	 * any statement exists.
	 */
	private static void checkOpen(BaseConnection connection) throws SQLException
	{
		if (connection.isClosed())
			throw new SQLException(ErrorMessages.getMessage(ErrorMessages.ERR_CONNECTION_CLOSED));
	}

	public static Statement createStatement(BaseConnection connection) throws SQLException
	{
		checkOpen(connection);
		return new BaseStatement(connection);
	}

	public static PreparedStatement prepareStatement(String sql, BaseConnection connection) throws SQLException
	{
		checkOpen(connection);
		return new BasePreparedStatement(sql, connection);
	}

	public static CallableStatement prepareCall(String sql, BaseConnection connection) throws SQLException
	{
		checkOpen(connection);
		return new BaseCallableStatement(sql, connection);
	}

	/** A scrollable, read-only result set of the rows (Object[] each) with the columns' JDBC types. */
	static ResultSet createResultSet(String table, String[] names, Vector types, Vector rows) throws SQLException
	{
		RowSetMetaDataImpl meta = new RowSetMetaDataImpl();
		// a table without columns, such as sys_connect, keeps the count it starts with, 0
		if (names.length > 0)
			meta.setColumnCount(names.length);
		for (int i = 0; i < names.length; i++) {
			// types must hold an Integer for every name, in the same order; JDBCType.valueOf
			// throws IllegalArgumentException for a code that is not a JDBC type.
			int type = ((Integer) types.get(i)).intValue();
			meta.setColumnName(i + 1, names[i]);
			meta.setColumnLabel(i + 1, names[i]);
			meta.setColumnType(i + 1, type);
			meta.setColumnTypeName(i + 1, java.sql.JDBCType.valueOf(type).getName());
			meta.setTableName(i + 1, table);
			meta.setNullable(i + 1, java.sql.ResultSetMetaData.columnNullable);
		}
		CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
		rs.setMetaData(meta);
		for (int r = 0; r < rows.size(); r++) {
			Object[] row = (Object[]) rows.get(r);
			// Each row goes through the insert row and back to the current row; row values map to
			// 1-based columns.
			rs.moveToInsertRow();
			for (int i = 0; i < row.length; i++) {
				if (row[i] == null)
					rs.updateNull(i + 1);
				else
					rs.updateObject(i + 1, row[i]);
			}
			rs.insertRow();
			rs.moveToCurrentRow();
			// a row is inserted after the current one
			rs.last();
		}
		rs.setReadOnly(true);
		// Rewinding makes the first next land on row 1.
		rs.beforeFirst();
		// the row set throws for isClosed, getHoldability and next past the end, which JDBC clients call
		final boolean[] closed = { false };
		return (ResultSet) Proxy.newProxyInstance(JdbcFactory.class.getClassLoader(), new Class[] { ResultSet.class }, (proxy, method, args) -> {
			// Answered here rather than by the row set: with no rows, or once the last row has
			// been passed, next returns false.
			if (method.getName().equals("next") && (rs.size() == 0 || rs.isAfterLast()))
				return false;
			if (method.getName().equals("isClosed"))
				return closed[0];
			if (method.getName().equals("getHoldability"))
				return ResultSet.HOLD_CURSORS_OVER_COMMIT;
			// close sets the flag and still falls through, so the row set itself is closed too.
			if (method.getName().equals("close"))
				closed[0] = true;
			try {
				return method.invoke(rs, args);
			} catch (InvocationTargetException e) {
				// Rethrowing the cause hands the caller the row set's own exception, such as an
				// SQLException, instead of the reflection wrapper.
				throw e.getCause();
			}
		});
	}
}
