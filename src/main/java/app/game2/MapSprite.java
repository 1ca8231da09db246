/*
 * Draws map objects that reuse Player's state, movement and animation but carry a SpriteInfo from
 * the static frames table. Objects of kinds 13, 31 and 27 draw as single images, and the rest are
 * built from three body parts taken from GameState.tileSets and placed by the pose offsets.
 * updateFrame picks a looping overlay animation (57 or 62) based on the local player's mode, tool
 * and progress, and draw plays it while frameIndex is not negative. clearTargets resets those
 * overlays on every sprite.
 */
package app.game2;

public final class MapSprite extends Player {
	public SpriteInfo frameInfo;

	public static SpriteInfo[] frames;

	public MapSprite(int playerId, int code, int posX, int posY, int spriteKey) {
		this.posX = posX;
		this.posY = posY;
		this.code = code;
		// frames must be loaded before any MapSprite is built, since the key indexes into it
		// directly.
		this.frameInfo = frames[spriteKey];
	}

	@Override
	public final void draw(ScaledGraphics g) {
		if (!isVisible()) {
			return;
		}

		if (code == 15) {
			return;
		}

		// Any non-zero state is drawn by Player.draw instead of the map-object layout.
		if (state != 0) {
			super.draw(g);

			return;
		}

		if (frameInfo == null) {
			return;
		}

		if (frameInfo.kind == 13) {
			// When the local player has this object targeted, marker image 988 is drawn just above
			// the sprite.
			if ((Player.getInstance()).target != null && (Player.getInstance()).target.equals(this)) {
				ImageAtlas.drawFrame(g, 988, posX, posY - spriteHeight - 1, 0,
						33);
			}

			ImageAtlas.drawFrame(g, 1060, posX, posY, 0, 33);

			// Kind 13 also shows Location.count above its image.
			BitmapFont.fontMenu.drawText(g, String.valueOf(Location.count), posX, posY - 10 - 2 - BitmapFont.fontDigits.getGlyphHeight(), 2);

			return;
		} else {
			if (frameInfo.kind == 31) {
				if ((Player.getInstance()).target != null
						&& (Player.getInstance()).target.equals(this)) {
					ImageAtlas.drawFrame(g, 988, posX, posY
							- spriteHeight - 1, 0, 33);
				}

				ImageAtlas.drawFrame(g, 1291, posX, posY, 0, 33);

				return;
			} else if (frameInfo.kind == 27) {
				if ((Player.getInstance()).target != null
						&& (Player.getInstance()).target.equals(this)) {
					ImageAtlas.drawFrame(g, 988, posX, posY
							- spriteHeight - 1, 0, 33);
				}

				ImageAtlas.drawFrame(g, 1224, posX, posY, 0, 33);

				return;
			}
		}

		// Each body part comes from its own TileSet, and partOffsets[pose][part] holds the entry
		// index, then the x offset, then the y offset.
		final TileSet sheetA = GameState.tileSets[frameInfo.bodyPartA];
		final TileSet sheetB = GameState.tileSets[frameInfo.bodyPartB];
		final TileSet sheetC = GameState.tileSets[frameInfo.bodyPartC];

		if (facing == 1) {
			ImageAtlas.drawFrame(g,
					sheetA.entries[partOffsets[pose][0][0]].imageId, posX + partOffsets[pose][0][1]
							+  + sheetA.entries[partOffsets[pose][0][0]].offsetX,
					posY - partOffsets[pose][0][2] + sheetA.entries[partOffsets[pose][0][0]].offsetY, 0, 0);

			ImageAtlas.drawFrame(g,
					sheetB.entries[partOffsets[pose][1][0]].imageId, posX + partOffsets[pose][1][1]
								+ sheetB.entries[partOffsets[pose][1][0]].offsetX,
					posY - partOffsets[pose][1][2] + sheetB.entries[partOffsets[pose][1][0]].offsetY, 0, 0);

			ImageAtlas.drawFrame(g,
					sheetC.entries[partOffsets[pose][2][0]].imageId, posX + partOffsets[pose][2][1]
								+ sheetC.entries[partOffsets[pose][2][0]].offsetX,
					posY - partOffsets[pose][2][2] + sheetC.entries[partOffsets[pose][2][0]].offsetY, 0, 0);
		} else {
			// For any facing other than 1, x offsets are subtracted and parts drawn with transform
			// 2, mirroring the figure horizontally.
			ImageAtlas.drawFrame(g,
					sheetA.entries[partOffsets[pose][0][0]].imageId, posX - partOffsets[pose][0][1]
								- sheetA.entries[partOffsets[pose][0][0]].offsetX,
					posY - partOffsets[pose][0][2] + sheetA.entries[partOffsets[pose][0][0]].offsetY, 2, 24);

			ImageAtlas.drawFrame(g,
					sheetB.entries[partOffsets[pose][1][0]].imageId, posX - partOffsets[pose][1][1]
								- sheetB.entries[partOffsets[pose][1][0]].offsetX,
					posY - partOffsets[pose][1][2] + sheetB.entries[partOffsets[pose][1][0]].offsetY, 2, 24);

			ImageAtlas.drawFrame(g,
					sheetC.entries[partOffsets[pose][2][0]].imageId, posX - partOffsets[pose][2][1]
								- sheetC.entries[partOffsets[pose][2][0]].offsetX,
					posY - partOffsets[pose][2][2] + sheetC.entries[partOffsets[pose][2][0]].offsetY, 2, 24);
		}

		if (frameIndex >= 0) {
			if (overlay != null) {
				if (state == 0) {
					ImageAtlas.drawFrame(g, overlay.frames[frameIndex].imageId, posX + overlay.frames[frameIndex].offsetX , posY + overlay.frames[frameIndex].offsetY, 0, 3);

					// The overlay advances on every second canvas frame and wraps to 0 after its
					// last frame.
					if (MainCanvas.frameCount % 2 == 0) {
						++frameIndex;

						if (frameIndex >= overlay.frames.length) {
							frameIndex = 0;
						}
					}
				}
			}
		}

		// The targeted object's name is raised 4 px higher to make room for the marker drawn under
		// it.
		if ((Player.getInstance()).target != null && (Player.getInstance()).target.equals(this)) {
			BitmapFont.fontScore.drawText(g, frameInfo.spriteKey, posX, posY - spriteHeight - BitmapFont.fontDigits.getGlyphHeight() - 7, 2, BitmapFont.fontTimer);

			ImageAtlas.drawFrame(g, 988, posX, posY - spriteHeight - 2, 0, 33);
		} else {
			BitmapFont.fontScore.drawText(g, frameInfo.spriteKey, posX, posY - spriteHeight - BitmapFont.fontDigits.getGlyphHeight() - 3, 2, BitmapFont.fontTimer);
		}
	}


	@Override
	public final void updateFrame() {
		if (overlay == null) {
			// Maps tool index 1..6 to kinds 9, 9, 10, 10, 11, 11; index 0 is excluded by the
			// tool.index > 0 test.
			byte[] codes = new byte[] { -1, 9, 9, 10, 10, 11, 11 };

			if ((Player.getInstance()).mode >= 9 && (Player.getInstance()).mode <= 10 && (Player.getInstance()).tool.index > 0 && codes[(Player.getInstance()).tool.index] == frameInfo.kind) {
				if (Player.getInstance().progress != null) {
					if (Player.getInstance().progress != null) {
						// The last step is when index + 1 equals the step count; for example,
						// index 2 of 3 steps shows overlay 62, and earlier steps here leave no
						// overlay.
						if ((Player.getInstance().progress.index + 1) == Player.getInstance().progress.steps.length) {
							overlay = GameState.overlays[62];
							this.frameIndex = 0;
						}
					}
				} else {
					overlay = GameState.overlays[57];
					this.frameIndex = 0;
				}
			} else {
				// Outside the matching tool modes, the kind to mark comes from GameState after its
				// state is refreshed.
				GameState.refreshState();

				byte kind = GameState.nextKind();

				if (Player.getInstance().progress != null) {
					if (kind == frameInfo.kind) {
						if ((Player.getInstance().progress.index + 1) == Player.getInstance().progress.steps.length) {
							overlay = GameState.overlays[62];
						} else {
							overlay = GameState.overlays[57];
						}

						this.frameIndex = 0;
					}
				} else if (kind == frameInfo.kind) {
					overlay = GameState.overlays[57];
					this.frameIndex = 0;
				}
			}
		}

		super.updateFrame();
	}

	/**
	 * Every element of GameState.sprites is cast to MapSprite, so that list must hold only
	 * MapSprites. A frameIndex of -1 stops draw from rendering an overlay.
	 */
	public static final void clearTargets() {
		for (int index = 0; index < GameState.sprites.size(); ++index) {
			MapSprite sprite = (MapSprite) GameState.sprites.elementAt(index);

			sprite.overlay = null;
			sprite.frameIndex = -1;
		}
	}
}
