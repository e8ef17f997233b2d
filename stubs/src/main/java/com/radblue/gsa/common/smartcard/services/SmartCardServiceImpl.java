/*
 * Stand-in for the host simulator's smart card service (com.radblue.*): runs every call on one
 * persistence strategy and answers with what the strategy posts.
 */
package com.radblue.gsa.common.smartcard.services;

import com.radblue.gsa.common.smartcard.services.strategies.SmartCardPersistenceSkeleton;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.datamodel.bindings.smartcard.SmartCardDeviceStatus;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;

import uber.prime.exceptions.UberRuntimeException;

/**
 * The smart card service over one strategy, which serves every schema version.
 */
public final class SmartCardServiceImpl implements SmartCardServiceApi, SmartCardPersistenceSkeleton.ResultSink {

    private final SmartCardPersistenceSkeleton strategy;
    private ScSmartCard postedCard;
    private ScLogEntry postedLogEntry;
    private String postedValue;
    private ScSmartCard.ScTransferResult postedResult;

    public SmartCardServiceImpl(final SmartCardPersistenceSkeleton strategy) {
        this.strategy = strategy;
        strategy.setResultSink(this);
    }

    @Override
    public void postSmartCard(final String idNumber, final ScSmartCard smartCard) {
        postedCard = smartCard;
    }

    @Override
    public void postLogEntry(final ScSmartCard smartCard, final ScLogEntry logEntry) {
        postedLogEntry = logEntry;
    }

    @Override
    public void postVariable(final ScSmartCard smartCard, final String variable, final String value) {
        postedValue = value;
    }

    @Override
    public void postTransferResult(final ScSmartCard smartCard, final ScSmartCard.ScTransferResult result) {
        postedResult = result;
    }

    @Override
    public synchronized void clearAllSmartCards() {
        for (final ScSmartCard card : getSmartCards(null)) {
            strategy.deleteSmartCard(card);
        }
    }

    @Override
    public synchronized void clearAllStms() {
        for (final SecureTransactionModule stm : new ArrayList<>(strategy.getStms())) {
            strategy.deleteStm(stm);
        }
    }

    @Override
    public synchronized ScSmartCard createOrUpdateSmartCard(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard) {
        postedCard = null;
        strategy.createOrUpdateSmartCard(smartCard);
        return postedCard;
    }

    @Override
    public synchronized SecureTransactionModule createOrUpdateStm(final G2SSchemaVersion schemaVersion, final SecureTransactionModule stm) {
        return strategy.createOrUpdateStm(stm);
    }

    @Override
    public synchronized ScSmartCard createSmartCard(final G2SSchemaVersion schemaVersion, final SmartCardDeviceStatus status) {
        return strategy.createSmartCard(status);
    }

    @Override
    public synchronized ScSmartCard createSmartCard(final G2SSchemaVersion schemaVersion, final String serialNumber, final String idNumber) {
        return (ScSmartCard) invoke("createSmartCard", new Class<?>[] {String.class, String.class}, serialNumber, idNumber);
    }

    @Override
    public synchronized void deleteSmartCard(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard) {
        strategy.deleteSmartCard(smartCard);
    }

    @Override
    public synchronized void deleteStm(final G2SSchemaVersion schemaVersion, final SecureTransactionModule stm) {
        strategy.deleteStm(stm);
    }

    @Override
    public synchronized ScLogEntry getLogEntry(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard, final long logNumber) {
        postedLogEntry = null;
        strategy.getLogEntry(smartCard, logNumber);
        return postedLogEntry;
    }

    @Override
    public synchronized ScSmartCard getOrCreateSmartCard(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard) {
        postedCard = null;
        invoke("getOrCreatedSmartCard", new Class<?>[] {ScSmartCard.class}, smartCard);
        return postedCard;
    }

    @Override
    public synchronized ScSmartCard getOrCreateSmartCardByIdNumber(final G2SSchemaVersion schemaVersion, final String idNumber) {
        postedCard = null;
        invoke("getOrCreatedSmartCardByIdNumber", new Class<?>[] {String.class}, idNumber);
        return postedCard;
    }

    @Override
    public synchronized SecureTransactionModule getOrCreateStm(final G2SSchemaVersion schemaVersion, final EgmId egmId,
            final DeviceId deviceId) {
        return strategy.getOrCreateStm(egmId, deviceId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized Collection<ScSmartCard> getSmartCards(final G2SSchemaVersion schemaVersion) {
        return (Collection<ScSmartCard>) invoke("getSmartCards", new Class<?>[0]);
    }

    @Override
    public synchronized Collection<? extends SecureTransactionModule> getStms(final G2SSchemaVersion schemaVersion) {
        return strategy.getStms();
    }

    @Override
    public synchronized String getVariable(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard, final String variable) {
        postedValue = null;
        strategy.getVariable(smartCard, variable);
        return postedValue;
    }

    @Override
    public synchronized String setVariable(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard, final String variable,
            final String value) {
        postedValue = null;
        strategy.setVariable(smartCard, variable, value);
        return postedValue;
    }

    @Override
    public synchronized void saveSmartCard(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard) {
        strategy.saveSmartCard(smartCard);
    }

    @Override
    public synchronized void saveStm(final G2SSchemaVersion schemaVersion, final SecureTransactionModule stm) {
        strategy.saveStm(stm);
    }

    @Override
    public synchronized ScSmartCard.ScTransferResult transfer(final G2SSchemaVersion schemaVersion, final ScSmartCard smartCard,
            final long sessionId, final String entity, final ScDirection direction, final G2sAmount reqAmt) {
        postedResult = null;
        strategy.transfer(smartCard, sessionId, entity, direction, reqAmt);
        return postedResult;
    }

    @Override
    public synchronized void persistState() {
        strategy.persistState();
    }

    @Override
    public synchronized void shutdown() {
        strategy.shutdown();
    }

    /**
     * Calls a strategy method that the skeleton does not declare.
     */
    private Object invoke(final String name, final Class<?>[] types, final Object... args) {
        try {
            return strategy.getClass().getMethod(name, types).invoke(strategy, args);
        } catch (final InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new UberRuntimeException("Unable to call " + name, e.getCause());
        } catch (final ReflectiveOperationException e) {
            throw new UberRuntimeException("The strategy has no " + name, e);
        }
    }
}
