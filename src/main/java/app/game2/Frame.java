package app.game2;

/**
 * Класс фрейма (кадра) анимации
 */
public final class Frame {
    public int x, y, index;
}
