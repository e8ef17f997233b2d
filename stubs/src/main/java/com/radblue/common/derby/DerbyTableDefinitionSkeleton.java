/*
 * Stand-in for the host simulator's Derby table base (com.radblue.*): creates the table when missing,
 * runs statements and logs.
 */
package com.radblue.common.derby;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import uber.core.utils.jdbc.JDBCUtil;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;

/**
 * One table of the embedded database.
 */
public abstract class DerbyTableDefinitionSkeleton {

    private final ModernLogger logger;
    private final String tableName;
    private final String createSql;

    protected DerbyTableDefinitionSkeleton(final Class<?> type, final String name, final String tableName, final String createSql) {
        this.logger = LoggerFacade.getInstanceByClassName(type);
        this.tableName = tableName;
        this.createSql = createSql;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Creates the table when the database does not have it yet.
     */
    public void init(final Connection connection) throws DerbyTableDefinitionSkeletonException {
        ResultSet tables = null;
        Statement statement = null;
        try {
            tables = connection.getMetaData().getTables(null, null, tableName.toUpperCase(), null);
            if (!tables.next()) {
                debugf("Creating table: %s", createSql);
                statement = connection.createStatement();
                statement.execute(createSql);
            }
        } catch (final SQLException e) {
            throw new DerbyTableDefinitionSkeletonException(e);
        } finally {
            JDBCUtil.close(tables);
            JDBCUtil.close(statement);
        }
    }

    protected boolean isDatabaseNotAvailable(final Connection connection) {
        try {
            return connection == null || connection.isClosed();
        } catch (final SQLException e) {
            return true;
        }
    }

    protected void executeStatement(final PreparedStatement statement) throws SQLException {
        statement.execute();
    }

    protected int executeUpdateStatement(final PreparedStatement statement) throws SQLException {
        return statement.executeUpdate();
    }

    protected void debugf(final String format, final Object... args) {
        logger.debugf(format, args);
    }

    protected void errorf(final Throwable cause, final String format, final Object... args) {
        logger.errorf(cause, format, args);
    }

    /**
     * A table could not be created.
     */
    public static final class DerbyTableDefinitionSkeletonException extends Exception {

        private static final long serialVersionUID = 1L;

        DerbyTableDefinitionSkeletonException(final SQLException e) {
            super(e);
        }
    }
}
