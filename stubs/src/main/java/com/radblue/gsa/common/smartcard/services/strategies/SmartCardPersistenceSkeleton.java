/*
 * Stand-in for the host simulator's smart card persistence strategy base (com.radblue.*): the
 * operations a vendor strategy implements, and the post methods that hand its results to the service.
 */
package com.radblue.gsa.common.smartcard.services.strategies;

import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.datamodel.bindings.smartcard.SmartCardDeviceStatus;

import java.util.Collection;

/**
 * Base of the smart card persistence strategies.
 */
public abstract class SmartCardPersistenceSkeleton {

    /**
     * Receives what the strategy posts.
     */
    public interface ResultSink {

        void postSmartCard(String idNumber, ScSmartCard smartCard);

        void postLogEntry(ScSmartCard smartCard, ScLogEntry logEntry);

        void postVariable(ScSmartCard smartCard, String variable, String value);

        void postTransferResult(ScSmartCard smartCard, ScSmartCard.ScTransferResult result);
    }

    private volatile ResultSink sink;

    public void setResultSink(final ResultSink sink) {
        this.sink = sink;
    }

    public abstract void createOrUpdateSmartCard(ScSmartCard smartCard);

    public abstract SecureTransactionModule createOrUpdateStm(SecureTransactionModule stm);

    public abstract ScSmartCard createSmartCard(SmartCardDeviceStatus status);

    public abstract void deleteSmartCard(ScSmartCard smartCard);

    public abstract void deleteStm(SecureTransactionModule stm);

    public abstract void getLogEntry(ScSmartCard smartCard, long logNumber);

    public abstract SecureTransactionModule getOrCreateStm(EgmId egmId, DeviceId deviceId);

    public abstract Collection<? extends SecureTransactionModule> getStms();

    public abstract void getVariable(ScSmartCard smartCard, String variable);

    public abstract void persistState();

    public abstract void saveSmartCard(ScSmartCard smartCard);

    public abstract void saveStm(SecureTransactionModule stm);

    public abstract void setVariable(ScSmartCard smartCard, String variable, String value);

    public abstract void shutdown();

    public abstract void transfer(ScSmartCard smartCard, long sessionId, String entity, ScDirection direction, G2sAmount reqAmt);

    protected void postSmartCard(final String idNumber, final ScSmartCard smartCard) {
        if (sink != null) {
            sink.postSmartCard(idNumber, smartCard);
        }
    }

    protected void postLogEntry(final ScSmartCard smartCard, final ScLogEntry logEntry) {
        if (sink != null) {
            sink.postLogEntry(smartCard, logEntry);
        }
    }

    protected void postVariable(final ScSmartCard smartCard, final String variable, final String value) {
        if (sink != null) {
            sink.postVariable(smartCard, variable, value);
        }
    }

    protected void postTransferResult(final ScSmartCard smartCard, final ScSmartCard.ScTransferResult result) {
        if (sink != null) {
            sink.postTransferResult(smartCard, result);
        }
    }
}
