package com.talrolin.gsa.g2s.common.smartcard.services.strategies;

import com.talrolin.gsa.g2s.common.smartcard.services.strategies.derby.IgtDerbyDatabaseProcessor;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.radblue.gsa.common.smartcard.services.strategies.SmartCardPersistenceSkeleton;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.core.types.G2sMeterValue;
import com.radblue.gsa.g2s.datamodel.bindings.smartcard.SmartCardDeviceStatus;

import java.util.Collection;
import java.util.Map;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.CollectionUtil;
import uber.prime.utils.RandomUtil;
import uber.prime.utils.TextUtil;

/**
 * Smart card and STM persistence with in-memory caches in front of an IgtSmartCardDatabase. Cards
 * are cached by id number and STMs by key. The void methods report results through the inherited
 * post methods.
 */
public class IgtSmartCardDatabaseStrategy extends SmartCardPersistenceSkeleton {

    /** 
     * Smart card database we will store cards into.
     */
    private final IgtSmartCardDatabase database;

    /** 
     * Cache of smart card we use to speed up accesses to database.
     */
    private final Map<String, ScSmartCard> cache;

    /** 
     * Schema version all created smart cards should use.
     */
    private final G2SSchemaVersion schemaVersion;

    /** 
     * Cache of STMs we use to speed up db access.
     */
    private final Map<String, SecureTransactionModule> stmCache;

    @ClassUtil.NewInstanceConstructor
    public IgtSmartCardDatabaseStrategy() {
        // Backed by whatever database IgtDerbyDatabaseProcessor.getInstance() returns, so no file
        // names are needed.
        this.database = IgtDerbyDatabaseProcessor.getInstance();
        this.cache = CollectionUtil.newConcurrentTreeMap("cache", String.class);
        this.schemaVersion = G2SSchemaVersion.getInstance(SchemaLoader.class);
        this.stmCache = CollectionUtil.newConcurrentTreeMap("stmCache", String.class);
    }

    @ClassUtil.NewInstanceConstructor
    public IgtSmartCardDatabaseStrategy(final String smartCardFileName, final String stmFileName) {
        // Backed by two XML files, one for cards and one for STMs. Both caches are concurrent tree
        // maps keyed by string.
        this.database = new IgtXmlDatabases(smartCardFileName, stmFileName);
        this.cache = CollectionUtil.newConcurrentTreeMap("cache", String.class);
        this.stmCache = CollectionUtil.newConcurrentTreeMap("stmCache", String.class);
        this.schemaVersion = G2SSchemaVersion.getInstance(SchemaLoader.class);
    }

    /** 
     * Create or update a smart card in our database.
     * 
     * @param smartCard smart card details to use to create/update card.
     */
    @Override
    public void createOrUpdateSmartCard(final ScSmartCard smartCard) {
        // Find entry in cache.
        String idNumber = smartCard.getIdNumber();
        // On a cache miss the stored card wins. If the database already has this id number, that
        // copy is cached and the given card's contents are not written. Only a cache hit saves the
        // given card and replaces the cached one.
        if (!cache.containsKey(idNumber)) {
            // Not in cache? Try to find in the actual database.
            ScSmartCard dbSmartCard = database.getSmartCard(idNumber);
            if (dbSmartCard == null) {
                // Not in database? Create it in the database using the given smart card.
                dbSmartCard = new IgtScSmartCardImpl((IgtScSmartCard) smartCard);
                database.addSmartCard((IgtScSmartCardImpl) dbSmartCard);
            }
            // Add the card to the cache.
            cache.put(idNumber, dbSmartCard);
        }
        else {
            // Smartcard is in the cache, so update it in the database.
            database.saveSmartCard(smartCard);
            cache.put(idNumber, smartCard);
        }
        // Posts the cached card, which after a miss may be the stored copy rather than the
        // argument.
        postSmartCard(idNumber, cache.get(idNumber));
    }

    /** 
     * Create or update a STM in our database.
     * 
     * @param stm STM details to use to create/update STM.
     * @return persisted stm with correct details.
     */
    @Override
    public SecureTransactionModule createOrUpdateStm(final SecureTransactionModule stm) {
        // Find entry in cache.
        String key = stm.getKey();
        // Only creates. An STM already in the cache is returned unchanged, and the given STM's
        // contents are not saved.
        if (!stmCache.containsKey(key)) {
            // Not in cache? Try to find in the actual database.
            SecureTransactionModule dbStm = database.getStm(stm.getEgmId(), stm.getDeviceId());
            if (dbStm == null) {
                // Not in database? Create it in the database using the given STM.
                dbStm = new IgtSecureTransactionModuleImpl((IgtSecureTransactionModule) stm);
                database.addStm((IgtSecureTransactionModuleImpl) dbStm);
            }
            // Add the STM to the cache.
            stmCache.put(key, dbStm);
        }
        // Callers should use the returned STM, since it may be a different object from the
        // argument.
        return stmCache.get(key);

    }

    /** 
     * Create a new smart card in the database and return its representation.
     * 
     * @param status device status binding created from eSentinel XML for egm status event.
     * @return new smart card representation.
     */
    @Override
    public ScSmartCard createSmartCard(final SmartCardDeviceStatus status) {
        // saveSmartCard keeps an existing card with the same id number in place. This new object
        // is only stored when the id number is new, but it is returned either way.
        ScSmartCard card = new IgtScSmartCardImpl(schemaVersion, status);
        saveSmartCard(card);
        return card;
    }

    /** 
     * Create a new smart card which is not build from a smart card device status.
     * 
     * @param serialNumber smart card serial number.
     * @param idNumber smart card id number.
     * @return IgtScSmartCard representation of database smart card.
     */
    public ScSmartCard createSmartCard(final String serialNumber, final String idNumber) {
        // Same storage rule as the status-based overload.
        ScSmartCard card = new IgtScSmartCardImpl(schemaVersion, serialNumber, idNumber);
        saveSmartCard(card);
        return card;
    }

    /** 
     * Delete the smart card from the database.
     * 
     * @param smartCard smart card to delete.
     */
    @Override
    public void deleteSmartCard(final ScSmartCard smartCard) {
        database.deleteSmartCard(smartCard);
        // The cache is keyed by id number, so removal uses that even though the XML store deletes
        // by serial number.
        if (cache.containsKey(smartCard.getIdNumber())) {
            cache.remove(smartCard.getIdNumber());
        }
    }

    /** 
     * Delete the STM from the database.
     * 
     * @param stm STM to delete.
     */
    @Override
    public void deleteStm(final SecureTransactionModule stm) {
        database.deleteStm(stm);
        if (stmCache.containsKey(stm.getKey())) {
            stmCache.remove(stm.getKey());
        }
    }

    /** 
     * Get the given log entry from the smart card and post it as JMS message.
     * 
     * @param smartCard smart card for which to get log entry.
     * @param logNumber log number to get.
     */
    @Override
    public void getLogEntry(final ScSmartCard smartCard, final long logNumber) {
        ScLogEntry entry = smartCard.getLogEntry(logNumber);
        postLogEntry(smartCard, entry);
    }

    /** 
     * Get or, if necessary, create a smart card in the database and return its representation.
     * 
     * @param smartCard smart card to get.
     */
    public void getOrCreatedSmartCard(final ScSmartCard smartCard) {
        // Lookup order is the cache, then a scan of all stored cards, then creation from the given
        // card. The result is cached and posted.
        String idNumber = smartCard.getIdNumber();
        ScSmartCard card = cache.get(idNumber);
        if (card == null) {
            card = getSmartCardByIdFromDatabase(idNumber);
            if (card == null) {
                IgtScSmartCardImpl newCard = new IgtScSmartCardImpl((IgtScSmartCard) smartCard);
                // Caches the object addSmartCard returns, since the database may hand back a
                // different instance with the same content.
                card = database.addSmartCard(newCard);
            }
            cache.put(idNumber, card);
        }
        postSmartCard(idNumber, card);
    }

    /** 
     * Create a new smart card in the database and return its representation.
     * 
     * @param idNumber smart card ID number.
     */
    public void getOrCreatedSmartCardByIdNumber(final String idNumber) {
        ScSmartCard card = cache.get(idNumber);
        if (card == null) {
            card = getSmartCardByIdFromDatabase(idNumber);
            // New cards get a generated serial number and the fixed defaults below.
            if (card == null) {
                IgtScSmartCardImpl newCard =
                        new IgtScSmartCardImpl(schemaVersion, createStmSerialNumber(), idNumber);
                // Defaults: a PIN is required and equals the id number, and cashless is enabled.
                // The balance cap is G2sMeterValue.MAX_VALUE and the transfer cap is 1000 times
                // ONE_DOLLAR, both stored as decimal strings of the raw meter values.
                newCard.setPinRequired("true");
                newCard.setPin(idNumber);
                newCard.setCashlessEnabled("true");
                newCard.setMaxBalanceAmt(Long.toString(G2sMeterValue.MAX_VALUE.getValue()));
                newCard.setMaxTransferAmt(Long.toString(G2sMeterValue.ONE_DOLLAR.multiplyBy(1000)
                    .getValue()));
                card = database.addSmartCard(newCard);
            }
            cache.put(idNumber, card);
        }
        postSmartCard(idNumber, card);
    }

    /** 
     * Get or, if necessary, create the STM for the given EGM and device.
     * 
     * @param egmId egm id of the STM.
     * @param deviceId device id of the STM.
     * @return cached STM.
     */
    @Override
    public SecureTransactionModule getOrCreateStm(final EgmId egmId, final DeviceId deviceId) {
        // This key must equal what SecureTransactionModule.getKey() returns. Other methods cache
        // by getKey(), and the XML store looks records up by makeKey.
        String key = IgtSecureTransactionModuleImpl.makeKey(egmId, deviceId);
        SecureTransactionModule stm = stmCache.get(key);
        if (stm == null) {
            stm = getStmFromDatabase(egmId, deviceId);
            if (stm == null) {
                IgtSecureTransactionModuleImpl newStm =
                        new IgtSecureTransactionModuleImpl(createStmSerialNumber(),
                            egmId, deviceId, 0);
                stm = database.addStm(newStm);
            }
            stmCache.put(key, stm);
        }
        return stmCache.get(key);
    }

    /** 
     * Get all smart cards in the database.
     * 
     * @return collection of smart cards.
     */
    @ClassUtil.InvokedByReflection
    public Collection<ScSmartCard> getSmartCards() {
        Collection<ScSmartCard> result = CollectionUtil.newArrayList("cards");
        Collection<ScSmartCard> cards = database.getSmartCards();
        for (ScSmartCard card : cards) {
            // A cached object takes precedence over a database object with the same id number, so
            // the result reflects in-memory changes. Uncached cards are added to the cache on the
            // way.
            if (!cache.containsKey(card.getIdNumber())) {
                cache.put(card.getIdNumber(), card);
            }
            result.add(cache.get(card.getIdNumber()));
        }
        return result;
    }

    /** 
     * Get all STMs in the database.
     * 
     * @return collection of STMs.
     */
    @Override
    @ClassUtil.InvokedByReflection
    public Collection<? extends SecureTransactionModule> getStms() {
        Collection<SecureTransactionModule> result = CollectionUtil.newArrayList("STMs");
        Collection<SecureTransactionModule> stms = database.getStms();
        for (SecureTransactionModule stm : stms) {
            // Same merge as getSmartCards: a cached STM replaces the database object with the same
            // key.
            if (!stmCache.containsKey(stm.getKey())) {
                stmCache.put(stm.getKey(), stm);
            }
            result.add(stmCache.get(stm.getKey()));
        }
        return result;
    }

    /** 
     * Gets the value of the given <code>variable</code> from the <code>smartCard</code>.
     * 
     * @param smartCard contains the variable value to get.
     * @param variable variable whose value should be fetched.
     */
    @Override
    public void getVariable(final ScSmartCard smartCard, final String variable) {
        String result = smartCard.getVariable(variable);
        postVariable(smartCard, variable, result);
    }

    /** 
     * Persist the state of the smart card strategy.
     */
    @Override
    public void persistState() {
        database.persistState();
    }

    /** 
     * Save the given smart card.
     * 
     * @param smartCard to save.
     */
    @Override
    public void saveSmartCard(final ScSmartCard smartCard) {
        // A card already cached is not written here; cached cards reach the database in shutdown.
        // On a miss an existing stored card wins over the argument. The argument must be an
        // IgtScSmartCardImpl when it is added.
        if (!cache.containsKey(smartCard.getIdNumber())) {
            ScSmartCard tmp = database.getSmartCard(smartCard.getIdNumber());
            if (tmp == null) {
                tmp = database.addSmartCard((IgtScSmartCardImpl) smartCard);
            }
            cache.put(tmp.getIdNumber(), tmp);
        }
    }

    /** 
     * Save the given STM in the cache and the database.
     * 
     * @param stm to save.
     */
    @Override
    public void saveStm(final SecureTransactionModule stm) {
        // Unlike saveSmartCard, this always replaces the cache entry and writes through to the
        // database.
        stmCache.put(stm.getKey(), stm);
        database.saveStm(stm);
    }

    /** 
     * Sets the <code>value</code> of the given <code>variable</code>.
     * 
     * @param smartCard smart card whose variable value should be set.
     * @param variable variable whose value should be set.
     * @param value value for variable.
     */
    @Override
    public void setVariable(final ScSmartCard smartCard, final String variable, final String value) {
        String result = smartCard.setVariable(variable, value);
        postVariable(smartCard, variable, result);
    }

    /** 
     * Shutdown this strategy.
     */
    @Override
    synchronized public void shutdown() {
        // Store all smart cards back into the database.
        for (ScSmartCard card : cache.values()) {
            // Flushes every cached card before clearing the cache and shutting the database down.
            // STMs are not re-saved here because saveStm writes them through.
            database.saveSmartCard(card);
        }
        cache.clear();
        database.shutdown();
    }

    /** 
     * Do a transfer to or from the smart card.
     * 
     * @param smartCard smart card from which to transfer.
     * @param sessionId session id of the transfer.
     * @param entity entity to transfer to/from.
     * @param direction direction of transfer (to/from).
     * @param reqAmt amount requested for transfer.
     */
    @Override
    public void transfer(final ScSmartCard smartCard, final long sessionId, final String entity,
        final ScDirection direction, final G2sAmount reqAmt) {
        ScSmartCard.ScTransferResult result = smartCard.transfer(sessionId, entity, direction, reqAmt);
        postTransferResult(smartCard, result);
    }

    /** 
     * Create a serial number based on randomly generated numbers.
     * 
     * @return serial number for a new STM.
     */
    private String createStmSerialNumber() {
        // Random value bounded by Long.MAX_VALUE, left-padded with zeros and cut to 16 characters.
        // For 42 this gives "0000000000000042". A 19-digit value such as 9223372036854775806 keeps
        // its first 16 digits, "9223372036854775".
        long number = RandomUtil.nextLong(Long.MAX_VALUE);
        return TextUtil.padLeftZero(number, 16).substring(0, 16);
    }

    /** 
     * Find a smart card in the database based on its ID number.
     * 
     * @param idNumber of the card to find.
     * @return <code>ScSmartCard</code> with matching ID number.
     */
    private ScSmartCard getSmartCardByIdFromDatabase(final String idNumber) {
        // Linear scan comparing id numbers with equals. Returns the first match in the order
        // getSmartCards yields, or null. A null idNumber never matches.
        for (ScSmartCard card : database.getSmartCards()) {
            if (card.getIdNumber().equals(idNumber)) {
                return card;
            }
        }
        return null;
    }

    /** 
     * Get STM from underlying database.
     * 
     * @param egmId egm id of STM to get.
     * @param deviceId device id of STM to get.
     * @return matching STM or null if STM not found.
     */
    private SecureTransactionModule getStmFromDatabase(final EgmId egmId, final DeviceId deviceId) {
        return database.getStm(egmId, deviceId);
    }
}
