/*
 * Stores smart-card SCAP log entries in a Derby table and reads them back, with the shared static
 * TABLE_DEF supplying every SQL string, statement binding and column reader. Each public operation
 * first asks the skeleton whether the database is available and, if not, returns false, null or an
 * empty list without touching the connection. Writes build a prepared statement from TABLE_DEF,
 * bind the entry and execute it. Reads run a plain select for one card serial number and walk its
 * rows. A matching row is copied into LocalIgtScapLogEntry before the result set is closed, so the
 * returned entry no longer depends on the open cursor.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransactionResponse;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapClientType;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntryImpl;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapStatusCode;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapTransactionType;
import com.radblue.common.derby.DerbyTableDefinitionSkeleton;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.List;

import uber.core.utils.jdbc.JDBCUtil;
import uber.prime.logger.LoggerFacade;
import uber.prime.types.XmlContentBuilder;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

/**
 * Failures of the exceptions each method catches are logged and turned into false, null or a
 * partial list instead of being rethrown, so callers must check return values.
 */
public final class IgtScapLogEntryTable extends DerbyTableDefinitionSkeleton {
  /**
   * Holds the table layout and SQL for this class and for the nested entry class, which reads its
   * columns through it; shutdown delegates here.
   */
  public static final IgtScapLogEntryTableDefinition TABLE_DEF = new IgtScapLogEntryTableDefinition();

  private static final String ERROR_MESSAGE_UNABLE_TO_ADD_RECORD = "Unable to add record to scap log entry table.";
  private static final String ERROR_MESSAGE_UNABLE_TO_DELETE = "Could not delete scap log entry.";
  private static final String ERROR_MESSAGE_UNABLE_TO_UPDATE_RECORD = "Unable to update record in scap log entry table.";

  public IgtScapLogEntryTable() {
    // The skeleton receives both the definition's table name and the create SQL generated for that
    // same name.
    super(IgtScapLogEntryTable.class, "scap-log-table", TABLE_DEF.getTableName(), TABLE_DEF.makeCreateSql(TABLE_DEF.getTableName()));
  }

  /**
   * Returns true only when the insert executes without throwing; any exception is logged and
   * reported as false, and the statement is closed in every case.
   */
  public boolean addNewLogEntry(final Connection connection, final IgtScapLogEntry logEntry) {
    ValidateUtils.notNull(logEntry, "logEntry cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return false;
    }

    PreparedStatement statement = null;
    try {
      statement = TABLE_DEF.makeInsertStatement(connection, getTableName());
      TABLE_DEF.prepareInsertStatement(statement, logEntry);
      executeStatement(statement);
      return true;
    } catch (java.lang.Exception t) {
      errorf(t, ERROR_MESSAGE_UNABLE_TO_ADD_RECORD);
    } finally {
      JDBCUtil.close(statement);
    }
    return false;
  }

  /**
   * The same serial number is used both to build and to bind the delete. True means the statement
   * ran without error, not that any row was removed, since the execution result is not inspected.
   */
  public boolean deleteLogEntries(final Connection connection, final String cardSerialNumber) {
    ValidateUtils.notNull(cardSerialNumber, "cardSerialNumber cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return false;
    }

    PreparedStatement statement = null;
    try {
      statement = TABLE_DEF.makeDeleteStatement(connection, cardSerialNumber);
      TABLE_DEF.prepareDeleteStatement(statement, cardSerialNumber);
      executeStatement(statement);
      return true;
    } catch (java.lang.Exception e) {
      errorf(e, ERROR_MESSAGE_UNABLE_TO_DELETE);
    }
    return false;
  }

  /**
   * Unlike the serial-number overload, the statement is built from the connection alone and the
   * entry supplies the bound values. The entry is not null-checked here before being handed to
   * TABLE_DEF.
   */
  public boolean deleteLogEntry(final Connection connection, final IgtScapLogEntry logEntry) {
    if (isDatabaseNotAvailable(connection)) {
      return false;
    }

    PreparedStatement statement = null;
    try {
      statement = TABLE_DEF.makeDeleteStatement(connection);
      TABLE_DEF.prepareDeleteStatement(statement, logEntry);
      executeStatement(statement);
      return true;
    } catch (java.lang.Exception e) {
      errorf(e, ERROR_MESSAGE_UNABLE_TO_DELETE);
    }
    return false;
  }

  /**
   * Scans every row for the card and compares log numbers in Java, returning on the first match.
   * With rows numbered 3, 7 and 9, a request for 7 skips 3 and returns the 7 row, while a request
   * for 8 exhausts the rows and returns null. Only SQLException is caught, and null also covers an
   * unavailable database or a failed query.
   */
  public IgtScapLogEntry getLogEntry(final Connection connection, final String cardSerialNumber, final long logNumber) {
    ValidateUtils.notNull(cardSerialNumber, "card serial number cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return null;
    }

    Statement statement = null;
    ResultSet resultSet = null;
    try {
      String sql = TABLE_DEF.makeSelectSql(cardSerialNumber);
      debugf("* JDBC Query select sql: %s", sql);
      statement = JDBCUtil.createStatement(connection);
      resultSet = JDBCUtil.executeQuery(statement, sql);
      // the card may have several entries; look for the requested one
      while (resultSet.next()) {
        final long resultLogNumber = TABLE_DEF.getLogNumber(resultSet);
        if (resultLogNumber == logNumber) {
          // The row is copied while the cursor still points at it; the finally block closes the
          // result set on return, so the copy must be made first.
          return new IgtScapLogEntryImpl(new LocalIgtScapLogEntry(resultSet));
        }
      }

      return null;
    } catch (SQLException e) {
      LoggerFacade.errorf(e, "Could not retrieve log number %s for %s.", logNumber, cardSerialNumber);
    } finally {
      JDBCUtil.close(resultSet);
      JDBCUtil.close(statement);
    }
    return null;
  }

  /**
   * The list is created before any check, so callers always get a non-null list: empty when the
   * database is unavailable, and holding the rows read so far if reading fails part way.
   */
  public List<Long> getLogNumbers(final Connection connection, final String cardSerialNumber) {
    final List<Long> result = CollectionUtil.newArrayList("logNumbers");

    if (isDatabaseNotAvailable(connection)) {
      return result;
    }

    Statement statement = null;
    ResultSet resultSet = null;
    try {
      String sql = TABLE_DEF.makeSelectSql(cardSerialNumber);
      debugf("* JDBC Query select sql: %s", sql);
      statement = JDBCUtil.createStatement(connection);
      resultSet = JDBCUtil.executeQuery(statement, sql);
      while (resultSet.next()) {
        result.add(TABLE_DEF.getLogNumber(resultSet));
      }
    } catch (java.lang.Exception t) {
      errorf(t, "Could not retrieve log numbers for %s.", cardSerialNumber);
    } finally {
      JDBCUtil.close(resultSet);
      JDBCUtil.close(statement);
    }

    return result;
  }

  public void shutdown() {
    TABLE_DEF.shutdown();
  }

  /**
   * Returns true only when the update touched at least one row; an update count of zero means no
   * stored row matched and is reported as false, the same as an SQLException.
   */
  public boolean updateLogEntry(Connection connection, IgtScapLogEntry logEntry) {
    ValidateUtils.notNull(logEntry, "logEntry cannot be null");

    if (isDatabaseNotAvailable(connection)) {
      return false;
    }
    PreparedStatement statement = null;
    try {
      statement = TABLE_DEF.makeUpdateStatement(connection);
      TABLE_DEF.prepareUpdateStatement(statement, logEntry);
      int result = executeUpdateStatement(statement);
      return result != 0;
    } catch (SQLException e) {
      errorf(e, ERROR_MESSAGE_UNABLE_TO_UPDATE_RECORD);
    }
    return false;
  }

  /**
   * Row snapshot whose fields are all final and filled from the current result-set row in the
   * constructor; getLogEntry wraps it in IgtScapLogEntryImpl before handing it out.
   */
  static class LocalIgtScapLogEntry implements IgtScapLogEntry {
    private final IgtScapClientType activeClientType;
    private final String cardId;
    private final boolean cardReported;
    private final long cardTransactionId;
    private final String cardSerialNumber;
    private final G2sMeterValue currentBalance;
    private final ScDirection direction;
    private final String entity;
    private final ScLogEntry.Exception exception;
    private final long logNumber;
    private final G2sMeterValue priorBalance;
    private final G2sAmount requestAmt;
    private final IgtScapStatusCode statusCode;
    private final String stmSerialNumber;
    private final long stmTransactionId;
    private final boolean terminalReported;
    private final G2sAmount transactionAmt;
    private final Calendar transactionDateTime;
    private final boolean transactionDisposed;
    private final IgtScapTransactionType transactionType;
    private final long writeCount;

    /**
     * Calls next on nothing itself, so whichever row the caller has positioned the cursor on
     * becomes the entry.
     */
    LocalIgtScapLogEntry(ResultSet rs) throws SQLException {
      activeClientType = TABLE_DEF.getActiveClientType(rs);
      currentBalance = TABLE_DEF.getCurrentBalance(rs);
      priorBalance = TABLE_DEF.getPriorBalance(rs);
      statusCode = TABLE_DEF.getStatusCode(rs);
      stmSerialNumber = TABLE_DEF.getStmSerialNumber(rs);
      stmTransactionId = TABLE_DEF.getStmTransactionId(rs);
      transactionDateTime = TABLE_DEF.getTransactionDateTime(rs);
      transactionType = TABLE_DEF.getTransactionType(rs);
      terminalReported = TABLE_DEF.getTerminalReported(rs);
      transactionDisposed = TABLE_DEF.getTransactionDisposed(rs);

      logNumber = TABLE_DEF.getLogNumber(rs);
      direction = TABLE_DEF.getDirection(rs);
      entity = TABLE_DEF.getEntity(rs);
      requestAmt = TABLE_DEF.getRequestAmt(rs);
      transactionAmt = TABLE_DEF.getTransactionAmt(rs);

      // what was the error
      exception = TABLE_DEF.getException(rs);

      // some stuff about the card too
      cardReported = TABLE_DEF.getCardReported(rs);
      writeCount = TABLE_DEF.getWriteCount(rs);
      cardId = TABLE_DEF.getCardId(rs);
      cardSerialNumber = TABLE_DEF.getCardSerialNumber(rs);
      cardTransactionId = TABLE_DEF.getCardTransactionId(rs);
    }

    @Override
    public int compareTo(final ScLogEntry o) {
      // Orders by log number only, so entries from different cards with the same number compare as
      // equal.
      return Long.compare(logNumber, o.getNumber());
    }

    @Override
    public IgtScapClientType getActiveClientType() {
      return activeClientType;
    }

    @Override
    public String getCardId() {
      return cardId;
    }

    @Override
    public String getCardSerialNumber() {
      return cardSerialNumber;
    }

    @Override
    public long getCardTransactionId() {
      return cardTransactionId;
    }

    @Override
    public G2sMeterValue getCurrentBalance() {
      return currentBalance;
    }

    @Override
    public ScDirection getDirection() {
      return direction;
    }

    @Override
    public String getEntity() {
      return entity;
    }

    @Override
    public ScLogEntry.Exception getException() {
      return exception;
    }

    @Override
    public long getNumber() {
      return logNumber;
    }

    @Override
    public G2sMeterValue getPriorBalance() {
      return priorBalance;
    }

    @Override
    public G2sAmount getReqAmt() {
      return requestAmt;
    }

    /**
     * Renders the requested amount through g2sAmountAsString as cashable, promo and non-cash
     * dollar values.
     */
    @SuppressWarnings("unused")
    public String getReqAmtAsString() {
      return g2sAmountAsString(requestAmt);
    }

    @Override
    public IgtScapStatusCode getStatusCode() {
      return statusCode;
    }

    @Override
    public String getStmSerialNumber() {
      return stmSerialNumber;
    }

    @Override
    public long getStmTransactionId() {
      return stmTransactionId;
    }

    @Override
    public Calendar getTransactionDateTime() {
      return transactionDateTime;
    }

    @Override
    public IgtScapTransactionType getTransactionType() {
      return transactionType;
    }

    @Override
    public G2sAmount getTransAmt() {
      return transactionAmt;
    }

    @SuppressWarnings("unused")
    public String getTransAmtAsString() {
      return g2sAmountAsString(transactionAmt);
    }

    @Override
    public long getWriteCount() {
      return writeCount;
    }

    @Override
    public boolean isCardReported() {
      return cardReported;
    }

    @Override
    public boolean isTerminalReported() {
      return terminalReported;
    }

    @Override
    public boolean isTransactionDisposed() {
      return transactionDisposed;
    }

    public void toXML(final XmlContentBuilder.XElement root) {
    }

    @Override
    public void update(final IgtScapReportTransactionResponse response) {
    }

    public byte[] toByteArray() {
      return null;
    }

    /**
     * Builds a parenthesised, comma-separated triple of the cashable, promotional and non-cash
     * parts, each formatted by formatAsDollars. The amount and each of its parts are dereferenced
     * without checks, so all must be non-null.
     */
    private String g2sAmountAsString(final G2sAmount amount) {
      return "(" + amount.getCashableAmount().formatAsDollars() +
             ", " + amount.getPromoAmount().formatAsDollars() +
             ", " + amount.getNonCashAmount().formatAsDollars() + ")";
    }

  }
}
