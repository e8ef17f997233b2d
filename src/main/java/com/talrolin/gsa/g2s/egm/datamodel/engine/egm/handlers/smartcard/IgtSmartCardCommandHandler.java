package com.talrolin.gsa.g2s.egm.datamodel.engine.egm.handlers.smartcard;

import com.talrolin.gsa.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.igt.IgtScapHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmCommandHandlerSource;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.IDReaderCommandHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.SmartCardCommandHandler;
import com.radblue.g2s.egm.datamodel.engine.egm.handlers.smartcard.scap.ScapHandler;
import com.radblue.gsa.common.smartcard.services.SmartCardServiceApi;

/**
* Handles classes that are specific to the IGT SmartCard binding.
*/
public class IgtSmartCardCommandHandler extends SmartCardCommandHandler {

   /**
    * Creates a {@link IgtSmartCardCommandHandler} instance.
    * 
    * @param theCommandHandlerSource The command handler source.
    * @param theIdReaderHandler The handler for ILS messages.
    */
   public IgtSmartCardCommandHandler(final SmartEgmCommandHandlerSource theCommandHandlerSource, final IDReaderCommandHandler theIdReaderHandler) {
      super(theCommandHandlerSource, theIdReaderHandler);
   }
   
   /**
    * Creates a {@link IgtSmartCardCommandHandler} instance with a given smart card service.
    * 
    * @param theCommandHandlerSource The command handler source.
    * @param theIdReaderHandler The handler for ILS messages.
    * @param theSmartCardServiceApi The smart card interface.
    */
   public IgtSmartCardCommandHandler(final SmartEgmCommandHandlerSource theCommandHandlerSource, final IDReaderCommandHandler theIdReaderHandler,
         final SmartCardServiceApi theSmartCardServiceApi) {
      super(theCommandHandlerSource, theIdReaderHandler, theSmartCardServiceApi);
   }
   
   /**
    * Called by the superclass to build its SCAP handler. Passing this makes the command handler
    * the ScapSource through which the IGT handler posts messages and enables or disables the
    * device.
    */
   @Override
   protected ScapHandler createScapHandler() {
      return new IgtScapHandler(this);
   }
}
