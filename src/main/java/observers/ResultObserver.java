/*
 * Receives one outcome per request, from the thread that finished it.
 */
package observers;

/** Told the outcome of an asynchronous request. */
public abstract class ResultObserver<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(Throwable e);
}
