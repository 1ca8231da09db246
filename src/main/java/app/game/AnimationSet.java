/*
 * Groups an animation type index with forward and reverse frame arrays.
 */
package app.game;

public final class AnimationSet {
   public int typeIndex;
   public SpriteFrame[] frames;
   public SpriteFrame[] reverseFrames;
}
