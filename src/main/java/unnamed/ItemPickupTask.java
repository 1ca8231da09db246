package unnamed;

public class ItemPickupTask extends BotBase {
	private int itemId;
    
    public ItemPickupTask(int itemId) {
        resetState();
    	this.itemId = itemId;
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
    
    private static String label;

    static {
        initStrings();
    }

    public String toString() {
    	return label;
    }
    
    private static void initStrings() {
        label = decodeString(new byte[]{-97,121,108,-93,-120,87,-30,-29,-64,-83,-15,0,-9});
    }
    
	@Override
	protected void runStep() {
        if (isDead(Player.getInstance())) {
            processWaitState(false);
            return;
        }

		if (GameState.findPlayerOfType(5) != null &&
			(Math.abs(GameState.findPlayerOfType(5).posX - Player.getInstance().posX) > 22 ||
			Math.abs(GameState.findPlayerOfType(5).posY - Player.getInstance().posY) > 22)) {
			Player.moveTo(GameState.findPlayerOfType(5).posX, GameState.findPlayerOfType(5).posY);
		}
				
		 
		 GameState.getMainScreen().setMode(4);
		
		 
		if (AutoPlayer.countEmptySlots2() > 0) {
			Message item;
			
	        for (int i = 0; i < Player.getInstance().inventory.length; i++) {
	        	item = (Message)Player.getInstance().inventory[i];
	        	if (itemId == -1) {
	        		if (item != null) {
					    ServerRequests.getInstance().sendByteK(item.slotF);
					    SessionManager.sleepMillis(10);						        	
					}
				} else {
		        	if (item != null && item.def.typeId == itemId) {
					    ServerRequests.getInstance().sendByteK(item.slotF);
					    SessionManager.sleepMillis(10);						        	
		        	}
				}
	        }		
		}
		
    	SessionManager.sleepMillis(1000);
    	AutoPlayer.currentScreen = null;
    }
}
