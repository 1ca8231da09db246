/*
 * A world unit drawn either through the Player renderer or from its UnitTemplate, taken from the
 * shared static templates table when the sprite is created. draw shows a fixed sprite for three
 * special template types. Otherwise it assembles a three-part figure from World.cellGroups, using
 * Player.partLayouts for the current frame and mirroring by direction, then overlays any looping
 * effect and the name label. selectAnimation attaches a marker effect when this unit's type
 * matches what the local player holds or targets, then defers to Player's own selection.
 */
package app.game;

public final class UnitSprite extends Player {
    public static UnitTemplate[] templates;
    public UnitTemplate template;

    /**
     * templateIndex must fall within UnitSprite.templates, which has to be filled before any unit
     * is built; the template object is shared between units, not copied.
     */
    public UnitSprite(int id, int state, int x, int y, int templateIndex) {
        super();
        this.x = x;
        this.y = y;
        this.state = state;
        this.template = UnitSprite.templates[templateIndex];
    }

    /**
     * Clears the effect on every unit in World.units; the cast means that list must hold only
     * UnitSprite objects. An effectFrame of -1 means no effect frame is drawn.
     */
    public static void resetEffects() {
        for(int i = 0; i < World.units.size(); ++i) {
            Player player = (UnitSprite)World.units.elementAt(i);
            player.effect = null;
            player.effectFrame = -1;
        }
    }

    @Override
    public final void draw(ScaledGraphics g) {
        if(this.isVisible()) {
            // Units in state 15 are not drawn at all.
            if(this.state == 15) {
                return;
            }

            // Any non-zero mode falls back to Player's drawing, and the effect overlay below is
            // only reached for mode 0.
            if(this.mode != 0) {
                super.draw(g);
                return;
            }

            if(this.template == null) {
                return;
            }

            // Types 13, 31 and 27 are single-sprite units. Each draws frame 988 above the head
            // when the local player targets this unit, then its own frame; type 13 also prints
            // GameState.counterValue above itself.
            if(this.template.type == 13) {
                if(Player.getInstance().target != null && Player.getInstance().target.equals(this)) {
                    SpriteDrawer.drawFrame(g, 988, this.x, this.y - this.height - 1, 0, 33);
                }

                SpriteDrawer.drawFrame(g, 1060, this.x, this.y, 0, 33);
                BitmapFont.boldMediumFont.drawText(g, String.valueOf(GameState.counterValue), this.x,
                        this.y - 10 - 2 - BitmapFont.boldFont.getLineHeight(), 2);
                return;
            }

            if(this.template.type == 31) {
                if(Player.getInstance().target != null && Player.getInstance().target.equals(this)) {
                    SpriteDrawer.drawFrame(g, 988, this.x, this.y - this.height - 1, 0, 33);
                }

                SpriteDrawer.drawFrame(g, 1291, this.x, this.y, 0, 33);
                return;
            }

            if(this.template.type == 27) {
                if(Player.getInstance().target != null && Player.getInstance().target.equals(this)) {
                    SpriteDrawer.drawFrame(g, 988, this.x, this.y - this.height - 1, 0, 33);
                }

                SpriteDrawer.drawFrame(g, 1224, this.x, this.y, 0, 33);
                return;
            }

            // variant, group and level index World.cellGroups. Each partLayouts row for the
            // current frame gives a cell index plus x and y offsets for one part. The three parts
            // are drawn in order, so later parts cover earlier ones.
            CellGroup firstGroup = World.cellGroups[this.template.variant];
            CellGroup secondGroup = World.cellGroups[this.template.group];
            CellGroup thirdGroup = World.cellGroups[this.template.level];
            // Direction 1 adds the layout and cell x offsets; any other direction subtracts them
            // and passes 2 and 24 to drawFrame, mirroring the figure around x. With x 100, a
            // layout offset of 5 and a cell offset of 2, the part lands at 107 or 93. Y offsets
            // are applied the same way in both branches.
            if(this.direction == 1) {
                SpriteDrawer.drawFrame(g, firstGroup.cells[Player.partLayouts[this.frameIndex][0][0]].tileId, this.x +
                        Player.partLayouts[this.frameIndex][0][1] + firstGroup.cells[Player.partLayouts[this.frameIndex][0][0]].offsetXByte, this.y -
                        Player.partLayouts[this.frameIndex][0][2] + firstGroup.cells[Player.partLayouts[this.frameIndex][0][0]].offsetYByte, 0, 0);
                SpriteDrawer.drawFrame(g, secondGroup.cells[Player.partLayouts[this.frameIndex][1][0]].tileId, this.x +
                        Player.partLayouts[this.frameIndex][1][1] + secondGroup.cells[Player.partLayouts[this.frameIndex][1][0]].offsetXByte, this.y -
                        Player.partLayouts[this.frameIndex][1][2] + secondGroup.cells[Player.partLayouts[this.frameIndex][1][0]].offsetYByte, 0, 0);
                SpriteDrawer.drawFrame(g, thirdGroup.cells[Player.partLayouts[this.frameIndex][2][0]].tileId, this.x +
                        Player.partLayouts[this.frameIndex][2][1] + thirdGroup.cells[Player.partLayouts[this.frameIndex][2][0]].offsetXByte, this.y -
                        Player.partLayouts[this.frameIndex][2][2] + thirdGroup.cells[Player.partLayouts[this.frameIndex][2][0]].offsetYByte, 0, 0);
            }
            else {
                SpriteDrawer.drawFrame(g, firstGroup.cells[Player.partLayouts[this.frameIndex][0][0]].tileId, this.x -
                        Player.partLayouts[this.frameIndex][0][1] - firstGroup.cells[Player.partLayouts[this.frameIndex][0][0]].offsetXByte, this.y -
                        Player.partLayouts[this.frameIndex][0][2] + firstGroup.cells[Player.partLayouts[this.frameIndex][0][0]].offsetYByte, 2, 24);
                SpriteDrawer.drawFrame(g, secondGroup.cells[Player.partLayouts[this.frameIndex][1][0]].tileId, this.x -
                        Player.partLayouts[this.frameIndex][1][1] - secondGroup.cells[Player.partLayouts[this.frameIndex][1][0]].offsetXByte, this.y -
                        Player.partLayouts[this.frameIndex][1][2] + secondGroup.cells[Player.partLayouts[this.frameIndex][1][0]].offsetYByte, 2,
                        24);
                SpriteDrawer.drawFrame(g, thirdGroup.cells[Player.partLayouts[this.frameIndex][2][0]].tileId, this.x -
                        Player.partLayouts[this.frameIndex][2][1] - thirdGroup.cells[Player.partLayouts[this.frameIndex][2][0]].offsetXByte, this.y -
                        Player.partLayouts[this.frameIndex][2][2] + thirdGroup.cells[Player.partLayouts[this.frameIndex][2][0]].offsetYByte, 2,
                        24);
            }

            // Each effect frame's duration field is used as the frame id, and frameNumber and
            // offsetX as the x and y offsets. The frame advances on every second value of
            // GameScreen.frameCounter and wraps to 0 at the end, so the effect loops while set.
            if(this.effectFrame >= 0 && this.effect != null && this.mode == 0) {
                SpriteDrawer.drawFrame(g, this.effect.frames[this.effectFrame].duration, this.x + this.effect.frames[this.effectFrame].frameNumber, this
                        .y + this.effect.frames[this.effectFrame].offsetX, 0, 3);
                if(GameScreen.frameCounter % 2 == 0) {
                    ++this.effectFrame;
                    if(this.effectFrame >= this.effect.frames.length) {
                        this.effectFrame = 0;
                    }
                }
            }

            // A targeted unit's name sits 4 pixels higher than usual to make room for the marker
            // drawn just above the head.
            if(Player.getInstance().target != null && Player.getInstance().target.equals(this)) {
                BitmapFont.boldLargeFont.drawTextShadowed(g, this.template.displayName, this.x, this.y - this.height - BitmapFont
                        .boldFont.getLineHeight() - 7, 2, BitmapFont.italicFont);
                SpriteDrawer.drawFrame(g, 988, this.x, this.y - this.height - 2, 0, 33);
            }
            else {
                BitmapFont.boldLargeFont.drawTextShadowed(g, this.template.displayName, this.x, this.y -
                        this.height - 3 - BitmapFont.boldFont.getLineHeight(), 2, BitmapFont.italicFont);
            }
        }
    }

    @Override
    public final void selectAnimation() {
        // An effect is assigned only when none is set, so an existing marker keeps its frame;
        // super.selectAnimation runs afterwards in every case.
        if(this.effect == null) {
            // Maps held item kinds 1 to 6 onto unit types 9, 9, 10, 10, 11 and 11; kind 0 is
            // excluded by the kind > 0 check.
            byte[] typesByKind = new byte[] {-1, 9, 9, 10, 10, 11, 11};
            // While the local player's activity is 9 or 10 and the held item matches this unit's
            // type, effect 57 is set when there is no quest and effect 62 on a quest's last step.
            // On any other quest step nothing is set.
            if(Player.getInstance().activity >= 9 && Player.getInstance().activity <= 10 && Player.getInstance()
                    .heldItem.kind > 0 && typesByKind[Player.getInstance().heldItem.kind] == this.template.type) {
                if(Player.getInstance().quest == null) {
                    this.effect = World.effects[57];
                    this.effectFrame = 0;
                }
                else if(Player.getInstance().quest != null && Player.getInstance()
                        .quest.step + 1 == Player.getInstance().quest.steps.length) {
                    this.effect = World.effects[62];
                    this.effectFrame = 0;
                }
            }
            else {
                // Otherwise the type from World.getTargetType, read after World.prepareTarget,
                // decides the outcome. A match gets effect 62 on the last quest step and 57 in
                // every other case, including quest steps that are not the last: with 3 steps,
                // step 2 gives 62 and step 1 gives 57.
                World.prepareTarget();
                byte targetType = World.getTargetType();
                if(Player.getInstance().quest == null && targetType == this.template.type) {
                    this.effect = World.effects[57];
                    this.effectFrame = 0;
                }
                else if(Player.getInstance().quest != null && targetType == this.template.type) {
                    if(Player.getInstance().quest.step + 1 == Player.getInstance()
                            .quest.steps.length) {
                        this.effect = World.effects[62];
                    }
                    else {
                        this.effect = World.effects[57];
                    }

                    this.effectFrame = 0;
                }
            }
        }

        super.selectAnimation();
    }
}
