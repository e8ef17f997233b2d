/*
 * Loads exported smart card or secure transaction module records from a file or stream into the
 * platform's SmartCardServiceApi, reporting progress through a TransferCallback. Each load parses
 * the input, calls startTransfer with the record count and clears all existing records of that
 * kind. It then creates or updates each record, reports it, and ends with endTransfer("Success").
 * Exceptions from parsing or loading are caught, logged and passed to endTransfer with their
 * message. Smart cards are filtered by RLT instance id, where "*" on either side matches.
 */
package com.talrolin.gsa.g2s.common.smartcard.transfer.processor;

import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModule;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModules;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCards;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCardImpl;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModule;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtSecureTransactionModuleImpl;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.radblue.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.types.TransferCallback;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;

import java.io.File;
import java.io.InputStream;

import uber.prime.logger.LoggerFacade;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.ValidateUtils;

public class TransferProcessor {

    /**
     * As the processor's instance id it accepts every card, and as a card's instance id it lets
     * every processor load that card.
     */
    private static final String WILD_CARD_INSTANCE = "*";

    /**
     * Looked up from the platform services manager in the main constructor, or supplied directly
     * by the test-only constructor.
     */
    private final SmartCardServiceApi api;
    private final TransferCallback callback;
    private final String rltInstanceId;
    private final G2SSchemaVersion schemaVersion;

    /**
     * Uses the wildcard instance, so this processor loads every card whatever its instance id.
     */
    @ClassUtil.NewInstanceConstructor
    public TransferProcessor(final TransferCallback callback) {
        this(callback, WILD_CARD_INSTANCE);
    }

    public TransferProcessor(final TransferCallback callback, final String rltInstanceId) {
        // Resolved once from SchemaLoader and passed to every createOrUpdate call.
        schemaVersion = G2SSchemaVersion.getInstance(SchemaLoader.class);
        this.callback = callback;
        this.rltInstanceId = rltInstanceId;

        api =
                ValidateUtils.getIfPresent(PlatformServicesManagerFactoryImpl
                        .getServiceApi(SmartCardServiceApi.class, true), "No platform service implements SmartCardServiceApi");
    }

    // This is for testing only.
    public TransferProcessor(final TransferCallback callback, final String rltInstanceId,
            final SmartCardServiceApi api) {
        // Restricts callers through ValidateUtils.callerImplements and lets tests supply their own
        // SmartCardServiceApi instead of the platform lookup.
        ValidateUtils.callerImplements("uber.core.junit.extension.UnitTest");
        schemaVersion = G2SSchemaVersion.getInstance(SchemaLoader.class);
        this.callback = callback;
        this.rltInstanceId = rltInstanceId;
        this.api = api;
    }

    /**
     * The callback receives endTransfer on both paths: "Success" from load, or the error text from
     * the catch block.
     */
    public void loadSecureTransferModules(final File file) throws Exception {

        try {
            IgtTransferSecureTransferModules modules =
                    IgtTransferSecureTransferModules.getInstance(file);
            load(modules);
        } catch (Exception e) {
            LoggerFacade.errorf(e, "Error loading STM records.");
            callback.endTransfer("Error loading STM records: " + e.getMessage());
        }
    }

    public void loadSecureTransferModules(final InputStream stream) throws Exception {

        // Unlike the file overload and both smart card loaders, this stream overload is limited to
        // unit-test callers.
        ValidateUtils.callerImplements("uber.core.junit.extension.UnitTest");

        try {
            IgtTransferSecureTransferModules modules =
                    IgtTransferSecureTransferModules.getInstance(stream);
            load(modules);
        } catch (Exception e) {
            LoggerFacade.errorf(e, "Error loading STM records.");
            callback.endTransfer("Error loading STM records: " + e.getMessage());
        }
    }

    public void loadSmartCards(final File file) throws Exception {

        try {
            IgtTransferSmartCards cards = IgtTransferSmartCards.getInstance(file);
            load(cards);
        } catch (Exception e) {
            LoggerFacade.errorf(e, "Error loading smart card records.");
            callback.endTransfer("Error loading smart card records: " + e.getMessage());
        }
    }

    public void loadSmartCards(final InputStream stream) throws Exception {

        try {
            IgtTransferSmartCards cards = IgtTransferSmartCards.getInstance(stream);
            load(cards);
        } catch (Exception e) {
            LoggerFacade.errorf(e, "Error loading smart card records.");
            callback.endTransfer("Error loading smart card records: " + e.getMessage());
        }
    }

    private void load(final IgtTransferSecureTransferModules modules) {

        LoggerFacade.infof("Loading STM records started.");

        callback.startTransfer(modules.getSize());

        // All existing STMs are removed before any new one is written, so records missing from the
        // input do not survive the load.
        api.clearAllStms();

        LoggerFacade.infof("STM records deleted.");

        for (IgtTransferSecureTransferModule module : modules.getStms()) {

            IgtSecureTransactionModule stm =
                    new IgtSecureTransactionModuleImpl(module.getSerialNumber(),
                            module.getEgmId(), module.getDeviceId(), module.getTransactionId());

            // Each record is stored before the callback hears its serial number, so a failing
            // store skips recordTransferred and goes straight to the catch block's endTransfer.
            api.createOrUpdateStm(schemaVersion, stm);
            callback.recordTransferred(stm.getSerialNumber());

            LoggerFacade.infof("Loaded STM record %s", stm.getSerialNumber());
        }

        callback.endTransfer("Success");

        LoggerFacade.infof("Loading STM records finished.");
    }

    private void load(final IgtTransferSmartCards cards) {

        LoggerFacade.infof("Loading smart cards started.");

        callback.startTransfer(cards.getSize());

        api.clearAllSmartCards();

        LoggerFacade.infof("Smart cards deleted.");

        for (IgtTransferSmartCard card : cards.getSmartCards()) {

            // A card is skipped only when both ids are specific and differ. Processor "2" with
            // card "3" skips, while card "*" or processor "*" loads. A skipped card still gets one
            // recordTransferred call with a " skipped." suffix.
            if (!rltInstanceId.equals(WILD_CARD_INSTANCE)
                    && !card.getRltInstanceId().equals(WILD_CARD_INSTANCE)
                    && !card.getRltInstanceId().equals(rltInstanceId)) {

                callback.recordTransferred(card.getSerialNumber() + " skipped.");
                continue;
            }

            IgtScSmartCard smartCard =
                    new IgtScSmartCardImpl(schemaVersion, card);

            // The callback gets the serial number, but the log line below records the id number.
            api.createOrUpdateSmartCard(schemaVersion, smartCard);
            callback.recordTransferred(smartCard.getSerialNumber());

            LoggerFacade.infof("Loaded smart card %s", smartCard.getIdNumber());
        }

        callback.endTransfer("Success");

        LoggerFacade.infof("Loading smart cards finished.");
    }
}
