package com.talrolin.gsa.g2s.commands;

import uber.prime.utils.ClassUtil;

/**
 * A factory to create device status objects.
 * 
 * The constructor is marked so that this factory can be instantiated
 * via reflection.
 */
public final class G2sDeviceStatusFactory extends com.radblue.gsa.g2s.commands.G2sDeviceStatusFactory
{
    /**
     * Creates the factory.
     */
    @ClassUtil.NewInstanceConstructor
    public G2sDeviceStatusFactory()
    {
        // No state or behavior of its own; everything comes from the superclass, and the
        // annotation enables reflective creation.
        super();
    }
}
