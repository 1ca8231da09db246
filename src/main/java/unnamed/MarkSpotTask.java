package unnamed;

public class MarkSpotTask extends BotBase {
    public MarkSpotTask() {
        super();
    }
	
	@Override
	protected void runStep() {
        if (isDead(Player.getInstance())) {
            processWaitState(true);
            return;
        }

	    if (AnimClock.mainState == skillIndex && 
    	(AnimClock.fallbackState == targetIndex)) {
    	    if (Player.getInstance().posX == OptionsForm.maxCount &&
    	    	Player.getInstance().posY ==  OptionsForm.maxScore) {
    	    		
    	        AutoPlayer.sendInventoryRequest();
    	        return;
    	    }
    	    
    		if (OptionsForm.maxCount != -1 && OptionsForm.maxScore != -1)
    	    	Player.moveTo(OptionsForm.maxCount, OptionsForm.maxScore);
    	    else {
    	    	OptionsForm.maxCount = Player.getInstance().posX;
    	    	OptionsForm.maxScore = Player.getInstance().posY;
			}
						
			SessionManager.sleepMillis(500);
	        return;
    	}
		
        onCommand(skillIndex, targetIndex, -1, -1);
    }
    
    private static String label;

    static {
        initStrings();
    }

    public String toString() {
    	return label;
    }

    
	private static String decodeString(byte[] data) {
        int len = data.length-2;
        byte[] b = new byte[len];
        byte[] k = new byte[]{};
        for (int i = 0; i < len; i++) {
            b[i] = (byte)(((data[i] & 0xFF) ^ ((i * 0x0D) & 0xFF) ^ (k[(i * 7 + 3) & 0x0F] & 0xFF)) - (k[i & 0x0F] & 0xFF));
        }
        int h =0;
        for (int i = 0; i < len; i++) {
            h = (h * 31 + (b[i] & 0xFF)) & 0xFFFF;
        }
        int exp = ((data[len] & 0xFF) << 8) | (data[len + 1] & 0xFF);
        if (h != exp) return "";
        try {
            return new String(b, 0, len, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    
    public void savePosition() {
	    resetState();
    	skillIndex  	= OptionsForm.startSpeed;
	    targetIndex 	= OptionsForm.startLives;
	    lastX = OptionsForm.maxCount;
		lastY = OptionsForm.maxScore;
	}
    
    private static void initStrings() {
        label = decodeString(new byte[]{});
    }
}
