/*
 * Runs the host side of the smart card flow from start to finish and prints what happens along the
 * way. It picks XML-file or Derby storage for the smart card service and wraps the IGT card server
 * so that each SCAP request and its answer are decoded and printed. It then loads the card and STM
 * transfer files, builds and starts an EGM, and moves money on one card to the EGM and back again.
 * The service and the card server are registered with the platform before the EGM is built. The
 * STM export reads the device's STM only after both transfers, so the exported transaction id
 * includes them.
 */
package example;

import com.radblue.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.radblue.gsa.common.smartcard.scap.IgtScapCardServer;
import com.radblue.gsa.common.smartcard.scap.ScapCardServer;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceImpl;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.common.smartcard.types.TransferCallback;
import com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmImpl;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.SmartCardCommandHandler;
import com.radblue.common.derby.DerbyNetworkServer;
import com.radblue.gsa.g2s.core.enums.ScDirection;
import com.radblue.gsa.g2s.core.types.DeviceId;
import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;
import com.radblue.gsa.g2s.core.types.G2sAmount;
import com.radblue.gsa.g2s.datamodel.SmartEgmConfig;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransaction;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransactionResponse;
import com.talrolin.gsa.g2s.common.smartcard.services.strategies.IgtSmartCardDatabaseStrategy;
import com.talrolin.gsa.g2s.common.smartcard.transfer.processor.TransferProcessor;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModule;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModules;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCards;
import com.talrolin.gsa.g2s.core.types.SchemaLoader;
import com.talrolin.gsa.g2s.devices.IgtSmartCardDevice;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Does the host's part for the plug-in: registers the smart card service and the card server, loads the
 * transfer files, builds and starts the EGM from its config, inserts a card, transfers to and from the
 * EGM, prints the SCAP messages, the card and the device, writes the config and an STM export, and shuts
 * down.
 * <p>
 * Arguments: config, smart-cards file, STMs file, output folder, card id, cents to the EGM, cents from
 * the EGM, and "derby" to keep the records in Derby rather than in XML files.
 * </p>
 */
public final class IgtSmartCardExample {

    /**
     * Hidden, since all the work happens in the static main.
     */
    private IgtSmartCardExample() {
    }

    /**
     * Arguments are read by position, so fewer than seven throws ArrayIndexOutOfBoundsException;
     * the eighth argument is optional.
     */
    public static void main(final String[] args) throws Exception {
        final File out = new File(args[3]);
        // Creates the output folder and any missing parents; a folder that already exists is left
        // alone.
        out.mkdirs();
        // Derby is chosen only when an eighth argument equals "derby" exactly, including case; any
        // other value, or no eighth argument, keeps XML files.
        final boolean derby = args.length > 7 && "derby".equals(args[7]);
        // A Derby folder already set as a system property wins; otherwise the database goes under
        // out/derby. The property is set before the strategy below is constructed.
        if (derby && System.getProperty(DerbyNetworkServer.FOLDER_PROPERTY) == null) {
            System.setProperty(DerbyNetworkServer.FOLDER_PROPERTY, new File(out, "derby").getPath());
        }
        final G2SSchemaVersion schema = G2SSchemaVersion.getInstance(SchemaLoader.class);
        // The no-argument strategy keeps records in Derby; the two-path form keeps cards in
        // cards.xml and STMs in stms.xml inside the output folder.
        final SmartCardServiceApi service = new SmartCardServiceImpl(derby ? new IgtSmartCardDatabaseStrategy()
                : new IgtSmartCardDatabaseStrategy(new File(out, "cards.xml").getPath(), new File(out, "stms.xml").getPath()));
        final File cards = new File(args[1]);
        final File stms = new File(args[2]);
        // The card server is built from the same two transfer files that are loaded into the
        // service further down.
        final ScapCardServer server = new IgtScapCardServer(IgtTransferSmartCards.getInstance(cards),
                IgtTransferSecureTransferModules.getInstance(stms));
        final PlatformServicesManagerFactoryImpl platform = PlatformServicesManagerFactoryImpl.newInstance();
        platform.register(SmartCardServiceApi.class, service);
        // Registers a wrapper rather than the server itself: every exchange is forwarded
        // unchanged, and the server's answer is returned as it is once both messages have been
        // printed.
        platform.register(ScapCardServer.class, (idNumber, hint, request) -> {
            // The server is called before anything is printed, so a failing send throws without
            // any dump.
            final byte[] answer = server.send(idNumber, hint, request);
            try {
                IgtScapReportTransaction.newInstance(request).dump(System.out);
                IgtScapReportTransactionResponse.newInstance(answer).dump(System.out);
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
            return answer;
        });

        // Prints the progress of a file load: the record count first, then each record indented,
        // then the result line.
        final TransferCallback callback = new TransferCallback() {
            @Override
            public void startTransfer(final int count) {
                System.out.println("Loading " + count + " records");
            }

            @Override
            public void recordTransferred(final String record) {
                System.out.println("  " + record);
            }

            @Override
            public void endTransfer(final String result) {
                System.out.println(result);
            }
        };
        // Each file gets its own processor; because they share one callback, the output of the
        // card load and the STM load appears one after the other.
        new TransferProcessor(callback).loadSmartCards(cards);
        new TransferProcessor(callback).loadSecureTransferModules(stms);

        // The result of validate() is only printed, so an EGM with problems is still started.
        final SmartEgmImpl egm = SmartEgmImpl.newInstance(SmartEgmConfig.load(new File(args[0])));
        System.out.println("EGM " + egm.getClass().getName() + ", schema " + egm.getSchemaVersion() + ", problems " + egm.validate());
        egm.start();
        // Takes the first device; the cast fails if the config gives that device a type other than
        // IgtSmartCardDevice.
        final IgtSmartCardDevice device = (IgtSmartCardDevice) egm.getDevice(DeviceId.FIRST);
        final SmartCardCommandHandler handler = egm.getCommandHandler().getSmartCardCommandHandler();

        final ScSmartCard card = handler.insertCard(device, args[4]);
        // Arguments are cents and amounts here are millicents, so "250" becomes 250000; a
        // non-numeric argument throws NumberFormatException.
        final long toEgm = Long.parseLong(args[5]) * 1000L;
        final long fromEgm = Long.parseLong(args[6]) * 1000L;
        // Transaction ids 1 and 2 tell the two transfers apart; only each result's exception is
        // printed.
        System.out.println("To EGM: " + handler.transfer(card, 1L, egm.getEgmId().getEgmId(), ScDirection.TO_EGM,
                G2sAmount.getInstance(toEgm, 0L, 0L)).getException());
        System.out.println("From EGM: " + handler.transfer(card, 2L, egm.getEgmId().getEgmId(), ScDirection.FROM_EGM,
                G2sAmount.getInstance(fromEgm, 0L, 0L)).getException());
        System.out.println(card);
        // Printed after both transfers, so the STM transaction id shown has moved past them.
        System.out.println(device + " STM " + device.getStm().getSerialNumber() + " transaction " + device.getStm().getTransactionId());

        // The config is saved while the EGM is still running and before the card is removed.
        egm.saveConfig(new File(out, "egm-config.xml"));
        handler.removeCard(card);
        // Re-reads the original STM file, so every module in the export starts with the values
        // from that file.
        final IgtTransferSecureTransferModules export = IgtTransferSecureTransferModules.getInstance(stms);
        for (final IgtTransferSecureTransferModule module : export.getStms()) {
            // Serial numbers must match exactly; only the module with the device STM's serial
            // takes its transaction id, and with no match the export equals the input.
            module.setTransactionId(device.getStm().getSerialNumber().equals(module.getSerialNumber())
                    ? device.getStm().getTransactionId() : module.getTransactionId());
        }
        export.saveAs(new File(out, "stms-export.xml"));
        // The EGM stops before the service, so storage is closed last.
        egm.shutdown();
        service.shutdown();
        System.out.println("Wrote " + new File(out, "egm-config.xml") + " and " + new File(out, "stms-export.xml"));
    }
}
