package com.talrolin.gsa.g2s.egm.datamodel.engine.egm;

import com.radblue.gsa.g2s.datamodel.SmartEgmConfig;

import uber.prime.utils.ClassUtil;

/**
 * Shares its simple name with the superclass, which is therefore referenced by its full package
 * name.
 */
public class SmartEgmImpl extends com.radblue.g2s.egm.datamodel.engine.egm.SmartEgmImpl {

   /**
    * Creates a {@link SmartEgmImpl} instance.
    * 
    * @param theFileConfig The configuration data.
    */
   @ClassUtil.NewInstanceConstructor
   public SmartEgmImpl(final SmartEgmConfig theFileConfig) {
      super(theFileConfig);
   }
}
