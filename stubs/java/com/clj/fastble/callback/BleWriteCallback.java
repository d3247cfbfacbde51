/* Stands in for FastBle's com.clj.fastble.callback.BleWriteCallback (BLE library, no registry
 * serves it): the outcome of one characteristic write, on the main thread. */
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /** The value goes in one write, so current and total are both 1. */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
