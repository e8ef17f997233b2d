/*
 * Stand-in for the host simulator's smart card command handler (com.radblue.*): inserts cards, runs
 * transfers through the smart card service, and is the SCAP source of the vendor's SCAP handler,
 * sending each message to the registered card server.
 */
package com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard;

import com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmCommandHandlerSource;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.IDReaderCommandHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.ScapHandler;
import com.radblue.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.radblue.gsa.common.smartcard.scap.ScapCardServer;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.devices.SmartCardDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.ValidateUtils;

/**
 * Handles the smart card devices of an EGM.
 */
public abstract class SmartCardCommandHandler implements ScapHandler.ScapSource, ScSmartCard.ScSmartCardListener {

    private final ModernLogger logger = LoggerFacade.getInstanceByClassName(SmartCardCommandHandler.class);
    private final SmartEgmCommandHandlerSource source;
    private final IDReaderCommandHandler idReaderCommandHandler;
    private final SmartCardServiceApi serviceApi;
    private final ScapHandler scapHandler;
    private final Map<ScSmartCard, SmartCardDevice> insertedCards = new ConcurrentHashMap<>();

    protected SmartCardCommandHandler(final SmartEgmCommandHandlerSource source, final IDReaderCommandHandler idReaderCommandHandler) {
        this(source, idReaderCommandHandler, null);
    }

    /**
     * @param serviceApi the smart card service, or null for the registered one
     */
    protected SmartCardCommandHandler(final SmartEgmCommandHandlerSource source, final IDReaderCommandHandler idReaderCommandHandler,
            final SmartCardServiceApi serviceApi) {
        this.source = source;
        this.idReaderCommandHandler = idReaderCommandHandler;
        this.serviceApi = serviceApi;
        this.scapHandler = createScapHandler();
    }

    /**
     * @return the vendor's SCAP handler, with this handler as its source
     */
    protected abstract ScapHandler createScapHandler();

    public IDReaderCommandHandler getIdReaderCommandHandler() {
        return idReaderCommandHandler;
    }

    /**
     * Inserts the card with the given id number into the device and runs its insertion checks.
     */
    public ScSmartCard insertCard(final SmartCardDevice device, final String idNumber) {
        final ScSmartCard card = service().getOrCreateSmartCardByIdNumber(source.getSchemaVersion(), idNumber);
        insertedCards.put(card, device);
        card.addListener(this);
        card.postCardInsertionChecks(device);
        return card;
    }

    /**
     * Takes the card out of its device and saves it.
     */
    public void removeCard(final ScSmartCard card) {
        card.removeListener(this);
        insertedCards.remove(card);
        service().saveSmartCard(source.getSchemaVersion(), card);
    }

    public ScSmartCard.ScTransferResult transfer(final ScSmartCard card, final long sessionId, final String entity,
            final ScDirection direction, final G2sAmount amount) {
        return service().transfer(source.getSchemaVersion(), card, sessionId, entity, direction, amount);
    }

    @Override
    public void cardChanged(final ScSmartCard card, final String name, final Object oldValue, final Object newValue) {
        final SmartCardDevice device = insertedCards.get(card);
        if (device == null) {
            return;
        }
        if ("cardInsertedEmptyLog".equals(name)) {
            scapHandler.post(card, device, null, true);
        } else if ("logEntry".equals(name)) {
            scapHandler.post(card, device, (ScLogEntry) newValue, (Boolean) oldValue);
        }
    }

    /**
     * Sends the message to the registered card server and hands its answer to the SCAP handler.
     */
    @Override
    public void post(final ScSmartCard smartCard, final String idNumber, final String hint, final byte[] data) {
        final ScapCardServer server = ValidateUtils.getIfPresent(PlatformServicesManagerFactoryImpl.getServiceApi(ScapCardServer.class, true),
                "No card server is registered.");
        logger.infof("SCAP %s for card %s", hint, idNumber);
        scapHandler.handleMessage(smartCard, idNumber, hint, server.send(idNumber, hint, data));
    }

    @Override
    public void setDeviceEnabled(final ScSmartCard smartCard, final boolean enabled) {
        final SmartCardDevice device = insertedCards.get(smartCard);
        if (device != null) {
            device.setEnabled(enabled);
        }
    }

    private SmartCardServiceApi service() {
        return serviceApi != null ? serviceApi
                : ValidateUtils.getIfPresent(PlatformServicesManagerFactoryImpl.getServiceApi(SmartCardServiceApi.class, true),
                        "No platform service implements SmartCardServiceApi");
    }
}
