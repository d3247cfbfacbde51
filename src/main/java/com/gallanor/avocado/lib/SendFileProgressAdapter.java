/*
 * Passes progress and end events straight through to the job's SendFileListener, unchanged;
 * manager is stored but not read by this class.
 */
package com.gallanor.avocado.lib;

import com.gallanor.avocado.lib.wlan.ProgressListener;
import com.gallanor.laser.GallanorError;

/**
 * Passes the file transfer's progress and end to the job's SendFileListener.
 */
class SendFileProgressAdapter implements ProgressListener {
    final AvocadoManager manager;
    final SendFileListener listener;

    SendFileProgressAdapter(AvocadoManager manager, SendFileListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onProgressChange(boolean success, int progress, GallanorError error) {
        // No filtering or rescaling happens here: the percent value and the error reach the
        // listener as given.
        listener.onProgressChange(success, progress, error);
    }

    @Override
    public void onFinished(boolean success, GallanorError error) {
        listener.onFinished(success, error);
    }
}
