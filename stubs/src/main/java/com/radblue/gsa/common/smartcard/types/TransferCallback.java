/*
 * Stand-in for the host simulator's transfer-file progress callback (com.radblue.*).
 */
package com.radblue.gsa.common.smartcard.types;

/**
 * Told the progress and outcome of loading a transfer file.
 */
public interface TransferCallback {

    void startTransfer(int count);

    void recordTransferred(String record);

    void endTransfer(String result);
}
