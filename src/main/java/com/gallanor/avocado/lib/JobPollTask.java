/*
 * Delayed second step of a basic job: sends the file under manager.jobId as read when the task
 * runs.
 */
package com.gallanor.avocado.lib;

class JobPollTask implements Runnable {
    final CreateJobBasicListener listener;

    JobPollTask(CreateJobBasicListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.manager.queryJobStatus(this.listener.path, this.listener.manager.jobId, this.listener.listener);
    }
}
