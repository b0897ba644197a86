/* Stand-in for com.pcbsys.foundation.threads.fScheduledTask of the messaging realm server's client library (com.pcbsys.*, not served anywhere): a task run again after the interval reSchedule gives. */
package com.pcbsys.foundation.threads;

public abstract class fScheduledTask {
    public abstract void execute();

    public abstract long reSchedule();
}
