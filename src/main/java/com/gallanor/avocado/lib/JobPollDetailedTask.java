/*
 * Delayed second step of a job with print settings: sends the file under manager.jobId as read
 * when the task runs.
 */
package com.gallanor.avocado.lib;

class JobPollDetailedTask implements Runnable {
    final CreateJobDetailedListener listener;

    JobPollDetailedTask(CreateJobDetailedListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.manager.queryJobStatus(this.listener.path, this.listener.manager.jobId, this.listener.listener);
    }
}
