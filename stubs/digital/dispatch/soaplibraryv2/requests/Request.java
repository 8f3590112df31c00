// Request base of the dispatch stand-in (see digital.dispatch.soaplibraryv2.DispatchServer). send()
// runs the call on its caller's thread (the app's AsyncTasks give the thread) and gives its answer;
// a cancelled request's answer is ignored by its caller.
package digital.dispatch.soaplibraryv2.requests;

public abstract class Request<T> {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public abstract T send();
}
