/*
 * Receives the outcome of an operation, identified by an integer id, together with its result
 * object.
 */
package app.game2;

public interface ResultCallback {

    void onResult(int opId, Object result);
}
