/*
 * Stand-in for the host simulator's smart card service (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.services;

import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.SecureTransactionModule;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.EgmId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.datamodel.bindings.smartcard.SmartCardDeviceStatus;

import java.util.Collection;

/**
 * The platform's smart card and STM records.
 */
public interface SmartCardServiceApi {

    void clearAllSmartCards();

    void clearAllStms();

    ScSmartCard createOrUpdateSmartCard(G2SSchemaVersion schemaVersion, ScSmartCard smartCard);

    SecureTransactionModule createOrUpdateStm(G2SSchemaVersion schemaVersion, SecureTransactionModule stm);

    ScSmartCard createSmartCard(G2SSchemaVersion schemaVersion, SmartCardDeviceStatus status);

    ScSmartCard createSmartCard(G2SSchemaVersion schemaVersion, String serialNumber, String idNumber);

    void deleteSmartCard(G2SSchemaVersion schemaVersion, ScSmartCard smartCard);

    void deleteStm(G2SSchemaVersion schemaVersion, SecureTransactionModule stm);

    ScLogEntry getLogEntry(G2SSchemaVersion schemaVersion, ScSmartCard smartCard, long logNumber);

    ScSmartCard getOrCreateSmartCard(G2SSchemaVersion schemaVersion, ScSmartCard smartCard);

    ScSmartCard getOrCreateSmartCardByIdNumber(G2SSchemaVersion schemaVersion, String idNumber);

    SecureTransactionModule getOrCreateStm(G2SSchemaVersion schemaVersion, EgmId egmId, DeviceId deviceId);

    Collection<ScSmartCard> getSmartCards(G2SSchemaVersion schemaVersion);

    Collection<? extends SecureTransactionModule> getStms(G2SSchemaVersion schemaVersion);

    String getVariable(G2SSchemaVersion schemaVersion, ScSmartCard smartCard, String variable);

    String setVariable(G2SSchemaVersion schemaVersion, ScSmartCard smartCard, String variable, String value);

    void saveSmartCard(G2SSchemaVersion schemaVersion, ScSmartCard smartCard);

    void saveStm(G2SSchemaVersion schemaVersion, SecureTransactionModule stm);

    ScSmartCard.ScTransferResult transfer(G2SSchemaVersion schemaVersion, ScSmartCard smartCard, long sessionId, String entity,
            ScDirection direction, G2sAmount reqAmt);

    void persistState();

    void shutdown();
}
