/*
 * Stand-in for the host simulator's master command handler (com.radblue.*): builds the EGM's command
 * handlers, the smart card one through the vendor's factory method.
 */
package com.radblue.g2s.egm.datamodel.engine.egm;

import com.radblue.g2s.egm.datamodel.engine.egm.handlers.IDReaderCommandHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.SmartCardCommandHandler;
import com.radblue.gsa.g2s.datamodel.SmartEgmConfig;

/**
 * Holds the EGM's command handlers.
 */
public abstract class MasterCommandHandler {

    private final IDReaderCommandHandler idReaderCommandHandler;
    private final SmartCardCommandHandler smartCardCommandHandler;

    protected MasterCommandHandler(final SmartEgmCommandHandlerSource source, final SmartEgmConfig config) {
        idReaderCommandHandler = new IDReaderCommandHandler(source);
        smartCardCommandHandler = createSmartCardCommandHandler(source, idReaderCommandHandler);
    }

    protected abstract SmartCardCommandHandler createSmartCardCommandHandler(SmartEgmCommandHandlerSource source,
            IDReaderCommandHandler idReaderCommandHandler);

    public SmartCardCommandHandler getSmartCardCommandHandler() {
        return smartCardCommandHandler;
    }
}
