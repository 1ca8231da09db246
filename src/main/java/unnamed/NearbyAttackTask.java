package unnamed;

public class NearbyAttackTask extends BotBase {
	private static final long SCAN_DELAY_MS = 300;
	private static long lastScanTime;
	
    public NearbyAttackTask() {
        super();
    }
	
    public void savePosition() {
	    resetState();
    	skillIndex  	= OptionsForm.startSpeed;
	    targetIndex 	= OptionsForm.startBombs;
	    lastX = OptionsForm.maxCount;
		lastY = OptionsForm.maxScore;
	}
    
    private static String label;

    static {
        initStrings();
    }

    public String toString() {
    	return label;
    }
    
    private void scanNearbyPlayers() {
		Player	player;
		Player	found_player;
        
        if (System.currentTimeMillis() - lastScanTime < SCAN_DELAY_MS) {
			return;
		}
		
		int numEntries = (primarySpell != null) ? primarySpell.currentX : 1;
        SyncVector items = new SyncVector();
        found_player = Player.getInstance();
        
        for (int i = 0; i < GameState.players.size() && items.size() < numEntries; i++) {
            player = (Player)GameState.players.elementAt(i);
            if (player != null && player.playerId != found_player.playerId && player.spawnTime > 0 && player.typeId != 14 && player.typeId != 5 && player.typeId != 15) {
				if (player.category == 3) {
					if (Math.abs(found_player.posX - player.posX) <= 50 && Math.abs(found_player.posY - player.posY) <= 50) {
						if (!AutoPlayer.isNearbyPlayer(player.name)) {
							if (!NoteListScreen.containsEntry(player.name)) {
								items.addElement(player);
							}
						}
					}
				}
			}
        }
        
        if (items.size() > 0) {
            SyncVector filters = new SyncVector();
            ServerRequests.getInstance().sendItemsWithMode(filters, items, 2);
            lastScanTime = System.currentTimeMillis();
        }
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
        label = decodeString(new byte[]{});
    }

    @Override
    protected void runStep() {
        if (isDead(Player.getInstance())) {
            processWaitState(true);
            return;
        }

	    if (AnimClock.mainState == skillIndex && 
    	AnimClock.fallbackState == targetIndex) {
	        if (Player.getInstance().posX == OptionsForm.maxCount &&
	            Player.getInstance().posY ==  OptionsForm.maxScore) {
	
	    		scanNearbyPlayers();
	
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
}
