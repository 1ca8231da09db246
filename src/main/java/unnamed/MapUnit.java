/*
 * A map object drawn either as a single icon or as three stacked sprite layers, with an optional
 * looping effect animation and a name label. Its UnitType comes from the static types table, which
 * must be filled before any unit is built. The type's kind decides both the icon path in render
 * and which effect pickAnimation assigns. pickAnimation only chooses while animation is null;
 * resetAnimations clears every unit in GameState.mapUnits, so render skips the effect until the
 * next pickAnimation call chooses again.
 */
package unnamed;

public final class MapUnit extends Player {
  
    public UnitType type;
    /**
     * Indexed by typeId in the constructor; it must be filled before any MapUnit is created.
     */
    public static UnitType[] types;

    /**
     * A typeId outside types throws ArrayIndexOutOfBoundsException. A null entry gives a unit that
     * render only draws through the hidden path.
     */
    public MapUnit(int playerId, int kind, int posX, int posY, int typeId) {
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
        this.type = types[typeId];
    }

    public static void resetAnimations() {
        for (int i = 0; i < GameState.mapUnits.size(); i++) {
            MapUnit unit = (MapUnit)GameState.mapUnits.elementAt(i);
            // animFrame -1 makes render skip the overlay, and a null animation lets pickAnimation
            // assign one again.
            unit.animation = null;
            unit.animFrame = -1;
        }
    }

    @Override
    public final void render(ScaledGraphics g) {
        if (!isVisible()) {
            return;
        }
        // This checks the unit's own kind, not type.kind; kind 15 is never drawn here.
        if (this.kind == 15) {
            return;
        }
        // hidden units use the base renderer
        if (hidden != 0) {
            super.render(g);
            return;
        }
        if (type == null) {
            return;
        }
        // timer drawing (offset y+0)
        if ((type.kind == 13)) {
            // The selection background appears only when this unit is the local player's current
            // target, one pixel above the sprite's height.
            if ((Player.getInstance().target != null) && (Player.getInstance().target.equals(this))) {
                // drawing selected target bg
                SpriteSheetCache.drawFrameWithFlags(g, 988, posX, posY - spriteHeight - 1, 0, 33);
            }
            // timer itself
            SpriteSheetCache.drawFrameWithFlags(g, 1060, posX, posY, 0, 33);
            // The number sits 12 pixels plus one fontLarge line height above posY.
            BitmapFont.fontScore.drawString(g, "" + AnimClock.timerValue, posX, posY - 10 - 2 - BitmapFont.fontLarge.getLineHeight(), 2);
            return;
        }
        // Kinds 31 and 27 take the same icon-only path as 13, each with its own frame and no
        // timer.
        if ((type.kind == 31)) {
            if ((Player.getInstance().target != null) && (Player.getInstance().target.equals(this))) {
                // drawing selected target bg
                SpriteSheetCache.drawFrameWithFlags(g, 988, posX, posY - spriteHeight - 1, 0, 33);
            }
            // unit icon
            SpriteSheetCache.drawFrameWithFlags(g, 1291, posX, posY, 0, 33);
            return;
        }
        if ((type.kind == 27)) {
            if ((Player.getInstance().target != null) && (Player.getInstance().target.equals(this))) {
                // drawing selected target bg
                SpriteSheetCache.drawFrameWithFlags(g, 988, posX, posY - spriteHeight - 1, 0, 33);
            }
            // unit icon
            SpriteSheetCache.drawFrameWithFlags(g, 1224, posX, posY, 0, 33);
            return;
        }
        // getting base sprite sets
        AnimationSet spriteSet = GameState.spriteSets[type.spriteA];
        // spriteA, spriteB and spriteC choose the three layer sets. poseOffsets[pose][layer] holds
        // the slot index at [0] and the x and y shifts at [1] and [2].
        AnimationSet spriteSet2 = GameState.spriteSets[type.spriteB];
        AnimationSet spriteSet3 = GameState.spriteSets[type.spriteC];
        // draw the three layers; the other facing is drawn mirrored
        if (facing == 1) {  
            // The slot's offsetY moves the layer horizontally and its offsetX vertically. The
            // pose's y shift is subtracted, so larger values raise the layer.
            SpriteSheetCache.drawFrameWithFlags(g, spriteSet.slots[poseOffsets[pose][0][0]].frame, posX + poseOffsets[pose][0][1] + spriteSet.slots[poseOffsets[pose][0][0]].offsetY, posY - poseOffsets[pose][0][2] + spriteSet.slots[poseOffsets[pose][0][0]].offsetX, 0, 0);
            SpriteSheetCache.drawFrameWithFlags(g, spriteSet2.slots[poseOffsets[pose][1][0]].frame, posX + poseOffsets[pose][1][1] + spriteSet2.slots[poseOffsets[pose][1][0]].offsetY, posY - poseOffsets[pose][1][2] + spriteSet2.slots[poseOffsets[pose][1][0]].offsetX, 0, 0);
            SpriteSheetCache.drawFrameWithFlags(g, spriteSet3.slots[poseOffsets[pose][2][0]].frame, posX + poseOffsets[pose][2][1] + spriteSet3.slots[poseOffsets[pose][2][0]].offsetY, posY - poseOffsets[pose][2][2] + spriteSet3.slots[poseOffsets[pose][2][0]].offsetX, 0, 0);
        }
        else {
            // The other facing negates both horizontal shifts, so the layers flip around posX; the
            // vertical placement is the same as for facing 1.
            SpriteSheetCache.drawFrameWithFlags(g, spriteSet.slots[poseOffsets[pose][0][0]].frame, posX - poseOffsets[pose][0][1] - spriteSet.slots[poseOffsets[pose][0][0]].offsetY, posY - poseOffsets[pose][0][2] + spriteSet.slots[poseOffsets[pose][0][0]].offsetX, 2, 24);
            SpriteSheetCache.drawFrameWithFlags(g, spriteSet2.slots[poseOffsets[pose][1][0]].frame, posX - poseOffsets[pose][1][1] - spriteSet2.slots[poseOffsets[pose][1][0]].offsetY, posY - poseOffsets[pose][1][2] + spriteSet2.slots[poseOffsets[pose][1][0]].offsetX, 2, 24);
            SpriteSheetCache.drawFrameWithFlags(g, spriteSet3.slots[poseOffsets[pose][2][0]].frame, posX - poseOffsets[pose][2][1] - spriteSet3.slots[poseOffsets[pose][2][0]].offsetY, posY - poseOffsets[pose][2][2] + spriteSet3.slots[poseOffsets[pose][2][0]].offsetX, 2, 24);
        }

        // drawing animation
        if ((animFrame >= 0) && (animation != null) && (hidden == 0)) {
            //draw animation above the unit
            SpriteSheetCache.drawFrameWithFlags(g, animation.slots[animFrame].spriteId, posX + animation.slots[animFrame].offsetX, posY + animation.slots[animFrame].offsetY, 0, 3);

            // The frame advances only on even frameCounter values, so the effect runs at half the
            // rate of that counter. After the last slot it wraps to 0 and keeps looping until
            // resetAnimations clears it.
            if ((GameView.frameCounter % 2) == 0) {
                animFrame++;
                // loop the animation
                if (animFrame >= animation.slots.length) {
                    animFrame = 0;
                }
            }
        }
        // drawing unit label
        if ((Player.getInstance().target != null) && (Player.getInstance().target.equals(this))) {
            //draw selected label
            BitmapFont.fontTimer.drawStringWithShadow(g, type.label, posX, posY - spriteHeight - BitmapFont.fontLarge.getLineHeight() - 7, 2, BitmapFont.fontMenu);
            //draw selected frame

            SpriteSheetCache.drawFrameWithFlags(g, 988, posX, posY - spriteHeight - 2, 0, 33);
        } else {
            // simple label
            BitmapFont.fontTimer.drawStringWithShadow(g, type.label, posX, posY - spriteHeight - 3 - BitmapFont.fontLarge.getLineHeight(), 2, BitmapFont.fontMenu);
        }

    }


   
    /**
     * Chooses an effect only while animation is null, then always defers to Player.pickAnimation.
     * The only choices are animations 57 and 62, and 62 is used only when the player's quest is on
     * its last step, where stepIndex + 1 equals steps.length.
     */
    @Override
    public final void pickAnimation()
    {
        if (animation==null)
        {
              // Maps weapon index to a unit kind: indexes 1 and 2 give 9, 3 and 4 give 10, and 5
              // and 6 give 11. Index 0 is excluded by the check below.
              byte weaponKinds[]={-1,9,9,10,10,11,11};
                    
          // Job classes 9 and 10 take this branch when their weapon's kind matches the unit's type
          // kind; for example, weapon index 3 matches a unit of kind 10.
          if (Player.getInstance().jobClass>=9 && Player.getInstance().jobClass<=10 && Player.getInstance().weapon.index>0 && weaponKinds[Player.getInstance().weapon.index]==type.kind)
                {
                           if (Player.getInstance().quest!=null)
                           {
                               // On any other quest step nothing is assigned, so animation stays
                               // null and the whole choice is made again on the next call.
                               if (Player.getInstance().quest.stepIndex+1==Player.getInstance().quest.steps.length)
                               {
                                       animation = GameState.animations[62];
                                       animFrame = 0;                                   
                               }
                           }
                           else
                           {
                            animation = GameState.animations[57];
                            animFrame = 0;                             
                           }
                }
                else
                {
                    // Refreshed on every call that reaches this point while no animation is set,
                    // so getCurrentMode reflects current state before it is compared with the unit
                    // kind.
                    GameState.refreshState();
                    byte mode=GameState.getCurrentMode();
                    // Trace: without a quest, a matching mode gives 57 through the else branch.
                    // With a quest, a matching mode gives 62 on the last step and 57 otherwise. A
                    // mode that differs from the kind assigns nothing.
                    if (Player.getInstance().quest!=null ||  mode!=type.kind)
                    {
                        if (Player.getInstance().quest!=null &&  mode==type.kind)
                        {                                            
                              if (Player.getInstance().quest.stepIndex+1==Player.getInstance().quest.steps.length)
                              {
                                    animation = GameState.animations[62];
                               }
                               else
                               {
                                animation = GameState.animations[57];
                               }
                               animFrame = 0;                                      
                        }
                    }
                    else
                    {
                            animation = GameState.animations[57];
                            animFrame = 0;                                    
                    }
                    
                }        
        }
        
        // Called whether or not an effect was chosen above.
        super.pickAnimation();
    }
}
