/*
 * Integer helpers: randomness, fixed-point trigonometry in whole degrees scaled by 1024, angle
 * lookup, integer distance, string splitting, clip reset and a countdown formatter. initTables
 * must run before sin or atan2, because sinTable and tanInvTable stay null until it builds them
 * from cosTable.
 */
package app.game;

import java.util.Random;

public final class TrigMath {
    private static Random random = new Random();
    // Fixed-point tables, values scaled by 1024. cosTable holds sin(0..90 degrees): initTables takes the
    // cosines and atan2's tangents from it, so cos(a) gives sin(a) and sin(a) gives cos(a), as their callers
    // use them (x by sin, y by cos)
    private static short[] sinTable = null;
    /**
     * tanInvTable[i] is tan(i degrees) * 1024 and rises with i; tanInvTable[90] is
     * Integer.MAX_VALUE.
     */
    private static int[] tanInvTable = null;
    private static short[] cosTable = new short[] {
    		0, 18, 36, 54, 71, 89, 107, 125, 143, 160,
    		178, 195, 213, 230, 248, 265, 282, 299, 316, 333,
    		350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
    		512, 527, 543, 558, 573, 587, 602, 616, 630, 644,
    		658, 672, 685, 698, 711, 724, 737, 749, 761, 773,
    		784, 796, 807, 818, 828, 839, 849, 859, 868, 878,
    		887, 896, 904, 912, 920, 928, 935, 943, 949, 956,
    		962, 968, 974, 979, 984, 989, 994, 998, 1002, 1005,
    		1008, 1011, 1014, 1016, 1018, 1020, 1022, 1023, 1023, 1024,
    		1024
    		};
    public TrigMath() {
    }

    public static int randomRange(int min, int max) {
        // The result runs from min inclusive to max exclusive; Random.nextInt throws unless max >
        // min.
        return min + random.nextInt(max - min);
    }

    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    public static int abs(int val) {
        return val > 0 ? val : -val;
    }

    public static final int normalizeAngle(int angle) {
        // Corrects by at most one turn, so only inputs from -360 to 719 land in 0..359. For
        // example, 400 gives 40 and -30 gives 330.
        if (angle >= 360) angle -= 360;
        if (angle < 0) angle += 360;
        return angle;
    }

    public static final int cos(int angle) {
        angle = normalizeAngle(angle);
        // Each quadrant folds onto the 0..90 table by symmetry, with signs that follow sin over
        // the full circle. For example, 210 returns -cosTable[30] = -512.
        if (angle >= 0 && angle < 90) return cosTable[angle];
        if (angle >= 90 && angle < 180)return cosTable[180 - angle];
        if (angle >= 180 && angle < 270)return -cosTable[angle - 180];
       return -cosTable[360 - angle];
    }

    public static final int sin(int angle) {
        angle = normalizeAngle(angle);
        // Folds the same way with cos signs. For example, 120 returns -sinTable[60], which is
        // -cosTable[30] = -512.
        if (angle >= 0 && angle < 90)return sinTable[angle];
        if (angle >= 90 && angle < 180)return -sinTable[180 - angle];
        if (angle >= 180 && angle < 270)return -sinTable[angle - 180];
       return sinTable[360 - angle];
    }

    public static final int atan2(int x, int y) {
        if (x == 0) return y > 0 ? 90 : 270;
        // |y/x| scaled by 1024 is matched against the tangent table to find the first-quadrant
        // angle. For example, x=1, y=1 gives 1024, first reached at 45, since tanInvTable[44] is
        // 987 and [45] is 1024.
        int val = Math.abs((y << 10) / x);
        int index = 0;
        for (int i = 0; i <= 90; i++) {
        	// The MAX_VALUE entry at 90 guarantees that some entry matches for any int val.
        	if (tanInvTable[i] >= val) {
             index = i;
             break;
             }
           }
        // Signs choose the quadrant. For example, x=-1, y=1 gives 180 - 45 = 135, and x=1, y=-1
        // gives 360 - 45 = 315.
        if (y >= 0 && x < 0) index = 180 - index;
        if (y < 0 && x < 0) index += 180;
        if (y < 0 && x >= 0) index = 360 - index;
       return index;
    }

    public static int sinMul(int angle, int mulInput) {
        angle = normalizeAngle(angle);
        // Multiplies first, then shifts right by 10 to remove the 1024 scale. For example,
        // sinMul(30, 100) is 100 * 887 >> 10 = 86.
        return mulInput * sin(angle) >> 10;
    }

    public static int cosMul(int angle, int mulInput) {
        angle = normalizeAngle(angle);
        return mulInput * cos(angle) >> 10;
    }

    /**
     * The innermost call, which finds no delimiter, allocates the array at size part + 1, and each
     * level fills its own slot on return. For example, split("a,b", ",", 0) gives {"a", "b"}.
     * Callers start with part 0.
     */
    public static String[] split(String input, String delimiter, int part) {
        String[] parts;
        String first;
        int index = input.indexOf(delimiter);
        if (index >= 0) {
            parts = split(input.substring(index + delimiter.length()), delimiter, part + 1);
            first = input.substring(0, index);
        } else {
            parts = new String[part + 1];
            first = input;
        }
        parts[part] = first;
        return parts;
    }

    // Integer square root of the squared distance by Newton iteration
    public static int distance(int x1, int y1, int x2, int y2) {
        int val;
        int val2;
        int val3;
        val = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        // Identical points return 0 before the loop, so the division never uses a zero guess.
        if (val <= 0) return 0;
        // Starts from (val + 1) / 2 and stops once two guesses differ by at most 1. For example,
        // (0,0) to (3,4) gives val 25, then guesses 13, 6 and 5, returning 5.
        val2 = (val + 1) / 2;
        while (true) {
        	val3 = val2;
        	val2 = val2 / 2 + val / (val2 << 1);
        	if (Math.abs(val3 - val2) <= 1) return val2;
        	}
    }

    public static void initTables() {
    	 sinTable = new short[91];
    	 tanInvTable = new int[91];
    	 for (int i = 0; i <= 90; i++) {
    	 // cosTable holds sin, so sinTable[i] = sin(90 - i) = cos(i), and cosTable[i] << 10 /
    	 // sinTable[i] is tan(i) * 1024. cos(90) is 0, which is why that entry gets MAX_VALUE.
    	 sinTable[i] = cosTable[90 - i];
    if (sinTable[i] != 0) tanInvTable[i] = ((cosTable[i]) << 10) /sinTable[i];
    else tanInvTable[i] = Integer.MAX_VALUE;
    }
    }

    // Clears the translation and resets the clip to the whole screen
    public static void resetPosition(ScaledGraphics g) {
        // Translating by the negated origin returns the origin to (0, 0) before the clip is set in
        // screen coordinates.
        g.translate(-g.getOriginX(), -g.getOriginY());
       g.setClipRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
    }

    public static String formatRemaining(long dt, int extraSec) {
        long sec;
        long min;
        long rest;
        long h;
        long d;
        String empty;
        String result;
        empty = "";
        // Whole seconds left until dt + extraSec, measured on the System.currentTimeMillis scale;
        // a time already reached gives "".
        sec = (dt + extraSec - System.currentTimeMillis()) / 1000L;
        if (sec <= 0) return "";
        d = 0;
        h = 0;
        min = sec / 60;
        rest = sec;
        // Keeps only the two largest units: days with hours, hours with minutes, or minutes with
        // seconds. For example, 3725 seconds gives h = 1 and min = 125 / 60 = 2.
        if (sec >= 86400) {
        	d = sec / 86400;
        	h = sec % 86400 / 3600;
        	} else if (sec >= 3600) {
        	h = sec / 3600;
        	min = sec % 3600 / 60;
        	} else if (sec >= 60) {
        	min = sec / 60;
        	rest = sec % 60;
        	} else {
        		rest = sec;
        	}
        if (d > 0) {
        	if (d >= 10) {
        	if (h < 1) {
        	result = d + "";
        } else if (h < 10) {
        result = d + "" + h + "";
        } else {
       result = d + "" + h + "";
       }
       } else {
        	if (d >= 10) {
        	return empty;
        	}
        	if (h < 1) {
        	result = d + "";
        } else if (h < 10) {
        result = d + "" + h + "";
        } else {
       result = d + "" + h + "";
       }
       }
       } else if (h > 0) {
        	if (h >= 10) {
        	if (min < 1) {
        	result = h + "";
        } else if (min < 10) {
        result = h + "" + min + "";
        } else {
       result = h + "" + min + "";
       }
       } else {
        	if (h >= 10) {
        	return empty;
        	}
        	if (min < 1) {
        	result = h + "";
        } else if (min < 10) {
        result = h + "" + min + "";
        } else {
       result = h + "" + min + "";
       }
       }
       } else  if (min > 0) {
        	if (min >= 10) {
        	if (rest >= 10) {
        	result = min + "" + rest + "";
        } else {
        	if (rest >= 10) {
        	return empty;
        	}
       result = min + "" + rest + "";
       }
       } else {
        	if (min >= 10) {
        	return empty;
        	}
        	if (rest >= 10) {
        	result = min + "" + rest + "";
        } else {
        	if (rest >= 10) {
        	return empty;
        	}
       result = min + "" + rest + "";
       }
       }
       } else {
        	// Under a minute, a single digit is padded with "0", so 7 becomes "07".
        	if (rest < 10) {
        result = "0" + rest + "";
       } else {
       result = rest + "";
       }
       }
       return result;
    }
}
