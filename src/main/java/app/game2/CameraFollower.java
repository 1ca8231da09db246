/*
 * Moves a point (currentX, currentY) toward the player's target object or character by part of the
 * gap on each track() call. draw() renders an arrow frame at that point, picked by the direction
 * from the point to the target. track() ends the follow through reset(), which clears the player's
 * tracked target and fires its reached and pending-action callbacks; until then the point keeps
 * stepping. lockTicks counts down the calls for which following may go on while the point is still
 * outside the target's box.
 */
package app.game2;

/**
 * Directional camera follower that smoothly tracks a target entity
 * with directional arrow overlay.
 */
public final class CameraFollower {
    /**
     * Consecutive entries bound the angle range that maps to each frame slot in draw().
     */
    private static int[] angleBounds;
    private IntTriple frames;
    private int targetX;
    private int targetY;
    private int stepY;
    /**
     * Carries left over between track() calls; only the low four bits survive each step.
     */
    private int accumY;
    private int accumX;
    private int stepX;
    /**
     * For the slot chosen in draw(), frameIndices picks the image in frames.values and
     * frameTransforms the transform to draw it with.
     */
    private static int[] frameTransforms;
    public int currentY;
    private Player player;
    /**
     * While nonzero, track() keeps following as long as the point is outside the target's box; set
     * from outside.
     */
    public int lockTicks = 0;
    private static byte[] frameIndices = new byte[]{};
    public int currentX;

    public final void draw(final ScaledGraphics g) {
        // Negating the Y difference flips screen Y, which grows downward, before the angle is
        // taken.
        final int angle = MathUtil.angle(this.targetX - this.currentX, -(this.targetY - this.currentY));
        int index = 0;
        int frame;

        while(true) {
            // No pair of bounds matched, so frame 0 is used.
            if(index >= angleBounds.length - 1) {
                frame = 0;
                break;
            }

            if(angle >= angleBounds[index] && angle <= angleBounds[index + 1]) {
                // Any slot from 16 upward is folded back to slot 0.
                if(index >= 16) {
                    index = 0;
                }

                frame = index;
                break;
            }

            ++index;
        }

        try {
            // The slot maps to an image through frameIndices and to a transform through
            // frameTransforms; any drawing exception is swallowed so a bad frame never stops the
            // caller.
            ImageAtlas.drawFrame(g, this.frames.values[frameIndices[frame]], this.currentX, this.currentY, frameTransforms[frame], 3);
        } catch (final Exception e) {
            // Drawing errors are ignored
        }
    }

    /**
     * Ends a follow. It clears the player's tracked target and zeroes every position, step and
     * carry before notifying the player, so the callbacks see a cleared follower. It then runs the
     * pending action only if that flag is set.
     */
    private void reset() {
        this.player.trackedTarget = null;
        this.accumX = 0;
        this.accumY = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.targetY = 0;
        this.targetX = 0;
        this.currentY = 0;
        this.currentX = 0;
        this.player.onTargetReached();
        if(this.player.pendingAction) {
            this.player.runPendingAction();
        }

    }

    public final void track() {
        // With no target object or character, the follow ends straight away through reset().
        if(this.player.targetObject != null || this.player.targetCharacter != null) {
            if(this.player.targetObject != null) {
                this.targetX = this.player.targetObject.drawX;
                // Aims a quarter of the target's height above its drawn position; an object wins
                // over a character when both are set.
                this.targetY = this.player.targetObject.drawY - this.player.targetObject.height / 4;
            } else if(this.player.targetCharacter != null) {
                this.targetX = this.player.targetCharacter.posX;
                this.targetY = this.player.targetCharacter.posY - this.player.targetCharacter.frameHeight / 4;
            }

            int dx = this.targetX - this.currentX;
            int dy = this.targetY - this.currentY;
            int shift = 4;
            // This is the signed sum of the two gaps, not a true distance. Sums under 30 pick
            // shift 2, which moves the whole gap; under 60 pick shift 3, which moves half;
            // anything else uses 4, which moves a quarter. Example: dx 20 and dy 5 give 25, so
            // shift is 2.
            int distance = dx + dy;
            if(distance < 30) {
                shift = 2;
            } else if(distance < 60) {
                shift = 3;
            }

            int delta;
            if(this.currentX != this.targetX) {
                delta = this.targetX - this.currentX;
                // A gap of 1 to 4 pixels either way snaps straight onto the target.
                if(delta > 0 && delta < 5) {
                    this.currentX = this.targetX;
                } else if(delta < 0 && delta > -5) {
                    this.currentX = this.targetX;
                } else {
                    // The step is four times the gap; after adding it to the carry, shifting right
                    // by shift gives the move, and masking with 15 keeps the low four bits as the
                    // next carry. Example: gap 50, shift 3, carry 0 gives accum 200, a move of 25
                    // and a new carry of 8.
                    this.stepX = this.targetX - this.currentX << 2;
                    this.accumX += this.stepX;
                    this.currentX += this.accumX >> shift;
                    this.accumX &= 15;
                }
            }

            if(this.currentY != this.targetY) {
                delta = this.targetY - this.currentY;
                if(delta > 0 && delta < 5) {
                    this.currentY = this.targetY;
                } else if(delta < 0 && delta > -5) {
                    this.currentY = this.targetY;
                } else {
                    // Same easing as X, with its own carry.
                    this.stepY = this.targetY - this.currentY << 2;
                    this.accumY += this.stepY;
                    this.currentY += this.accumY >> shift;
                    this.accumY &= 15;
                }
            }

            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            // The box spans half the target's width and half its height, centred on the aim point.
            if(this.player.targetObject != null) {
                left = this.targetX - this.player.targetObject.width / 4;
                right = this.targetX + this.player.targetObject.width / 4;
                top = this.targetY - this.player.targetObject.height / 4;
                bottom = this.targetY + this.player.targetObject.height / 4;
            } else if(this.player.targetCharacter != null) {
                left = this.targetX - this.player.targetCharacter.frameWidth / 4;
                right = this.targetX + this.player.targetCharacter.frameWidth / 4;
                top = this.targetY - this.player.targetCharacter.frameHeight / 4;
                bottom = this.targetY + this.player.targetCharacter.frameHeight / 4;
            }

            // Only positive values count down, so a negative value stays nonzero and keeps the
            // follow going until the point enters the box.
            if(this.lockTicks > 0) {
                --this.lockTicks;
            }

            // While ticks remain and the point is outside the box, the follow goes on. Once ticks
            // run out, or the point is inside, control falls through to reset().
            if(this.lockTicks != 0) {
                if(this.currentX < left || this.currentX > right || this.currentY < top || this.currentY > bottom) {
                    return;
                }
            }
        }

        this.reset();
    }

    static {
        frameTransforms = new int[]{};
        angleBounds = new int[]{};
    }

    /**
     * The player's target fields drive track(), and the frame set is what draw() picks from.
     */
    public CameraFollower(final Player player, final IntTriple frames) {
        this.player = player;
        this.frames = frames;
    }
}
