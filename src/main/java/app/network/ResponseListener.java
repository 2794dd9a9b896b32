/*
 * Callback taking a network task, an int result and an object.
 */
package app.network;

public interface ResponseListener {
    public abstract void onNetworkFinished(NetworkTask task, int result, Object object);
}
