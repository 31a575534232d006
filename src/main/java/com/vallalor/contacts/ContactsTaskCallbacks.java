package com.vallalor.contacts;

/**
 * isCanceled tells whether the task with taskId was canceled rather than completed.
 */
interface ContactsTaskCallbacks {
    /**
     * Notifies the activity that a task with taskId has finished
     */
    void taskFinished(ContactActivity.TaskIDs taskId, boolean isCanceled);
}
