package app.game;

import javax.microedition.lcdui.Graphics;

/**
 * 屏幕基类。
 */
public abstract class ScreenBase2 {

    /**
     * 绘制屏幕内容。
     *
     * @param g 用于绘制的 Graphics 对象
     */
    protected abstract void paintScreen(Graphics g);

    /**
     * 键盘按下事件处理。
     *
     * @param keyCode 按下的键码
     */
    protected abstract void onKeyPressed(int keyCode);

    /**
     * 键盘释放事件处理。
     *
     * @param keyCode 释放的键码
     */
    protected abstract void onKeyReleased(int keyCode);

    /**
     * 指针按下事件处理。
     *
     * @param x 按下点的 X 坐标
     * @param y 按下点的 Y 坐标
     */
    protected abstract void onPointerPressed(int x, int y);

    /**
     * 指针释放事件处理。
     *
     * @param x 释放点的 X 坐标
     * @param y 释放点的 Y 坐标
     */
    protected abstract void onPointerReleased(int x, int y);

    /**
     * 指针拖动事件处理。
     *
     * @param x 拖动后的 X 坐标
     * @param y 拖动后的 Y 坐标
     */
    protected abstract void onPointerDragged(int x, int y);
}
