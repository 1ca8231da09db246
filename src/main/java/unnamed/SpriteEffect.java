package unnamed;

/**
 * Animates one animation sequence from GameState.animations in the shared activeEffects list. An
 * effect either runs until a fixed time or repeats a set number of passes, and it sits either at a
 * fixed point or follows a Player. Effects whose target leaves the game are removed, and removing
 * an effect with frame id 120 clears GameView.flashing.
 */
public final class SpriteEffect extends EffectBase {
  private Player target;
  private int posX;
  private int posY;
  private short loopCount;
  private long expireTime;
  /**
   * Multiplies each frame's horizontal offset, and any value other than 1 draws the frame mirrored
   * with flag 2.
   */
  private int direction = 1;
  private PolygonData frames;
  private int frameIndex;


  public SpriteEffect() {
    this.loopCount = 0;
    this.expireTime = 0L;
  }

  /**
   * Counted mode: with 5 frames and loops 2 the effect lasts 10 ticks, and loops 0 or 1 still
   * plays one full pass.
   */
  public static void addCountedEffect(int animationIndex, Player target, int loops) {
    SpriteEffect effect = (new SpriteEffect());
    effect.frames = GameState.animations[animationIndex];
    effect.target = target;
    effect.loopCount = (short) loops;
    activeEffects.addElement(effect);
  }

  /**
   * Timed mode runs until seconds * 1000 ms from now; a nonzero expireTime is what selects this
   * mode in tick.
   */
  public static void addTimedEffect(int animationIndex, Player target, int seconds) {
    SpriteEffect effect = (new SpriteEffect());
    effect.frames = GameState.animations[animationIndex];
    effect.target = target;
    effect.expireTime = System.currentTimeMillis() + (long) (seconds * 1000);
    activeEffects.addElement(effect);
  }

  public static void addEffectAt(int animationIndex, int x, int y, int loops, byte direction) {
    SpriteEffect effect = (new SpriteEffect());
    effect.frames = GameState.animations[animationIndex];
    effect.posX = x;
    effect.posY = y;
    effect.loopCount = (short) loops;
    effect.direction = direction;
    activeEffects.addElement(effect);
  }

  @Override
  public final void tick() {
    // Frames cycle until the clock passes expireTime, whatever the loop count.
    if (this.expireTime != 0L) {
      this.frameIndex++;
      if (this.frameIndex >= this.frames.points.length) {
        this.frameIndex = 0;
      }

      if ((System.currentTimeMillis() - this.expireTime) > 0L) {
        if (this.frames.id == 120) {
          GameView.flashing = false;
        }

        activeEffects.removeElement(this);
      }
    } else {
      // Each full pass through the frames uses up one loop, and the effect is removed when no
      // loops remain.
      this.frameIndex++;
      if (this.frameIndex >= this.frames.points.length) {
        this.loopCount--;
        if (this.loopCount <= 0) {
          if (this.frames.id == 120) {
            GameView.flashing = false;
          }

          activeEffects.removeElement(this);
        } else {
          this.frameIndex = 0;
        }
      }
    }

    // Every 11th frame, an effect whose target is neither the local player nor in
    // GameState.players is removed.
    if (GameView.frameCounter % 11 == 0 && (this.target != null && this.target != Player.getInstance()
        && !GameState.players.contains(this.target))) {
      activeEffects.removeElement(this);
    }
  }

  public static void addEffectFixed(int animationIndex, int x, int y, int loops) {
    SpriteEffect effect = (new SpriteEffect());
    effect.frames = GameState.animations[animationIndex];
    effect.posX = x;
    effect.posY = y;
    effect.loopCount = (short) loops;
    activeEffects.addElement(effect);
  }

  @Override
  public final void draw(ScaledGraphics graphics) {
    // An effect with a target follows that target's current position.
    if (this.target != null) {
      this.posX = this.target.x;
      this.posY = this.target.y;
    }

    // The frame offset's weight field is used as the horizontal offset and its y field as the
    // vertical one.
    int drawX = this.posX + this.frames.points[this.frameIndex].weight * this.direction;
    int drawY = this.posY + this.frames.points[this.frameIndex].y;
    if (GameView.isInsideViewport(drawX, drawY)) {
      SpriteSheetCache.drawFrameWithFlags(graphics, this.frames.points[this.frameIndex].frameId, drawX, drawY, this.direction == 1 ? 0 : 2,
          3);
    }

  }
}
