/*
 * Stand-in for the host simulator's Derby table definition (com.radblue.*): typed columns that bind
 * and read by column, the create and insert SQL.
 */
package com.radblue.common.derby;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uber.prime.types.UberStringBuilder;

/**
 * The columns of a table whose rows hold records of type T.
 *
 * @param <T> the record type
 */
public abstract class DerbyDatabaseDefinition<T> {

    private final List<ColumnDef<?, T>> columnDefs = new ArrayList<>();

    protected void add(final ColumnDef<?, T> columnDef) {
        columnDefs.add(columnDef);
    }

    public List<ColumnDef<?, T>> getColumnDefs() {
        return Collections.unmodifiableList(columnDefs);
    }

    /**
     * @return the column of the given class
     */
    public <C extends ColumnDef<?, T>> C getColumnDef(final Class<C> type) {
        for (final ColumnDef<?, T> columnDef : columnDefs) {
            if (type.isInstance(columnDef)) {
                return type.cast(columnDef);
            }
        }
        throw new IllegalArgumentException("No column " + type.getSimpleName());
    }

    /**
     * @return CREATE TABLE with the columns between the definition's header and footer
     */
    public String makeCreateSql(final String tableName) {
        final UberStringBuilder sb = new UberStringBuilder();
        sb.append("CREATE TABLE ").append(tableName);
        appendCreateStatementHeader(sb);
        int x = 0;
        for (final ColumnDef<?, T> columnDef : columnDefs) {
            sb.append(x++ > 0 ? ", " : " ").append(columnDef.getColumnName()).append(" ").append(columnDef.getSqlType());
        }
        appendCreateStatementFooter(sb);
        return sb.toString();
    }

    protected abstract void appendCreateStatementHeader(UberStringBuilder sb);

    protected abstract void appendCreateStatementFooter(UberStringBuilder sb);

    /**
     * @return a new INSERT statement of every column; the caller closes it
     */
    public PreparedStatement makeInsertStatement(final Connection connection, final String tableName) throws SQLException {
        final UberStringBuilder names = new UberStringBuilder();
        final UberStringBuilder values = new UberStringBuilder();
        int x = 0;
        for (final ColumnDef<?, T> columnDef : columnDefs) {
            names.append(x > 0 ? ", " : "").append(columnDef.getColumnName());
            values.append(x++ > 0 ? ", ?" : "?");
        }
        return connection.prepareStatement("INSERT INTO " + tableName + " (" + names + ") VALUES (" + values + ")");
    }

    public void prepareInsertStatement(final PreparedStatement statement, final T record) throws SQLException {
        int x = 1;
        for (final ColumnDef<?, T> columnDef : columnDefs) {
            columnDef.insertValue(x++, statement, record);
        }
    }

    /**
     * Releases what the definition holds; the base holds nothing.
     */
    public void shutdown() {
        // nothing held
    }

    /**
     * A column holding values of type V taken from records of type T.
     */
    public abstract static class ColumnDef<V, T> {

        private final String columnName;
        private final String sqlType;

        protected ColumnDef(final String columnName, final String sqlType) {
            this.columnName = columnName;
            this.sqlType = sqlType;
        }

        public String getColumnName() {
            return columnName;
        }

        public String getSqlType() {
            return sqlType;
        }

        /**
         * Binds the record's value of this column to the statement's parameter.
         */
        public abstract void insertValue(int columnNumber, PreparedStatement statement, T record) throws SQLException;
    }

    /**
     * A BIGINT column.
     */
    public abstract static class LongColumnDef<T> extends ColumnDef<Long, T> {

        protected LongColumnDef(final String columnName) {
            super(columnName, "BIGINT");
        }

        protected abstract long getValue(T record);

        public long getValue(final ResultSet rs) throws SQLException {
            return rs.getLong(getColumnName());
        }

        @Override
        public void insertValue(final int columnNumber, final PreparedStatement statement, final T record) throws SQLException {
            statement.setLong(columnNumber, getValue(record));
        }
    }

    /**
     * An INTEGER column.
     */
    public abstract static class IntegerColumnDef<T> extends ColumnDef<Integer, T> {

        protected IntegerColumnDef(final String columnName) {
            super(columnName, "INTEGER");
        }

        protected abstract int getValue(T record);

        public int getValue(final ResultSet rs) throws SQLException {
            return rs.getInt(getColumnName());
        }

        @Override
        public void insertValue(final int columnNumber, final PreparedStatement statement, final T record) throws SQLException {
            statement.setInt(columnNumber, getValue(record));
        }
    }

    /**
     * A BOOLEAN column.
     */
    public abstract static class BooleanColumnDef<T> extends ColumnDef<Boolean, T> {

        protected BooleanColumnDef(final String columnName) {
            super(columnName, "BOOLEAN");
        }

        protected abstract boolean getValue(T record);

        public boolean getValue(final ResultSet rs) throws SQLException {
            return rs.getBoolean(getColumnName());
        }

        @Override
        public void insertValue(final int columnNumber, final PreparedStatement statement, final T record) throws SQLException {
            statement.setBoolean(columnNumber, getValue(record));
        }
    }

    /**
     * A VARCHAR column of a maximum length.
     */
    public abstract static class VarcharColumnDef<T> extends ColumnDef<String, T> {

        protected VarcharColumnDef(final String columnName, final int maxLength) {
            super(columnName, "VARCHAR(" + maxLength + ")");
        }

        protected abstract String getValue(T record);

        public String getValue(final ResultSet rs) throws SQLException {
            return rs.getString(getColumnName());
        }

        @Override
        public void insertValue(final int columnNumber, final PreparedStatement statement, final T record) throws SQLException {
            statement.setString(columnNumber, getValue(record));
        }
    }

    /**
     * A TIMESTAMP column.
     */
    public abstract static class TimestampColumnDef<T> extends ColumnDef<Timestamp, T> {

        protected TimestampColumnDef(final String columnName) {
            super(columnName, "TIMESTAMP");
        }

        protected abstract Timestamp getValue(T record);

        public Timestamp getValue(final ResultSet rs) throws SQLException {
            return rs.getTimestamp(getColumnName());
        }

        @Override
        public void insertValue(final int columnNumber, final PreparedStatement statement, final T record) throws SQLException {
            statement.setTimestamp(columnNumber, getValue(record));
        }
    }
}
