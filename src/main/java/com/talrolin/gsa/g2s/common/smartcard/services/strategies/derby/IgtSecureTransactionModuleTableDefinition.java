/*
 * Maps secure transaction module records onto a Derby table named "stm" with four columns: serial
 * number, EGM id, device id and transaction id. The constructor registers the column definitions
 * with the inherited DerbyDatabaseDefinition, and each getter reads one column from a ResultSet by
 * looking up its definition by class. Delete and update statements are prepared on first request,
 * cached in volatile fields and closed in shutdown. Callers obtain a statement from
 * makeDeleteStatement or makeUpdateStatement, then bind a record with the matching prepare method
 * before executing it. Select SQL is built as plain text, with the key value embedded as a quoted
 * literal.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.radblue.common.derby.DerbyDatabaseDefinition;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import uber.core.utils.jdbc.JDBCUtil;
import uber.prime.types.UberStringBuilder;

public class IgtSecureTransactionModuleTableDefinition extends
        DerbyDatabaseDefinition<IgtSecureTransactionModule> {

    /**
     * Every generated SQL string uses this name, and the constructor always assigns it to
     * tableName.
     */
    private static final String DEFAULT_TABLE_NAME = "stm";

    private volatile PreparedStatement deleteStatement;
    private final String tableName;
    private volatile PreparedStatement updateStatement;


    public IgtSecureTransactionModuleTableDefinition() {
        tableName = DEFAULT_TABLE_NAME;

        // The getters, prepare methods and SQL builders look up these four definitions by class.
        add(new SerialNumberColumnDef());
        add(new EgmIdColumnDef());
        add(new DeviceIdColumnDef());
        add(new TransactionIdColumnDef());
    }

    public DeviceId getDeviceId(final ResultSet rs) throws SQLException {

        DeviceIdColumnDef columnDef = getColumnDef(DeviceIdColumnDef.class);
        // The raw column value is wrapped back into a DeviceId, mirroring DeviceIdColumnDef, which
        // writes stm.getDeviceId().getValue().
        return DeviceId.getInstance(columnDef.getValue(rs));
    }

    public EgmId getEgmId(final ResultSet rs) throws SQLException {

        EgmIdColumnDef columnDef = getColumnDef(EgmIdColumnDef.class);
        return EgmId.getInstance(columnDef.getValue(rs));
    }

    public String getSerialNumber(final ResultSet rs) throws SQLException {

        SerialNumberColumnDef columnDef = getColumnDef(SerialNumberColumnDef.class);
        return columnDef.getValue(rs);
    }

    public String getTableName() {
        return tableName;
    }

    public long getTransactionId(final ResultSet rs) throws SQLException {

        TransactionIdColumnDef columnDef = getColumnDef(TransactionIdColumnDef.class);
        return columnDef.getValue(rs);
    }

    /**
     * Synchronized so two threads cannot both see null and prepare twice. The statement is
     * prepared on the first caller's connection, and later calls return the cached one whatever
     * connection they pass.
     */
    public final synchronized PreparedStatement makeDeleteStatement(
            final Connection connection) throws SQLException {

        if (deleteStatement == null) {

            String cmd = makeDeleteSql(connection);
            deleteStatement = JDBCUtil.prepareStatement(connection, cmd);
        }

        return deleteStatement;
    }

    /**
     * Selects every registered column. A null serial number leaves out the WHERE clause and
     * returns all rows, always ordered by serial number ascending. For example, "AB'1" becomes
     * WHERE serialNumber = 'AB''1'.
     */
    public String makeSelectSql(final String serialNumber) {

        UberStringBuilder sb = new UberStringBuilder();

        sb.append("SELECT ");

        int x = 0;
        for (ColumnDef<?, IgtSecureTransactionModule> columnDef : getColumnDefs()) {
            // x counts the columns so a separator goes before every column but the first, giving
            // "SELECT a, b, c".
            if (x++ > 0) {
                sb.append(", ");
            }
            sb.append(columnDef.getColumnName());
        }

        SerialNumberColumnDef serialNumberColumn = getColumnDef(SerialNumberColumnDef.class);

        sb.printf(" FROM %s ", tableName);

        if (serialNumber != null) {
            // quotes are doubled so the value stays inside the SQL string literal
            sb.printf(" WHERE %s = '%s'", serialNumberColumn.getColumnName(),
                    serialNumber.replace("'", "''"));
        }

        sb.printf(" ORDER BY %s ASC", serialNumberColumn.getColumnName());

        return sb.toString();
    }

  /**
   * Same shape as makeSelectSql but keyed on the EGM id column, using the EgmId's String.valueOf
   * form. A null egmId selects all rows ordered by EGM id.
   */
  public String makeSelectSqlByEgmId(final EgmId egmId) {

    UberStringBuilder sb = new UberStringBuilder();

    sb.append("SELECT ");

    int x = 0;
    for (ColumnDef<?, IgtSecureTransactionModule> columnDef : getColumnDefs()) {
      if (x++ > 0) {
        sb.append(", ");
      }
      sb.append(columnDef.getColumnName());
    }

    EgmIdColumnDef egmIdColumnDef = getColumnDef(EgmIdColumnDef.class);

    sb.printf(" FROM %s ", tableName);

    if (egmId != null) {
      // quotes are doubled so the value stays inside the SQL string literal
      sb.printf(" WHERE %s = '%s'", egmIdColumnDef.getColumnName(),
          String.valueOf(egmId).replace("'", "''"));
    }

    sb.printf(" ORDER BY %s ASC", egmIdColumnDef.getColumnName());

    return sb.toString();
  }

    /**
     * Cached the same way as makeDeleteStatement. The text comes from makeUpdateSql, whose
     * placeholder order prepareUpdateStatement relies on.
     */
    public final synchronized PreparedStatement makeUpdateStatement(
            final Connection connection) throws SQLException {

        if (updateStatement == null) {

            String cmd = makeUpdateSql(connection);
            updateStatement = JDBCUtil.prepareStatement(connection, cmd);
        }

        return updateStatement;
    }

    /**
     * Binds the serial number to the only placeholder in the delete SQL.
     */
    public void prepareDeleteStatement(final PreparedStatement statement,
            final IgtSecureTransactionModule stm) throws SQLException {

        final SerialNumberColumnDef serialNumberColumn = getColumnDef(SerialNumberColumnDef.class);
        serialNumberColumn.insertValue(1, statement, stm);
    }

    public void prepareUpdateStatement(final PreparedStatement statement,
            final IgtSecureTransactionModule stm) throws SQLException {

        final EgmIdColumnDef egmIdColumn = getColumnDef(EgmIdColumnDef.class);
        final DeviceIdColumnDef deviceIdColumn = getColumnDef(DeviceIdColumnDef.class);
        final SerialNumberColumnDef serialNumberColumn =
                getColumnDef(SerialNumberColumnDef.class);
        final TransactionIdColumnDef transactionIdColumn =
                getColumnDef(TransactionIdColumnDef.class);

        // Indexes must follow the placeholder order in makeUpdateSql: the three SET values first,
        // then the serial number in the WHERE clause.
        egmIdColumn.insertValue(1, statement, stm);
        deviceIdColumn.insertValue(2, statement, stm);
        transactionIdColumn.insertValue(3, statement, stm);
        serialNumberColumn.insertValue(4, statement, stm);
    }

    @Override
    public void shutdown() {

        // Nulling the fields after closing lets the next make call prepare fresh statements
        // instead of returning closed ones.
        super.shutdown();

        JDBCUtil.close(deleteStatement);
        JDBCUtil.close(updateStatement);

        deleteStatement = null;
        updateStatement = null;
    }

    /**
     * Closes the column list that appendCreateStatementHeader opens.
     */
    protected void appendCreateStatementFooter(final UberStringBuilder sb) {

        sb.append(" )");
    }

    protected void appendCreateStatementHeader(final UberStringBuilder sb) {

        sb.append(" (");
    }

    private String makeDeleteSql(final Connection connection) {

        UberStringBuilder sb = new UberStringBuilder();

        final SerialNumberColumnDef serialNumberColumn = getColumnDef(SerialNumberColumnDef.class);

        // The serial number is the delete key, so one record's serial number selects the rows to
        // remove.
        sb.printf("DELETE FROM %s where %s = ?", tableName, serialNumberColumn.getColumnName());

        return sb.toString();
    }

    private String makeUpdateSql(final Connection connection) {

        UberStringBuilder sb = new UberStringBuilder();

        final EgmIdColumnDef egmIdColumn = getColumnDef(EgmIdColumnDef.class);
        final DeviceIdColumnDef deviceIdColumn = getColumnDef(DeviceIdColumnDef.class);
        final TransactionIdColumnDef transactionIdColumn =
                getColumnDef(TransactionIdColumnDef.class);
        final SerialNumberColumnDef serialNumberColumn = getColumnDef(SerialNumberColumnDef.class);

        // Placeholders run egmId, deviceId, transactionId, serialNumber. Reordering them here
        // means changing the indexes in prepareUpdateStatement too.
        sb.printf("UPDATE %s SET %s = ?, %s = ?, %s = ? where %s = ?", tableName,
                egmIdColumn.getColumnName(), deviceIdColumn.getColumnName(),
                transactionIdColumn.getColumnName(), serialNumberColumn.getColumnName());

        return sb.toString();
    }

    private class DeviceIdColumnDef extends LongColumnDef<IgtSecureTransactionModule> {

        DeviceIdColumnDef() {
            super("deviceId");
        }

        @Override
        protected long getValue(final IgtSecureTransactionModule stm) {
            return stm.getDeviceId().getValue();
        }

    }

    private class EgmIdColumnDef extends VarcharColumnDef<IgtSecureTransactionModule> {

        /**
         * The EGM id column is declared as a VARCHAR of at most 32 characters.
         */
        private static final int MAX_EGM_ID_LENGTH = 32;

        EgmIdColumnDef() {
            super("egmId", MAX_EGM_ID_LENGTH);
        }

        @Override
        protected String getValue(final IgtSecureTransactionModule stm) {
            return stm.getEgmId().getEgmId();
        }

    }

    private class SerialNumberColumnDef extends VarcharColumnDef<IgtSecureTransactionModule> {

        /**
         * The serial number column is a VARCHAR limited to 16 characters.
         */
        private static final int MAX_SERIAL_NUMBER_LENGTH = 16;

        SerialNumberColumnDef() {
            super("serialNumber", MAX_SERIAL_NUMBER_LENGTH);
        }

        @Override
        protected String getValue(final IgtSecureTransactionModule stm) {
            return stm.getSerialNumber();
        }

    }

    private class TransactionIdColumnDef extends LongColumnDef<IgtSecureTransactionModule> {

        TransactionIdColumnDef() {
            super("transactionId");
        }

        @Override
        protected long getValue(final IgtSecureTransactionModule stm) {
            return stm.getTransactionId();
        }
    }

}
