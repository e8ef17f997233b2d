/*
 * Maps IGT smart cards to rows of one Derby table, building SQL and statements through the shared
 * TABLE_DEF definition and running them with the base class helpers. Each operation first checks
 * the connection with isDatabaseNotAvailable and returns false, null or an empty list when that
 * check fails. Reads turn the current result row into a LocalSmartCard, which copies the row's
 * columns into the card, and then pass it to an IgtScSmartCardImpl constructor. Database errors
 * caught here are logged and turned into the return value rather than rethrown.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.radblue.common.derby.DerbyTableDefinitionSkeleton;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import uber.core.utils.jdbc.JDBCUtil;
import uber.prime.logger.LoggerFacade;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public final class IgtScSmartCardTable extends DerbyTableDefinitionSkeleton {

    /**
     * Built from the current row of a result set, so the caller must already have moved to a row
     * with next().
     */
    static class LocalSmartCard extends IgtScSmartCardImpl {

        LocalSmartCard(final ResultSet rs) throws SQLException {
            super(G2SSchemaVersion.getInstance(SchemaLoader.class), TABLE_DEF.getSerialNumber(rs), TABLE_DEF.getIdNumber(rs));
            // DO NOT SET SERIALNUMBER OR IDNUMBER AGAIN!

            setTransactionId(TABLE_DEF.getTransactionId(rs));
            setWriteCount(TABLE_DEF.getWriteCount(rs));
            // Boolean and amount columns are converted to strings because these setters take
            // string values.
            setAutoTransfer(Boolean.toString(TABLE_DEF.getAutoTransfer(rs)));
            setAutoTransferAmt(TABLE_DEF.getAutoTransferAmt(rs).toString());
            setAutoTransferThresholdAmt(TABLE_DEF.getAutoTransferThresholdAmt(rs).toString());
            setBalanceAmt(TABLE_DEF.getBalanceAmt(rs).toString());
            setCardBlocked(Boolean.toString(TABLE_DEF.getCardBlocked(rs)));
            setCashlessEnabled(Boolean.toString(TABLE_DEF.getCashlessEnabled(rs)));
            setMaxBalanceAmt(TABLE_DEF.getMaxBalanceAmt(rs).toString());
            setMaxBalanceExceeded(Boolean.toString(TABLE_DEF.getMaxBalanceExceeded(rs)));
            setMaxTransferAmt(TABLE_DEF.getMaxTransferAmt(rs).toString());
            setPin(TABLE_DEF.getPin(rs));
            setPinLocked(Boolean.toString(TABLE_DEF.getPinLocked(rs)));
            setPinRequired(Boolean.toString(TABLE_DEF.getPinRequired(rs)));
        }
    }

    /**
     * A single static definition shared by LocalSmartCard and every table instance.
     */
    public static final IgtScSmartCardTableDefinition TABLE_DEF = new IgtScSmartCardTableDefinition();

    private static final String ERROR_MESSAGE_UNABLE_TO_ADD_RECORD_TO_TABLE = "Unable to add record to smartCard table.";
    private static final String ERROR_MESSAGE_UNABLE_TO_UPDATE_RECORD_IN_TABLE = "Unable to update record in smartCard table.";

    public IgtScSmartCardTable() {
        // The table name and create SQL both come from TABLE_DEF.
        super(IgtScSmartCardTable.class, "smart-card-table", TABLE_DEF.getTableName(), TABLE_DEF.makeCreateSql(TABLE_DEF.getTableName()));
    }

    /**
     * Returns true only if the insert ran without an exception. A null card fails validation
     * before any database access.
     */
    public boolean addNewSmartCard(final Connection connection, final IgtScSmartCard smartCard) {
        ValidateUtils.notNull(smartCard, "smartCard cannot be null");

        if (isDatabaseNotAvailable(connection)) {
            return false;
        }

        PreparedStatement statement = null;

        try {
            statement = TABLE_DEF.makeInsertStatement(connection, getTableName());
            TABLE_DEF.prepareInsertStatement(statement, smartCard);
            executeStatement(statement);
            return true;
        } catch (final Exception e) {
            errorf(e, ERROR_MESSAGE_UNABLE_TO_ADD_RECORD_TO_TABLE);
            return false;
        } finally {
            // Closes the statement on both the success and failure paths.
            JDBCUtil.close(statement);
        }
    }

    /**
     * Returns false when the database is unavailable or the delete throws.
     */
    public boolean deleteSmartCard(final Connection connection, final IgtScSmartCard smartCard) {
        if (isDatabaseNotAvailable(connection)) {
            return false;
        }
        PreparedStatement statement = null;
        try {
            statement = TABLE_DEF.makeDeleteStatement(connection);
            TABLE_DEF.prepareDeleteStatement(statement, smartCard);
            executeStatement(statement);
            return true;
        } catch (final Exception e) {
            errorf(e, "Could not delete smart card.");
            return false;
        }
    }

    public boolean deleteSmartCardByIdNumber(final Connection connection, final String idNumber) {
        if (isDatabaseNotAvailable(connection)) {
            return false;
        }
        PreparedStatement statement = null;
        try {
            statement = TABLE_DEF.makeDeleteStatementByIdNumber(connection);
            TABLE_DEF.prepareDeleteStatementByIdNumber(statement, idNumber);
            executeStatement(statement);
            return true;
        } catch (final Exception e) {
            errorf(e, "Could not delete smart card by idNumber.");
            return false;
        }
    }

    public List<String> getSerialNumbers(final Connection connection) {
        // Created before the availability check so that an unavailable database yields an empty
        // list rather than null.
        final List<String> result = CollectionUtil.newArrayList("serialNumbers");

        if (isDatabaseNotAvailable(connection)) {
            return result;
        }

        Statement statement = null;
        ResultSet resultSet = null;
        try {
            final String sql = TABLE_DEF.makeSelectSql(null);
            debugf("* JDBC Query select sql: %s", sql);
            statement = JDBCUtil.createStatement(connection);
            resultSet = JDBCUtil.executeQuery(statement, sql);
            while (resultSet.next()) {
                result.add(TABLE_DEF.getSerialNumber(resultSet));
            }
        } catch (final Exception e) {
            // After a failure partway through the rows, the serial numbers read so far are still
            // returned.
            errorf(e, "Could not retrieve serial numbers.");
        } finally {
            JDBCUtil.close(resultSet);
            JDBCUtil.close(statement);
        }
        return result;
    }

    /**
     * Only the first matching row is used, and no row gives null; only SQLException is caught, so
     * other failures reach the caller.
     */
    public IgtScSmartCard getSmartCard(final Connection connection, final String serialNumber) {
        ValidateUtils.notNull(serialNumber, "serial number cannot be null");

        if (isDatabaseNotAvailable(connection)) {
            return null;
        }

        Statement statement = null;
        ResultSet resultSet = null;

        try {
            final String sql = TABLE_DEF.makeSelectSql(serialNumber);
            debugf("* JDBC Query select sql: %s", sql);
            statement = JDBCUtil.createStatement(connection);
            resultSet = JDBCUtil.executeQuery(statement, sql);

            if (!resultSet.next()) {
                return null;
            }

            // The returned object's class is IgtScSmartCardImpl, not the nested LocalSmartCard.
            return new IgtScSmartCardImpl(new LocalSmartCard(resultSet));

        } catch (final SQLException e) {
            LoggerFacade.errorf(e, "getSmartCard - unable to get results set from database.");
            return null;

        } finally {
            JDBCUtil.close(resultSet);
            JDBCUtil.close(statement);
        }
    }

    /**
     * Works like getSmartCard but is keyed on the ID number.
     */
    public ScSmartCard getSmartCardByIdNumber(final Connection connection, final String idNumber) {
        ValidateUtils.notNull(idNumber, "ID number cannot be null");

        if (isDatabaseNotAvailable(connection)) {
            return null;
        }

        Statement statement = null;
        ResultSet resultSet = null;

        try {
            final String sql = TABLE_DEF.makeSelectByIdNumberSql(idNumber);
            debugf("* JDBC Query select sql: %s", sql);
            statement = JDBCUtil.createStatement(connection);
            resultSet = JDBCUtil.executeQuery(statement, sql);

            if (!resultSet.next()) {
                return null;
            }

            return new IgtScSmartCardImpl(new LocalSmartCard(resultSet));

        } catch (final SQLException e) {
            LoggerFacade.errorf(e, "getSmartCard - unable to get results set from database.");
            return null;

        } finally {
            JDBCUtil.close(resultSet);
            JDBCUtil.close(statement);
        }
    }

    public void shutdown() {
        // TABLE_DEF is static, so this affects every instance of the table.
        TABLE_DEF.shutdown();
    }

    /**
     * Returns true only when the update changed at least one row, so a card with no stored row
     * gives false; createOrUpdate in the processor ignores this result.
     */
    public boolean updateSmartCard(final Connection connection, final IgtScSmartCard smartCard) {

        ValidateUtils.notNull(smartCard, "smartCard cannot be null");

        if (isDatabaseNotAvailable(connection)) {
            return false;
        }

        PreparedStatement statement = null;

        try {
            statement = TABLE_DEF.makeUpdateStatement(connection);
            TABLE_DEF.prepareUpdateStatement(statement, smartCard);
            final int result = executeUpdateStatement(statement);
            return result != 0;
        } catch (final SQLException e) {
            errorf(e, ERROR_MESSAGE_UNABLE_TO_UPDATE_RECORD_IN_TABLE);
            return false;
        }
    }
}
