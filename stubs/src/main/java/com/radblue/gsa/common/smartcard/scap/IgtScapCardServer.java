/*
 * Stand-in for the IGT card server, which can't be had here: a small working replacement that knows
 * the cards and STMs of the transfer files it is given and answers each SCAP report transaction.
 */
package com.radblue.gsa.common.smartcard.scap;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransaction;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransactionResponse;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapResponseCode;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModule;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSecureTransferModules;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCard;
import com.talrolin.gsa.g2s.common.smartcard.transfer.types.IgtTransferSmartCards;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Answers a report with DEVICE_NOT_AUTHORIZED for an unknown STM, CARD_NOT_FOUND for an unknown card,
 * CARD_DISABLED (and blocked) for a blocked card, TRAN_SEQ_MISMATCH for a card transaction id below the
 * last one seen, MAX_CARD_BALANCE_EXCEEDED for a balance above the card's maximum, and SUCCESS otherwise.
 */
public final class IgtScapCardServer implements ScapCardServer {

    private final Map<Long, IgtTransferSmartCard> cards = new HashMap<>();
    private final Map<Long, Long> lastTransactionIds = new HashMap<>();
    private final Set<Long> stmSerialNumbers = new HashSet<>();

    public IgtScapCardServer(final IgtTransferSmartCards smartCards, final IgtTransferSecureTransferModules stms) {
        for (final IgtTransferSmartCard card : smartCards.getSmartCards()) {
            cards.put(Long.parseLong(card.getCardId()), card);
            lastTransactionIds.put(Long.parseLong(card.getCardId()), card.getTransactionId());
        }
        for (final IgtTransferSecureTransferModule stm : stms.getStms()) {
            stmSerialNumbers.add(Long.parseLong(stm.getSerialNumber()));
        }
    }

    @Override
    public synchronized byte[] send(final String idNumber, final String hint, final byte[] request) {
        final IgtScapReportTransaction report = IgtScapReportTransaction.newInstance(request);
        final IgtScapReportTransactionResponse response = new IgtScapReportTransactionResponse(report);
        final long cardId = Long.parseLong(report.getCardId());
        final IgtTransferSmartCard card = cards.get(cardId);
        if (!stmSerialNumbers.contains(Long.parseLong(report.getStmSerialNumber()))) {
            response.responseCode(IgtScapResponseCode.SMARTCARD_DEVICE_NOT_AUTHORIZED);
        } else if (card == null) {
            response.responseCode(IgtScapResponseCode.SMARTCARD_CARD_NOT_FOUND);
        } else if (card.isCardBlocked()) {
            response.responseCode(IgtScapResponseCode.SMARTCARD_CARD_DISABLED).cardBlocked(true);
        } else if (report.getCardTransactionId() < lastTransactionIds.get(cardId)) {
            response.responseCode(IgtScapResponseCode.SMARTCARD_TRAN_SEQ_MISMATCH);
        } else {
            lastTransactionIds.put(cardId, report.getCardTransactionId());
            if (report.getCurrentBalance() > card.getMaxBalanceAmt().getValueInCents()) {
                response.responseCode(IgtScapResponseCode.SMARTCARD_MAX_CARD_BALANCE_EXCEEDED);
            }
        }
        return response.toByteArray();
    }
}
