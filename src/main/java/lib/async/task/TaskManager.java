package lib.async.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks under ids, one process-wide instance, so a screen that is created again finds its task under the same
 * id. A task's end is handed, on the main thread, to the callback set for its id; when none is set (the screen is
 * stopped) it waits for the next setCallback.
 */
public final class TaskManager {

    private static TaskManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Task> running = new HashMap<>();
    private final Map<Integer, Task> finished = new HashMap<>();
    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public interface Callback<Progress, Result> {
        void onFinished(Task task, Result result);
    }

    public static synchronized TaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void start(int id, Task task) {
        running.put(id, task);
        finished.remove(id);
        executor.execute(() -> {
            task.execute();
            handler.post(() -> {
                if (running.get(id) == task) {
                    running.remove(id);
                    finished.put(id, task);
                    deliver(id);
                }
            });
        });
    }

    public boolean isRunning(int id) {
        return running.containsKey(id);
    }

    public void setCallback(int id, Callback callback) {
        callbacks.put(id, callback);
        // A task that ended while no callback was set is handed over after the caller's own step.
        handler.post(() -> deliver(id));
    }

    public void removeCallback(int id) {
        callbacks.remove(id);
    }

    private void deliver(int id) {
        Callback callback = callbacks.get(id);
        Task task = finished.get(id);
        if (callback != null && task != null) {
            finished.remove(id);
            callback.onFinished(task, task.getResult());
        }
    }
}
