/*
 * Stand-in for the host utility library's JDBC helper (uber.*).
 */
package uber.core.utils.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Thin JDBC helpers.
 */
public final class JDBCUtil {

    private JDBCUtil() {
    }

    public static Statement createStatement(final Connection connection) throws SQLException {
        return connection.createStatement();
    }

    public static ResultSet executeQuery(final Statement statement, final String sql) throws SQLException {
        return statement.executeQuery(sql);
    }

    public static PreparedStatement prepareStatement(final Connection connection, final String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(final AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (final Exception e) {
                // nothing more to do
            }
        }
    }
}
