/*
 * Single text-field prompt dialog. The instance initializers run in order at construction: margin
 * starts at 40 and shrinks to 10 on screens 176 px or narrower. The field is then placed one line
 * above the button row, and its repeat handler becomes the right button. show clears and
 * configures the field, wraps the prompt, and creates an OK left button. It uses the caller's item
 * as the fire button, positions the buttons, and registers the dialog as activeDialog. Updates,
 * painting and keys reach the field before the superclass.
 */
package app.game;

public final class OptionDialog extends GameScreen2
{
    @Override
    public final void updateButtons()
    {
        option.update();
        super.updateButtons();
    }

    @Override
    public final void paintScreen(ScaledGraphics g)
    {
        // The 69 px box ends 8 px above the button row: its top is screenHeight - 77 -
        // buttonHeight.
        GameScreen.hudRenderer.drawTextBox(g, margin, GameScreen.screenHeight - 77 - BaseScreen.buttonHeight, GameScreen.screenWidth - (margin << 1), 69, lines, null);
        option.paint(g);
        super.paintScreen(g);
    }

    @Override
    public final void handleKeyPressed(int kc)
    {
        option.handleKey(kc);
        super.handleKeyPressed(kc);
    }

    public final void show(String prompt, MenuItem2 okBtn, int inputType)
    {
        // If any step throws, show returns quietly and the dialog is never made active.
        try
        {
            option.setText("");
            option.setInputMode(inputType);
            lines = BitmapFont.negativeSpacingFont.wrapLines(prompt, GameScreen.screenWidth - (margin << 1));
            leftButton = new MenuItem2(StringConstants.okLabel, GameScreen.getInstance(), 8882, null);
            fireButton = okBtn;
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
            GameScreen.activeDialog = this;
            return;
        }
        catch(Exception ex)
        {
            return;
        }
    }

    public TextInputField option;
    private String lines[];
    private int margin;
    
	{
        // Runs before the next initializer, so margin is 40 when the narrow-screen check runs.
        margin = 40;
    }

	{
	
	    if (GameScreen.screenWidth <= 176)
	    {
	        margin = 10;
	    }
	    option = new TextInputField();
	    option.x = margin + 10;
	    option.y = GameScreen.screenHeight - BaseScreen.lineHeight - 43;
	    // The field is inset margin + 10 on each side: width 240 with margin 40 gives x 50 and
	    // width 140.
	    option.width = (GameScreen.screenWidth - 2 * (margin + 10));
	    option.height = BaseScreen.lineHeight + 2;
	    option.focused = true;
	    super.rightButton = option.repeatHandler;
	}
}
