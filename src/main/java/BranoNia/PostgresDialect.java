/*
 * Supplies PostgreSQL-specific settings to BaseDialect: column type names, identifier quoting, the
 * parameter prefix, the name length limit, table-rename SQL and LIMIT/OFFSET SQL. It maps values
 * for boolean columns to Boolean and hands all other values to the base conversion. It reports no
 * support for named parameters, savepoints or returned keys, and createInstance builds a new
 * dialect of the same kind.
 */
package BranoNia;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The postresql rdms.
 */
class PostgresDialect extends BaseDialect {

    /**
     * The JDBC driver class name that getDriverClass returns.
     */
    public final static String DRIVER_CLASS = "org.postgresql.Driver";

    public PostgresDialect() {
        super.setProviderClass("Npgsql.NpgsqlConnection,Npgsql");
    }

    @Override
    public String getDriverClass() {
        return DRIVER_CLASS;
    }

    @Override
    public String getParameterPrefix() {
        return "@";
    }

    @Override
    public String getTimestampType() {
        return "timestamp";
    }

    @Override
    public String getTimeType() {
        return "time";
    }

    @Override
    public String getFloatType() {
        return "real";
    }

    @Override
    protected int getMaxNameLength() {
        // Caps generated identifier names at 31 characters.
        return 31;
    }

    @Override
    public String getBigIntType() {
        return "bigint";
    }

    @Override
    public String getIntegerType() {
        return "integer";
    }

    @Override
    public String getSmallIntType() {
        return "smallint";
    }

    @Override
    public String getBooleanType() {
        return "boolean";
    }

    @Override
    public String getVarcharType(int size) {
        return "varchar(" + size + ")";
    }

    @Override
    public String getSerialType() {
        // The leading space lets this text be appended straight after a column name.
        return " SERIAL Primary Key";
    }

    @Override
    public String getQuoteFormat() {
        // A format pattern that puts double quotes around an identifier.
        return "\"%s\"";
    }

    @Override
    public String getRenameTableSql(String fromTable, String toTable)
            throws Exception {
        // With the dialect's quoter this builds, for example, ALTER TABLE "a" RENAME TO "b".
        StringBuilder sbr = new StringBuilder();
        Quoter q = getQuoter();
        sbr.append("ALTER TABLE ");
        sbr.append(q.quote(fromTable));
        sbr.append(" RENAME TO ");
        sbr.append(q.quote(toTable));
        return sbr.toString();
    }

    @Override
    public boolean supportsRenameTable() {
        return true;
    }

    @Override
    protected BaseDialect createInstance() {
        return new PostgresDialect();
    }

    @Override
    public Object convert(Object value, int jdbcType) throws SQLException {
        // A null value passes through unchanged for every column type.
        if (value == null) {
            return null;
        }
        if (jdbcType == Types.BOOLEAN) {
            // True for Boolean.TRUE or an Integer or Long equal to 1; anything else gives false.
            return value.equals(1) || value.equals(1L) || value.equals(Boolean.TRUE);
        }
        return super.convert(value, jdbcType);
    }

    @Override
    public String getLimitSql(QueryContext queryContext)
            throws Exception {
        LimitInfo info = queryContext.getLimit();
        Quoter q = getQuoter();
        // Parsed as info == null || (limit <= 0 && offset <= 0), so the SQL is left as it is when
        // there is no limit info or neither value is positive.
        if (info == null || info.limit <= 0 && info.offset <= 0) {
            return queryContext.getSql(q);
        } else {
            StringBuilder sbr = new StringBuilder();
            sbr.append(queryContext.getSql(q));
            // Each clause is added only when its value is positive. For example, limit 10 and
            // offset 0 gives "sql LIMIT 10 ", and both values together give "sql LIMIT 10  OFFSET
            // 5 ".
            if (info.limit > 0) {
                sbr.append(" LIMIT ").append(info.limit).append(" ");
            }
            if (info.offset > 0) {
                sbr.append(" OFFSET ").append(info.offset).append(" ");
            }
            return sbr.toString();
        }
    }

    @Override
    public boolean supportsNamedParams() {
        return false;
    }

    @Override
    public boolean supportsSavepoints() {
        return false;
    }

    @Override
    public boolean supportsReturningKeys() {
        return false;
    }
}
