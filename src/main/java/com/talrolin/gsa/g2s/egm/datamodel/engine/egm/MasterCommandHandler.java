package com.talrolin.gsa.g2s.egm.datamodel.engine.egm;

import com.talrolin.gsa.g2s.egm.datamodel.engine.egm.handlers.smartcard.IgtSmartCardCommandHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmCommandHandlerSource;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.IDReaderCommandHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.SmartCardCommandHandler;
import com.radblue.gsa.g2s.datamodel.SmartEgmConfig;

import uber.prime.utils.ClassUtil;

/**
 * Smart EGM - version of the Master Command Handler.
 */
public final class MasterCommandHandler extends com.radblue.g2s.egm.datamodel.engine.egm.MasterCommandHandler {

   /**
    * Creates a {@link MasterCommandHandler} instance.
    * 
    * @param theCommandHandlerSource The source for the command handler.
    * @param theSmartEgmConfig The smart EGM configuration instance.
    */
   @ClassUtil.NewInstanceConstructor
   public MasterCommandHandler(final SmartEgmCommandHandlerSource theCommandHandlerSource, final SmartEgmConfig theSmartEgmConfig) {
      super(theCommandHandlerSource, theSmartEgmConfig);
   }

   /**
    * Factory hook called by the superclass. Returning the IGT subclass here is what routes smart
    * card commands through the IGT SCAP handler, and the ID reader handler is passed on so both
    * share it.
    */
   @Override
   protected SmartCardCommandHandler createSmartCardCommandHandler(final SmartEgmCommandHandlerSource theSource,
         final IDReaderCommandHandler theIdReaderCommandHandler) {
      return new IgtSmartCardCommandHandler(theSource, theIdReaderCommandHandler);
   }

}
