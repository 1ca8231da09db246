package unnamed;

/**
 * Velocity-based touch scroller with easing.
 * Handles drag scrolling, fling, tap-to-select, and bounce-back.
 * The {@link #update()} method processes touch input and returns a
 * {@link ScrollResult} indicating what should happen next.
 */
public final class TouchScroller {

    /** Shared instance. */
    public static TouchScroller instance;

    /** Items per row of a grid; values above 1 select by row and column. */
    private int columns;

    /** Viewport X coordinate on screen. */
    public int viewX;

    /** Viewport Y coordinate on screen. */
    public int viewY;

    /** Height of the viewport in pixels. */
    public int viewHeight;

    /** Width of the viewport in pixels. */
    public int viewWidth;

    /**
     * If true, scrolling follows the pointer's Y coordinate and the view height;
     * otherwise the pointer's X coordinate and the view width.
     */
    private boolean horizontal;

    /** Displayed scroll offset when {@link #horizontal} is set; applied as the vertical translation. */
    public int displayX;

    /** Displayed scroll offset otherwise; applied as the horizontal translation. */
    public int displayY;

    /** Target offset that displayX eases toward. */
    private int targetX;

    /** Target offset that displayY eases toward. */
    private int targetY;

    /** Sub-pixel remainder of the easing on displayX. */
    private int velocityX;

    /** Sub-pixel remainder of the easing on displayY. */
    private int velocityY;

    /** Last easing step for displayX, four times the remaining distance. */
    private int springForceX;

    /** Last easing step for displayY, four times the remaining distance. */
    private int springForceY;

    /** Maximum scroll offset when {@link #horizontal} is set. */
    private int maxX;

    /** Maximum scroll offset otherwise. */
    private int maxY;

    /** True while the user is dragging (finger down, not fling). */
    private boolean dragging;

    /** Index of the selected item, or -1 if none. */
    private int selectedIndex;

    /** Recent pointer coordinates along the scroll axis, newest first. */
    private int[] touchHistory;

    /** Pixel size of a single item in the scroll list. */
    public int itemSize;

    /** Fling velocity in 1/100ths of a pixel per frame. Sign determines direction. */
    private int flingVelocity;

    /** True if the current press interrupted a fling; such a press neither selects nor flings. */
    private boolean suppressFling;

    /** Touch position on the last pointer-down, used for tap detection. */
    private int lastTouch;

    /** Number of frames since the pointer was pressed, for timing fling vs tap. */
    private int dragFrames;

    /**
     * Default constructor. Allocates the 3-element touch history buffer.
     */
    public TouchScroller() {
        // Three entries are the fewest the fling estimate reads. Index 0 holds the newest position
        // and index 2 the oldest.
        this.touchHistory = new int[3];
        // The default mode reads the pointer's Y coordinate and scrolls targetX, displayX and
        // maxX.
        this.horizontal = true;
    }

    /**
     * Resets all scroll state to zero. Call before configuring a new scroll list.
     */
    public final void reset() {
        // A reset leaves some state as it was: flingVelocity, dragging, selectedIndex, the touch
        // history, columns, itemSize, viewX and viewY.
        this.displayX = 0;
        this.displayY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.springForceX = 0;
        this.springForceY = 0;
        this.maxX = 0;
        this.maxY = 0;
        this.viewWidth = 0;
        this.viewHeight = 0;
    }

    /**
     * Processes touch input and advances the scroll physics. Called once per frame.
     * Handles pointer-down (start drag), pointer-move (scroll by delta), and
     * pointer-up (tap-to-select or fling). Returns a {@link ScrollResult} with
     * the selected index and tap/drag flags.
     *
     * @return scroll result for this frame
     */
    public final ScrollResult update() {
        if (this.horizontal) {
            /* scroll follows the pointer's Y coordinate */
            int clipX = this.viewX;
            int clipY = this.viewY;
            int clipW = this.viewWidth;
            int clipH = this.viewHeight;
            // In this branch the scroll axis is the pointer's Y, and the grid's cross axis is the
            // pointer's X.
            int p = GameView.pointerY;

            if (GameView.pointerDown) {
                /* check if pointer was just pressed inside the view area */
                if (!this.dragging
                        && GameView.isPointerInRectAlt(clipX, clipY, clipW, clipH)) {

                    // Every history slot gets the press position. The first drag delta and the
                    // first swipe estimate are then zero instead of jumping from a stale position.
                    int i = 0;
                    for (; i < this.touchHistory.length; i++) {
                        this.touchHistory[i] = p;
                    }

                    this.lastTouch = p;
                    this.dragging = true;
                    this.selectedIndex = -1;
                    // A press during a fling only stops it. suppressFling then blocks hold-select,
                    // tap-select and a new fling until the next press.
                    this.suppressFling = (this.flingVelocity != 0);
                    this.flingVelocity = 0;

                } else if (this.dragging) {
                    /* finger dragging: compute delta and scroll */
                    this.dragFrames++;

                    // Hold-to-select fires after more than 5 frames with the pointer exactly on
                    // the press position. Setting lastTouch to -1000 makes it fire once and keeps
                    // the release tap test from matching again.
                    if (this.dragFrames > 5 && this.lastTouch == p && !this.suppressFling) {
                        this.lastTouch = -1000;

                        if (this.columns > 1) {
                            // The grid index is the scroll-axis row times columns plus the
                            // cross-axis column, both in content coordinates. Example: itemSize
                            // 40, targetX 100, p - clipY 30, targetY 0, pointerX - clipX 50 and
                            // columns 4 give 3 * 4 + 1 = 13.
                            int col = (this.targetX + p - clipY) / this.itemSize;
                            int row = (this.targetY + GameView.pointerX - clipX) / this.itemSize;
                            this.selectedIndex = col * this.columns + row;
                        } else {
                            int row = (this.targetX + p - clipY) / this.itemSize;
                            this.selectedIndex = row;
                        }
                    }

                    // This is movement since the previous frame, not since the press.
                    int delta = p - this.touchHistory[0];

                    // Any movement cancels a hold selection made earlier in this drag.
                    if (delta != 0 && this.selectedIndex != -1) {
                        this.selectedIndex = -1;
                    }

                    /* shift history buffer and store current touch position */
                    int idx = this.touchHistory.length - 1;
                    for (; idx > 0; idx--) {
                        this.touchHistory[idx] = this.touchHistory[idx - 1];
                    }

                    this.touchHistory[0] = p;

                    // The target moves opposite the finger and stays inside 0..maxX. displayX may
                    // leave that range and is pulled back after release.
                    this.targetX -= delta;

                    /* clamp to valid scroll range */
                    if (this.targetX < 0) {
                        this.targetX = 0;
                    }
                    if (this.targetX > this.maxX) {
                        this.targetX = this.maxX;
                    }

                    /* rubber-band: dampen delta if already overscrolling */
                    int moveDelta = delta;
                    // Outside the range the display moves half the finger's delta. Integer
                    // division truncates toward zero, so a 1 px move does nothing and -3 moves by
                    // -1.
                    if (this.displayX < 0 || this.displayX > this.maxX) {
                        moveDelta /= 2;
                    }

                    this.displayX -= moveDelta;
                }
            }

            /* pointer released: determine tap vs fling vs bounce */
            boolean wasTap = false;
            if (GameView.pointerUp && this.dragging) {
                // This is measured from the last recorded position, so it covers only the final
                // frame's motion. Distance from the press is tested separately against lastTouch.
                int totalDelta = p - this.touchHistory[0];
                // Clearing pointerUp here keeps later readers in the same frame from seeing the
                // release again.
                GameView.pointerUp = false;

                if (MathUtil.abs(totalDelta) < 20
                        && MathUtil.abs(p - this.lastTouch) < 20
                        && !this.suppressFling) {
                    /* tap-to-select: snap in place */
                    this.flingVelocity = 0;
                    // The target is frozen on the shown offset so the index is computed against
                    // what is on screen; it is then brought back into the valid range.
                    this.targetX = this.displayX;
                    this.lastTouch = -1000;

                    if (this.columns > 1) {
                        int col = (this.targetX + p - clipY) / this.itemSize;
                        int row = (this.targetY + GameView.pointerX - clipX) / this.itemSize;
                        this.selectedIndex = col * this.columns + row;
                    } else {
                        int row = (this.targetX + p - clipY) / this.itemSize;
                        this.selectedIndex = row;
                    }

                    if (this.targetX < 0) {
                        this.targetX = 0;
                    } else if (this.targetX > this.maxX) {
                        this.targetX = this.maxX;
                    }

                    this.dragFrames = 0;
                    wasTap = true;

                } else if (this.selectedIndex != -1 && this.dragFrames > 5) {
                    /* item selected by holding the pointer still */
                    this.dragFrames = 0;
                    wasTap = true;

                } else if (this.selectedIndex == -1 && !this.suppressFling) {
                    /* fling or bounce-back */
                    if (this.displayX < 0) {
                        this.targetX = 0;
                    } else if (this.displayX > this.maxX) {
                        this.targetX = this.maxX;
                    } else {
                        // The three differences telescope to p - touchHistory[2]. Example: history
                        // 115, 108, 100 and p 125 give 25.
                        int swipePower = (p - this.touchHistory[0])
                                + (this.touchHistory[0] - this.touchHistory[1])
                                + (this.touchHistory[1] - this.touchHistory[2]);

                        // The value is clamped to plus or minus 10 and anything smaller becomes 0,
                        // so a swipe flings at full strength or not at all.
                        if (swipePower > 10) {
                            swipePower = 10;
                        } else if (swipePower < -10) {
                            swipePower = -10;
                        } else {
                            swipePower = 0;
                        }

                        // The sign is negated to match the drag: a finger moving toward larger
                        // coordinates lowers the offset. The result is always -1000, 0 or 1000.
                        this.flingVelocity = -swipePower * 100;
                    }
                }

                this.dragging = false;
                this.dragFrames = 0;
                GameView.pointerUp = false;
            }

            ScrollResult result2;
            result2 = new ScrollResult();
            result2.index = this.selectedIndex;
            result2.tapped = (wasTap);
            result2.dragging = (this.dragging);
            return result2;
        }

        /*
         * Other axis: structurally identical, but the scroll follows the
         * pointer's X coordinate.
         */
        {
            int clipX = this.viewX;
            int clipY = this.viewY;
            int clipW = this.viewWidth;
            int clipH = this.viewHeight;
            int p = GameView.pointerX;

            if (GameView.pointerDown) {
                if (!this.dragging
                        && GameView.isPointerInRectAlt(clipX, clipY, clipW, clipH)) {

                    int i = 0;
                    for (; i < this.touchHistory.length; i++) {
                        this.touchHistory[i] = p;
                    }

                    this.lastTouch = p;
                    this.dragging = true;
                    this.selectedIndex = -1;
                    this.suppressFling = (this.flingVelocity != 0);
                    this.flingVelocity = 0;

                } else if (this.dragging) {
                    this.dragFrames++;

                    if (this.dragFrames > 5 && this.lastTouch == p && !this.suppressFling) {
                        this.lastTouch = -1000;
                        int row = (this.targetY + p - clipX) / this.itemSize;
                        this.selectedIndex = row;
                    }

                    int delta = p - this.touchHistory[0];

                    if (delta != 0 && this.selectedIndex != -1) {
                        this.selectedIndex = -1;
                    }

                    int idx = this.touchHistory.length - 1;
                    for (; idx > 0; idx--) {
                        this.touchHistory[idx] = this.touchHistory[idx - 1];
                    }

                    this.touchHistory[0] = p;

                    this.targetY -= delta;

                    if (this.targetY < 0) {
                        this.targetY = 0;
                    }
                    if (this.targetY > this.maxY) {
                        this.targetY = this.maxY;
                    }

                    int moveDelta = delta;
                    if (this.displayY < 0 || this.displayY > this.maxY) {
                        moveDelta /= 2;
                    }

                    this.displayY -= moveDelta;
                }
            }

            boolean wasTap = false;
            if (GameView.pointerUp && this.dragging) {
                int totalDelta = p - this.touchHistory[0];
                GameView.pointerUp = false;

                if (MathUtil.abs(totalDelta) < 20
                        && MathUtil.abs(p - this.lastTouch) < 20
                        && !this.suppressFling) {
                    this.flingVelocity = 0;
                    this.targetY = this.displayY;
                    this.lastTouch = -1000;
                    int row = (this.targetY + p - clipX) / this.itemSize;
                    this.selectedIndex = row;
                    if (this.targetY < 0) {
                        this.targetY = 0;
                    } else if (this.targetY > this.maxY) {
                        this.targetY = this.maxY;
                    }
                    this.dragFrames = 0;
                    wasTap = true;

                } else if (this.selectedIndex != -1 && this.dragFrames > 5) {
                    this.dragFrames = 0;
                    wasTap = true;

                } else if (this.selectedIndex == -1 && !this.suppressFling) {
                    if (this.displayY < 0) {
                        this.targetY = 0;
                    } else if (this.displayY > this.maxY) {
                        this.targetY = this.maxY;
                    } else {
                        int swipePower = (p - this.touchHistory[0])
                                + (this.touchHistory[0] - this.touchHistory[1])
                                + (this.touchHistory[1] - this.touchHistory[2]);

                        if (swipePower > 10) {
                            swipePower = 10;
                        } else if (swipePower < -10) {
                            swipePower = -10;
                        } else {
                            swipePower = 0;
                        }

                        this.flingVelocity = -swipePower * 100;
                    }
                }

                this.dragging = false;
                this.dragFrames = 0;
                GameView.pointerUp = false;
            }

            ScrollResult result2;
            result2 = new ScrollResult();
            result2.index = this.selectedIndex;
            result2.tapped = (wasTap);
            result2.dragging = (this.dragging);
            return result2;
        }
    }

    /**
     * Centers the viewport on an item of {@link #itemSize} starting at the given
     * scroll offset, clamped to the valid range.
     */
    public final void centerOn(int index) {
        if (this.horizontal) {
            // The argument is a pixel offset, not an item index. Example: viewHeight 200, itemSize
            // 40 and index 400 give target 320. Only the target changes, and stepScroll eases the
            // display there.
            this.targetX = index - (this.viewHeight - this.itemSize) / 2;

            if (this.targetX < 0) {
                this.targetX = 0;
            }
            if (this.targetX > this.maxX) {
                this.targetX = this.maxX;
            }
        } else {
            this.targetY = index - (this.viewWidth - this.itemSize) / 2;

            if (this.targetY < 0) {
                this.targetY = 0;
            }
            if (this.targetY > this.maxY) {
                this.targetY = this.maxY;
            }
        }
    }

    /**
     * Applies the current scroll offset and clip rect to the graphics context.
     * Sets a clip rectangle matching the viewport and translates by the
     * negative display offset so the content scrolls behind the viewport mask.
     *
     * @param g graphics context to configure
     */
    public final void applyTo(ScaledGraphics g) {
        g.setClip(this.viewX, this.viewY, this.viewWidth, this.viewHeight - 1);

        // Translating by the negated reported origin cancels the current translation, so the
        // scroll offset is not added on top of an earlier one.
        int origin = g.getOriginX();
        g.translate(-origin, -g.getOriginY());

        // displayY translates x and displayX translates y, matching the pointer axis each mode
        // reads.
        g.translate(-this.displayY, -this.displayX);
    }

    /**
     * Sets a custom clip rectangle and applies the scroll offset translation.
     * Like {@link #applyTo(ScaledGraphics)} but with an arbitrary rect.
     */
    public final void clipAndTranslate(ScaledGraphics g, int clipX, int clipY, int clipW, int clipH) {
        g.setClip(clipX, clipY, clipW, clipH - 1);

        int origin = g.getOriginX();
        g.translate(-origin, -g.getOriginY());

        g.translate(-this.displayY, -this.displayX);
    }

    /**
     * Configures the scroller with all per-view parameters.
     *
     * @param itemCount       total number of items in the list
     * @param itemSize        pixel size per item along the scroll axis
     * @param viewX           viewport X on screen
     * @param viewY           viewport Y on screen
     * @param viewW           viewport width in pixels
     * @param viewH           viewport height in pixels
     * @param horizontal      true = scroll range from the view height; false = from the view width
     * @param columns         items per row of a grid
     */
    public final void configure(int itemCount, int itemSize, int viewX, int viewY,
                                int viewW, int viewH, boolean horizontal, int columns) {
        this.viewX = viewX;
        this.viewY = viewY;
        this.itemSize = itemSize;
        this.viewWidth = viewW;
        this.viewHeight = viewH;
        this.horizontal = horizontal;
        this.columns = columns;

        // Only the active mode's maximum is recomputed; the other keeps its earlier value unless
        // reset() cleared it. Example: 10 items of 40 px in a 200 px view give 200.
        if (horizontal) {
            this.maxX = itemCount * itemSize - viewH;
        } else {
            this.maxY = itemCount * itemSize - viewW;
        }

        // Content shorter than the view gives a negative range, which is clamped to 0 so the list
        // cannot scroll.
        if (this.maxX < 0) {
            this.maxX = 0;
        }
        if (this.maxY < 0) {
            this.maxY = 0;
        }
    }

    /**
     * Single frame of scroll animation. Handles:
     * 1. Fling deceleration (velocity kept at 90% per frame, stopped below one pixel per frame).
     * 2. Easing of both display offsets a quarter of the remaining distance per frame,
     *    carrying the sub-pixel remainder.
     * Call this once per frame from the game loop.
     */
    public final void stepScroll() {
        // A fling moves only the target. While the target stays in range the display is set equal
        // to it, so nothing lags; once clamped at a bound, the display eases toward it.
        if (this.flingVelocity != 0 && !this.dragging) {
            /* fling momentum: apply velocity to target offset */
            if (this.horizontal) {
                this.targetX += this.flingVelocity / 100;

                if (this.targetX < 0) {
                    this.targetX = 0;
                } else if (this.targetX > this.maxX) {
                    this.targetX = this.maxX;
                } else {
                    this.displayX = this.targetX;
                }
            } else {
                this.targetY += this.flingVelocity / 100;

                if (this.targetY < 0) {
                    this.targetY = 0;
                } else if (this.targetY > this.maxY) {
                    this.targetY = this.maxY;
                } else {
                    this.displayY = this.targetY;
                }
            }

            // Decay from 1000 gives steps of 10, 9, 8, 7, 6, 5, 5 and so on down to 1 px. The
            // fling ends after 22 frames and about 81 px, once velocity falls below one pixel per
            // frame.
            this.flingVelocity = this.flingVelocity * 9 / 10;

            if (this.flingVelocity < 100 && this.flingVelocity > -100) {
                this.flingVelocity = 0;
            }
        }

        /* ease displayY toward its target */
        if (this.displayY != this.targetY && !this.dragging) {
            // Subtraction binds before the shift, so this is (target - display) * 4. With the
            // 4-bit remainder added and a shift by 4, the display closes about a quarter of the
            // gap per frame. Example: gap 30 gives 120 >> 4 = 7 with 8 carried; the next gap of 23
            // gives (92 + 8) >> 4 = 6 with 4 carried.
            this.springForceY = this.targetY - this.displayY << 2;
            this.velocityY += this.springForceY;
            this.displayY += this.velocityY >> 4;
            // The mask keeps the remainder in 0..15 even for negative gaps, since >> rounds toward
            // negative infinity. A gap of 1 therefore takes four frames to close, while a gap of
            // -1 closes in one.
            this.velocityY &= 0xf;
        }

        /* ease displayX toward its target */
        if (this.displayX != this.targetX && !this.dragging) {
            // This mirrors the displayY easing. It is skipped during a drag, when only the finger
            // moves the offset.
            this.springForceX = this.targetX - this.displayX << 2;
            this.velocityX += this.springForceX;
            this.displayX += this.velocityX >> 4;
            this.velocityX &= 0xf;
        }
    }
}
