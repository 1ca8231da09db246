package app.game;

import java.util.Hashtable;

// Where the player is: map, zone and room, the kinds of maps, and the travel between them.
// The server tells the map and zone; the Device listener fills these plain fields. Callers
// name the current map and zone in several ways; each name is a field of its own and the
// listener sets them all:
//   map:  mapId, currentMap, sceneId, screenId, state, status, stageCode, currentArea, currentX,
//         cursorX, currentState, currentMode, stateCode, upgradeFlag, selectedIndex, STATE_ACTIVE
//   zone: zoneId, currentZone, currentSubArea, currentY, currentIndex, selectedId, subState,
//         subStatus, stageNumber, currentStage
public final class GameState {
   /**
    * -1 means the server has not told this yet, and reset() returns every one of these fields to
    * it.
    */
   public static int mapId = -1;
   public static int currentMap = -1;
   public static int sceneId = -1;
   public static int screenId = -1;
   public static int state = -1;
   public static int status = -1;
   public static int stageCode = -1;
   public static short currentArea = -1;
   public static int currentX = -1;
   public static int cursorX = -1;
   public static int currentState = -1;
   public static int currentMode = -1;
   public static int stateCode = -1;
   public static int upgradeFlag = -1;
   public static int selectedIndex = -1;
   public static int STATE_ACTIVE = -1;

   public static int zoneId = -1;
   public static int currentZone = -1;
   public static short currentSubArea = -1;
   public static int currentY = -1;
   public static int currentIndex = -1;
   public static short selectedId = -1;
   public static int subState = -1;
   public static int subStatus = -1;
   public static int stageNumber = -1;
   public static int currentStage = -1;

   // the map (homeSlot) and zone (homeIndex, defaultIndex, homeSpot) the player is in now
   public static int homeSlot = -1;
   public static int homeIndex = -1;
   public static int defaultIndex = -1;
   public static int homeSpot = -1;
   public static int homeY;
   public static int baseY;
   public static int startStage;

   public static String mapName;
   public static int mapWidth;
   public static int floor;
   public static int roomCount;
   public static int counterValue;
   public static int firstValue;
   public static int secondValue;
   public static int overlayX;
   public static int overlayY;
   public static String overrideTitle;
   public static int frameCounter;
   public static int[] routes;
   public static Hashtable imageCache = new Hashtable();

   // background stage picked at random by the title scenes (5 and 6 are not used there)
   public static byte themeIndex;
   public static byte stageSeed;
   public static byte randomSeed;

   public static volatile boolean transitionPending;
   // when the last map change was asked for
   private static long travelTime;

   // Kinds of maps, by the map ids the code itself goes to and compares with:
   // the towns the travel commands lead to, the three event maps, the ten rooms 139-148, and the
   // maps whose zone keeper may be away.
   public static int[] townMaps = new int[]{1, 10, 17, 22, 27, 32, 38, 43, 48, 72};
   public static int[] eventMaps = new int[]{157, 158, 159};
   public static int[] roomMaps = new int[]{139, 140, 141, 142, 143, 144, 145, 146, 147, 148};
   public static int[] keeperMaps = new int[]{99, 103, 134, 135, 136, 137};

   /**
    * A null array holds no ids.
    */
   private static boolean contains(int[] ids, int id) {
      if(ids != null) {
         for(int i = 0; i < ids.length; ++i) {
            if(ids[i] == id) {
               return true;
            }
         }
      }

      return false;
   }

   // ---- towns ----

   public static boolean isTownMap(int map) {
      return contains(townMaps, map);
   }

   /**
    * This and the checks down to isStateC all ask the same thing: whether the map is in townMaps.
    */
   public static boolean isSafeScene(int map) {
      return isTownMap(map);
   }

   public static boolean isTradeScene(int map) {
      return isTownMap(map);
   }

   public static boolean isSafeMap(int map) {
      return isTownMap(map);
   }

   public static boolean isTownArea(int map) {
      return isTownMap(map);
   }

   public static boolean isMarketArea(int map) {
      return isTownMap(map);
   }

   // A map the settings may name: a town, or 0 for none.
   public static boolean isValidCode(int map) {
      return map == 0 || isTownMap(map);
   }

   public static boolean isExtraCode(int map) {
      return isTownMap(map);
   }

   // Selling, storing and upgrading happen at the town's npcs.
   public static boolean supportsAutoTasks(int map) {
      return isTownMap(map);
   }

   public static boolean isMode(int map) {
      return isTownMap(map);
   }

   public static boolean isOtherMode(int map) {
      return isTownMap(map);
   }

   public static boolean isEnabled(int map) {
      return isTownMap(map);
   }

   public static boolean isUnlocked(int map) {
      return isTownMap(map);
   }

   public static boolean canAccept(int map) {
      return isTownMap(map);
   }

   public static boolean isLocked(int map) {
      return isTownMap(map);
   }

   public static boolean isSlotBusy(int map) {
      return isTownMap(map);
   }

   public static boolean isRunningState(int map) {
      return isTownMap(map);
   }

   // buying, trading and merging
   public static boolean isStateA(int map) {
      return isTownMap(map);
   }

   public static boolean isStateB(int map) {
      return isTownMap(map);
   }

   public static boolean isStateC(int map) {
      return isTownMap(map);
   }

   // ---- event maps ----

   public static boolean supportsEventTasks(int map) {
      return contains(eventMaps, map);
   }

   public static boolean isPvp() {
      // Uses the current mapId, not a passed map.
      return supportsEventTasks(mapId);
   }

   public static boolean isFighting(int map) {
      return supportsEventTasks(map);
   }

   public static boolean isBattleOver(int map) {
      return supportsEventTasks(map);
   }

   public static boolean isLoadingState(int map) {
      return supportsEventTasks(map);
   }



   // ---- maps walked room by room: a task there goes through the rooms instead of a spot ----

   private static boolean isRoomMap(int map) {
      // Event maps are walked room by room as well.
      return contains(roomMaps, map) || contains(eventMaps, map);
   }

   public static boolean isPresent(int map) {
      return isRoomMap(map);
   }

   public static boolean isDisabled(int map) {
      return isRoomMap(map);
   }

   public static boolean isAreaLocked(int map) {
      return isRoomMap(map);
   }

   public static boolean isMapDisabled(int map) {
      return isRoomMap(map);
   }

   public static boolean slotState(int map) {
      return isRoomMap(map);
   }

   public static boolean tileKind(int map) {
      return isRoomMap(map);
   }

   public static boolean isRestrictedMap(int map) {
      return isRoomMap(map);
   }

   public static boolean isDeadState(int map) {
      return contains(keeperMaps, map);
   }



   public static boolean isBusy(int map) {
      return contains(keeperMaps, map);
   }

   /**
    * Only the ten rooms, not the event maps, unlike isRoomMap.
    */
   public static boolean isReady(int map) {
      return contains(roomMaps, map);
   }

   // The next room of the map the player is in, or -1.
   public static int findScreenId(int map) {
      // Event maps are looked up first. The last one wraps to the first, so 148 gives 139 and 159
      // gives 157.
      for(int i = 0; i < eventMaps.length; ++i) {
         if(eventMaps[i] == map) {
            return eventMaps[(i + 1) % eventMaps.length];
         }
      }

      for(int i = 0; i < roomMaps.length; ++i) {
         if(roomMaps[i] == map) {
            return roomMaps[(i + 1) % roomMaps.length];
         }
      }

      return -1;
   }

   // ---- places on the map ----

   // The foot of the 24-pixel tile row that holds y.
   public static int groundHeight(int x, int y) {
      // A y of 0 or less gives 24. For example, y 24 gives 24 and y 25 gives 48.
      return y <= 0 ? 24 : ((y - 1) / 24 + 1) * 24;
   }

   public static boolean isInFieldArea(int x, int y) {
      // A mapWidth of 0 or less means the width is not known, so any x from 0 up passes.
      return x >= 0 && y >= 0 && (mapWidth <= 0 || x <= mapWidth);
   }

   // ---- travel ----

   // Walks to the map with the running bot task, or with the travel step when no task runs, until
   // there or until the travel is called off.
   public static void changeArea(int map) {
      // Set before the loop so resetPending() can stop the walk. It is volatile because that call
      // may come from another thread, and it is cleared on every way out.
      transitionPending = true;
      long start = System.currentTimeMillis();

      // Gives up after 2 minutes even if the map never comes. currentArea is a short compared with
      // the int map.
      while(transitionPending && currentArea != map && System.currentTimeMillis() - start < 120000L) {
         AutoPlayer2 task = AutoPlayer.currentScreen;
         if(task != null) {
            task.onClick(map, -2, -1, -1);
         } else {
            isScreenLocked(map);
         }

         // currentArea changes only from elsewhere, so the loop sleeps between checks.
         waitMillis(100L);
      }

      transitionPending = false;
   }

   // The travel step of the bot's tasks: asks the server for the map (again after 5 s without an
   // answer) and is true while the change is on its way; the map's message ends it. A negative
   // map is no map to go to.
   public static boolean isScreenLocked(int map) {
      if(map < 0) {
         return false;
      }

      // Resends only for a new target or after 5 s. Without this, the 100 ms loop in changeArea
      // would send a request on every pass.
      if(World.pendingMapId != map || System.currentTimeMillis() - travelTime > 5000L) {
         World.pendingMapId = map;
         travelTime = System.currentTimeMillis();
         ServerRequests.getInstance().sendShortG(map);
      }

      // True for any map of 0 or more, whether or not a request went out this time.
      return true;
   }

   public static void cleanupSlot(int map) {
      changeArea(map);
   }

   // Asks the zone keeper for the zone.
   public static void requestZone(int zone) {
      // run() is called directly, so the request happens on the calling thread.
      new TargetTracker(zone).run();
   }

   // Asks for the zone and waits up to 3 s for the player to be in it.
   public static boolean isStageReady(int zone) {
      // Already in the zone, so no request is sent.
      if(stageNumber == zone) {
         return true;
      }

      requestZone(zone);
      long start = System.currentTimeMillis();

      while(System.currentTimeMillis() - start < 3000L) {
         if(stageNumber == zone) {
            return true;
         }

         waitMillis(100L);
      }

      // Checked once more so a zone reached during the last sleep still counts.
      return stageNumber == zone;
   }

   /**
    * Clears what travel waits on; changeArea stops at its next check.
    */
   public static void resetPending() {
      transitionPending = false;
      World.pendingMapId = -1;
      World.pendingZoneId = -1;
      World.pendingX = -1;
      World.pendingY = -1;
   }

   public static void waitMillis(long millis) {
      try {
         // An interrupt only ends the sleep early.
         Thread.sleep(millis);
      } catch (InterruptedException e) {
      }
   }

   // ---- asking the server again ----

   public static void refreshAll() {
      ServerRequests.getInstance().sendInventoryRequest();
      ServerRequests.getInstance().sendMapRequest();
   }

   public static void refreshArea() {
      ServerRequests.getInstance().sendMapRequest();
   }

   public static void refreshView() {
      ServerRequests.getInstance().sendInventoryRequest();
   }

   public static void releaseResources() {
      imageCache.clear();
   }

   public static void reset() {
      // Map, zone and home fields go back to -1. homeY, baseY, mapWidth, routes and the seeds keep
      // their values.
      mapId = currentMap = sceneId = screenId = state = status = stageCode = -1;
      currentX = cursorX = currentState = currentMode = stateCode = upgradeFlag = selectedIndex = STATE_ACTIVE = -1;
      currentArea = -1;
      zoneId = currentZone = currentY = currentIndex = subState = subStatus = stageNumber = currentStage = -1;
      currentSubArea = -1;
      selectedId = -1;
      homeSlot = homeIndex = defaultIndex = homeSpot = -1;
      mapName = null;
      overrideTitle = null;
      transitionPending = false;
      imageCache.clear();
   }
}
