/*
 * Runs Task objects on a shared executor, with an optional delay, tag and key. Tasks sharing a key
 * run one at a time. While a queued task with that key exists, a new one is only recorded in the
 * static tasks list. When a keyed task finishes, it removes itself and submits the first waiting
 * task with the same key, recomputing that task's remaining delay. The tasks list is guarded by
 * the TaskScheduler class lock, which execute and finishTask both hold.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskScheduler {

    public static final Executor DEFAULT_EXECUTOR;

    static {
        // The pool has twice the core count, e.g. 4 cores give 8 threads; being a
        // ScheduledExecutorService is what lets delayed tasks run.
        final int coreCount = Runtime.getRuntime().availableProcessors();
        DEFAULT_EXECUTOR =  Executors.newScheduledThreadPool(coreCount * 2);
    }

    private static Executor executor = DEFAULT_EXECUTOR;

    /**
     * Holds the key of the task running on the current thread: set in run and cleared in
     * finishTask.
     */
    private static final ThreadLocal<String> currentTaskName = new ThreadLocal<>();

    public static final TaskListener NOOP_LISTENER = new TaskListener() {};
    private static final List<Task> tasks;

    static {
        tasks = new ArrayList<>();
    }

    private TaskScheduler(){}

    /**
     * Not synchronized itself, so callers must hold the TaskScheduler class lock, as finishTask
     * does. It removes and returns the first task with an equal key, or null when none matches.
     */
    static Task findPendingTask(String key) {
        for (int i = 0, size = tasks.size(); i < size; i++) {
            Task task = tasks.get(i);
            if (key.equals(task.key)) {
                return tasks.remove(i);
            }
        }

        return null;
    }

    public static synchronized void execute(Task task) {
        // Tagged or keyed tasks are tracked so that finishTask can remove them later and hand on
        // waiting tasks.
        if (task.tag != null || task.key != null) {
            tasks.add(task);
        }

        if (task.key != null) {
            String taskKey = task.key;

            boolean hasTask = false;
            for (Task aTask : tasks) {
                //If having a queued task with the same "key"
                if (aTask.queued && taskKey.equals(aTask.key)) {
                    hasTask = true;
                    break;
                }
            }

            if (hasTask) {
                // The new task stays in tasks, unqueued, until finishTask of the running task with
                // the same key resubmits it.
                return;
            }
        }

        task.queued = true;

        // A positive delay needs a ScheduledExecutorService; zero-delay tasks go to submit or
        // execute on any executor.
        if (task.delayMs > 0) {
            if (!(executor instanceof ScheduledExecutorService)) {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }

            ((ScheduledExecutorService) executor).schedule(task, task.delayMs, TimeUnit.MILLISECONDS);
        } else if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).submit(task);
        } else {
            executor.execute(task);
        }
    }

    public abstract static class Task implements Runnable {

        private String tag;
        private String key;
        private long scheduledAt;
        private long delayMs;
        private AtomicBoolean started = new AtomicBoolean();
        private boolean queued;

        public Task(String tag, long delayMs, String key) {
            // Empty tag or key strings are stored as null, so "" behaves the same as no tag or
            // key.
            if (!("".equals(tag))) {
                this.tag = tag;
            }

            // With no positive delay, both delayMs and scheduledAt stay 0. scheduledAt uses
            // elapsedRealtime, which keeps counting during deep sleep and is not affected by
            // wall-clock changes.
            if (delayMs > 0) {
                this.delayMs = delayMs;
                this.scheduledAt = SystemClock.elapsedRealtime() + this.delayMs;
            }

            if (!("".equals(key))) {
                this.key = key;
            }
        }

        public abstract void runTask();

        private void finishTask() {
            if (this.tag != null || this.key != null) {
                currentTaskName.set(null);
                synchronized (TaskScheduler.class) {
                    tasks.remove(this);

                    String pendingKey = this.key;
                    if (pendingKey != null) {
                        Task pendingTask = TaskScheduler.findPendingTask(pendingKey);
                        if (pendingTask != null) {
                            if (pendingTask.delayMs != 0) {
                                // Keeps the original deadline. Created with 500 ms when the
                                // running task started, and that task finishes 300 ms later, the
                                // pending task waits 200 ms; if the deadline has passed, it waits
                                // 0.
                                pendingTask.delayMs = Math.max(0, pendingTask.scheduledAt -
                                        SystemClock.elapsedRealtime());
                            }
                            // execute is synchronized on the same class lock already held here,
                            // and Java monitors are reentrant, so this does not block.
                            TaskScheduler.execute(pendingTask);
                        }
                    }
                }
            }
        }

        @Override
        public void run() {
            // The body runs at most once per Task, even if the same instance is submitted again.
            if (started.getAndSet(true)) {
                return;
            }

            try {
                currentTaskName.set(this.key);
                runTask();
            } finally {
                // Runs even when runTask throws, so the key is released and waiting tasks with the
                // same key still get submitted.
                finishTask();
            }
        }

    }

    public interface TaskListener {
    }

}
