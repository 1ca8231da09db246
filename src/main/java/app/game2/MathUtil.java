/*
 * Fixed-point trigonometry on whole degrees with results scaled by 1024, plus integer distance,
 * random numbers, string splitting, a countdown string and a graphics reset. cos reads cosTable
 * directly, while sin and angleOf read sinTable and cotTable, which initTables derives from
 * cosTable, so initTables must run before sin or angleOf is used.
 */
package app.game2;

import java.util.Random;

public final class MathUtil {
    private static Random random;
    private static short[] sinTable;
    private static int[] cotTable;

    static {
        random = new Random();
    }

    /**
     * Result is in min..max-1; max must exceed min, as Random.nextInt rejects a bound of zero or
     * less.
     */
    public static int randomRange(int min, int max) {
        return min + random.nextInt(max - min);
    }

    public static final int sin(int angle) {
        // Folds the angle to one 0..90 index and applies the quadrant's sign: sin(100) returns
        // -sinTable[80], sin(300) returns sinTable[60].
        int normalized = normalizeAngle(angle);
        if (normalized >= 0 && normalized < 90) {
            return sinTable[normalized];
        }
        if (normalized >= 90 && normalized < 180) {
            return -sinTable[180 - normalized];
        }
        if (normalized >= 180 && normalized < 270) {
            return -sinTable[normalized - 180];
        }
        return sinTable[360 - normalized];
    }

    public static int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * Adjusts by 360 at most once, so the result is in 0..359 only for inputs from -360 to 719;
     * 800 comes back as 440.
     */
    public static final int normalizeAngle(int angle) {
        if (angle >= 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }

    /**
     * Each call cuts off the text before the first delimiter and recurses on the rest with part+1;
     * the deepest call sizes the array and the pieces are stored on return, so callers pass 0.
     * "a,b," with "," gives {"a", "b", ""}. The delimiter must be non-empty.
     */
    public static String[] splitInternal(String input, String delimiter, int part) {
        String[] parts;
        String first;
        int index = input.indexOf(delimiter);
        if (index >= 0) {
            parts = splitInternal(input.substring(index + delimiter.length()), delimiter, part + 1);
            first = input.substring(0, index);
        } else {
            parts = new String[part + 1];
            first = input.substring(0, input.length());
        }
        parts[part] = first;
        return parts;
    }

    /** Integer distance between two points, square root by Newton iteration. */
    public static int distance(int x1, int y1, int x2, int y2) {
        int guess;
        int dist = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if (dist <= 0) {
            return 0;
        }
        // Integer Newton step (c + d/c)/2, ending when two guesses differ by at most 1: for
        // (0,0)-(3,4), dist 25 gives guesses 13, 6, 5 and returns 5.
        int current = (dist + 1) / 2;
        do {
            guess = current;
            current = (current / 2) + (dist / (current << 1));
        } while (Math.abs(guess - current) > 1);
        return current;
    }

    /**
     * sinTable[i] is cosTable[90-i] and cotTable[i] is cosTable[i] x 1024 / sinTable[i], or
     * Integer.MAX_VALUE where sinTable is 0; cotTable therefore rises with i and ends at
     * MAX_VALUE, which angleOf's search needs.
     */
    public static void initTables() {
        sinTable = new short[91];
        cotTable = new int[91];
        for (int i = 0; i <= 90; i++) {
            sinTable[i] = cosTable[90 - i];
            if (sinTable[i] == 0) {
                cotTable[i] = Integer.MAX_VALUE;
            } else {
                cotTable[i] = (cosTable[i] << 10) / sinTable[i];
            }
        }
    }

    public static int cosScaled(int angle, int s) {
        // The right shift by 10 removes the 1024 scale and rounds negative products toward minus
        // infinity.
        return cos(normalizeAngle(angle)) * s >> 10;
    }

    public static String formatRemaining(long end, int offset) {
        long days;
        long hours;
        long minutes;
        long seconds;
        long absDiff;
        long diff = end + offset;
        String result = "";
        long now = System.currentTimeMillis();
        // Whole seconds until end+offset milliseconds; when none are left the empty string is
        // returned.
        absDiff = (diff - now) / 1000;
        if (absDiff <= 0) {
            return result;
        }
        days = 0;
        hours = 0;
        minutes = absDiff / 60;
        seconds = absDiff;
        // Only the two largest units are kept, joined as plain numbers: 3725 s gives hours 1,
        // minutes 2 and the string "12"; 7 s gives "07".
        if (absDiff >= 86400) {
            days = absDiff / 86400;
            hours = (absDiff % 86400) / 3600;
        } else if (absDiff >= 3600) {
            hours = absDiff / 3600;
            minutes = (absDiff % 3600) / 60;
        } else if (absDiff >= 60) {
            minutes = absDiff / 60;
            seconds = absDiff % 60;
        }
        if (days <= 0) {
            if (hours <= 0) {
                if (minutes <= 0) {
                    return seconds < 10 ? "0" + seconds + "" : seconds + "";
                }
                if (minutes >= 10) {
                    return seconds >= 10 ? minutes + "" + seconds + "" : seconds < 10 ? minutes + "" + seconds + "" : minutes + "" + seconds + "";
                } else if (minutes >= 10) {
                    return result;
                } else {
                    return seconds >= 10 ? minutes + "" + seconds + "" : seconds < 10 ? minutes + "" + seconds + "" : minutes + "" + seconds + "";
                }
            } else if (hours >= 10) {
                return minutes < 1 ? hours + "" : minutes < 10 ? hours + "" + minutes + "" : hours + "" + minutes + "";
            } else if (hours >= 10) {
                return result;
            } else {
                return minutes < 1 ? hours + "" : minutes < 10 ? hours + "" + minutes + "" : hours + "" + minutes + "";
            }
        } else if (days >= 10) {
            return hours < 1 ? days + "" : hours < 10 ? days + "" + hours + "" : days + "" + hours + "";
        } else if (days >= 10) {
            return result;
        } else {
            return hours < 1 ? days + "" : hours < 10 ? days + "" + hours + "" : days + "" + hours + "";
        }
    }

    public static void resetTransform(ScaledGraphics g) {
        // Translating by the negated offsets returns the origin to 0,0 before the clip is set to
        // the whole screen.
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    public static final int angleOf(int deltaX, int deltaY) {
        if (deltaX != 0) {
            // Slope scaled by 1024; the loop takes the first degree whose cotTable entry reaches
            // its absolute value, at the latest 90, where the entry is MAX_VALUE.
            int ratio = (deltaY << 10) / deltaX;
            int absRatio = ratio;
            if (ratio < 0) {
                absRatio = -ratio;
            }
            int angle = 0;
            int step = 0;
            while (true) {
                if (step > 90) {
                    break;
                } else if (cotTable[step] >= absRatio) {
                    angle = step;
                    break;
                } else {
                    step++;
                }
            }
            // Maps the first-quadrant angle by the deltas' signs: dx=10, dy=-10 gives ratio -1024,
            // step 45 where both table entries are equal, then 360-45 = 315; dx=-10, dy=0 gives 0,
            // then 180.
            if (deltaY >= 0 && deltaX < 0) {
                angle = 180 - angle;
            }
            if (deltaY < 0 && deltaX < 0) {
                angle += 180;
            }
            return (deltaY >= 0 || deltaX < 0) ? angle : 360 - angle;
        } else if (deltaY > 0) {
            return 90;
        } else {
            return 270;
        }
    }

    public static int abs(int value) {
        return value > 0 ? value : -value;
    }

    public static final int cos(int angle) {
        // Same folding as sin, but cosTable is read directly and only 180..359 come out negative.
        int normalized = normalizeAngle(angle);
        if (normalized >= 0 && normalized < 90) {
            return cosTable[normalized];
        }
        if (normalized >= 90 && normalized < 180) {
            return cosTable[180 - normalized];
        }
        if (normalized >= 180 && normalized < 270) {
            return -cosTable[normalized - 180];
        }
        return -cosTable[360 - normalized];
    }

    public static int sinScaled(int angle, int s) {
        return sin(normalizeAngle(angle)) * s >> 10;
    }

    // sin(0..90 degrees) x 1024: initTables takes the cosines and angleOf's tangents from it
    private static short[] cosTable = {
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
}
