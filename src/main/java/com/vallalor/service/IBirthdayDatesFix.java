package com.vallalor.service;

/**
 *
 * Interface to get the response from the calling method
 *
 */
interface IBirthdayDatesFix {

    /** Called when a task has finished. **/
    public void taskFinished(BirthdayDatesFix.TaskIDs taskID, Object object);

}
