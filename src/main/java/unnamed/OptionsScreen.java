/*
 * A singleton options screen made of a text field and two selectors, mode and column, with a
 * three-layer sprite preview of the current choice. The selection state is static: selectedRow
 * picks the focused row (0 text field, 1 mode, 2 column). Keys change selectedRow, selectedMode
 * and selectedColumn in processInput, and pointer taps change them through onResult codes 8002 and
 * 8003. paint looks up animation sets from the mode and column. Action 8000 sends the text, the
 * mode and the chosen option value to the server, and 8001 leaves through the save-slot screen or
 * the state handler.
 */
package unnamed;

public final class OptionsScreen extends GameView2 implements ResultListener {

	private MenuItem firstButton;
	private static OptionsScreen instance;
	/**
	 * Indexed by selectedMode; gives the animation set for the colour layer.
	 */
	private static int[] colorIndices = new int[] {10, 1};
	/**
	 * Indexed by [selectedMode][selectedColumn]; gives the animation set for the option layer and
	 * is also the value sent with action 8000.
	 */
	private static int[][] optionValues = new int[][] {{11, 12, 13, 14}, {2, 3, 4, 5}};
	private static int selectedColumn;
	private int lastActivated = 0;
	/**
	 * Indexed by selectedMode; gives the animation set for the row layer.
	 */
	private static int[] rowIndices = new int[] {9, 0};
	private static TextInputField listPanel;
	private MenuItem secondButton;
	private static int selectedRow;
	private static int selectedMode;
	
	public OptionsScreen() {
		// On 128-wide screens the viewport sits at the top. Otherwise it is centred, using 220 as
		// the height. Example: a 240x320 screen gives viewX 35 and viewY 50.
		if(GameView.screenWidth == 128) {
			GameState.setViewport(128, 120);
			GameState.viewX = (GameView.screenWidth - 128) / 2;
			GameState.viewY = 0;
		} else {
			GameState.setViewport(170, 190);
			GameState.viewX = (GameView.screenWidth - 170) / 2;
			GameState.viewY = (GameView.screenHeight - 220) / 2;
		}

		selectedMode = 1;
		listPanel = new TextInputField();
		listPanel.title = StringTable2.titleLabel;
		listPanel.width = 100;
		listPanel.x = GameState.viewX + 45;
		listPanel.x = GameState.viewX + GameState.viewWidth / 2 - listPanel.width / 2;
		listPanel.y = GameState.viewY + 62;
		// The width shrinks after x has been centred for width 100, so the panel is only
		// re-centred when paint recomputes x.
		if(GameView.screenWidth == 128) {
			listPanel.width = 60;
		}

		listPanel.height = 26;
		listPanel.focused = true;
		listPanel.setMode(0);
		selectedMode = 1;
		selectedColumn = 0;
		this.midButton = new MenuItem(StringTable2.midLabel, this, 8000, (Object)null);
		this.leftButton = new MenuItem(StringTable2.leftLabel, this, 8001, (Object)null);
		// Both selector buttons are centred horizontally, 100 and 140 px below viewY.
		this.firstButton = new MenuItem("", this, 8002, null, GameState.viewX + GameState.viewWidth / 2 - GameView2.buttonWidth / 2, GameState.viewY + 70 + 30);
		this.secondButton = new MenuItem("", this, 8003, null, GameState.viewX + GameState.viewWidth / 2 - GameView2.buttonWidth / 2, GameState.viewY + 70 + 70);
		// The right soft button is the text field's timer item.
		this.rightButton = listPanel.timer;
	}

	@Override
	public final void processInput() {
		// keyStates[2] moves up and keyStates[8] moves down; both wrap around rowLabels.
		if(GameView.keyStates[2]) {
			--selectedRow;
			if(selectedRow < 0) {
				selectedRow = StringTable2.rowLabels.length - 1;
			}
		}

		if(GameView.keyStates[8]) {
			++selectedRow;
			if(selectedRow >= StringTable2.rowLabels.length) {
				selectedRow = 0;
			}
		}

		// Row 0 passes updates to the text field and shows its timer, row 1 hides the right
		// button, and row 2 leaves it as it is.
		if(selectedRow == 0) {
			this.rightButton = listPanel.timer;
			listPanel.update();
		}

		if(selectedRow == 1) {
			if(GameView.keyStates[4]) {
				--selectedMode;
				if(selectedMode < 0) {
					selectedMode = StringTable2.modeNames.length - 1;
				}
			}

			if(GameView.keyStates[6]) {
				++selectedMode;
				if(selectedMode > StringTable2.modeNames.length - 1) {
					selectedMode = 0;
				}
			}

			this.rightButton = null;
		}

		if(selectedRow == 2) {
			if(GameView.keyStates[4]) {
				--selectedColumn;
				if(selectedColumn < 0) {
					// The column count comes from valueNames[0] for both modes.
					selectedColumn = StringTable2.valueNames[0].length - 1;
				}
			}

			if(GameView.keyStates[6]) {
				++selectedColumn;
				if(selectedColumn > StringTable2.valueNames[0].length - 1) {
					selectedColumn = 0;
				}
			}
		}

		// A tap in the band that starts 65 px below viewY focuses the text row.
		if(GameView.pointerUp && GameView.isPointerInRect(GameState.viewX + 5, GameState.viewY + 65, GameState.viewWidth - 5, GameView2.margin)) {
			selectedRow = 0;
		}

		super.processInput();
		// Key states are cleared after the superclass has handled them, so each press counts only
		// once.
		GameView.clearKeyHeld();
		GameView.resetKeyStates();
	}

	@Override
	public final void show() {
		// The starting mode and column come from the frame counter. Example: frameCounter 7 gives
		// mode 1 and column 3.
		selectedMode = GameView.frameCounter % 2;
		selectedColumn =GameView.frameCounter % 4;
		super.show();
	}

	@Override
	public final void onHide() {
		// cycleTick wraps back to 100 once it passes screenWidth*3+100. Example: width 240 gives a
		// limit of 820.
		if(++GameState.cycleTick > GameView.screenWidth * 3 + 100) {
			GameState.cycleTick = 100;
		}

		// On pointer screens at least 320 wide, the three soft buttons sit 26 px above the bottom
		// at -160, -35 and +88 from the centre.
		if(GameView.hasPointer && GameView.screenWidth >= 320) {
			if(this.leftButton != null) {
				this.leftButton.x = GameView.screenWidth / 2 - 160;
				this.leftButton.y = GameView.screenHeight - 26;
			}

			if(this.midButton != null) {
				this.midButton.x = GameView.screenWidth / 2 - 35;
				this.midButton.y = GameView.screenHeight - 26;
			}

			if(this.rightButton != null) {
				this.rightButton.x = GameView.screenWidth / 2 + 88;
				this.rightButton.y = GameView.screenHeight - 26;
			}
		}

		if(this.secondButton != null) {
			this.secondButton.tryActivate();
		}

		if(this.firstButton != null) {
			this.firstButton.tryActivate();
		}
	}

	@Override
	public final void onTick(int key) {
		listPanel.handleKey(key);
	}

	public static OptionsScreen getInstance() {
		if(instance == null) {
			instance = new OptionsScreen();
		}

		return instance;
	}

	@Override
	public final void paint(ScaledGraphics g) {
		try {
			GameView.drawBackground(g);
			PanelRenderer.drawFrame(GameState.viewX, GameState.viewY, GameState.viewWidth, GameState.viewHeight, g);
			int rowSpacing = 40;
			if(GameView.screenWidth == 128) {
				rowSpacing = 20;
			}

			// Example: mode 1, column 2 selects animation sets 4 (option), 0 (row) and 1 (colour).
			int optionIndex = optionValues[selectedMode][selectedColumn];
			int rowIndex = rowIndices[selectedMode];
			int colorIndex = colorIndices[selectedMode];
			AnimationSet optionSet = GameState.animationSets[optionIndex];
			AnimationSet rowSet = GameState.animationSets[rowIndex];
			AnimationSet colorSet = GameState.animationSets[colorIndex];
			int centerX = GameView.screenWidth / 2;
			int baseY = GameState.viewY + 50;
			// Each layer uses layoutTable[0][layer] as {slot, dx, dy}; dy is subtracted from y.
			// Layers are drawn in the order row, colour, option, so the option layer ends up on
			// top.
			SpriteSheetCache.drawFrameWithFlags(g, rowSet.slots[Player.layoutTable[0][1][0]].frame, centerX + Player.layoutTable[0][1][1] + rowSet.slots[Player.layoutTable[0][1][0]].offsetX, baseY - Player.layoutTable[0][1][2] + rowSet.slots[Player.layoutTable[0][1][0]].offsetY, 0, 0);
			SpriteSheetCache.drawFrameWithFlags(g, colorSet.slots[Player.layoutTable[0][2][0]].frame, centerX + Player.layoutTable[0][2][1] + colorSet.slots[Player.layoutTable[0][2][0]].offsetX, baseY - Player.layoutTable[0][2][2] + colorSet.slots[Player.layoutTable[0][2][0]].offsetY, 0, 0);
			SpriteSheetCache.drawFrameWithFlags(g, optionSet.slots[Player.layoutTable[0][0][0]].frame, centerX + Player.layoutTable[0][0][1] + optionSet.slots[Player.layoutTable[0][0][0]].offsetX, baseY - Player.layoutTable[0][0][2] + optionSet.slots[Player.layoutTable[0][0][0]].offsetY, 0, 0);
			if(!GameView.hasPointer) {
				// selection arrows beside the focused row
				for(int row = 0; row < StringTable2.rowLabels.length; ++row) {
					if(selectedRow == row) {
						// Rows after the first are raised 5 px. The arrows shift by 1 px while
						// frameCounter%7 is in 4..6, which makes them bob.
						int rowOffset = row > 0?-5:0;
						SpriteSheetCache.drawFrameWithFlags(g, '\u03dd', GameState.viewX + 10 + (GameView.frameCounter % 7 > 3?1:0), GameState.viewY + 76 + row * rowSpacing + rowOffset, 2, ColorPalette.arrowColor);
						SpriteSheetCache.drawFrameWithFlags(g, '\u03dd', GameState.viewX + GameState.viewWidth - 15 - (GameView.frameCounter % 7 > 3?1:0), GameState.viewY + 76 + row * rowSpacing + rowOffset, 0, ColorPalette.arrowColor);
					}
				}
			}

			// Pointer devices show the names on the buttons themselves. Key devices get framed
			// boxes with a red fill on the focused row, and the labels are placed at one and two
			// row spacings.
			if(GameView.hasPointer) {
				this.firstButton.text = StringTable2.modeNames[selectedMode];
				this.firstButton.paint(g);
				this.secondButton.text = StringTable2.valueNames[selectedMode][selectedColumn];
				this.secondButton.paint(g);
			} else {
				PanelRenderer.drawFrameNoBackground(this.firstButton.x, this.firstButton.y, this.firstButton.width, this.firstButton.height, g);
				if(selectedRow == 1) {
					g.setColor(PanelRenderer.colorBorderRed);
					g.fillRect(this.firstButton.x, this.firstButton.y, this.firstButton.width, this.firstButton.height);
					PanelRenderer.drawFrameNoBackground(this.firstButton.x, this.firstButton.y, this.firstButton.width, this.firstButton.height, g);
				}

				PanelRenderer.drawFrameNoBackground(this.secondButton.x, this.secondButton.y, this.secondButton.width, this.secondButton.height, g);
				if(selectedRow == 2) {
					g.setColor(PanelRenderer.colorBorderRed);
					g.fillRect(this.secondButton.x, this.secondButton.y, this.secondButton.width, this.secondButton.height);
					PanelRenderer.drawFrameNoBackground(this.secondButton.x, this.secondButton.y, this.secondButton.width, this.secondButton.height, g);
				}

				BitmapFont.fontSmall.drawString(g, StringTable2.modeNames[selectedMode], GameState.viewX + 85, GameState.viewY + 66 + rowSpacing, 2);
				BitmapFont.fontSmall.drawString(g, StringTable2.valueNames[selectedMode][selectedColumn], GameState.viewX + 85, GameState.viewY + 66 + (rowSpacing << 1), 2);
			}

			// Re-centred on every paint, which picks up the narrower width used on small screens.
			listPanel.x = GameState.viewX + GameState.viewWidth / 2 - listPanel.width / 2;
			listPanel.y = GameState.viewY + 62;
			listPanel.hint = StringTable2.titleLabel;
			listPanel.paint(g);
			super.paint(g);
			g.setColor(0);
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public final void onResult(int actionId, Object data) {
		switch(actionId) {
			case 8000:
				ServerRequests.getInstance().sendStringTwoBytes(listPanel.getText(), selectedMode, optionValues[selectedMode][selectedColumn]);
				break;
			case 8001:
				// Back goes straight to the state handler when every save slot is empty, and shows
				// the slot screen otherwise.
				if(SaveSlotScreen.getInstance().allEmpty) {
					GameView.stateHandler.start();
				} else {
					SaveSlotScreen.getInstance().show();
				}
				break;
			case 8002:
				// lastActivated always equals the row set just before, so each tap steps the mode
				// back by one and wraps around.
				this.lastActivated = 1;
				selectedRow = 1;
				if(this.lastActivated == selectedRow) {
					--selectedMode;
					if(selectedMode < 0) {
						selectedMode = StringTable2.modeNames.length - 1;
					}
				}
				break;
			case 8003:
				// Each tap steps the column forward and wraps after the last entry of
				// valueNames[0].
				this.lastActivated = 2;
				selectedRow = 2;
				if(this.lastActivated == selectedRow) {
					++selectedColumn;
					if(selectedColumn > StringTable2.valueNames[0].length - 1) {
						selectedColumn = 0;
					}
				}
		}

	}
}
