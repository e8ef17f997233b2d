package com.talrolin.gsa.g2s.commands;

import com.radblue.gsa.g2s.core.types.G2SSchemaVersion;

import uber.prime.utils.ClassUtil;

/**
 * A factory to create log entry objects.
 * 
 * The constructor is marked so that this factory can be instantiated
 * via reflection.
 */
public class G2sLogEntryFactory extends com.radblue.gsa.g2s.commands.G2sLogEntryFactory
{
    /**
     * Reflective creation goes through this constructor, so it keeps its single schema-version
     * parameter.
     */
    @ClassUtil.NewInstanceConstructor
    public G2sLogEntryFactory(final G2SSchemaVersion schemaVersion)
    {
        super(schemaVersion);
    }
}
