/*
 * Maps smart-card log entries to rows of the Derby table scLogEntry, with one column per entry
 * field and rows identified by card serial number plus log number in the delete and update SQL.
 * The constructor registers column definitions in a fixed order, and that order sets the SELECT
 * column list, the UPDATE SET list and the parameter positions bound by prepareUpdateStatement.
 * When writing, each column definition pulls its value from a log entry; the public get methods
 * read one column back from a ResultSet and rebuild the domain type. Delete and update statements
 * are prepared lazily and cached per instance until shutdown; callers get a statement from a make
 * method, bind it with the matching prepare method, then execute it.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapClientType;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapStatusCode;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapTransactionType;
import com.radblue.common.derby.DerbyDatabaseDefinition;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import uber.core.utils.jdbc.JDBCUtil;
import uber.prime.types.UberStringBuilder;
import uber.prime.utils.DateUtil;

public class IgtScapLogEntryTableDefinition extends DerbyDatabaseDefinition<IgtScapLogEntry> {

    private static final String DEFAULT_TABLE_NAME = "scLogEntry";

    /**
     * Cached statements are volatile so that shutdown's reset to null is visible to other threads,
     * while creation happens under the instance lock in the synchronized make methods.
     */
    private volatile PreparedStatement deleteStatement;

    private volatile PreparedStatement deleteStatementCard;

    /**
     * Set only in the constructor, so every generated SQL string names scLogEntry.
     */
    private final String tableName;

    private volatile PreparedStatement updateStatement;

    /**
     * Registration order matters: SELECT lists columns in this order and the UPDATE SQL and its
     * binder both walk the same order, so inserting a column here shifts every later update
     * parameter position in step.
     */
    public IgtScapLogEntryTableDefinition() {
        tableName = DEFAULT_TABLE_NAME;
        add(new CardSerialNumberColumnDef());
        add(new LogNumberColumnDef());
        add(new ActiveClientTypeColumnDef());
        add(new CardIdColumnDef());
        add(new CardTransactionIdColumnDef());
        add(new CurrentBalanceColumnDef());
        add(new DirectionColumnDef());
        add(new EntityColumnDef());
        add(new ExceptionColumnDef());
        add(new PriorBalanceColumnDef());
        add(new CashableRequestedAmtColumnDef());
        add(new PromoRequestedAmtColumnDef());
        add(new NonCashRequestedAmtColumnDef());
        add(new StatusCodeColumnDef());
        add(new StmSerialNumberColumnDef());
        add(new StmTransactionIdColumnDef());
        add(new TransactionDateTimeColumnDef());
        add(new TransactionTypeColumnDef());
        add(new CashableTransactionAmtColumnDef());
        add(new PromoTransactionAmtColumnDef());
        add(new NonCashTransactionAmtColumnDef());
        add(new WriteCountColumnDef());
        add(new CardReportedColumnDef());
        add(new TerminalReportedColumnDef());
        add(new TransactionDisposedColumnDef());

    }

    /**
     * The client type is stored as its integer code; getInstance turns that code back into the
     * type.
     */
    public IgtScapClientType getActiveClientType(final ResultSet resultSet) throws SQLException {
        ActiveClientTypeColumnDef columnDef = getColumnDef(ActiveClientTypeColumnDef.class);
        int value = columnDef.getValue(resultSet);
        return IgtScapClientType.getInstance(value);
    }

    public String getCardId(final ResultSet rs) throws SQLException {
        CardIdColumnDef columnDef = getColumnDef(CardIdColumnDef.class);
        return columnDef.getValue(rs);
    }

    public boolean getCardReported(final ResultSet rs) throws SQLException {
        CardReportedColumnDef columnDef = getColumnDef(CardReportedColumnDef.class);
        return columnDef.getValue(rs);
    }

    public String getCardSerialNumber(final ResultSet rs) throws SQLException {
        CardSerialNumberColumnDef columnDef = getColumnDef(CardSerialNumberColumnDef.class);
        return columnDef.getValue(rs);
    }

    public long getCardTransactionId(final ResultSet rs) throws SQLException {
        CardTransactionIdColumnDef columnDef = getColumnDef(CardTransactionIdColumnDef.class);
        return columnDef.getValue(rs);
    }

    /**
     * The balance is stored as a bare long and wrapped back into a meter value here, the reverse
     * of CurrentBalanceColumnDef.getValue.
     */
    public G2sMeterValue getCurrentBalance(final ResultSet rs) throws SQLException {
        CurrentBalanceColumnDef columnDef = getColumnDef(CurrentBalanceColumnDef.class);
        return G2sMeterValue.getInstance(columnDef.getValue(rs));
    }

    /**
     * Direction is stored as its facet string; getInstance maps that string back to a direction.
     */
    public ScDirection getDirection(final ResultSet rs) throws SQLException {
        DirectionColumnDef columnDef = getColumnDef(DirectionColumnDef.class);
        String value = columnDef.getValue(rs);
        return ScDirection.getInstance(value);
    }

    public String getEntity(final ResultSet rs) throws SQLException {
        EntityColumnDef columnDef = getColumnDef(EntityColumnDef.class);
        return columnDef.getValue(rs);
    }

    /**
     * The exception is stored by its name(), so the stored text must be a name that valueOf
     * accepts for this to succeed.
     */
    public ScLogEntry.Exception getException(final ResultSet rs) throws SQLException {
        ExceptionColumnDef columnDef = getColumnDef(ExceptionColumnDef.class);
        return ScLogEntry.Exception.valueOf(columnDef.getValue(rs));
    }

    /**
     * Together with the card serial number, this value picks the row in the delete and update SQL.
     */
    public long getLogNumber(final ResultSet resultSet) throws SQLException {
        LogNumberColumnDef columnDef = getColumnDef(LogNumberColumnDef.class);
        return columnDef.getValue(resultSet);
    }

    public G2sMeterValue getPriorBalance(final ResultSet rs) throws SQLException {
        PriorBalanceColumnDef columnDef = getColumnDef(PriorBalanceColumnDef.class);
        return G2sMeterValue.getInstance(columnDef.getValue(rs));
    }

    /**
     * Rebuilds the requested amount from three separate long columns, in the order cashable,
     * promo, non-cash that getInstance takes; for stored values 500, 0 and 25 it returns an amount
     * with those three parts.
     */
    public G2sAmount getRequestAmt(final ResultSet rs) throws SQLException {
        long cashable = getColumnDef(CashableRequestedAmtColumnDef.class).getValue(rs);
        long promo = getColumnDef(PromoRequestedAmtColumnDef.class).getValue(rs);
        long nonCash = getColumnDef(NonCashRequestedAmtColumnDef.class).getValue(rs);
        return G2sAmount.getInstance(cashable, promo, nonCash);
    }

    public IgtScapStatusCode getStatusCode(final ResultSet rs) throws SQLException {
        StatusCodeColumnDef columnDef = getColumnDef(StatusCodeColumnDef.class);
        return IgtScapStatusCode.getInstance(columnDef.getValue(rs));
    }

    public String getStmSerialNumber(final ResultSet rs) throws SQLException {
        StmSerialNumberColumnDef columnDef = getColumnDef(StmSerialNumberColumnDef.class);
        return columnDef.getValue(rs);
    }

    public long getStmTransactionId(final ResultSet rs) throws SQLException {
        StmTransactionIdColumnDef columnDef = getColumnDef(StmTransactionIdColumnDef.class);
        return columnDef.getValue(rs);
    }

    public String getTableName() {
        return tableName;
    }

    public boolean getTerminalReported(final ResultSet rs) throws SQLException {
        TerminalReportedColumnDef columnDef = getColumnDef(TerminalReportedColumnDef.class);
        return columnDef.getValue(rs);
    }

    /**
     * Same three-column rebuild as getRequestAmt, but reading the transaction amount columns.
     */
    public G2sAmount getTransactionAmt(final ResultSet rs) throws SQLException {
        long cashable = getColumnDef(CashableTransactionAmtColumnDef.class).getValue(rs);
        long promo = getColumnDef(PromoTransactionAmtColumnDef.class).getValue(rs);
        long nonCash = getColumnDef(NonCashTransactionAmtColumnDef.class).getValue(rs);
        return G2sAmount.getInstance(cashable, promo, nonCash);
    }

    /**
     * Only the millisecond instant survives the round trip; the Timestamp's getTime() millis are
     * turned back into a Calendar by DateUtil.
     */
    public Calendar getTransactionDateTime(final ResultSet rs) throws SQLException {
        TransactionDateTimeColumnDef columnDef = getColumnDef(TransactionDateTimeColumnDef.class);
        return DateUtil.newInstance(columnDef.getValue(rs).getTime());
    }

    public boolean getTransactionDisposed(final ResultSet rs) throws SQLException {
        TransactionDisposedColumnDef columnDef = getColumnDef(TransactionDisposedColumnDef.class);
        return columnDef.getValue(rs);
    }

    public IgtScapTransactionType getTransactionType(final ResultSet rs) throws SQLException {
        TransactionTypeColumnDef columnDef = getColumnDef(TransactionTypeColumnDef.class);
        return IgtScapTransactionType.getInstance(columnDef.getValue(rs));
    }

    public long getWriteCount(final ResultSet rs) throws SQLException {
        WriteCountColumnDef columnDef = getColumnDef(WriteCountColumnDef.class);
        return columnDef.getValue(rs);
    }

    /**
     * The connection is used only when nothing is cached yet; after that, the statement prepared
     * on the first connection is returned whatever connection is passed, until shutdown clears the
     * cache.
     */
    public final synchronized PreparedStatement makeDeleteStatement(final Connection connection) throws SQLException {
        if (deleteStatement == null) {
            String cmd = makeDeleteSql();
            deleteStatement = JDBCUtil.prepareStatement(connection, cmd);
        }
        return deleteStatement;
    }

    /**
     * Caches the single-card delete separately from the per-entry delete; the serial number is
     * bound afterwards with prepareDeleteStatement(PreparedStatement, String).
     */
    public synchronized PreparedStatement makeDeleteStatement(final Connection connection, final String cardSerialNumber) throws SQLException {
        if (deleteStatementCard == null) {
            String cmd = makeDeleteCardSql();
            deleteStatementCard = JDBCUtil.prepareStatement(connection, cmd);
        }
        return deleteStatementCard;
    }

    /**
     * Builds the SQL text directly rather than with placeholders, so the serial number is embedded
     * as a literal. With null it selects all rows: SELECT cardSerialNumber, logNumber, ... FROM
     * scLogEntry  ORDER BY cardSerialNumber ASC.
     */
    public String makeSelectSql(final String cardSerialNumber) {
        UberStringBuilder sb = new UberStringBuilder();
        sb.append("SELECT ");
        int x = 0;
        for (ColumnDef<?, IgtScapLogEntry> columnDef : getColumnDefs()) {

            // The comma goes before every column but the first, giving "a, b, c" with no trailing
            // separator.
            if (x++ > 0) {
                sb.append(", ");
            }
            sb.append(columnDef.getColumnName());
        }

        CardSerialNumberColumnDef cardSerialNumberColumn = getColumnDef(CardSerialNumberColumnDef.class);
        sb.printf(" FROM %s ", tableName);

        // A null serial leaves out the WHERE clause entirely; for serial A1 the clause becomes
        // WHERE cardSerialNumber = 'A1'.
        if (null != cardSerialNumber) {
            // Single quotes are doubled so the serial number stays a plain SQL literal
            sb.printf(" WHERE %s = '%s'", cardSerialNumberColumn.getColumnName(), cardSerialNumber.replace("'", "''"));
        }
        // Sorting is by serial number only, so the order of entries within one card is left to the
        // database.
        sb.printf(" ORDER BY %s ASC", cardSerialNumberColumn.getColumnName());
        return sb.toString();
    }

    /**
     * Same lazy, connection-on-first-call caching as makeDeleteStatement.
     */
    public final synchronized PreparedStatement makeUpdateStatement(final Connection connection) throws SQLException {
        if (updateStatement == null) {
            String cmd = makeUpdateSql();
            updateStatement = JDBCUtil.prepareStatement(connection, cmd);
        }
        return updateStatement;
    }

    /**
     * Positions 1 and 2 match the two placeholders of makeDeleteSql, serial number first and log
     * number second.
     */
    public void prepareDeleteStatement(final PreparedStatement statement, final IgtScapLogEntry logEntry) throws SQLException {
        CardSerialNumberColumnDef cardSerialNumberColumn = getColumnDef(CardSerialNumberColumnDef.class);
        LogNumberColumnDef logNumberColumn = getColumnDef(LogNumberColumnDef.class);
        cardSerialNumberColumn.insertValue(1, statement, logEntry);
        logNumberColumn.insertValue(2, statement, logEntry);
    }

    /**
     * Binds the lone placeholder of makeDeleteCardSql.
     */
    public void prepareDeleteStatement(final PreparedStatement statement, final String cardSerialNumber) throws SQLException {
        CardSerialNumberColumnDef cardSerialNumberColumn = getColumnDef(CardSerialNumberColumnDef.class);
        cardSerialNumberColumn.insertValue(1, statement, cardSerialNumber);
    }

    /**
     * Positions must line up with makeUpdateSql: non-key columns fill positions 1 onward in
     * registration order. If getColumnDefs returns the 25 columns the constructor adds, the 23
     * non-key values take positions 1 to 23, the serial number 24 and the log number 25.
     */
    public void prepareUpdateStatement(final PreparedStatement statement, final IgtScapLogEntry logEntry) throws SQLException {
        CardSerialNumberColumnDef cardSerialNumberColumn = getColumnDef(CardSerialNumberColumnDef.class);
        LogNumberColumnDef logNumberColumn = getColumnDef(LogNumberColumnDef.class);

        // Key columns are bound last, matching the WHERE clause of the update SQL
        int x = 1;
        for (ColumnDef<?, IgtScapLogEntry> columnDef : getColumnDefs()) {
            // Key columns are recognised by column name, the same test makeUpdateSql uses to leave
            // them out of the SET list.
            if (!(columnDef.getColumnName().equals(cardSerialNumberColumn.getColumnName())
                    || columnDef.getColumnName().equals(logNumberColumn.getColumnName()))) {
                columnDef.insertValue(x++, statement, logEntry);
            }
        }
        // After the loop x is one past the last SET parameter, which is the first WHERE
        // placeholder.
        cardSerialNumberColumn.insertValue(x++, statement, logEntry);
        logNumberColumn.insertValue(x++, statement, logEntry);
    }

    /**
     * Closes all three cached statements and sets them to null, so the next make call prepares
     * fresh ones on whatever connection it is given.
     */
    @Override
    public void shutdown() {
        super.shutdown();

        JDBCUtil.close(deleteStatement);
        JDBCUtil.close(deleteStatementCard);
        JDBCUtil.close(updateStatement);
        deleteStatement = null;
        deleteStatementCard = null;
        updateStatement = null;
    }

    /**
     * Closes the parenthesis opened by appendCreateStatementHeader; the two must stay a balanced
     * pair.
     */
    protected void appendCreateStatementFooter(final UberStringBuilder sb) {
        sb.append(" )");
    }

    /**
     * Opens the parenthesis that appendCreateStatementFooter closes.
     */
    protected void appendCreateStatementHeader(final UberStringBuilder sb) {
        sb.append(" (");
    }

    /**
     * Produces DELETE FROM scLogEntry where cardSerialNumber = ?, removing every entry of one
     * card.
     */
    private String makeDeleteCardSql() {
        UberStringBuilder sb = new UberStringBuilder();

        CardSerialNumberColumnDef serialNumberColumn = getColumnDef(CardSerialNumberColumnDef.class);

        sb.printf("DELETE FROM %s where %s = ?", tableName, serialNumberColumn.getColumnName());
        return sb.toString();
    }

    /**
     * Produces DELETE FROM scLogEntry where cardSerialNumber = ? AND logNumber = ?, removing one
     * entry; placeholder order is what prepareDeleteStatement binds.
     */
    private String makeDeleteSql() {
        UberStringBuilder sb = new UberStringBuilder();

        CardSerialNumberColumnDef serialNumberColumn = getColumnDef(CardSerialNumberColumnDef.class);
        LogNumberColumnDef logNumberColumn = getColumnDef(LogNumberColumnDef.class);

        sb.printf("DELETE FROM %s where %s = ? AND %s = ?", tableName, serialNumberColumn.getColumnName(), logNumberColumn.getColumnName());
        return sb.toString();
    }

    /**
     * Produces UPDATE scLogEntry SET activeClientType = ?, cardId = ?, ... WHERE cardSerialNumber
     * = ? AND logNumber = ?, skipping both key columns in the SET list so they can only select the
     * row, never change it.
     */
    private String makeUpdateSql() {
        UberStringBuilder sb = new UberStringBuilder();

        sb.printf("UPDATE %s SET ", tableName);

        CardSerialNumberColumnDef serialNumberColumn = getColumnDef(CardSerialNumberColumnDef.class);
        LogNumberColumnDef logNumberColumn = getColumnDef(LogNumberColumnDef.class);

        int x = 0;
        for (ColumnDef<?, IgtScapLogEntry> columnDef : getColumnDefs()) {
            if (!(columnDef.getColumnName().equals(serialNumberColumn.getColumnName())
                    || columnDef.getColumnName().equals(logNumberColumn.getColumnName()))) {
                // The counter counts only written columns, so skipping the two keys at the start
                // does not add a leading comma.
                if (x++ > 0) {
                    sb.append(", ");
                }
                sb.append(columnDef.getColumnName());
                sb.append(" = ?");
            }
        }

        sb.printf(" WHERE %s = ? AND %s = ?", serialNumberColumn.getColumnName(), logNumberColumn.getColumnName());
        return sb.toString();
    }

    /**
     * Writes the client type's integer code, read back through getActiveClientType.
     */
    private static class ActiveClientTypeColumnDef extends IntegerColumnDef<IgtScapLogEntry> {

        ActiveClientTypeColumnDef() {
            super("activeClientType");
        }

        @Override
        protected int getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getActiveClientType().getCode();
        }
    }

    /**
     * Card id text, declared with a 32-character limit.
     */
    private class CardIdColumnDef extends VarcharColumnDef<IgtScapLogEntry> {
        private static final int MAX_ID_NUMBER_LENGTH = 32;

        CardIdColumnDef() {
            super("cardId", MAX_ID_NUMBER_LENGTH);
        }

        @Override
        protected String getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getCardId();
        }

    }

    private static class CardReportedColumnDef extends BooleanColumnDef<IgtScapLogEntry> {

        CardReportedColumnDef() {
            super("cardReported");
        }

        @Override
        protected boolean getValue(final IgtScapLogEntry logEntry) {
            return logEntry.isCardReported();
        }

    }

    /**
     * The serial number column is limited to 16 characters, half the width of the other text
     * columns.
     */
    private class CardSerialNumberColumnDef extends VarcharColumnDef<IgtScapLogEntry> {

        private static final int MAX_SERIAL_NUMBER_LENGTH = 16;

        CardSerialNumberColumnDef() {
            super("cardSerialNumber", MAX_SERIAL_NUMBER_LENGTH);
        }

        @Override
        protected String getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getCardSerialNumber();
        }

        /**
         * Binds a bare serial number, for the single-card delete where no log entry exists to read
         * it from.
         */
        void insertValue(final int columnNumber, final PreparedStatement statement, final String cardSerialNumber) throws SQLException {
            statement.setString(columnNumber, cardSerialNumber);
        }
    }

    private class CardTransactionIdColumnDef extends LongColumnDef<IgtScapLogEntry> {

        CardTransactionIdColumnDef() {
            super("cardTransactionId");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getCardTransactionId();
        }
    }

    /**
     * One of three columns that split the requested amount into cashable, promo and non-cash
     * parts, each stored as its long value.
     */
    private class CashableRequestedAmtColumnDef extends LongColumnDef<IgtScapLogEntry> {

        CashableRequestedAmtColumnDef() {
            super("cashableRequestedAmt");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getReqAmt().getCashableAmount().getValue();
        }
    }

    /**
     * Transaction amount is split the same way as the requested amount, starting with its cashable
     * part.
     */
    private class CashableTransactionAmtColumnDef extends LongColumnDef<IgtScapLogEntry> {

        CashableTransactionAmtColumnDef() {
            super("cashableTransactionAmt");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getTransAmt().getCashableAmount().getValue();
        }
    }

    /**
     * Stores the meter value's raw long.
     */
    private class CurrentBalanceColumnDef extends LongColumnDef<IgtScapLogEntry> {

        CurrentBalanceColumnDef() {
            super("currentBalance");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getCurrentBalance().getValue();
        }
    }

    /**
     * Stores the direction's facet string, which getDirection maps back.
     */
    private class DirectionColumnDef extends VarcharColumnDef<IgtScapLogEntry> {
        private static final int MAX_DIRECTION_LENGTH = 32;

        DirectionColumnDef() {
            super("direction", MAX_DIRECTION_LENGTH);
        }

        @Override
        protected String getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getDirection().getFacet();
        }
    }

    private class EntityColumnDef extends VarcharColumnDef<IgtScapLogEntry> {
        private static final int MAX_ENTITY_LENGTH = 32;

        EntityColumnDef() {
            super("entity", MAX_ENTITY_LENGTH);
        }

        @Override
        protected String getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getEntity();
        }
    }

    /**
     * Stores the exception by enum-style name in a column named scapException, read back by
     * getException through valueOf.
     */
    private static class ExceptionColumnDef extends VarcharColumnDef<IgtScapLogEntry> {
        private static final int MAX_EXCEPTION_LENGTH = 32;

        ExceptionColumnDef() {
            super("scapException", MAX_EXCEPTION_LENGTH);
        }

        @Override
        protected String getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getException().name();
        }

    }

    /**
     * Reads the entry's getNumber(); this is the second key column in the delete and update SQL.
     */
    private class LogNumberColumnDef extends LongColumnDef<IgtScapLogEntry> {

        LogNumberColumnDef() {
            super("logNumber");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getNumber();
        }
    }

    private class NonCashRequestedAmtColumnDef extends LongColumnDef<IgtScapLogEntry> {

        NonCashRequestedAmtColumnDef() {
            super("nonCashRequestedAmt");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getReqAmt().getNonCashAmount().getValue();
        }
    }

    private class NonCashTransactionAmtColumnDef extends LongColumnDef<IgtScapLogEntry> {

        NonCashTransactionAmtColumnDef() {
            super("nonCashTransactionAmt");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getTransAmt().getNonCashAmount().getValue();
        }
    }

    private class PriorBalanceColumnDef extends LongColumnDef<IgtScapLogEntry> {

        PriorBalanceColumnDef() {
            super("priorBalance");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getPriorBalance().getValue();
        }
    }

    private class PromoRequestedAmtColumnDef extends LongColumnDef<IgtScapLogEntry> {

        PromoRequestedAmtColumnDef() {
            super("promoRequestedAmt");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getReqAmt().getPromoAmount().getValue();
        }
    }

    private class PromoTransactionAmtColumnDef extends LongColumnDef<IgtScapLogEntry> {

        PromoTransactionAmtColumnDef() {
            super("promoTransactionAmt");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getTransAmt().getPromoAmount().getValue();
        }
    }

    /**
     * Stores the status code's integer code for getStatusCode to map back.
     */
    private static class StatusCodeColumnDef extends IntegerColumnDef<IgtScapLogEntry> {

        StatusCodeColumnDef() {
            super("statusCode");
        }

        @Override
        protected int getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getStatusCode().getCode();
        }
    }

    private class StmSerialNumberColumnDef extends VarcharColumnDef<IgtScapLogEntry> {
        private static final int MAX_SERIAL_NUMBER_LENGTH = 32;

        StmSerialNumberColumnDef() {
            super("stmSerialNumber", MAX_SERIAL_NUMBER_LENGTH);
        }

        @Override
        protected String getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getStmSerialNumber();
        }
    }

    private class StmTransactionIdColumnDef extends LongColumnDef<IgtScapLogEntry> {

        StmTransactionIdColumnDef() {
            super("stmTransactionId");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getStmTransactionId();
        }
    }

    private static class TerminalReportedColumnDef extends BooleanColumnDef<IgtScapLogEntry> {

        TerminalReportedColumnDef() {
            super("terminalReported");
        }

        @Override
        protected boolean getValue(final IgtScapLogEntry logEntry) {
            return logEntry.isTerminalReported();
        }

    }

    /**
     * Converts the entry's Calendar to a Timestamp from its millisecond instant;
     * getTransactionDateTime reverses this.
     */
    private static class TransactionDateTimeColumnDef extends TimestampColumnDef<IgtScapLogEntry> {

        TransactionDateTimeColumnDef() {
            super("transactionDateTime");
        }

        @Override
        protected Timestamp getValue(final IgtScapLogEntry logEntry) {
            Calendar dateReceived = logEntry.getTransactionDateTime();
            return new Timestamp(dateReceived.getTime().getTime());
        }
    }

    private static class TransactionDisposedColumnDef extends BooleanColumnDef<IgtScapLogEntry> {

        TransactionDisposedColumnDef() {
            super("transactionDisposed");
        }

        @Override
        protected boolean getValue(final IgtScapLogEntry logEntry) {
            return logEntry.isTransactionDisposed();
        }
    }

    /**
     * Stores the transaction type's integer code for getTransactionType to map back.
     */
    private static class TransactionTypeColumnDef extends IntegerColumnDef<IgtScapLogEntry> {

        TransactionTypeColumnDef() {
            super("transactionType");
        }

        @Override
        protected int getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getTransactionType().getCode();
        }
    }

    /**
     * Stores the entry's write count as a long.
     */
    private class WriteCountColumnDef extends LongColumnDef<IgtScapLogEntry> {

        WriteCountColumnDef() {
            super("writeCount");
        }

        @Override
        protected long getValue(final IgtScapLogEntry logEntry) {
            return logEntry.getWriteCount();
        }
    }
}
