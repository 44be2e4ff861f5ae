package lib.async.task;

/**
 * One piece of background work that a {@link TaskManager} runs: its parameters, and once it has run, whether it
 * succeeded, its result or the exception it failed with.
 */
public abstract class Task<Params, Progress, Result> {

    private Params params;
    private Result result;
    private Exception exception;

    public void setParams(Params params) {
        this.params = params;
    }

    /** The work itself, run off the main thread with the parameters set before the start. */
    protected abstract Result run(Params params) throws Exception;

    final void execute() {
        try {
            result = run(params);
        } catch (Exception e) {
            exception = e;
        }
    }

    Result getResult() {
        return result;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }
}
