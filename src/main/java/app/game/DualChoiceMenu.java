/*
 * Prompt dialog with two labelled text fields, where only one field has focus at a time. Call
 * setLabels before show, because show wraps the prompt using the margin that setLabels computes.
 * show then registers the dialog as GameScreen.activeDialog. On each frame, updateButtons moves
 * focus by key or tap and makes the focused field's repeatHandler the right soft button.
 * paintScreen draws the prompt box, labels aligned to the wider label, both fields, and then the
 * superclass.
 */
package app.game;

public final class DualChoiceMenu extends GameScreen2
    implements Callback
{
    @Override
    public void onResult(int id, Object data)
    {
    }

    @Override
    public void paintScreen(ScaledGraphics g)
    {
        // The box grows 13 px per wrapped line and its top moves up by the same amount, so its
        // bottom stays fixed: with lineCount 2 the height is 106 and the top is screenHeight - 111
        // - buttonHeight.
        GameScreen.hudRenderer.drawTextBox(g, margin, GameScreen.screenHeight - 85 - BaseScreen.buttonHeight - lineCount * 13, GameScreen.screenWidth - (margin << 1), 80 + lineCount * 13, lines, null);
        BitmapFont f = BitmapFont.negativeSpacingFont;
        // Both fields share x = margin + labelWidth + 10, so x - labelWidth - 5 puts every label
        // at margin + 5.
        f.drawText(g, firstOption.label + ": ", firstOption.x - labelWidth - 5, firstOption.y + 5, 0);
        firstOption.paint(g);
        g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        BitmapFont font = BitmapFont.negativeSpacingFont;
        BitmapFont f2 = font;
        f2.drawText(g, secondOption.label + ": ", secondOption.x - labelWidth - 5, secondOption.y + 5, 0);
        secondOption.paint(g);
        super.paintScreen(g);
    }

    @Override
    public void updateButtons()
    {
        // Key index 2 focuses the first field and index 8 the second; if both are set in one
        // frame, the second field wins.
        if (GameScreen.keyPressed[2])
        {
            selected = 0;
        }
        if (GameScreen.keyPressed[8])
        {
            selected = 1;
        }
        // Only the focused field is updated and supplies rightButton, so the right soft button
        // always acts on the focused field.
        if (selected == 0)
        {
            firstOption.focused = true;
            secondOption.focused = false;
            rightButton = firstOption.repeatHandler;
            firstOption.update();
        } else
        {
            firstOption.focused = false;
            secondOption.focused = true;
            rightButton = secondOption.repeatHandler;
            secondOption.update();
        }
        // The focus flags above are already set for this frame, so a tap-driven change in selected
        // shows from the next call.
        if (GameScreen.hasPointer && GameScreen.pointerDown && GameScreen.tapPending)
        {
            if (GameScreen.isTapInside(firstOption.x, firstOption.y, firstOption.width, firstOption.height))
            {
                selected = 0;
            }
            if (GameScreen.isTapInside(secondOption.x, secondOption.y, secondOption.width, secondOption.height))
            {
                selected = 1;
            }
        }
        // These positions are recomputed every frame because rightButton changes with focus. All
        // three buttons sit 26 px above the bottom: left 160 px left of center, fire 35 px left,
        // right 88 px right.
        if (leftButton != null)
        {
            leftButton.posX = GameScreen.screenWidth / 2 - 160;
            leftButton.posY = GameScreen.screenHeight - 26;
        }
        if (fireButton != null)
        {
            fireButton.posX = GameScreen.screenWidth / 2 - 35;
            fireButton.posY = GameScreen.screenHeight - 26;
        }
        if (rightButton != null)
        {
            rightButton.posX = GameScreen.screenWidth / 2 + 88;
            rightButton.posY = GameScreen.screenHeight - 26;
        }
        super.updateButtons();
    }

    @Override
    public void handleKeyPressed(int kc)
    {
        // Keys go only to the focused field, then to the superclass.
        if (selected == 0)
        {
            firstOption.handleKey(kc);
        } else
        {
            secondOption.handleKey(kc);
        }
        super.handleKeyPressed(kc);
    }

    public void setLabels(String label1, String label2)
    {
        // labelWidth is the wider of the two measured labels; on a tie label2's width is used,
        // which is the same value.
        labelWidth = BitmapFont.negativeSpacingFont.measureWidth(label1) <= BitmapFont.negativeSpacingFont.measureWidth(label2) ? BitmapFont.negativeSpacingFont.measureWidth(label2) : BitmapFont.negativeSpacingFont.measureWidth(label1);
        margin = 40;
        selected = 0;
        // Screens 176 px wide or narrower shrink the margin from 40 to 10.
        if (GameScreen.screenWidth <= 176)
        {
            margin = 10;
        }
        // The field spans to screenWidth - margin - 10: with width 240, margin 40 and labelWidth
        // 50, x is 100, width 90 and the right edge 190.
        firstOption.x = margin + labelWidth + 10;
        // The first field sits lineHeight + 7 px above the second.
        firstOption.y = GameScreen.screenHeight - 2 * BaseScreen.lineHeight - 50;
        firstOption.width = GameScreen.screenWidth - 2 * margin - labelWidth - 20;
        firstOption.height = BaseScreen.lineHeight + 2;
        firstOption.focused = true;
        firstOption.label = label1;
        secondOption.x = margin + labelWidth + 10;
        secondOption.y = GameScreen.screenHeight - BaseScreen.lineHeight - 43;
        secondOption.width = GameScreen.screenWidth - 2 * margin - labelWidth - 20;
        secondOption.height = BaseScreen.lineHeight + 2;
        secondOption.label = label2;
        // Focus is reset to the first field, so its repeat handler becomes the right button.
        rightButton = firstOption.repeatHandler;
    }

    public void show(String prompt, MenuItem2 okBtn, MenuItem2 cancelBtn, int inputType1, int inputType2)
    {
        firstOption.setText("");
        firstOption.setInputMode(inputType1);
        secondOption.setText("");
        secondOption.setInputMode(inputType2);
        // Prompt lines and lineCount come from separate wrapping calls at width screenWidth - 3 *
        // margin; paintScreen sizes the box from lineCount.
        lines = BitmapFont.negativeSpacingFont.wrapLines(prompt, GameScreen.screenWidth - margin * 3);
        lineCount = BitmapFont.negativeSpacingFont.wrapText(prompt, GameScreen.screenWidth - margin * 3).size();
        leftButton = okBtn;
        fireButton = cancelBtn;
        GameScreen.activeDialog = this;
    }

    public TextInputField firstOption;
    public TextInputField secondOption;
    /**
     * 0 selects firstOption, 1 selects secondOption.
     */
    private int selected;
    private String lines[];
    private int labelWidth;
    private int margin;
    private int lineCount;

    public DualChoiceMenu()
    {
        new MenuItem2("", 1000, null);
        firstOption = new TextInputField();
        secondOption = new TextInputField();
    }
}
