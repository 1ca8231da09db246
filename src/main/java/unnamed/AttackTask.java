package unnamed;

public final class AttackTask extends BotBase {
    private String targetName;
    private int targetMode;
    
    private boolean hasTargetFlag;
    private boolean hasItemFlag;
    private long lastActionTime;
    
    public AttackTask() {
        this.targetName = null;
        this.targetMode = 0;
        this.lastActionTime = 0;
    }

    private Player findTarget2() {
    	Player target = null;
    	
		if (targetMode == 0) {
			if (GameState.notices.size() > 0) {
				Notice notice = (Notice)GameState.notices.firstElement();
				target = notice.owner;
			}
		}
		
		else if (targetMode == 1) {
			if (targetName == null || targetName.length() == 0)
				return null;
				
			target = SessionManager.findByName(targetName);
			if (target != null)
				return target;
			
			Notice notice;
        	for (int i = 0; i < GameState.notices.size(); i++) {
				notice = (Notice)GameState.notices.elementAt(i);
				if (notice != null && notice.owner != null && notice.owner.name != null) {
					if (notice.owner.name.equals(targetName)) {
						return notice.owner;
					}
				}
			}
		}
		return target;
	}
	
    public boolean hasForeignTarget() {
   		if (!inGroup)
   			return false;
   			
		if (GameState.notices.size() > 0) {
			Notice notice = (Notice)GameState.notices.firstElement();
			if (notice.playerId != Player.getInstance().playerId) {
				return true;
			}
		}
		return false;
    }
    
    @Override
    public final void runStep() {
   		if (isDead(Player.getInstance())) {
   			processWaitState(true);
   			return;
   		}
    		
    	
      	if (AnimClock.mainState == skillIndex && (disabled ||
      		AnimClock.fallbackState == targetIndex)) {
        	AutoPlayer.sendInventoryRequest();
        	
        	Player 	player = Player.getInstance();
        	
			if (hasTargetFlag && GameState.notices.size() > 1 && player.mapInfo.mapType == 6) {
				CooldownIcon icon;
				
				for (int i = 0; i < player.cooldowns.size(); i++) {
					icon = (CooldownIcon)player.cooldowns.elementAt(i);
					if (icon == null)
						continue;
						
					if (icon.type.kind == 4) {
						if (System.currentTimeMillis() - lastActionTime > 3000) {
							for (int j = 0; j < GameState.notices.size(); j++) {
								Notice notice = (Notice)GameState.notices.elementAt(j);
								if (notice.playerId != player.playerId && notice.owner != null && notice.owner.spawnTime <= 0) {
									int x_save = player.posX;
									int y_save = player.posY;
									
									Player target = notice.owner;
									
									Player.moveTo(target.posX, target.posY);
									SessionManager.sleepMillis(500);
									
									if (isDead(target)) {
										lastActionTime = System.currentTimeMillis();
										
										
										ServerRequests.getInstance().sendIntU(notice.playerId);
										
										icon.startTime = System.currentTimeMillis();
										icon.flashing = true;
																		
										player.useItem(GameState.itemsById[icon.type.itemId], 0);
										
										SessionManager.sleepMillis(1000);								 
									}

									Player.moveTo(x_save, y_save);
																							
									return;
								}
							}
						}
						break;
					}
				}
			}
			
			Player ctr_target = findTarget2();
			boolean hasTargetChr;
			if (targetMode == 1) {
				hasTargetChr = (ctr_target != null);
			} else {
			   	hasTargetChr = hasForeignTarget() && (ctr_target != null);
			}
			
			if (hasItemFlag && hasTargetChr && player.mapInfo.mapType == 6) {
				CooldownIcon icon;
				
				for (int i = 0; i < player.cooldowns.size(); i++) {
					icon = (CooldownIcon)player.cooldowns.elementAt(i);
					if (icon == null || icon.isActive())
						continue;
						
					if (icon.type.kind == 2 && (icon.type.itemId < 67 || icon.type.itemId > 72)) {
					
						System.currentTimeMillis();
						
						// Walks the target's cooldowns without using them
						for (int j0=0; j0 < ctr_target.cooldowns.size(); j0++) {
							ctr_target.cooldowns.elementAt(j0);
						}

						int x_save = player.posX;
						int y_save = player.posY;
							 									
						Player.moveTo(ctr_target.posX, ctr_target.posY);
						

						SessionManager.sleepMillis(200);
						Player.moveTo(ctr_target.posX, ctr_target.posY);
								
						ServerRequests.getInstance().sendShortM(icon.type.itemId);
						ServerRequests.getInstance().sendClientFlag();
																				
						icon.startTime = System.currentTimeMillis();
						icon.flashing = true;
																				
						player.useItem(GameState.itemsById[icon.type.itemId], 0);
											 
						SessionManager.sleepMillis(1500);
							 
						Player.moveTo(x_save, y_save);
											
						return;
					}
				}
			}
			
			return;
		}
		
        onCommand(skillIndex, targetIndex, -1, -1);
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
 
    private static String labelDefault;
    private static String labelTarget;
    private static String labelItemAndTarget;

    static {
        initStrings();
    }
   
    private static void initStrings() {
        labelDefault = decodeString(new byte[]{});
        labelTarget = decodeString(new byte[]{});
        labelItemAndTarget = decodeString(new byte[]{});
    }
    
    
    public final void start(int skillState, int targetState, boolean item, boolean target) {
    	start(skillState, targetState, item, target, 0, null);
    }

    public final void start(int skillState, int targetState, boolean item, boolean target, int mode, String targetName) {
	    resetState();
    	this.skillIndex  	= skillState;
	    this.targetIndex 	= targetState;
	    this.disabled     	= AnimClock.isValidState(skillState);
	    this.hasItemFlag    = item;
	    this.hasTargetFlag  = target;
	    this.targetMode		= (mode == 1) ? 1 : 0;
	    this.targetName		= (this.targetMode == 1 && targetName != null) ? targetName : null;
	    inGroup	  	      = true;
	}
	    
    public final String toString() {
		if (hasItemFlag && hasTargetFlag)
		    return labelItemAndTarget;
		else if (hasTargetFlag)
		    return labelTarget;
		return labelDefault;
	}
}
