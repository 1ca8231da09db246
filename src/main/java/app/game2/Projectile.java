/*
 * Moving sprite, registered in Updatable.active, that steers toward a target on each update and
 * removes itself on arrival. Mode 1 projectiles fly to a tile and mark it selected; mode 0
 * projectiles fly to a player and call onProjectileReturn when they arrive. Velocity is scale
 * times MathUtil.sin or cos of the angle, shifted right by 10, and the heading turns at most 15
 * degrees per step. power, frame and trail are static, so every projectile renders with the last
 * spawn's power and shares one trail list.
 */
package app.game2;

import java.util.Vector;

public final class Projectile extends Updatable {
    private boolean fromPlayer;
    private int angle;
    private int velX;
    private int velY;
    private short scale = 256;
    private int posX;
    private int posY;
    private int spin = 0;
    private static int frame = 0;
    private boolean active3 = false;
    private int shotCount = 1;
    private Tile target;
    private int mode = 0;
    private int segment;
    private Player player;
    private int returnSlot;
    private int kind;
    private int variant;
    private int age;
    private static Vector trail = new Vector();
    private static byte[] spinTable = {};
    private static int[] frameTable = {};
    private static int[] angleBounds = {};
    private static int power;

    /**
     * Targets a tile in mode 1. The start angle of 240 or 300 depends on which side of the tile
     * the projectile starts, but it is then replaced by 180 and the velocity is recomputed.
     */
    private Projectile(int x, int y, Tile t) {
        this.mode = 1;
        this.posX = x;
        this.posY = y;
        this.target = t;
        if (x > t.tileX) {
            setAngle(240);
        } else {
            setAngle(300);
        }
        this.scale = 256;
        this.angle = 180;
        this.velX = this.scale * MathUtil.sin(this.angle) >> 10;
        this.velY = this.scale * MathUtil.cos(this.angle) >> 10;
    }

    /**
     * Leaves mode at 0, so the projectile flies back to the player. A player shot starts at
     * shotCount * 90, which is 90 for a new instance; other shots start at 240 or 300 depending on
     * which side of the player they spawn.
     */
    private Projectile(int x, int y, boolean fromPlayer, short power, int kind, int returnSlot, int variant, Player player) {
        this.posX = x;
        this.posY = y;
        this.fromPlayer = fromPlayer;
        this.kind = kind;
        this.returnSlot = returnSlot;
        this.variant = variant;
        this.player = player;
        if (fromPlayer) {
            setAngle(shotCount * 90);
            ++shotCount;
            if (shotCount > 3) {
                shotCount = 1;
            }
        } else if (x > player.playerX) {
            setAngle(240);
        } else {
            setAngle(300);
        }
    }

    /**
     * Recomputes velocity from the current scale; at scale 256 each component is a quarter of the
     * MathUtil sine or cosine value.
     */
    private void setAngle(int newAngle) {
        angle = newAngle;
        velX = scale * MathUtil.sin(newAngle) >> 10;
        velY = scale * MathUtil.cos(newAngle) >> 10;
    }

    public static void spawnFromTarget(int x, int y, Tile t) {
        Updatable.active.addElement(new Projectile(x, y, t));
    }

    @Override
	public final void render(ScaledGraphics g) {
		int phase;
        if (fromPlayer) {
            // Player shots choose a sprite from the frame counter phase for their kind; kind 114
            // shows one frame for phases 0..3 and another for 4..6.
            phase = MainCanvas.frameCount % 7;
            if (kind == 114) {
                if (phase < 4) {
                    SpriteDrawer.drawFrame(g, 1299, posX, posY, 0, 3);
                } else {
                    SpriteDrawer.drawFrame(g, 1307, posX, posY, 0, 3);
                }
            } else if (kind == 115) {
                // Phases 16..19 of this 20-step cycle draw nothing, so the sprite is hidden for 4
                // of every 20 frames; kind 116 leaves only phase 16 of its 17 blank.
                if ((phase = MainCanvas.frameCount % 20) < 4) {
                    SpriteDrawer.drawFrame(g, 1379, posX, posY, 0, 3);
                } else if (phase < 8) {
                    SpriteDrawer.drawFrame(g, 1380, posX, posY, 0, 3);
                } else if (phase < 12) {
                    SpriteDrawer.drawFrame(g, 1379, posX, posY, 0, 3);
                } else if (phase < 16) {
                    SpriteDrawer.drawFrame(g, 1382, posX, posY, 0, 3);
                }
            } else if (kind == 116) {
                if ((phase = MainCanvas.frameCount % 17) < 4) {
                    SpriteDrawer.drawFrame(g, 1399, posX, posY, 0, 3);
                } else if (phase < 8) {
                    SpriteDrawer.drawFrame(g, 1400, posX, posY, 0, 3);
                } else if (phase < 12) {
                    SpriteDrawer.drawFrame(g, 1401, posX, posY, 0, 3);
                } else if (phase < 16) {
                    SpriteDrawer.drawFrame(g, 1402, posX, posY, 0, 3);
                }
            } else if (kind == 139) {
                if ((phase = MainCanvas.frameCount % 20) < 4) {
                    SpriteDrawer.drawFrame(g, 1459, posX, posY, 0, 3);
                } else if (phase < 8) {
                    SpriteDrawer.drawFrame(g, 1380, posX, posY, 0, 3);
                } else if (phase < 12) {
                    SpriteDrawer.drawFrame(g, 1461, posX, posY, 0, 3);
                } else if (phase < 16) {
                    SpriteDrawer.drawFrame(g, 1382, posX, posY, 0, 3);
                }
            } else if (kind == 144 || kind == 163) {
                if ((phase = MainCanvas.frameCount % 20) < 4) {
                    SpriteDrawer.drawFrame(g, 1459, posX, posY, 0, 3);
                } else if (phase < 8) {
                    SpriteDrawer.drawFrame(g, 1380, posX, posY, 0, 3);
                } else if (phase < 12) {
                    SpriteDrawer.drawFrame(g, 1461, posX, posY, 0, 3);
                } else if (phase < 16) {
                    SpriteDrawer.drawFrame(g, 1382, posX, posY, 0, 3);
                }
            }
            return;
        }
        // Other shots draw from the effect sheet by power tier. Above 100 they use a 31x23 cell
        // whose row offset is spin * 23, from 51 to 100 a 14x14 cell, and from 1 to 50 an 8x8
        // cell; power 0 or below draws no body.
        if (power > 100) {
            g.drawRegion(GameState.effectSheet, 0, spin * 23, 31, 23, frame, posX, posY, 0);
        } else if (power > 50 && power <= 100) {
            g.drawRegion(GameState.effectSheet, 0, 0, 14, 14, frame, posX, posY, 0);
        } else if (power > 30 && power <= 50) {
            g.drawRegion(GameState.effectSheet, 0, 0, 8, 8, frame, posX, posY, 0);
        } else if (power > 0 && power <= 30) {
            g.drawRegion(GameState.effectSheet, 0, 0, 8, 8, frame, posX, posY, 0);
        }
        // The trail list is shared, so each non-player projectile also draws the trail puffs left
        // by the others.
        for (int i = 0; i < trail.size(); i++) {
            SpriteAnimation spriteAnimation;
            if ((spriteAnimation = (SpriteAnimation) trail.elementAt(i)) != null) {
                spriteAnimation.draw(g);
            }
        }
    }


    public static void spawnFromPlayer(int x, int y, boolean fromPlayer, short power, int kind, int returnSlot, int variant, Player player) {
        // Sets the shared power before construction, so every projectile renders and leaves trail
        // puffs according to the most recent spawn.
        Projectile.power = power;
        Updatable.active.addElement(new Projectile(x, y, fromPlayer, power, kind, returnSlot, variant, player));
    }

    @Override
	public final void update() {
        // Each update adds a trail animation at the current position, with a variant chosen by
        // power tier: above 100 gives 2, 51..100 gives 5, 31..50 gives 4 and 1..30 gives 3.
        if (power > 100) {
            SpriteAnimation spriteAnimation = new SpriteAnimation(this.posX, this.posY, 2);
            trail.addElement(spriteAnimation);
        } else if (power > 50 && power <= 100) {
            SpriteAnimation spriteAnimation2 = new SpriteAnimation(this.posX, this.posY, 5);
            trail.addElement(spriteAnimation2);
        } else if (power > 30 && power <= 50) {
            SpriteAnimation spriteAnimation3 = new SpriteAnimation(this.posX, this.posY, 4);
            trail.addElement(spriteAnimation3);
        } else if (power > 0 && power <= 30) {
            SpriteAnimation spriteAnimation4 = new SpriteAnimation(this.posX, this.posY, 3);
            trail.addElement(spriteAnimation4);
        }
        // Only projectiles that hold a player run this homing pass. It moves them and increments
        // age, and the mode 0 block below does both again, so their age grows by two per update.
        if (this.player != null) {
            int toX = this.player.playerX - posX;
            // Aims at half the player's height above playerY; the mode 0 step below aims 10 pixels
            // above playerY instead.
            int toY = this.player.playerY - (this.player.playerHeight >> 1) - posY;
            ++this.age;
            // Accelerating homing flight towards the player's centre
            if ((MathUtil.abs(toX) >= 16 || MathUtil.abs(toY) >= 16) && this.age <= 60) {
                int heading;
                // Turns only when the target lies within 90 degrees of the heading or more than 64
                // pixels away (64 squared is 4096). It snaps to the target within 15 degrees,
                // otherwise turns 15 degrees toward the shorter side; heading 100 with angle 30
                // gives 45.
                if (Math.abs((heading = MathUtil.atan2Deg(toX, toY)) - this.angle) < 90 || toX * toX + toY * toY > 4096) {
                    if (Math.abs(heading - this.angle) < 15) {
                        this.angle = heading;
                    } else if (heading - this.angle >= 0 && heading - this.angle < 180 || heading - this.angle < -180) {
                        this.angle = MathUtil.normalizeAngle(this.angle + 15);
                    } else {
                        this.angle = MathUtil.normalizeAngle(this.angle - 15);
                    }
                }

                // Starting from 256, scale climbs 1280, 2304, and so on to 7424, then 8448, where
                // it stops as the first value at or above 8192.
                if (scale < 8192) {
                    scale += 1024;
                }

                velX = scale * MathUtil.sin(this.angle) >> 10;
                velY = scale * MathUtil.cos(this.angle) >> 10;
                // Moves by the offset plus the velocity, shifted right by 10: toX 2048 with velX
                // 1024 moves 3 pixels. The arithmetic shift rounds down, so any small negative sum
                // moves -1.
                int stepX = toX + velX >> 10;
                this.posX += stepX;
                int stepY = toY + velY >> 10;
                this.posY += stepY;

                // Pick the sprite segment matching the direction of movement
                int moveAngle = MathUtil.atan2Deg(stepX, -stepY);
                segment = 0;
                // Takes the first pair of adjacent bounds that contains the angle; indices 16 and
                // above, or no match, fall back to segment 0.
                for (int i = 0; i < angleBounds.length - 1; ++i) {
                    if (moveAngle >= angleBounds[i] && moveAngle <= angleBounds[i + 1]) {
                        segment = i < 16 ? i : 0;
                        break;
                    }
                }
                // spin is per projectile but frame is static, so the projectile updated last sets
                // the frame that all of them render with.
                spin = spinTable[segment];
                frame = frameTable[segment];
            }
        }

		int dx = 0,
			dy = 0;
        if (this.mode != 0) {
            // Mode 1 flies to a point 10 pixels above the tile. Within 16 pixels on both axes, or
            // after 60 updates, it marks the tile selected and returns before moving or ageing the
            // trail.
            if (this.mode == 1) {
                dx = target.tileX - posX;
                dy = target.tileY - 10 -  posY;
                ++age;
                if (MathUtil.abs(dx) < 16 && MathUtil.abs(dy) < 16 || age > 60) {
                    target.selected = true;
                    Updatable.active.removeElement(this);
                    return;
                }
            }
        } else {
            // Mode 0 flies to a point 10 pixels above the player's position.
            dx = this.player.playerX - posX;
            dy = this.player.playerY - 10 - posY;
            ++this.age;
            // In player states 5 and 14 the projectile also jumps halfway to the player each
            // update, so 40 pixels away becomes 20.
            if (this.player.playerState == 5 || this.player.playerState == 14) {
                this.posX += (this.player.playerX - posX) / 2;
                this.posY += (this.player.playerY - posY) / 2;
            }
            if (MathUtil.abs(dx) < 16 && MathUtil.abs(dy) < 16 || this.age > 60) {
                // Passes the slot, variant, origin and kind back to the player before leaving the
                // active list.
                this.player.onProjectileReturn(returnSlot, variant, fromPlayer, kind);
                Updatable.active.removeElement(this);
                return;
            }
        }

        int targetAngle;
        // Applies the same turning rule as the homing pass, using the offset to this mode's
        // target.
        if (Math.abs((targetAngle = MathUtil.atan2Deg(dx, dy)) - this.angle) < 90 || dx * dx + dy * dy > 4096) {
            if (Math.abs(targetAngle - this.angle) < 15) {
                this.angle = targetAngle;
            } else if (targetAngle - this.angle >= 0 && targetAngle - this.angle < 180 || targetAngle - this.angle < -180) {
                this.angle = MathUtil.normalizeAngle(this.angle + 15);
            } else {
                this.angle = MathUtil.normalizeAngle(this.angle - 15);
            }
        }

        this.posX += dx + velX >> 10;
        this.posY += dy + velY >> 10;
        int i = 0;
        while (i < trail.size()) {
            SpriteAnimation spriteAnimation;
            (spriteAnimation = (SpriteAnimation) trail.elementAt(i)).advance();
            // Trail animations are dropped once their frame goes past 3.
            if (spriteAnimation.frame > 3) {
                trail.removeElementAt(i);
            }
            ++i;
        }
    }
}
