/*
 * Turns pointer drags inside a viewport into a scroll position along one axis, with rubber-banding
 * at the edges, flings, and tap or hold selection of an item. configure sets the geometry and must
 * run before update, which divides by itemSize. Each frame, update reads MainCanvas pointer state
 * and returns a ScrollResult, animate moves the displayed offset toward its target, and
 * clipAndTranslate prepares the graphics for the scrolled content. Each axis keeps a target,
 * clamped to 0..max, and a displayed offset that may overshoot while dragging. With horizontal
 * set, the pointer's y coordinate, viewHeight and targetX/offsetX are used; otherwise x, viewWidth
 * and targetY/offsetY.
 */
package app.game2;

public final class Scroller {
    private boolean horizontal;
    /**
     * Last three pointer samples on the scroll axis, newest at index 0.
     */
    private int[] touchHistory = new int[3];
    private int holdFrames;
    public int viewX;
    /**
     * Pointer coordinate at the press. It becomes -1000 once a hold or tap has used it, which also
     * keeps the tap test from passing again.
     */
    private int anchorPosition;
    public int offsetY;
    /**
     * In hundredths of a pixel per frame; set on release and decayed by animate.
     */
    private int flingVelocity;
    public int viewY;
    public int itemSize;
    private int columns;
    private boolean dragging;
    /**
     * Sixteenths of a pixel left over from easing, kept between frames.
     */
    private int velocityXFraction;
    private int targetY;
    /**
     * Whether a fling was running when the current press began. Such a press can still drag, but
     * it selects nothing and starts no new fling.
     */
    private boolean wasFlinging;
    public int viewWidth;
    public int offsetX;
    private int velocityY;
    public int viewHeight;
    /**
     * Largest target on this axis, set by configure and never below 0.
     */
    private int maxX;
    private int velocityX;
    private int maxY;
    private int selectedIndex;
    private int velocityYFraction;
    private int targetX;

    public static Scroller instance;

    public Scroller() {
        this.horizontal = true;
    }

    /**
     * Zeroes positions, easing state, bounds and viewport size. Fling velocity, drag state,
     * selection, viewport origin, itemSize and columns keep their values.
     */
    public final void reset() {
        this.targetY = 0;
        this.targetX = 0;
        this.offsetY = 0;
        this.offsetX = 0;
        this.velocityY = 0;
        this.velocityX = 0;
        this.velocityYFraction = 0;
        this.velocityXFraction = 0;
        this.maxY = 0;
        this.maxX = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
    }

    /**
     * Handles one frame of input on the active axis and returns a new ScrollResult each call.
     */
    public final ScrollResult update() {
        if (horizontal) {
            return updateHorizontal();
        }
        return updateVertical();
    }

    private ScrollResult updateHorizontal() {
        int vpX = viewX;
        int vpY = viewY;
        int vpW = viewWidth;
        int vpH = viewHeight;

        if (MainCanvas.pointerDown) {
            // A press inside the viewport starts a drag. Every history slot is filled with the
            // press point so the first delta is 0, and any running fling is stopped.
            if (!dragging && MainCanvas.isPointerInRect(vpX, vpY, vpW, vpH)) {
                for (int i = 0; i < touchHistory.length; i++) {
                    touchHistory[i] = MainCanvas.touchY;
                }
                anchorPosition = MainCanvas.touchY;
                dragging = true;
                selectedIndex = -1;
                wasFlinging = flingVelocity != 0;
                flingVelocity = 0;
            } else if (dragging) {
                int delta;
                holdFrames++;
                // Holding still for a few frames selects the item under the pointer
                if (holdFrames > 5 && anchorPosition == MainCanvas.touchY && !wasFlinging) {
                    anchorPosition = -1000;
                    // With columns, the row comes from the scroll axis and the column from the
                    // cross axis plus targetY. For example, itemSize 40, viewY 20, targetX 100 and
                    // touchY 75 give row (100+55)/40 = 3; with 4 columns and touchX-viewX of 90
                    // the index is 3*4 + 2 = 14.
                    if (columns > 1) {
                        selectedIndex = (targetX + MainCanvas.touchY - vpY) / itemSize * columns
                                + (targetY + MainCanvas.touchX - vpX) / itemSize;
                    } else {
                        selectedIndex = (targetX + MainCanvas.touchY - vpY) / itemSize;
                    }
                }
                // Any movement since the last sample cancels a hold selection.
                if ((delta = MainCanvas.touchY - touchHistory[0]) != 0 && selectedIndex != -1) {
                    selectedIndex = -1;
                }
                for (int i = touchHistory.length - 1; i > 0; i--) {
                    touchHistory[i] = touchHistory[i - 1];
                }
                touchHistory[0] = MainCanvas.touchY;
                // The target follows the finger but stays within 0..maxX.
                targetX -= delta;
                if (targetX < 0) {
                    targetX = 0;
                }
                if (targetX > maxX) {
                    targetX = maxX;
                }
                // Dragging past the edges moves at half speed
                if (offsetX < 0 || offsetX > maxX) {
                    delta /= 2;
                }
                // The offset is not clamped, so it can leave the range; animate later eases it
                // back to the clamped target.
                offsetX -= delta;
            }
        }

        boolean snapped = false;

        // The release is consumed here so that it is handled only once.
        if (MainCanvas.pointerEventSeen && dragging) {
            int delta = MainCanvas.touchY - touchHistory[0];
            MainCanvas.pointerEventSeen = false;

            // A release within 20 px of both the last sample and the press point is a tap: the
            // item under the pointer is selected and the view stops where it is, within its range.
            if (MathUtil.abs(delta) < 20
                    && MathUtil.abs(MainCanvas.touchY - anchorPosition) < 20
                    && !wasFlinging) {
                flingVelocity = 0;
                targetX = offsetX;
                anchorPosition = -1000;
                if (columns > 1) {
                    selectedIndex = (targetX + MainCanvas.touchY - vpY) / itemSize * columns
                            + (targetY + MainCanvas.touchX - vpX) / itemSize;
                } else {
                    selectedIndex = (targetX + MainCanvas.touchY - vpY) / itemSize;
                }
                targetX = targetX < 0 ? 0 : (targetX > maxX ? maxX : targetX);
                holdFrames = 0;
                snapped = true;
            } else if (selectedIndex != -1 && holdFrames > 5) {
                holdFrames = 0;
                snapped = true;
            } else if (selectedIndex == -1 && !wasFlinging) {
                if (offsetX < 0) {
                    targetX = 0;
                } else if (offsetX > maxX) {
                    targetX = maxX;
                } else {
                    // The three deltas add up to the pointer minus the oldest sample. Only more
                    // than 10 px over those samples flings, always at 10 px per frame (1000
                    // hundredths), in the direction the drag was moving the target; slower
                    // releases give no fling.
                    int vel = (MainCanvas.touchY - touchHistory[0])
                            + (touchHistory[0] - touchHistory[1])
                            + (touchHistory[1] - touchHistory[2]);
                    int clampedVel;
                    if (vel > 10) {
                        clampedVel = 10;
                    } else if (vel < -10) {
                        clampedVel = -10;
                    } else {
                        clampedVel = 0;
                    }
                    flingVelocity = -clampedVel * 100;
                }
            }

            dragging = false;
            holdFrames = 0;
            MainCanvas.pointerEventSeen = false;
        }

        // selectedIndex stays in the scroller and is reported on every call until the next press
        // or movement clears it, while snapped is true only on the releasing frame.
        ScrollResult result = new ScrollResult();
        result.selectedIndex = selectedIndex;
        result.snapped = snapped;
        result.dragging = dragging;
        return result;
    }

    /**
     * Same state machine as updateHorizontal, but it uses touchX, viewWidth and targetY/offsetY,
     * and selection is always single-column.
     */
    private ScrollResult updateVertical() {
        int vpX = viewX;
        int vpY = viewY;
        int vpW = viewWidth;
        int vpH = viewHeight;

        if (MainCanvas.pointerDown) {
            if (!dragging && MainCanvas.isPointerInRect(vpX, vpY, vpW, vpH)) {
                for (int i = 0; i < touchHistory.length; i++) {
                    touchHistory[i] = MainCanvas.touchX;
                }
                anchorPosition = MainCanvas.touchX;
                dragging = true;
                selectedIndex = -1;
                wasFlinging = flingVelocity != 0;
                flingVelocity = 0;
            } else if (dragging) {
                int delta;
                holdFrames++;
                if (holdFrames > 5 && anchorPosition == MainCanvas.touchX && !wasFlinging) {
                    anchorPosition = -1000;
                    selectedIndex = (targetY + MainCanvas.touchX - vpX) / itemSize;
                }
                if ((delta = MainCanvas.touchX - touchHistory[0]) != 0 && selectedIndex != -1) {
                    selectedIndex = -1;
                }
                for (int i = touchHistory.length - 1; i > 0; i--) {
                    touchHistory[i] = touchHistory[i - 1];
                }
                touchHistory[0] = MainCanvas.touchX;
                targetY -= delta;
                if (targetY < 0) {
                    targetY = 0;
                }
                if (targetY > maxY) {
                    targetY = maxY;
                }
                if (offsetY < 0 || offsetY > maxY) {
                    delta /= 2;
                }
                offsetY -= delta;
            }
        }

        boolean snapped = false;

        if (MainCanvas.pointerEventSeen && dragging) {
            int delta = MainCanvas.touchX - touchHistory[0];
            MainCanvas.pointerEventSeen = false;

            if (MathUtil.abs(delta) < 20
                    && MathUtil.abs(MainCanvas.touchX - anchorPosition) < 20
                    && !wasFlinging) {
                flingVelocity = 0;
                targetY = offsetY;
                anchorPosition = -1000;
                selectedIndex = (targetY + MainCanvas.touchX - vpX) / itemSize;
                targetY = targetY < 0 ? 0 : (targetY > maxY ? maxY : targetY);
                holdFrames = 0;
                snapped = true;
            } else if (selectedIndex != -1 && holdFrames > 5) {
                holdFrames = 0;
                snapped = true;
            } else if (selectedIndex == -1 && !wasFlinging) {
                if (offsetY < 0) {
                    targetY = 0;
                } else if (offsetY > maxY) {
                    targetY = maxY;
                } else {
                    int vel = (MainCanvas.touchX - touchHistory[0])
                            + (touchHistory[0] - touchHistory[1])
                            + (touchHistory[1] - touchHistory[2]);
                    int clampedVel;
                    if (vel > 10) {
                        clampedVel = 10;
                    } else if (vel < -10) {
                        clampedVel = -10;
                    } else {
                        clampedVel = 0;
                    }
                    flingVelocity = -clampedVel * 100;
                }
            }

            dragging = false;
            holdFrames = 0;
            MainCanvas.pointerEventSeen = false;
        }

        ScrollResult result = new ScrollResult();
        result.selectedIndex = selectedIndex;
        result.snapped = snapped;
        result.dragging = dragging;
        return result;
    }

    /**
     * Sets only the target and leaves animate to ease the offset there; the argument is taken in
     * target units. For example, viewHeight 200, itemSize 40 and argument 300 give targetX 300-80
     * = 220, which is then clamped to 0..maxX.
     */
    public final void centerOn(int itemIndex) {
        if (horizontal) {
            targetX = itemIndex - (viewHeight - itemSize) / 2;
            if (targetX < 0) {
                targetX = 0;
            }
            if (targetX > maxX) {
                targetX = maxX;
            }
        } else {
            targetY = itemIndex - (viewWidth - itemSize) / 2;
            if (targetY < 0) {
                targetY = 0;
            }
            if (targetY > maxY) {
                targetY = maxY;
            }
        }
    }

    /**
     * Clips to the viewport minus one pixel of height, undoes the translation reported by
     * getOffsetX/getOffsetY, then shifts by the scroll offsets. offsetY moves content along x and
     * offsetX along y, so content is drawn in screen coordinates minus the scroll position.
     */
    public final void clipAndTranslate(ScaledGraphics g) {
        g.setClip(viewX, viewY, viewWidth, viewHeight - 1);
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.translate(-offsetY, -offsetX);
    }

    /**
     * Same as clipAndTranslate, but with a clip rectangle supplied by the caller.
     */
    public final void clipAndTranslateRect(ScaledGraphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h - 1);
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.translate(-offsetY, -offsetX);
    }

    /**
     * Only the active axis's bound is recomputed, as content length minus viewport extent; for
     * example, 10 items of 40 px in a 200-px-high horizontal view give maxX 200. Both bounds are
     * then floored at 0, so content shorter than the view does not scroll. itemPixelSize must not
     * be 0.
     */
    public final void configure(int itemCount, int itemPixelSize, int vpX, int vpY,
            int vpW, int vpH, boolean isHorizontal, int columnCount) {
        viewX = vpX;
        viewY = vpY;
        itemSize = itemPixelSize;
        viewWidth = vpW;
        viewHeight = vpH;
        horizontal = isHorizontal;
        columns = columnCount;
        if (isHorizontal) {
            maxX = itemCount * itemPixelSize - vpH;
        } else {
            maxY = itemCount * itemPixelSize - vpW;
        }
        if (maxX < 0) {
            maxX = 0;
        }
        if (maxY < 0) {
            maxY = 0;
        }
    }

    public final void animate() {
        // Apply and decay the fling velocity (stored in hundredths of a pixel)
        if (flingVelocity != 0 && !dragging) {
            if (horizontal) {
                // Within range the offset jumps with the target. At an edge only the target is
                // clamped, and the easing below brings the offset after it.
                targetX += flingVelocity / 100;
                if (targetX < 0) {
                    targetX = 0;
                } else if (targetX > maxX) {
                    targetX = maxX;
                } else {
                    offsetX = targetX;
                }
            } else {
                targetY += flingVelocity / 100;
                if (targetY < 0) {
                    targetY = 0;
                } else if (targetY > maxY) {
                    targetY = maxY;
                } else {
                    offsetY = targetY;
                }
            }
            // The velocity shrinks by a tenth each frame, for example 1000, 900, 810, 729 (10, 9,
            // 8, 7 px), and stops once below 100, which is one pixel per frame.
            flingVelocity = flingVelocity * 9 / 10;
            if (flingVelocity < 100 && flingVelocity > -100) {
                flingVelocity = 0;
            }
        }

        // Ease the offsets toward their targets, keeping the 1/16 pixel remainder
        if (offsetY != targetY && !dragging) {
            // Each frame adds a quarter of the gap, in sixteenths: target 100 and offset 0 give
            // 400/16 = 25 px, then the remaining 75 gives 300/16 = 18 with 12 sixteenths carried.
            // Masking with 15 keeps the carry in 0..15 even when moving backwards.
            velocityY = targetY - offsetY << 2;
            velocityYFraction += velocityY;
            offsetY += velocityYFraction >> 4;
            velocityYFraction &= 15;
        }

        if (offsetX != targetX && !dragging) {
            velocityX = targetX - offsetX << 2;
            velocityXFraction += velocityX;
            offsetX += velocityXFraction >> 4;
            velocityXFraction &= 15;
        }
    }
}
