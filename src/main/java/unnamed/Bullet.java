/*
 * Runs a homing projectile that lives in the shared EffectBase.activeEffects list. Each tick it
 * turns its heading toward its goal, moves, and adds a spark to a trail. A mode 0 bullet chases a
 * Player and calls onHit when it arrives or times out. A mode 1 bullet chases a NamedPoint and
 * sets it visible. Either kind then removes itself from the list. Several statics are shared by
 * every bullet: power (set by spawnTarget) picks the image size and spark type, frame comes from
 * the last segment lookup, and sparks holds the trail that every bullet draws and advances.
 */
package unnamed;

import java.util.Vector;

public final class Bullet extends EffectBase {
    /**
     * Tables indexed by direction segment: rowTable gives the sprite row, frameTable the shared
     * frame value, and thresholds the angle boundaries that tick searches.
     */
    private static byte[] rowTable;
    /**
     * Static, so the last bullet to pick a segment sets the frame value that every non-effect
     * bullet draws with.
     */
    private static int frame;
    private static int[] frameTable;
    private static int[] thresholds;
    private int spawnCount;
    /**
     * Fixed-point speed factor used to build dx and dy. It starts at 256 and grows in tick while a
     * target is tracked.
     */
    private short scale;
    private int kind;
    private int segment;
    /**
     * Written by spawnTarget from its speed argument and shared by all bullets, so a new spawn
     * changes the drawn size and spark type of bullets already in flight.
     */
    private static int power;
    private int frameRow;
    private int slotType;
    private int dx;
    private int dy;
    private int slotId;
    private Player target;
    private int heading;
    private boolean isEffect;
    /**
     * Counts ticks toward the timeout of 60, after which the bullet finishes even if it has not
     * arrived.
     */
    private int age;
    /**
     * 0 chases target and hits it; 1 chases source and makes it visible.
     */
    private int mode = 0;
    private NamedPoint source;
    private int posX;
    private int posY;
    /**
     * Shared spark trail: every bullet adds to it, and every bullet's tick advances and prunes all
     * of it.
     */
    private static Vector sparks;
    private boolean active = false;

    /**
     * Builds a mode 0 bullet aimed at a player. The speed argument is not read here, because
     * spawnTarget already copied it into power.
     */
    private Bullet(int x, int y, boolean effect, short speed, int kind, int slotId, int slotType, Player target) {
        this.scale = 256;
        this.frameRow = 0;
        this.spawnCount = 1;
        this.mode = 0;
        this.posX = x;
        this.posY = y;
        this.isEffect = effect;
        this.kind = kind;
        this.slotId = slotId;
        this.slotType = slotType;
        this.target = target;
        if (effect) {
            // spawnCount is an instance field set to 1 just above, so an effect bullet starts at
            // heading 90. The counter only cycles within this object.
            this.setHeading(this.spawnCount * 90);
            ++this.spawnCount;
            if (this.spawnCount > 3) {
                this.spawnCount = 1;
            }
        } else if (x > target.x) {
            // A non-effect bullet starts at heading 240 when it is right of the target and at 300
            // otherwise.
            this.setHeading(240);
        } else {
            this.setHeading(300);
        }
    }

    /**
     * Builds a mode 1 bullet aimed at a point. The target stays null, so tick skips the
     * player-tracking block for it.
     */
    private Bullet(int x, int y, NamedPoint source) {
        this.scale = 256;
        this.frameRow = 0;
        this.spawnCount = 1;
        this.mode = 1;
        this.posX = x;
        this.posY = y;
        this.source = source;
        if (x > source.x) {
            this.setHeading(240);
        } else {
            this.setHeading(300);
        }

        this.scale = 256;
        // Overrides the heading chosen above with 180, and recomputes dx and dy at scale 256 to
        // match.
        this.heading = 180;
        this.dx = this.scale * MathUtil.sin(this.heading) >> 10;
        this.dy = this.scale * MathUtil.cos(this.heading) >> 10;
    }

    /**
     * Stores the heading and derives the velocity. Multiplication binds tighter than the shift, so
     * each component is (scale * sin or cos) >> 10.
     */
    private void setHeading(int degrees) {
        this.heading = degrees;
        this.dx = this.scale * MathUtil.sin(degrees) >> 10;
        this.dy = this.scale * MathUtil.cos(degrees) >> 10;
    }

    public static void spawn(int x, int y, NamedPoint source) {
        EffectBase.activeEffects.addElement(new Bullet(x, y, source));
    }

    /**
     * Effect bullets cycle sprite frames by GameView.frameCounter according to their kind. Plain
     * bullets draw a region of GameState.bulletImage sized by power, then the spark trail.
     */
    @Override
    public final void draw(ScaledGraphics g) {
        int fr2;
        if (this.isEffect) {
            // For kind 114, counter values 0 to 3 of each 7-tick cycle show one sprite and 4 to 6
            // show the other.
            fr2 = GameView.frameCounter % 7;
            if (this.kind == 114) {
                if (fr2 < 4) {
                    SpriteSheetCache.drawFrameWithFlags(g, 1299, this.posX, this.posY, 0, 3);
                } else {
                    SpriteSheetCache.drawFrameWithFlags(g, 1307, this.posX, this.posY, 0, 3);
                }
            } else {
                int fr;
                if (this.kind == 115) {
                    // Ticks 16 to 19 of each 20-tick cycle match no branch, so nothing is drawn
                    // and the sprite blinks.
                    fr = GameView.frameCounter % 20;
                    if (fr < 4) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1379, this.posX, this.posY, 0, 3);
                    } else if (fr < 8) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1380, this.posX, this.posY, 0, 3);
                    } else if (fr < 12) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1379, this.posX, this.posY, 0, 3);
                    } else if (fr < 16) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1382, this.posX, this.posY, 0, 3);
                    }
                } else if (this.kind == 116) {
                    // A 17-tick cycle, so only value 16 draws nothing.
                    fr = GameView.frameCounter % 17;
                    if (fr < 4) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1399, this.posX, this.posY, 0, 3);
                    } else if (fr < 8) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1400, this.posX, this.posY, 0, 3);
                    } else if (fr < 12) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1401, this.posX, this.posY, 0, 3);
                    } else if (fr < 16) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1402, this.posX, this.posY, 0, 3);
                    }
                } else if (this.kind == 139) {
                    fr = GameView.frameCounter % 20;
                    if (fr < 4) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1459, this.posX, this.posY, 0, 3);
                    } else if (fr < 8) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1380, this.posX, this.posY, 0, 3);
                    } else if (fr < 12) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1461, this.posX, this.posY, 0, 3);
                    } else if (fr < 16) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1382, this.posX, this.posY, 0, 3);
                    }
                } else if (this.kind == 144 || this.kind == 163) {
                    fr = GameView.frameCounter % 20;
                    if (fr < 4) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1459, this.posX, this.posY, 0, 3);
                    } else if (fr < 8) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1380, this.posX, this.posY, 0, 3);
                    } else if (fr < 12) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1461, this.posX, this.posY, 0, 3);
                    } else if (fr < 16) {
                        SpriteSheetCache.drawFrameWithFlags(g, 1382, this.posX, this.posY, 0, 3);
                    }
                }
            }

        } else {
            // Power above 100 draws a 31x23 region at row frameRow. 51 to 100 draws 14x14, and 1
            // to 50 draws 8x8. At zero or below nothing is drawn.
            if (power > 100) {
                g.drawImageRegion(GameState.bulletImage, 0, this.frameRow * 23, 31, 23, frame,
                        this.posX, this.posY, 0);
            } else if (power > 50 && power <= 100) {
                g.drawImageRegion(GameState.bulletImage, 0, 0, 14, 14, frame, this.posX, this.posY, 0);
            } else if (power > 30 && power <= 50) {
                g.drawImageRegion(GameState.bulletImage, 0, 0, 8, 8, frame, this.posX, this.posY, 0);
            } else if (power > 0 && power <= 30) {
                g.drawImageRegion(GameState.bulletImage, 0, 0, 8, 8, frame, this.posX, this.posY, 0);
            }

            // Each non-effect bullet renders the whole shared list, including sparks added by
            // other bullets.
            for (fr2 = 0; fr2 < sparks.size(); ++fr2) {
                AnimatedEffect spark;
                if ((spark = (AnimatedEffect) sparks.elementAt(fr2)) != null) {
                    spark.render(g);
                }
            }

        }
    }

    static {
        rowTable = new byte[]{};
        frame = 0;
        frameTable = new int[]{};
        thresholds = new int[]{};
        power = 0;
        // Created once for the class. Sparks persist across bullets until tick removes them.
        sparks = new Vector();
    }

    /**
     * Sets the shared power before adding the bullet, so the new value also governs every bullet
     * already active.
     */
    public static void spawnTarget(int x, int y, boolean effect, short speed, int dir, int slotId, int slotType, Player target) {
        power = speed;
        EffectBase.activeEffects.addElement(new Bullet(x, y, effect, speed, dir, slotId, slotType, target));
    }

    @Override
    public final void tick() {
        AnimatedEffect effect;
        // Spark type follows the power bucket: above 100 gives 2, 51 to 100 gives 5, 31 to 50
        // gives 4, and 1 to 30 gives 3. At zero or below no spark is added.
        if (power > 100) {
            effect = new AnimatedEffect(this.posX, this.posY, 2);
            sparks.addElement(effect);
        } else if (power > 50 && power <= 100) {
            effect = new AnimatedEffect(this.posX, this.posY, 5);
            sparks.addElement(effect);
        } else if (power > 30 && power <= 50) {
            effect = new AnimatedEffect(this.posX, this.posY, 4);
            sparks.addElement(effect);
        } else if (power > 0 && power <= 30) {
            effect = new AnimatedEffect(this.posX, this.posY, 3);
            sparks.addElement(effect);
        }

        int dist;
        int tx2;
        int dy;
        int angleDiff;
        int dxv;
        int dyv;
        // Tracks the target's vertical midpoint, y minus half its height. Steering stops once
        // within 16 pixels on both axes or past age 60.
        if (this.target != null) {
            tx2 = this.target.x - this.posX;
            dist = this.target.y - (this.target.height >> 1) - this.posY;
            // Age is also incremented in the mode 0 block below, so a targeted bullet ages 2 per
            // tick. It reaches 62 on its 31st tick, and the timeout then calls onHit.
            ++this.age;
            if ((MathUtil.abs(tx2) >= 16 || MathUtil.abs(dist) >= 16) && this.age <= 60) {
                dy = MathUtil.angleOf(tx2, dist);
                // Turns only when the goal is within 90 degrees of the heading or more than 64
                // pixels away (4096 is 64 squared). Within 15 degrees it snaps straight on.
                if (Math.abs(dy - this.heading) < 90 || tx2 * tx2 + dist * dist > 4096) {
                    if (Math.abs(dy - this.heading) < 15) {
                        this.heading = dy;
                    } else {
                        angleDiff = dy - this.heading;
                        // Steps 15 degrees toward the goal, wrapping across 0. Example: heading
                        // 350 and goal 10 give a difference of -340, which is below -180, so the
                        // heading moves +15 and normalizeAngle brings 365 back into range.
                        if (angleDiff < 0 || angleDiff >= 180) {
                            if (angleDiff < -180) {
                                this.heading = MathUtil.normalizeAngle(this.heading + 15);
                            } else {
                                this.heading = MathUtil.normalizeAngle(this.heading - 15);
                            }
                        } else {
                            this.heading = MathUtil.normalizeAngle(this.heading + 15);
                        }
                    }
                }

                // Accelerates by 1024 per tick. From 256 it takes 8 steps to reach 8448, which is
                // the first value not below 8192, so growth then stops.
                if (this.scale < 8192) {
                    this.scale += 1024;
                }

                this.dx = this.scale * MathUtil.sin(this.heading) >> 10;
                this.dy = this.scale * MathUtil.cos(this.heading) >> 10;
                // Addition binds tighter than the shift, so the step is (offset + velocity) >> 10.
                // This moves a fraction of the remaining distance plus the scaled velocity,
                // rounded toward negative infinity.
                dxv = tx2 + this.dx >> 10;
                this.posX += dxv;
                dyv = dist + this.dy >> 10;
                this.posY += dyv;
                // Y is negated so the angle is measured with up as positive, matching the
                // thresholds.
                int dirVal = MathUtil.angleOf(dxv, -dyv);

                // Pick the direction segment whose angle range holds the movement direction
                int segment = 0;
                // Finds the first i with thresholds[i] <= dirVal <= thresholds[i+1]. An index of
                // 16 or more, or no match, falls back to segment 0.
                for (int i = 0; i < thresholds.length - 1; ++i) {
                    if (dirVal >= thresholds[i] && dirVal <= thresholds[i + 1]) {
                        segment = i >= 16 ? 0 : i;
                        break;
                    }
                }
                this.segment = segment;
                this.frameRow = rowTable[this.segment];
                frame = frameTable[this.segment];
            }
        }

        tx2 = 0;
        dist = 0;
        // Second stage: the arrival and timeout check, then a further steer and move. A mode 1
        // bullet arrives when within 16 pixels of a spot 10 above the point.
        if (this.mode != 0) {
            if (this.mode == 1) {
                tx2 = this.source.x - this.posX;
                dist = this.source.y - 10 - this.posY;
                ++this.age;
                if (MathUtil.abs(tx2) < 16 && MathUtil.abs(dist) < 16 || this.age > 60) {
                    this.source.visible = true;
                    EffectBase.activeEffects.removeElement(this);
                    // Returning right after removal keeps a finished bullet from moving or
                    // advancing sparks this tick.
                    return;
                }
            }
        } else {
            tx2 = this.target.x - this.posX;
            dist = this.target.y - 10 - this.posY;
            ++this.age;
            // While the target is in state 5 or 14, the bullet jumps half the remaining distance
            // each tick. Integer division truncates toward zero, so an offset of 7 moves it by 3.
            if (this.target.state == 5 || this.target.state == 14) {
                this.posX += (this.target.x - this.posX) / 2;
                this.posY += (this.target.y - this.posY) / 2;
            }

            if (MathUtil.abs(tx2) < 16 && MathUtil.abs(dist) < 16 || this.age > 60) {
                this.target.onHit(this.slotId, this.slotType, this.isEffect, this.kind);
                EffectBase.activeEffects.removeElement(this);
                return;
            }
        }

        dy = MathUtil.angleOf(tx2, dist);
        // Same turning rule as the tracking block above.
        if (Math.abs(dy - this.heading) < 90 || tx2 * tx2 + dist * dist > 4096) {
            if (Math.abs(dy - this.heading) < 15) {
                this.heading = dy;
            } else {
                angleDiff = dy - this.heading;
                if (angleDiff < 0 || angleDiff >= 180) {
                    if (angleDiff < -180) {
                        this.heading = MathUtil.normalizeAngle(this.heading + 15);
                    } else {
                        this.heading = MathUtil.normalizeAngle(this.heading - 15);
                    }
                } else {
                    this.heading = MathUtil.normalizeAngle(this.heading + 15);
                }
            }
        }

        // Uses dx and dy as last computed; the heading set just above feeds into them only when
        // the tracking block or setHeading recomputes them.
        dxv = tx2 + this.dx >> 10;
        this.posX += dxv;
        dyv = dist + this.dy >> 10;
        this.posY += dyv;

        // Each bullet's tick advances every shared spark, so with several bullets active the
        // sparks age several frames per tick. A spark leaves the list once its frame passes 3.
        for (int i = 0; i < sparks.size(); ++i) {
            AnimatedEffect spark;
            (spark = (AnimatedEffect) sparks.elementAt(i)).advanceFrame();
            if (spark.frame > 3) {
                sparks.removeElementAt(i);
            }
        }

    }
}
