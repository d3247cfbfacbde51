package com.gallanor.avocado.lib.wlan;

import com.gallanor.laser.GallanorError;

/**
 * Progress of a file transfer in percent, then its end.
 */
public interface ProgressListener {
    void onProgressChange(boolean success, int progress, GallanorError error);

    void onFinished(boolean success, GallanorError error);
}
