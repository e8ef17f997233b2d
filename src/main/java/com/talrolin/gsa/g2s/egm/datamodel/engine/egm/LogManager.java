package com.talrolin.gsa.g2s.egm.datamodel.engine.egm;

import com.radblue.gsa.g2s.core.types.EgmId;

import uber.prime.utils.ClassUtil;

/**
 * Manages log files.
 */
public class LogManager extends com.radblue.gsa.g2s.datamodel.LogManager {
   /**
    * Creates a {@link LogManager} instance.
    * 
    * @param theEgmId The EGM identifier.
    */
   @ClassUtil.NewInstanceConstructor
   public LogManager(final EgmId theEgmId) {
      // Adds no behaviour; the EGM identifier goes straight to the superclass.
      super(theEgmId);
   }
}
