package com.talrolin.gsa.g2s.common.smartcard.scap.igt;

/**
 * The SCAP protocol version names.
 */
public final class IgtScapProtocolVersion
{
    /** The name of IGT's special SCAP Protocol Version. */
    public static final String IGT_SCAP_PROTOCOL_VERSION = "IGT_SCAP_Rev1";
    
    /** Hidden. */
    private IgtScapProtocolVersion()
    {
        // Private so the class only holds the constant and is never instantiated.
        super();
    }
}
