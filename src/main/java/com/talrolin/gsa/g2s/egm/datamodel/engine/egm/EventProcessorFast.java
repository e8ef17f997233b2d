package com.talrolin.gsa.g2s.egm.datamodel.engine.egm;

import com.radblue.g2s.egm.datamodel.engine.egm.EventProcessorSource;

import uber.prime.utils.ClassUtil;

/**
 * Shares its simple name with the superclass, so the superclass has to be written with its full
 * package name.
 */
public final class EventProcessorFast extends com.radblue.g2s.egm.datamodel.engine.egm.EventProcessorFast {
   
   /**
    * Creates a {@link EventProcessorFast} instance.
    * 
    * @param theSource The source of information.
    */
   @ClassUtil.NewInstanceConstructor
   public EventProcessorFast(final EventProcessorSource theSource) {
      super(theSource);
   }
}
