/*
 * Stores IGT smart cards, their SCAP log entries and secure transaction modules in Derby through
 * three table helpers that share one JDBC connection. One process-wide instance is handed out by
 * getInstance, and its connection comes from the constructor argument or the embedded Derby
 * server. Every data method calls init first, which obtains a connection if none is set yet and
 * initializes the three tables, so callers need no separate setup call. Smart card reads attach
 * the card's log entries from the log table, and updating or deleting a card removes its stored
 * log entries.
 */
package com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.services.strategies.IgtSmartCardDatabase;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.radblue.common.derby.DerbyNetworkServer;
import com.radblue.common.derby.DerbyTableDefinitionSkeleton;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.ValidateUtils;

public final class IgtDerbyDatabaseProcessor implements IgtSmartCardDatabase {

    /**
     * Singleton shared by both getInstance overloads; the first call creates it, so a connection
     * passed to any later getInstance(Connection) call is ignored.
     */
    private static IgtDerbyDatabaseProcessor processor;
    private volatile Connection connection;
    /**
     * Becomes true only when init has a connection and all three tables initialized without
     * exception; while false, every init call tries again.
     */
    private volatile boolean initialized;
    private final IgtScapLogEntryTable logEntryTable;
    private final IgtScSmartCardTable smartCardTable;
    private final IgtSecureTransactionModuleTable stmTable = new IgtSecureTransactionModuleTable();

    public static synchronized IgtDerbyDatabaseProcessor getInstance() {
        if (processor == null) {
            processor = new IgtDerbyDatabaseProcessor();
        }
        return processor;
    }

    /**
     * The connection argument is used only when no instance exists yet.
     */
    public static synchronized IgtDerbyDatabaseProcessor getInstance(final Connection connection) {
        if (processor == null) {
            processor = new IgtDerbyDatabaseProcessor(connection);
        }
        return processor;
    }

    /** This method is for testing purposes only to reset the application state between tests. */
    public static void reset() {
        // The caller is checked against the named unit-test type before the singleton is cleared;
        // the next getInstance call then builds a new processor.
        ValidateUtils.callerImplements("uber.core.junit.extension.UnitTest");
        processor = null;
    }

    private IgtDerbyDatabaseProcessor(){
        // The embedded connection may still be null here; init tries to obtain one again on first
        // use.
        this(DerbyNetworkServer.getEmbeddedConn());
    }

    private IgtDerbyDatabaseProcessor(final Connection connection) {
        this.smartCardTable = new IgtScSmartCardTable();
        this.logEntryTable = new IgtScapLogEntryTable();
        this.connection = connection;
    }

    @Override
    public ScSmartCard addSmartCard(final IgtScSmartCardImpl smartCard) {
        return createOrUpdate(smartCard);
    }

    @Override
    public SecureTransactionModule addStm(final IgtSecureTransactionModuleImpl stm) {
        return createOrUpdate(stm);
    }

    /**
     * Upsert keyed on serial number: a new card is inserted, while an existing one is updated and
     * its stored log entries are deleted. The log entries held by the passed card are not written
     * here; saveSmartCard does that. The argument itself is returned, whatever the table calls
     * reported.
     */
    public IgtScSmartCard createOrUpdate(final IgtScSmartCard smartCard) {

        init();

        final IgtScSmartCard dbSmartCard = this.smartCardTable.getSmartCard(this.connection, smartCard.getSerialNumber());

        if (dbSmartCard == null) {
            this.smartCardTable.addNewSmartCard(this.connection, smartCard);
        } else {
            this.smartCardTable.updateSmartCard(this.connection, smartCard);
            this.logEntryTable.deleteLogEntries(this.connection, smartCard.getSerialNumber());
        }

        return smartCard;

    }

    /**
     * Same upsert keyed on serial number for secure transaction modules, with no log handling.
     */
    public SecureTransactionModule createOrUpdate(final IgtSecureTransactionModule stm) {

        init();

        final IgtSecureTransactionModule dbStm = this.stmTable.getStm(this.connection, stm.getSerialNumber());

        if (dbStm == null) {
            this.stmTable.addNewStm(this.connection, stm);
        } else {
            this.stmTable.updateStm(this.connection, stm);
        }

        return stm;
    }


    /**
     * Log entries are removed before the card row, so no entries are left for a card that no
     * longer exists.
     */
    public void deleteSmartCard(final IgtScSmartCard smartCard) {
        init();
        this.logEntryTable.deleteLogEntries(this.connection, smartCard.getSerialNumber());
        this.smartCardTable.deleteSmartCard(this.connection, smartCard);
    }

    @Override
    public void deleteSmartCard(final ScSmartCard smartCard) {
        // The cast throws ClassCastException for cards that are not IgtScSmartCard.
        deleteSmartCard((IgtScSmartCard) smartCard);
    }

    @Override
    public void deleteSmartCard(final String idNumber) {
        init();
        // An unknown ID number leaves the database unchanged.
        final ScSmartCard smartCard = this.smartCardTable.getSmartCardByIdNumber(this.connection, idNumber);
        if (smartCard != null) {
            deleteSmartCard(smartCard);
        }
    }

    @Override
    public void deleteStm(final SecureTransactionModule stm) {
        init();
        this.stmTable.deleteStm(this.connection, (IgtSecureTransactionModule) stm);
    }

    public IgtScSmartCard getIgtSmartCard(final String serialNumber) {
        init();
        final IgtScSmartCard smartCard = this.smartCardTable.getSmartCard(this.connection, serialNumber);
        if (smartCard != null) {
            addLogEntries(smartCard);
        }
        return smartCard;
    }

    /**
     * One query gets the serial numbers, then each serial costs a card lookup plus its log
     * queries. A serial whose row is gone by then adds a null element.
     */
    public Collection<IgtScSmartCard> getIgtSmartCards() {
        final Collection<IgtScSmartCard> result = CollectionUtil.newArrayList("smartCards");
        init();
        for (final String serialNumber : this.smartCardTable.getSerialNumbers(this.connection)) {
            final IgtScSmartCard card = getIgtSmartCard(serialNumber);
            result.add(card);
        }
        return result;
    }

    @Override
    public ScSmartCard getSmartCard(final String idNumber) {
        init();
        final IgtScSmartCard smartCard = (IgtScSmartCard) this.smartCardTable.getSmartCardByIdNumber(this.connection, idNumber);
        if (smartCard != null) {
            addLogEntries(smartCard);
        }
        return smartCard;
    }

    @Override
    public Collection<ScSmartCard> getSmartCards() {
        final Collection<ScSmartCard> cards = CollectionUtil.newArrayList("cards");
        // Copies the IGT cards into a collection of the wider ScSmartCard type.
        cards.addAll(getIgtSmartCards());
        return cards;
    }

    @Override
    public SecureTransactionModule getStm(final EgmId egmId, final DeviceId deviceId) {
        init();
        return this.stmTable.getStm(this.connection, egmId, deviceId);
    }

    /**
     * Only serialNumber drives the lookup; the EGM, device and transaction arguments do not affect
     * the result.
     */
    public IgtSecureTransactionModule getStm(final String serialNumber, final EgmId egmId, final DeviceId deviceId, final int transactionId) {
        init();
        return this.stmTable.getStm(this.connection, serialNumber);
    }

    @Override
    public Collection<SecureTransactionModule> getStms() {
        final Collection<SecureTransactionModule> modules = CollectionUtil.newArrayList("modules");

        init();
        for (final String serialNumber : this.stmTable.getSerialNumbers(this.connection)) {
            modules.add(this.stmTable.getStm(this.connection, serialNumber));
        }

        return modules;
    }

    /**
     * Empty body; the other methods issue their writes as they are called.
     */
    @Override
    public void persistState() {
    }

    @Override
    public void saveSmartCard(final ScSmartCard smartCard) {

        init();

        // Only updates, never inserts, then replaces the card's whole stored log: old entries are
        // deleted and every entry returned by getLog(0L) is added again.
        this.smartCardTable.updateSmartCard(this.connection, (IgtScSmartCard) smartCard);
        this.logEntryTable.deleteLogEntries(this.connection, smartCard.getSerialNumber());
        for (final ScLogEntry logEntry : smartCard.getLog(0L)) {
            this.logEntryTable.addNewLogEntry(this.connection, (IgtScapLogEntry) logEntry);
        }
    }

    @Override
    public void saveStm(final SecureTransactionModule stm) {
        init();
        this.stmTable.updateStm(this.connection, (IgtSecureTransactionModule) stm);
    }

    @Override
    public void shutdown() {
        // Neither closes the connection nor clears initialized.
        this.stmTable.shutdown();
        this.smartCardTable.shutdown();
        this.logEntryTable.shutdown();
    }

    private void addLogEntries(final IgtScSmartCard smartCard) {
        // Log numbers are read first and each entry is then fetched on its own; an entry that
        // comes back null is skipped.
        final List<Long> logNumbers = this.logEntryTable.getLogNumbers(this.connection, smartCard.getSerialNumber());
        for (final Long logNumber : logNumbers) {
            final IgtScapLogEntry logEntry = this.logEntryTable.getLogEntry(this.connection, smartCard.getSerialNumber(), logNumber);
            if (logEntry != null) {
                smartCard.addLogEntry(logEntry);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot initialize the tables twice.
     */
    private synchronized void init() {

        if (this.initialized) {
            return;
        }

        if (this.connection == null) {
            this.connection = DerbyNetworkServer.getEmbeddedConn();
        }

        if (this.connection != null) {
            // Set before the table inits so that any failure can clear it again. Each table is
            // still tried after an earlier failure, and the next call retries all three. If no
            // connection could be obtained, the flag stays false and the table methods receive a
            // null connection.
            this.initialized = true;
            try {
                this.stmTable.init(this.connection);
            } catch (final DerbyTableDefinitionSkeleton.DerbyTableDefinitionSkeletonException e) {
                LoggerFacade.errorf(e, "Unable to initialize table: %s", this.stmTable.getTableName());
                this.initialized = false;
            }
            try {
                this.smartCardTable.init(this.connection);
            } catch (final DerbyTableDefinitionSkeleton.DerbyTableDefinitionSkeletonException e) {
                LoggerFacade.errorf(e, "Unable to initialize table: %s", this.smartCardTable.getTableName());
                this.initialized = false;
            }
            try {
                this.logEntryTable.init(this.connection);
            } catch (final DerbyTableDefinitionSkeleton.DerbyTableDefinitionSkeletonException e) {
                LoggerFacade.errorf(e, "Unable to initialize table: %s", this.logEntryTable.getTableName());
                this.initialized = false;
            }
        }
    }
}
