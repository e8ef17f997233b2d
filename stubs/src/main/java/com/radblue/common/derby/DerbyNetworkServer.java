/*
 * Stand-in for the host simulator's Derby server (com.radblue.*): opens the embedded database that the
 * org.apache.derby package provides, in the folder named by the system property "smartegm.derby.folder".
 */
package com.radblue.common.derby;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import uber.prime.logger.LoggerFacade;

/**
 * The embedded Derby database.
 */
public final class DerbyNetworkServer {

    /** The system property naming the database folder. */
    public static final String FOLDER_PROPERTY = "smartegm.derby.folder";

    private DerbyNetworkServer() {
    }

    /**
     * Opens the database, creating it when missing; its folder defaults to "smartegm-derby" under the
     * working directory.
     *
     * @return the connection, or null when the database cannot be opened
     */
    public static Connection getEmbeddedConn() {
        final File folder = new File(System.getProperty(FOLDER_PROPERTY, "smartegm-derby")).getAbsoluteFile();
        if (System.getProperty("derby.stream.error.file") == null) {
            System.setProperty("derby.stream.error.file", folder.getPath() + ".log");
        }
        try {
            return DriverManager.getConnection("jdbc:derby:" + folder.getPath() + ";create=true");
        } catch (final SQLException e) {
            LoggerFacade.errorf(e, "Unable to open the database in %s", folder);
            return null;
        }
    }
}
