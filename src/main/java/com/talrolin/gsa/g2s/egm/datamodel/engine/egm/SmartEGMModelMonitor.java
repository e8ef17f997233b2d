package com.talrolin.gsa.g2s.egm.datamodel.engine.egm;

import com.radblue.gsa.g2s.common.gui.modelviewer.ModelRepository;
import com.radblue.gsa.g2s.datamodel.CoreEgm;
import com.radblue.gsa.g2s.datamodel.SmartEGMModelMonitorImpl;

import uber.prime.utils.ClassUtil;

/**
 * Model monitoring class.
 */
public class SmartEGMModelMonitor extends SmartEGMModelMonitorImpl {
   
   /** 
    * Constructor for class. 
    * 
    * @param theEgm The top level EGM element.
    * @param theModelRepository The model repository.
    */
   @ClassUtil.NewInstanceConstructor
   public SmartEGMModelMonitor(final CoreEgm theEgm, final ModelRepository theModelRepository) {
      // Adds no behaviour of its own; monitoring is done by the superclass with the given EGM and
      // repository.
      super(theEgm, theModelRepository);
   }
}
