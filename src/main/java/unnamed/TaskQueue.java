/*
 * Bounded runner for ManagedTask objects. Up to maxRunning tasks execute at once and the rest wait
 * in FIFO order. Each finish or cancel callback frees a slot and starts the oldest pending task.
 * The class also hosts the shared warning and error log helpers.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

public class TaskQueue {

    ArrayList running;
    ArrayList pending;
    int maxRunning;

    private TaskQueue() {
        maxRunning = 1;
    }
    
    public TaskQueue(int maxRunningTask) {
        maxRunning = 1;
        maxRunning = maxRunningTask;
        running = new ArrayList(maxRunning);
        pending = new ArrayList(10);
    }
    
    private static void printLog(int level, String msg, Throwable e) {
        try {
            Log.println(level, "PPY Offers", msg + Log.getStackTraceString(e)); 
        } catch(Exception ex) {
            Log.e("PPY Offers","Failed to log: " + ex.getMessage());
        }
    }
    
    public static void logWarning(String msg, Object... args) {
        try {
            // Formatting is applied only when arguments are given, so a message with no args is
            // logged as written.
            if (args != null && args.length != 0)
                msg = FormatUtils.format(msg, args);
            printLog(Log.WARN, msg, null);
        } catch (Exception e) {
            Log.e("PPY Offers","Failed to w: " + e.getMessage());
        }
    }
    
    public static void logError(String msg, Object... args) {
        try {
            if (args != null && args.length != 0)
                msg = FormatUtils.format(msg, args);
            printLog(Log.ERROR, msg, null);
        } catch (Exception e) {
            Log.e("PPY Offers","Failed to e: " + e.getMessage());
        }
    }

    public void cancelAll(boolean mayInterruptRunning) {
        if (mayInterruptRunning) {
            Iterator i = running.iterator();
            while (i.hasNext())
                ((ManagedTask) i.next()).cancel(true);
        }
        // Both lists are cleared in either mode; tasks left running after cancelAll(false) later
        // report a finish that finds no entry and logs a warning.
        running.clear();
        pending.clear();
    }

    /**
     * Returns true only if the task started at once; false means it was queued, not refused.
     */
    public boolean enqueue(ManagedTask managedTask) {
        boolean success = false;
        managedTask.setQueue(this);
        if (running.size() < maxRunning) {
            success = true;
            running.add(managedTask);
            managedTask.execute();
        } else {
            pending.add(managedTask);
        }
        return success;
    }

    public void onTaskCancelled(ManagedTask task) {
        // A cancelled task may be running or still pending, so both lists are searched.
        if (!running.remove(task) && !pending.remove(task)) {
            logWarning("task %s not found in pending or queue, size %d", task, pending.size());
        }
        if (running.size() < maxRunning && pending.size() > 0) {
            task = (ManagedTask) pending.remove(0);
            running.add(task);
            task.execute();
        }
    }
    
    public void onTaskFinished(ManagedTask task) {
        if (!running.remove(task)) {
            logWarning("task %s not found in pending, %d", task, running.size());
        }

        // Frees the finished task's slot and starts the oldest pending task. With maxRunning 3,
        // for example, a fourth enqueued task waits until one of the first three finishes.
        if (running.size() < maxRunning && !pending.isEmpty()) {
            task = (ManagedTask) pending.remove(0);
            running.add(task);
            task.execute();
        }
    }
}
