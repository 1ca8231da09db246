/*
 * Declares a single callback taking a task id and request object.
 */
package app.game;

/**
 * 结果回调接口。
 */
public interface Callback {

    void onResult(int taskId, Object loginRequestId);
}
