package com.talrolin.gsa.g2s.common.smartcard.services.strategies;

import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.core.database.xml.XmlKeyedDatabase;
import uber.prime.utils.CollectionUtil;

/**
 * Create two XML databases, one for storing smart cards and one for storing STMs.
 */
class IgtXmlDatabases implements IgtSmartCardDatabase {

    /** 
     * Database to store smart cards in.
     */
    private final IgtScSmartCardXmlDatabase smartCardDatabase;

    /** 
     * Database to store STMs in.
     */
    private final IgtSecureTransactionModuleXmlDatabase stmDatabase;

    /** 
     * Create a new set of databases (smart card and STM) which writes the smart card database to the
     * given smartCardFileName and the STM database to the given stmFileName.
     * 
     * @param smartCardFileName file for storing smart cards.
     * @param stmFileName file for storing STMs.
     */
    IgtXmlDatabases(final String smartCardFileName, final String stmFileName) {
        // Two independent XML keyed databases with one file each. The file names go straight to
        // the XmlKeyedDatabase constructors.
        smartCardDatabase = new IgtScSmartCardXmlDatabase(smartCardFileName);
        stmDatabase = new IgtSecureTransactionModuleXmlDatabase(stmFileName);
    }

    /** 
     * Add a smart card to the smart card database.
     * 
     * @param card to add.
     * @return added smart card.
     */
    @Override
    public ScSmartCard addSmartCard(final IgtScSmartCardImpl card) {
        return smartCardDatabase.addSmartCard(card);
    }

    /** 
     * Add STM to STM database.
     * 
     * @param stm to add.
     * @return added STM.
     */
    @Override
    public SecureTransactionModule addStm(final IgtSecureTransactionModuleImpl stm) {
        return stmDatabase.addStm(stm);
    }

    /** 
     * Delete given smart card from smart card database.
     * 
     * @param smartCard to delete.
     */
    @Override
    public void deleteSmartCard(final ScSmartCard smartCard) {
        // Deletes by serial number, the key the card store uses for get. A card not found there is
        // left alone.
        smartCardDatabase.deleteSmartCard(smartCard.getSerialNumber());
    }

    /** 
     * Delete smart card with matching id number.
     * 
     * @param idNumber id number of smart card to delete.
     */
    @Override
    public void deleteSmartCard(final String idNumber) {
        // Looks the card up by id number first, then deletes it by its serial number.
        smartCardDatabase.deleteSmartCardByIdNumber(idNumber);
    }

    /** 
     * Remove given stm from data base.
     * 
     * @param stm to remove.
     */
    @Override
    public void deleteStm(final SecureTransactionModule stm) {
        // Requires an IgtSecureTransactionModuleImpl; any other implementation throws
        // ClassCastException.
        stmDatabase.deleteStm((IgtSecureTransactionModuleImpl) stm);
    }

    /** 
     * Get smart card from smart card database.
     * 
     * @param idNumber of smart card to get.
     * @return matching smart card from database, or null if smart card not found.
     */
    @Override
    public ScSmartCard getSmartCard(final String idNumber) {
        // Linear scan; returns null when no card has this id number.
        return smartCardDatabase.getSmartCardByIdNumber(idNumber);
    }

    /** 
     * Get all smart cards from database.
     * 
     * @return smart cards in the database.
     */
    @Override
    public Collection<ScSmartCard> getSmartCards() {
        return smartCardDatabase.getSmartCards();
    }

    /** 
     * Get STM with matching EGM ID and device ID from the STM database.
     * 
     * @param egmId egm id of STM to get.
     * @param deviceId device id of STM to get.
     * @return matching STM, or null if not found.
     */
    @Override
    public SecureTransactionModule getStm(final EgmId egmId, final DeviceId deviceId) {
        return stmDatabase.getStm(egmId, deviceId);
    }

    /** 
     * Get STMs from database.
     * 
     * @return STMs in the database.
     */
    @Override
    public Collection<SecureTransactionModule> getStms() {
        return stmDatabase.getStms();
    }

    /** 
     * Persist state of databases to disk.
     */
    @Override
    public void persistState() {
        // Cards are saved before STMs. If the first save throws, the STM file is not written.
        smartCardDatabase.saveDatabase();
        stmDatabase.saveDatabase();
    }

    /** 
     * Save the given smart card to the smart card database.
     * 
     * @param card to save.
     */
    @Override
    public void saveSmartCard(final ScSmartCard card) {
        // Saving goes through the same addRecord call as adding, so there is no separate update
        // path. The card must be an IgtScSmartCardImpl.
        smartCardDatabase.addSmartCard((IgtScSmartCardImpl) card);
    }

    /** 
     * Save the given STM to the STM database.
     * 
     * @param stm to save.
     */
    @Override
    public void saveStm(final SecureTransactionModule stm) {
        // As with saveSmartCard, the add path doubles as the update path.
        stmDatabase.addStm((IgtSecureTransactionModuleImpl) stm);
    }

    /** 
     * Shutdown the databases.
     */
    @Override
    public void shutdown() {
        // Each store saves its own file in its shutdown before the base shutdown runs.
        smartCardDatabase.shutdown();
        stmDatabase.shutdown();
    }

    /** 
     * Smart card database. Smart cards are persisted in an XML manner.
     */
    private static class IgtScSmartCardXmlDatabase extends XmlKeyedDatabase<IgtScSmartCardImpl> {

        /** 
         * XML basic structure to use in database.
         */
        private static final String DATABASE_ELEMENT_NAME = "igt-smart-card-db";

        /** 
         * Get a reference to a smart card XML database.
         * 
         * @param fileName name of the file to store the smart cards into.
         */
        IgtScSmartCardXmlDatabase(final String fileName) {
            // Passes "igt-smart-card-db" as the database element name. Records are read back
            // through processRecord.
            super(IgtScSmartCardImpl.class, fileName, DATABASE_ELEMENT_NAME);
        }

        /** 
         * When shutting down, always save any new entries added to the database.
         * 
         * @see uber.core.database.xml.XmlKeyedDatabase#shutdown()
         */
        @Override
        public void shutdown() {
            // Saves first so entries added since the last persistState reach the file before the
            // base shutdown runs.
            saveDatabase();
            super.shutdown();
        }

        /** 
         * Get smart card representation from XML.
         * 
         * @param root XML element of the record.
         * @return smart card read from the element.
         */
        @Override
        protected IgtScSmartCardImpl processRecord(final Element root) {
            // Each stored record is rebuilt from its XML element.
            return new IgtScSmartCardImpl(root);
        }

        /** 
         * Add entry to this database.
         * 
         * @param card to add.
         * @return smart card representation after adding the smart card to the database.
         */
        ScSmartCard addSmartCard(final IgtScSmartCardImpl card) {
            // Returns the argument itself, so callers end up caching the same object the store
            // holds.
            addRecord(card);
            return card;
        }

        /** 
         * Delete the entry from the database with serial number that matches the give number.
         * 
         * @param serialNumber of entry to delete.
         */
        void deleteSmartCard(final String serialNumber) {
            // Records are looked up by serial number. A missing serial number is a no-op.
            IgtScSmartCardImpl card = get(serialNumber);
            if (card != null) {
                removeRecord(card);
            }
        }

        /** 
         * Delete the card with matching id number.
         * 
         * @param idNumber id number of card to delete.
         */
        void deleteSmartCardByIdNumber(final String idNumber) {
            // No-op when no card has this id number.
            ScSmartCard card = getSmartCardByIdNumber(idNumber);
            if (card != null) {
                deleteSmartCard(card.getSerialNumber());
            }
        }

        /** 
         * Find smart card matching the given ID number.
         * 
         * @param idNumber of the smart card to find.
         * @return smart card with matching id number. Or null if card is not found.
         */
        ScSmartCard getSmartCardByIdNumber(final String idNumber) {
            // If several cards share an id number, the first in getAll order wins.
            for (ScSmartCard card : getAll()) {
                if (card.getIdNumber().equals(idNumber)) {
                    return card;
                }
            }
            return null;
        }

        /** 
         * Get all smart cards from database.
         * 
         * @return all smart cards in database.
         */
        Collection<ScSmartCard> getSmartCards() {
            // Returns a fresh list, so callers can change it without touching the store. The card
            // objects themselves are shared.
            List<ScSmartCard> result = CollectionUtil.newArrayList("cards");
            for (ScSmartCard card : getAll()) {
                result.add(card);
            }
            return result;
        }

        /** 
         * Save the database to disk.
         */
        synchronized void saveDatabase() {
            // Synchronized on this store, so concurrent saves of the same file, including the one
            // in shutdown, run one at a time.
            save();
        }
    }

    /** 
     * Database of STMs. The STMs are stored in an XML file.
     */
    private static class IgtSecureTransactionModuleXmlDatabase extends
            XmlKeyedDatabase<IgtSecureTransactionModuleImpl> {

        /** 
         * XML basic structure used in database.
         */
        private static final String DATABASE_ELEMENT_NAME = "igt-stm-db";

        IgtSecureTransactionModuleXmlDatabase(final String fileName) {
            // Passes "igt-stm-db" as the database element name. Records are read back through
            // processRecord.
            super(IgtSecureTransactionModuleImpl.class, fileName, DATABASE_ELEMENT_NAME);
        }

        /** 
         * When shutting down, always save any new entries added to the database.
         * 
         * @see uber.core.database.xml.XmlKeyedDatabase#shutdown()
         */
        @Override
        public void shutdown() {
            // Saves before the base shutdown runs so added STMs reach the file.
            saveDatabase();
            super.shutdown();
        }

        /** 
         * Get STM representation from XML.
         * 
         * @param root XML element of the record.
         * @return STM read from the element.
         */
        @Override
        protected IgtSecureTransactionModuleImpl processRecord(final Element root) {
            return new IgtSecureTransactionModuleImpl(root);
        }

        /** 
         * Add entry to this database.
         * 
         * @param stm to add.
         * @return SecureTransactionModule representation after adding the STM to the database.
         */
        SecureTransactionModule addStm(final IgtSecureTransactionModuleImpl stm) {
            addRecord(stm);
            return stm;
        }

        /** 
         * Delete the given STM from the database.
         * 
         * @param stm to delete.
         */
        void deleteStm(final IgtSecureTransactionModuleImpl stm) {
            // Removes the record of the given object.
            removeRecord(stm);
        }

        /** 
         * Get the STM whose key is made from the given EGM ID and device ID.
         * 
         * @param egmId egm id of STM to get.
         * @param deviceId device id of STM to get.
         * @return matching STM, or null if not found.
         */
        SecureTransactionModule getStm(final EgmId egmId, final DeviceId deviceId) {
            // Uses the same makeKey as the strategy's getOrCreateStm, so cache and store agree on
            // lookups.
            return get(IgtSecureTransactionModuleImpl.makeKey(egmId, deviceId));
        }

        /** 
         * Get all STMs from database.
         * 
         * @return all STMs in database.
         */
        Collection<SecureTransactionModule> getStms() {
            // Returns a fresh list. The STM objects are shared with the store.
            List<SecureTransactionModule> result = CollectionUtil.newArrayList("STMs");
            for (SecureTransactionModule stm : getAll()) {
                result.add(stm);
            }
            return result;
        }

        /** 
         * Save the database to disk.
         */
        synchronized void saveDatabase() {
            save();
        }
    }
}
