/*
 * Drives touch scrolling of square cells along one axis. configure sets cell size, view rectangle,
 * axis and scroll limit. updateScroll, fed GameScreen pointer state, drags the target and drawn
 * offsets, detects taps and long holds on a cell and starts flings on release, returning a fresh
 * ScrollState. advance decays the fling and eases the drawn offset towards the target, and
 * applyClip prepares graphics at that offset. With horizontal true, pointer Y drives
 * targetX/offsetX, which applyClip applies vertically; with it false, pointer X drives
 * targetY/offsetY, applied horizontally.
 */
package app.game;

public final class ScrollPhysics {

    /**
     * The targetX/offsetX axis is active until configure passes false.
     */
    public ScrollPhysics() {
        this.horizontal = true;
    }

    public static ScrollPhysics instance;
    public int viewHeight;
    public int viewWidth;
    public int originX;
    public int originY;
    /**
     * Drawn offsets; while dragging they may overshoot the limits at half speed, and advance eases
     * them back to the target.
     */
    public int offsetX;
    public int offsetY;
    /**
     * Resting positions, clamped to [0, maxX] and [0, maxY] by each step here that moves them.
     */
    private int targetX;
    private int targetY;
    private int maxX;
    private int maxY;
    /**
     * Sixteenths of a pixel carried between advance calls.
     */
    private int springX;
    private int springY;
    private int velocityX;
    private int velocityY;
    /**
     * Hundredths of a pixel per advance call; 1000 moves the target 10 pixels.
     */
    private int flingVelocity;

    private boolean dragging;
    private boolean horizontal;
    /**
     * Pointer coordinate along the scroll axis for the last three frames, newest first.
     */
    private int[] recentTouches = new int[3];
    /**
     * Set when a press lands during a fling; that press stops the fling but cannot tap, pick a
     * cell or start a new fling.
     */
    private boolean fromFling;
    private int pressPos;
    private int holdFrames;
    /**
     * Cell picked by hold or tap, or -1; it persists until the next press or movement.
     */
    private int targetIndex;

    public int cellSize;

    private int columns;

    /**
     * Zeroes positions, velocities, limits and view size; origin, cellSize, columns, axis, drag
     * and fling state stay as they are.
     */
    public final void reset() {
        targetY = 0;
        targetX = 0;
        offsetX = 0;
        offsetY = 0;
        springY = 0;
        springX = 0;
        velocityX = 0;
        velocityY = 0;
        maxX = 0;
        maxY = 0;
        viewHeight = 0;
        viewWidth = 0;
    }

    public final ScrollState updateScroll() {
        if (horizontal) {
            int vx = originX;
            int vy = originY;
            int vw = viewHeight;
            int vh = viewWidth;
            if (GameScreen.pointerPressed) {
                // A press inside the view starts a drag; filling the history with the press
                // coordinate makes the first delta zero.
                if (!dragging && GameScreen.isPointerInside(vx, vy, vw, vh)) {
                    for (int ti = 0; ti < recentTouches.length; ti++)
                        recentTouches[ti] = GameScreen.pointerY;
                    pressPos = GameScreen.pointerY;
                    dragging = true;
                    targetIndex = -1;
                    fromFling = flingVelocity != 0;
                    flingVelocity = 0;
                } else if (dragging) {
                    holdFrames++;
                    // holding still for a few frames selects the cell under the pointer
                    if (holdFrames > 5 && pressPos == GameScreen.pointerY && !fromFling) {
                        // Moving pressPos to -1000, far from on-screen coordinates, stops this
                        // press matching the hold or tap tests again. Example: targetX 40,
                        // pointerY - vy 25 and cellSize 20 give row 3; with columns 4 and targetY
                        // + pointerX - vx = 50, col is 2 and the index 14.
                        pressPos = -1000;
                        if (columns > 1) {
                            int row = (targetX + GameScreen.pointerY - vy) / cellSize;
                            int col = (targetY + GameScreen.pointerX - vx) / cellSize;
                            targetIndex = row * columns + col;
                        } else {
                            targetIndex = (targetX + GameScreen.pointerY - vy) / cellSize;
                        }
                    }
                    int delta;
                    // Any movement since the previous frame cancels a held pick.
                    if ((delta = GameScreen.pointerY - recentTouches[0]) != 0 && targetIndex != -1) {
                        targetIndex = -1;
                    }
                    for (int i = recentTouches.length - 1; i > 0; i--)
                        recentTouches[i] = recentTouches[i - 1];
                    recentTouches[0] = GameScreen.pointerY;

                    // targetX follows the drag within [0, maxX], while offsetX follows unclamped
                    // and at half speed once outside; a 10-pixel move with offsetX at -6 shifts
                    // offsetX by 5.
                    targetX -= delta;
                    if (targetX < 0) targetX = 0;
                    if (targetX > maxX) targetX = maxX;
                    if (offsetX < 0 || offsetX > maxX) delta /= 2;
                    offsetX -= delta;
                }
            }

            boolean released = false;

            if (GameScreen.pointerDown && dragging) {
                int delta = GameScreen.pointerY - recentTouches[0];
                GameScreen.pointerDown = false;
                // A release within 20 px of the press point, with under 20 px in the last frame,
                // is a tap: the cell under the pointer, where the view is drawn, is reported, and the
                // target is kept within [0, maxX].
                if (Math.abs(delta) < 20 && Math.abs(GameScreen.pointerY - pressPos) < 20 && !fromFling) {
                    flingVelocity = 0;
                    targetX = offsetX;
                    pressPos = -1000;
                    if (columns > 1) {
                        int row = (targetX + GameScreen.pointerY - vy) / cellSize;
                        int col = (targetY + GameScreen.pointerX - vx) / cellSize;
                        targetIndex = row * columns + col;
                    } else {
                        targetIndex = (targetX + GameScreen.pointerY - vy) / cellSize;
                    }
                    if (targetX < 0) targetX = 0;
                    if (targetX > maxX) targetX = maxX;
                    holdFrames = 0;
                    released = true;
                } else if (targetIndex != -1 && holdFrames > 5) {
                    holdFrames = 0;
                    released = true;
                } else if (targetIndex == -1 && !fromFling) {
                    if (offsetX < 0) {
                        targetX = 0;
                    } else if (offsetX > maxX) {
                        targetX = maxX;
                    } else {
                        int avg = GameScreen.pointerY - recentTouches[0]
                                + (recentTouches[0] - recentTouches[1])
                                + (recentTouches[1] - recentTouches[2]);
                        int dir = avg > 10 ? 10 : (avg < -10 ? -10 : 0);
                        flingVelocity = -dir * 100;
                    }
                }
                dragging = false;
                holdFrames = 0;
                GameScreen.pointerDown = false;
            }

            // snapped is true only on the call that handles a tap or held release; index can stay
            // set on later calls, so index alone does not mark a new pick.
            ScrollState result = new ScrollState();
            result.index = targetIndex;
            result.snapped = released;
            result.isDragging = dragging;
            return result;
        } else {
            int vx = originX;
            int vy = originY;
            int vw = viewHeight;
            int vh = viewWidth;
            if (GameScreen.pointerPressed) {
                if (!dragging && GameScreen.isPointerInside(vx, vy, vw, vh)) {
                    for (int ti = 0; ti < recentTouches.length; ti++)
                        recentTouches[ti] = GameScreen.pointerX;
                    pressPos = GameScreen.pointerX;
                    dragging = true;
                    targetIndex = -1;
                    fromFling = flingVelocity != 0;
                    flingVelocity = 0;
                } else if (dragging) {
                    holdFrames++;
                    if (holdFrames > 5 && pressPos == GameScreen.pointerX && !fromFling) {
                        pressPos = -1000;
                        targetIndex = (targetY + GameScreen.pointerX - vx) / cellSize;
                    }
                    int delta;
                    if ((delta = GameScreen.pointerX - recentTouches[0]) != 0 && targetIndex != -1) {
                        targetIndex = -1;
                    }
                    for (int i = recentTouches.length - 1; i > 0; i--)
                        recentTouches[i] = recentTouches[i - 1];
                    recentTouches[0] = GameScreen.pointerX;

                    targetY -= delta;
                    if (targetY < 0) targetY = 0;
                    if (targetY > maxY) targetY = maxY;
                    if (offsetY < 0 || offsetY > maxY) delta /= 2;
                    offsetY -= delta;
                }
            }

            boolean released = false;

            if (GameScreen.pointerDown && dragging) {
                int delta = GameScreen.pointerX - recentTouches[0];
                GameScreen.pointerDown = false;
                if (Math.abs(delta) < 20 && Math.abs(GameScreen.pointerX - pressPos) < 20 && !fromFling) {
                    flingVelocity = 0;
                    targetY = offsetY;
                    pressPos = -1000;
                    targetIndex = (targetY + GameScreen.pointerX - vx) / cellSize;
                    if (targetY < 0) targetY = 0;
                    if (targetY > maxY) targetY = maxY;
                    holdFrames = 0;
                    released = true;
                } else if (targetIndex != -1 && holdFrames > 5) {
                    holdFrames = 0;
                    released = true;
                } else if (targetIndex == -1 && !fromFling) {
                    if (offsetY < 0) {
                        targetY = 0;
                    } else if (offsetY > maxY) {
                        targetY = maxY;
                    } else {
                        int avg = GameScreen.pointerX - recentTouches[0]
                                + (recentTouches[0] - recentTouches[1])
                                + (recentTouches[1] - recentTouches[2]);
                        int dir = avg > 10 ? 10 : (avg < -10 ? -10 : 0);
                        flingVelocity = -dir * 100;
                    }
                }
                dragging = false;
                holdFrames = 0;
                GameScreen.pointerDown = false;
            }

            ScrollState result = new ScrollState();
            result.index = targetIndex;
            result.snapped = released;
            result.isDragging = dragging;
            return result;
        }
    }

    /**
     * Sets only the target, so advance scrolls there gradually. Example: value 100, viewWidth 80
     * and cellSize 20 give targetX 100 - 30 = 70 before clamping to [0, maxX]; the other branch
     * uses viewHeight and maxY.
     */
    public final void centerOn(int value) {
        if (horizontal) {
            targetX = value - ((viewWidth - cellSize) / 2);
            if (targetX < 0) targetX = 0;
            if (targetX > maxX) {
                targetX = maxX;
                return;
            }
        } else {
            targetY = value - ((viewHeight - cellSize) / 2);
            if (targetY < 0) targetY = 0;
            if (targetY > maxY) targetY = maxY;
        }
    }

    public final void applyClip(ScaledGraphics gfx) {
        // The clip is set in current coordinates, viewHeight wide and viewWidth - 1 high. Graphics
        // then translate by the negated getOriginX/getOriginY and by -offsetY across and -offsetX
        // down.
        gfx.setClipRect(originX, originY, viewHeight, viewWidth - 1);
        gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
        gfx.translate(-offsetY, -offsetX);
    }

    /**
     * Like applyClip but with a caller-given clip rectangle, its height again reduced by one.
     */
    public final void applyClipRect(ScaledGraphics gfx, int x, int y, int w, int h) {
        gfx.setClipRect(x, y, w, h - 1);
        gfx.translate(-gfx.getOriginX(), -gfx.getOriginY());
        gfx.translate(-offsetY, -offsetX);
    }

    /**
     * The limit is count * cell minus the view extent along the axis, floored at 0: 10 cells of 20
     * in an 80-pixel view give maxX 120, and 3 cells give 0. Only the active axis's limit is
     * recomputed; current targets and offsets are not reclamped.
     */
    public final void configure(int count, int cell, int origX, int origY, int vh, int vw, boolean horiz, int cols) {
        this.originX = origX;
        this.originY = origY;
        this.cellSize = cell;
        this.viewHeight = vh;
        this.viewWidth = vw;
        this.horizontal = horiz;
        this.columns = cols;
        if (horiz) {
            maxX = count * cell - vw;
        } else {
            maxY = count * cell - vh;
        }
        if (maxX < 0) maxX = 0;
        if (maxY < 0) maxY = 0;
    }

    /**
     * The fling moves the target flingVelocity / 100 pixels per call, and the offset jumps with it
     * only while the target stays in bounds. Speed drops to 9/10 each call and stops below 100, so
     * 1000 gives steps 10, 9, 8, 7, 6, 5, 5 ... over 22 calls.
     */
    public final void advance() {
        if (flingVelocity != 0 && !dragging) {
            if (horizontal) {
                targetX += flingVelocity / 100;
                if (targetX < 0) targetX = 0;
                else if (targetX > maxX) targetX = maxX;
                else offsetX = targetX;
            } else {
                targetY += flingVelocity / 100;
                if (targetY < 0) targetY = 0;
                else if (targetY > maxY) targetY = maxY;
                else offsetY = targetY;
            }
            flingVelocity = flingVelocity * 9 / 10;
            if (flingVelocity < 100 && flingVelocity > -100) flingVelocity = 0;
        }
        // ease the drawn offset towards the target in 1/16 fixed-point steps
        if (offsetY != targetY && !dragging) {
            // Each call moves a quarter of the gap and keeps the remainder in sixteenths. From
            // offset 0 to target 100 the first step is 400 >> 4 = 25. A 1-pixel gap adds 4 per
            // call, so the offset moves on the fourth call.
            velocityY = (targetY - offsetY) << 2;
            springY += velocityY;
            offsetY += springY >> 4;
            springY &= 15;
        }
        if (offsetX != targetX && !dragging) {
            velocityX = (targetX - offsetX) << 2;
            springX += velocityX;
            offsetX += springX >> 4;
            springX &= 15;
        }
    }
}
