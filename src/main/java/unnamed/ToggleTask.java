package unnamed;

public class ToggleTask extends BotBase {
	
	public int  mode;	
	
	public void configure(int action) {
		resetState();
    	skillIndex  	= AnimClock.mainState;
	    targetIndex 	= AnimClock.fallbackState;
    	this.mode = action;
	}	
	
    @Override
    protected void runStep() {
        if (isDead(Player.getInstance())) {
            processWaitState(true);
            return;
        }
		
        if (Player.travelling && (AnimClock.mainState != skillIndex || AnimClock.fallbackState != targetIndex)) {
			onCommand(skillIndex, targetIndex, -1, -1);
			return;
		} 
       	
       	attackStep(mode);
    }
    
    
    private static String labelModeOne;
    private static String labelModeOther;
    private static String labelPrefix;

    static {
        initStrings();
    }

    public String toString() {
    	return labelPrefix + (mode == 1 ? labelModeOne : labelModeOther) + ")";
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

    private static void initStrings() {
        labelPrefix = decodeString(new byte[]{-77,56,67,-14,0,-92,-40,-91,38,46,40,54,46,4,126,-90,3,46,-38,36,40,117,-43});
        labelModeOne = decodeString(new byte[]{});
        labelModeOther = decodeString(new byte[]{});
    }
}
