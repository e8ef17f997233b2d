/*
 * Persists secure transaction module records in a Derby table and rebuilds them as in-memory
 * modules, with the static TABLE_DEF providing all SQL and column access. Every operation first
 * checks database availability and, when it is missing, returns false, null or an empty list.
 * Inserts, deletes and updates bind a module to a prepared statement. Lookups list every serial
 * number, find a module by EGM id and device id, or read one by serial number. Rows are copied
 * into LocalStm, whose transaction counter can then be advanced in memory only.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.radblue.common.derby.DerbyTableDefinitionSkeleton;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import uber.core.utils.jdbc.JDBCUtil;
import uber.prime.logger.LoggerFacade;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.HashUtil;
import uber.prime.utils.ValidateUtils;

public final class IgtSecureTransactionModuleTable extends DerbyTableDefinitionSkeleton {
  public static final IgtSecureTransactionModuleTableDefinition TABLE_DEF = new IgtSecureTransactionModuleTableDefinition();

  private static final String ERROR_MESSAGE_UNABLE_TO_ADD_RECORD_TO_STM_TABLE = "Unable to add record to STM table.";
  private static final String ERROR_MESSAGE_UNABLE_TO_UPDATE_RECORD_IN_STM_TABLE = "Unable to update record in STM table.";

  public IgtSecureTransactionModuleTable() {
    super(IgtSecureTransactionModuleTable.class, "stm-table", TABLE_DEF.getTableName(), TABLE_DEF.makeCreateSql(TABLE_DEF.getTableName()));
  }

  /**
   * True only if the insert ran without an exception; failures are logged, and the statement is
   * closed either way.
   */
  public boolean addNewStm(final Connection connection, final IgtSecureTransactionModule stm) {
    ValidateUtils.notNull(stm, "stm cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return false;
    }

    PreparedStatement statement = null;
    try {
      statement = TABLE_DEF.makeInsertStatement(connection, getTableName());
      TABLE_DEF.prepareInsertStatement(statement, stm);
      executeStatement(statement);
      return true;
    } catch (Exception e) {
      errorf(e, ERROR_MESSAGE_UNABLE_TO_ADD_RECORD_TO_STM_TABLE);
    } finally {
      JDBCUtil.close(statement);
    }
    return false;
  }

  /**
   * Reports true once the delete executes, whether or not any row matched the module.
   */
  public boolean deleteStm(final Connection connection, final IgtSecureTransactionModule stm) {
    if (isDatabaseNotAvailable(connection)) {
      return false;
    }

    PreparedStatement statement = null;
    try {
      statement = TABLE_DEF.makeDeleteStatement(connection);
      TABLE_DEF.prepareDeleteStatement(statement, stm);
      executeStatement(statement);
      return true;
    } catch (Exception e) {
      errorf(e,"Could not delete stm.");
    }
    return false;
  }

  /**
   * Passes null to makeSelectSql instead of a serial number and collects the serial number of each
   * returned row. The list is never null, and it keeps the rows read before any failure.
   */
  public List<String> getSerialNumbers(final Connection connection) {
    final List<String> result = CollectionUtil.newArrayList("serialNumbers");

    if (isDatabaseNotAvailable(connection)) {
      return result;
    }

    Statement statement = null;
    ResultSet resultSet = null;
    try {
      String sql = TABLE_DEF.makeSelectSql(null);
      debugf("* JDBC Query select sql: %s", sql);
      statement = JDBCUtil.createStatement(connection);
      resultSet = JDBCUtil.executeQuery(statement, sql);
      while (resultSet.next()) {
        result.add(TABLE_DEF.getSerialNumber(resultSet));
      }
    } catch (Exception t) {
      errorf(t, "Could not retrieve serial numbers.");
    } finally {
      JDBCUtil.close(resultSet);
      JDBCUtil.close(statement);
    }
    return result;
  }

  /**
   * Selects rows by EGM id, then filters on device id in Java. An all-devices id takes the first
   * row returned; any other id takes the first row whose device id is equal. If the query returns
   * rows for devices 1 then 2, asking for 2 skips the first row, while asking for all returns the
   * device 1 row.
   */
  public SecureTransactionModule getStm(final Connection connection, final EgmId egmId, final DeviceId deviceId) {
    ValidateUtils.notNull(egmId, "egmId number cannot be null");
    ValidateUtils.notNull(deviceId, "deviceId number cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return null;
    }

    Statement statement = null;
    ResultSet resultSet = null;
    try {
      String sql = TABLE_DEF.makeSelectSqlByEgmId(egmId);
      debugf("* JDBC Query select sql: %s", sql);
      statement = JDBCUtil.createStatement(connection);
      resultSet = JDBCUtil.executeQuery(statement, sql);
      while (resultSet.next()) {
        final DeviceId resultDeviceId = TABLE_DEF.getDeviceId(resultSet);
        if (deviceId.isAll() || deviceId.equals(resultDeviceId)) {
          // The match is wrapped in IgtSecureTransactionModuleImpl, while the serial-number lookup
          // below returns the bare LocalStm.
          return new IgtSecureTransactionModuleImpl(new LocalStm(resultSet));
        }
      }

      return null;
    } catch (SQLException e) {
      LoggerFacade.errorf(e, "getStm - unable to get results set from database.");
    } finally {
      JDBCUtil.close(resultSet);
      JDBCUtil.close(statement);
    }
    return null;
  }

  public IgtSecureTransactionModule getStm(final Connection connection, final String serialNumber) {
    ValidateUtils.notNull(serialNumber, "serial number cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return null;
    }

    Statement statement = null;
    ResultSet resultSet = null;
    try {
      String sql = TABLE_DEF.makeSelectSql(serialNumber);
      debugf("* JDBC Query select sql: %s", sql);
      statement = JDBCUtil.createStatement(connection);
      resultSet = JDBCUtil.executeQuery(statement, sql);
      // Only the first row is read; any further rows with the same serial number are ignored.
      if (!resultSet.next()) {
        return null;
      }

      return new LocalStm(resultSet);
    } catch (SQLException e) {
      LoggerFacade.errorf(e, "getStm - unable to get results set from database.");
    } finally {
      JDBCUtil.close(resultSet);
      JDBCUtil.close(statement);
    }
    return null;
  }

  public void shutdown() {
    TABLE_DEF.shutdown();
  }

  /**
   * A zero update count, meaning no row matched, returns false, the same as an SQLException.
   */
  public boolean updateStm(Connection connection, IgtSecureTransactionModule stm) {
    ValidateUtils.notNull(stm, "stm cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return false;
    }

    PreparedStatement statement = null;
    try {
      statement = TABLE_DEF.makeUpdateStatement(connection);
      TABLE_DEF.prepareUpdateStatement(statement, stm);
      int result = executeUpdateStatement(statement);
      return (result != 0);
    } catch (SQLException e) {
      errorf(e, ERROR_MESSAGE_UNABLE_TO_UPDATE_RECORD_IN_STM_TABLE);
    }
    return false;
  }

  /**
   * Equality and hashing rest on the serial number alone, so two modules with the same serial
   * number but different EGM or device ids are equal.
   */
  private static class LocalStm implements IgtSecureTransactionModule {
    private final DeviceId deviceId;
    private final EgmId egmId;
    private final String serialNumber;
    private final AtomicLong transactionId;

    LocalStm(final ResultSet rs) throws SQLException {
      serialNumber = TABLE_DEF.getSerialNumber(rs);
      egmId = TABLE_DEF.getEgmId(rs);
      deviceId = TABLE_DEF.getDeviceId(rs);
      // The AtomicLong lets concurrent callers of incrementAndGetTransactionId each receive a
      // distinct value.
      transactionId = new AtomicLong(TABLE_DEF.getTransactionId(rs));
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj instanceof IgtSecureTransactionModule) {
        final IgtSecureTransactionModule other = (IgtSecureTransactionModule) obj;
        // Accepts any IgtSecureTransactionModule implementation, not only LocalStm, and compares
        // by serial number.
        return serialNumber.equals(other.getSerialNumber());
      }
      return false;
    }

    @Override
    public DeviceId getDeviceId() {
      return deviceId;
    }

    @Override
    public EgmId getEgmId() {
      return egmId;
    }

    @Override
    public String getKey() {
      // The key is derived from the EGM and device ids on each call rather than stored.
      return IgtSecureTransactionModuleImpl.makeKey(getEgmId(), getDeviceId());
    }

    @Override
    public String getSerialNumber() {
      return serialNumber;
    }

    @Override
    public long getTransactionId() {
      return transactionId.get();
    }

    @Override
    public int hashCode() {
      int result = 17;
      // The constant part is 17 * 37 = 629, added to the hashed serial-number hash, so two equal
      // LocalStm objects always get the same hash.
      return result * 37 + HashUtil.calculate(serialNumber.hashCode());
    }

    @Override
    public long incrementAndGetTransactionId() {
      // Advances only this object's counter: a stored id of 41 yields 42 here, while this class
      // itself issues no write to the table row.
      return transactionId.incrementAndGet();
    }
  }
}
