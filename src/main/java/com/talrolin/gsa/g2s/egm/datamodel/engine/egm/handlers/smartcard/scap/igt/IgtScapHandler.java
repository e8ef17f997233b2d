/*
 * Turns IGT SCAP smart card traffic into card state. post builds a report transaction and hands
 * its hint and bytes to the source, and handleMessage parses the returned bytes into a response.
 * That response updates the card's flags and, unless the response ends processing, also updates
 * the log entry it refers to. Both paths check types first and then cast the generic card, device
 * and log entry to their IGT forms. The source given at construction is the handler's only link
 * back to the device, for posting and for enabling or disabling it.
 */
package com.talrolin.gsa.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.igt;

import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransaction;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.IgtScapReportTransactionResponse;
import com.talrolin.gsa.g2s.common.smartcard.scap.igt.types.IgtScapLogEntry;
import com.talrolin.gsa.g2s.common.smartcard.types.IgtScSmartCard;
import com.talrolin.gsa.g2s.devices.IgtSmartCardDevice;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.ScapHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.radblue.RadBlueScapHandler;
import com.radblue.gsa.common.smartcard.types.ScLogEntry;
import com.radblue.gsa.common.smartcard.types.ScSmartCard;
import com.radblue.gsa.g2s.devices.SmartCardDevice;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.logger.LoggerFacade;
import uber.prime.logger.ModernLogger;
import uber.prime.utils.ValidateUtils;

/**
* Handles IGT version of SCAP.
*/
public final class IgtScapHandler implements ScapHandler {
   private final ModernLogger logger;
   /**
    * Receives posted transactions and device enable changes; required non-null at construction.
    */
   private final ScapSource source;

   /**
    * Creates a {@link IgtScapHandler} instance.
    * 
    * @param theSource The source of information.
    */
   public IgtScapHandler(final ScapSource theSource) {
      source = ValidateUtils.notNull(theSource);
      logger = LoggerFacade.getInstanceByClassName(RadBlueScapHandler.class);
   }

   /**
    * theData is parsed before the card is cast, and card-level results can end handling early; an
    * expired-card response turns cashless off and returns, leaving its log entry unchanged.
    */
   @Override
   public void handleMessage(ScSmartCard theSmartCard, String theIdNumber, String theHint, byte[] theData) {
      logger.infof("Handle message: %s [%s] [%s].", theSmartCard.getIdNumber(), theIdNumber, theHint);
      
      // The type checks here and in post guard the casts that follow.
      ValidateUtils.isInstanceOf(theSmartCard, IgtScSmartCard.class);
      final IgtScapReportTransactionResponse response = IgtScapReportTransactionResponse.newInstance(theData);
      
      IgtScSmartCard igtSmartCard = (IgtScSmartCard)theSmartCard;
      if(updateSmartCard(igtSmartCard, response)) {
         // Stop EGM and/or get-out immediately.
         return;
      }
      
      updateLogEntry(theSmartCard, response);      
   }

   /**
    * theLogEntry is optional, and null chooses the card-snapshot form of the transaction.
    */
   @Override
   public void post(final ScSmartCard theSmartCard, SmartCardDevice theSmartCardDevice, ScLogEntry theLogEntry,
         boolean theLastTransactionFlag) {
      logger.infof("Post %s %s %s", theSmartCard, theSmartCardDevice, theLogEntry);
      
      ValidateUtils.isInstanceOf(theSmartCard, IgtScSmartCard.class);
      ValidateUtils.isInstanceOf(theSmartCardDevice, IgtSmartCardDevice.class);
      
      if(theLogEntry != null) {
          ValidateUtils.isInstanceOf(theLogEntry, IgtScapLogEntry.class);
      }
      
      IgtScSmartCard igtSmartCard = (IgtScSmartCard)theSmartCard;
      IgtSmartCardDevice igtSmartCardDevice = (IgtSmartCardDevice) theSmartCardDevice;
      IgtScapLogEntry igtLogEntry = (theLogEntry != null) ? (IgtScapLogEntry)theLogEntry : null;
      
      IgtScapReportTransaction reportTransaction = null;
      
      // With a log entry, the transaction is built from that entry and the last-transaction flag;
      // without one it is built from the card, the device's STM and the EGM id, and the flag is
      // unused.
      if(igtLogEntry != null) {
         reportTransaction = new IgtScapReportTransaction(igtLogEntry, theLastTransactionFlag);
      } else {
         reportTransaction = new IgtScapReportTransaction(igtSmartCard, igtSmartCardDevice.getStm(), theSmartCardDevice.getEgmId().getEgmId());
      }
      
      // The card's own id number is passed as the id argument, alongside the transaction's hint
      // and serialized bytes.
      source.post(theSmartCard, theSmartCard.getIdNumber(), reportTransaction.getSmartCardMsgHint(), reportTransaction.toByteArray());
   }
   
   /**
    * A response naming no known log entry only logs a warning and returns, while an entry of any
    * other type throws.
    */
   private void updateLogEntry(final ScSmartCard theSmartCard, final IgtScapReportTransactionResponse theResponse) {
      ScLogEntry logEntry = theSmartCard.getLogEntry(theResponse.getRequestReference());
      if(logEntry == null) {
         logger.warnf("SCAP response references a log entry %d that does not exist.", theResponse.getRequestReference());
         return;
      }
         
      if (logEntry instanceof IgtScapLogEntry igtLogEntry) {
         igtLogEntry.update(theResponse);
      } else {
         throw new UberRuntimeException("Programming error. Log Entry MUST be of type IgtScapLogEntry.");
      }
   }
   
   /**
    * Update the smart card data instance.
    * 
    * @param theSmartCard The smart card data instance.
    * @param theResponse The response message containing updates for smart card data.
    * 
    * @return Returns true if stop EGM; otherwise, false.
    */
   private boolean updateSmartCard(final IgtScSmartCard theSmartCard, final IgtScapReportTransactionResponse theResponse) {
      
      // Copied as a string on every response before any code is checked, so it is updated even
      // when a stop code returns early.
      theSmartCard.setCardBlocked(Boolean.toString(theResponse.isCardBlocked()));
      
      // Adjust SmartCard controller based on response from card service.
      switch(theResponse.getResponseCode()) {
         // SAM-Generated messages.
         case SMARTCARD_DEVICE_NOT_AUTHORIZED:   // Put EGM into service mode.
         // Device and SAM authorization failures disable the device and stop processing.
         case SMARTCARD_SAM_NOT_AUTHORZIED:      // Put EGM into service mode.
         case SMARTCARD_BANNED_SAM:              // Put EGM into service mode.
            source.setDeviceEnabled(theSmartCard, false);
            return true;

         // Card Validity.
         case SMARTCARD_CARD_NOT_FOUND:          // Smart Card not cached by card server.
         // Card validity failures turn cashless off and stop, but leave the device's enabled state
         // as it was.
         case SMARTCARD_CARD_DISABLED:
         case SMARTCARD_CARD_INVALID:
         case SMARTCARD_CARD_EXPIRED: 
         case SMARTCARD_BALANCE_MISMATCH:
         case SMARTCARD_SIGNATURE_MISMATCH: 
         case SMARTCARD_TRAN_SEQ_MISMATCH:
            theSmartCard.setCashlessEnabled("false");
            return true;
            
         // Sets the flag and goes on to the card-state check, without changing device or cashless
         // state.
         case SMARTCARD_MAX_CARD_BALANCE_EXCEEDED:  
            theSmartCard.setMaxBalanceExceeded("true");
            break;
            
         // Any other code re-enables the device and cashless and clears the max-balance flag,
         // undoing earlier failures.
         default:
            source.setDeviceEnabled(theSmartCard, true);
            theSmartCard.setCashlessEnabled("true");
            theSmartCard.setMaxBalanceExceeded("false");
            break;
      }

      
      // Use card state to stop card out.
      switch (theResponse.getCardState()) {
         // Reached only when the response code did not stop processing; a closed or expired card
         // turns cashless off even after the default branch turned it on.
         case SMARTCARD_STATE_CLOSED:
         case SMARTCARD_STATE_EXPIRED:
            theSmartCard.setCashlessEnabled("false");
            return true;
            
         // A recycled card has cashless turned back on.
         case SMARTCARD_STATE_RECYCLED:
            theSmartCard.setCashlessEnabled("true");
            break;

      default:
         break;
      }
      
      // False lets handleMessage go on to update the referenced log entry.
      return false;
   }
}
