package unnamed;

import java.util.Random;

/**
 * Math, geometry, and screen utility helpers used throughout the game logic.
 */
public final class MathUtil
{
	private static Random rng=new Random();	
	private static short[] cosTable;//предвыч. кос-сы
	
	// sin(0..90 degrees) x 1024
	private static short[] sinTable = {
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
	
	
	private static int[] tanTable;//предвыч. тан-сы
	
	/** Returns a random integer from the range [min, max). */
	public static int randomRange(int min, int max)
	{
		return min + MathUtil.rng.nextInt(max - min);
	}
	

	/**
	 * Возвращает значение синуса для угла grad, представ. в формате мировых координат.
	 * 
	 * @See angleOf
	 * @See normalizeAngle
	 */
	public static final int sin(int grad)
	{
		int offset = normalizeAngle(grad);
		if((offset>=0)&&(offset<90))
			return cosTable[offset];
		else
		if((offset>=90)&&(offset<180))
			return -cosTable[180-offset];
		else
		if((offset>=180)&&(offset<270))
			return -cosTable[offset-180];		
		else
			return cosTable[360-offset];		
	}
	
	/** Returns a random integer in the range [0, max). */
	public static int randomInt(int max)
	{
		return MathUtil.rng.nextInt(max);
	}
	
	/** Wraps the angle by at most one full turn in each direction. */
	public static final int normalizeAngle(int grad)
	{
		int offset = grad;
		if(offset>=360)offset-=360;//нормализуем grad
		if(offset<0)offset+=360;
		return offset;
	}
	
	/**
	 * Collects splits recursively.
	 * 
	 * @param str
	 * @param sep
	 * @param index
	 * @return
	 */
	public static String[] splitString(String str, String sep, int index)
	{
		String[] result;
		int len = str.indexOf(sep);
		if (len >= 0)
		{
			int sep_len = sep.length();
			String tail_str = str.substring(len + sep_len);
			result = splitString(tail_str, sep, index+1);
		}
		else
		{
			result = new String[index+1];
			len = str.length();
		}
		result[index] = str.substring(0, len);
		return result;
	}
	
	/**
	 * Approximate integer distance between two points, using Newton's iteration for the square root.
	 * 
	 * Dist = Sqrt((x1 -x2)^2 + (y1 -y2)^2)
	 */
	public static int distance(int p, int q, int t, int u)
	{
		int n = (p - t) * (p - t) + (q - u) * (q - u);
		if (n <= 0) return 0;
		
		int last;
		int square = (n + 1) / 2;
		do {
			last = square;
			square = square / 2 + n / (2 * square);
		} while (Math.abs(last - square) > 1);
		return square; 
	}
	
	/**
	 * Предвычисляет таблицы косинусов и тангенсов.
	 * Вызывать требуется только один раз при инициализации.
	 */
	public static void initTables()
	{
		//инициализация таблиц
		cosTable = new short[91];
		tanTable = new int[91];
		
		for (int i = 0; i <= 90; i++)
		{
			cosTable[i] = MathUtil.sinTable[90 - i];
			//Находим тангенсы на основе имеющейся таблицы синусов		
			
			if (cosTable[i] == 0)
				tanTable[i] = Integer.MAX_VALUE;
			else
				tanTable[i] = (sinTable[i] << 10) / cosTable[i];
		}
	}
	
	/**
	 * Вычисляет значение косинуса для угла grad и умножает на y.
	 * 
	 * @See angleOf
	 * @See normalizeAngle
	 */
	public static int scaleByCos(int grad, int y)
	{
		int offset = normalizeAngle(grad);
		return y * cos(offset) >> 10;
	}
	
	/**
	 * Formats the time left until time_begin + time_end; empty when it has passed.
	 */
	public static String formatRemainingTime(long time_begin, int time_end)
	{
		String result = "";
		long now = System.currentTimeMillis();
		long delta = (time_begin + (long)time_end - now);
		long sec = (delta / 1000);
		if (sec <= 0) return result;

		long days = 0;
		long hours = 0;
		long mins = sec / 60;
		long sec_a = sec;
		
		if (sec >= (24 * 60 * 60))//day
		{
			days = sec / (24 * 60 * 60);
			hours = (sec % (24 * 60 * 60)) / (60 * 60);
		}
		else
		if (sec >= (60 * 60))//hour
		{
			hours = sec / (60 * 60);
			mins = (sec % (60 * 60)) / 60;
		}
		else
		if (sec >= 60)
		{
			mins = sec / 60;
			sec_a = sec % 60;
		}
		
		if (days > 0)
		{
			if (days >= 10)
			{
				if (hours < 1)
				{
					result = days + "";
				}
				else
				if (hours < 10)
				{
					result = days + "" + hours + "";
				}
				else
				{
					result = days + "" + hours + "";
				}
			}
			else
			if (days < 10)
			{
				if (hours < 1)
				{
					result = days + "";
				}
				else
				if (hours < 10)
				{
					result = days + "" + hours + "";
				}
				else
				{
					result = days + "" + hours + "";
				}
			}
		}
		else
		if (hours > 0)
		{
			if (hours >= 10)
			{
				if (mins < 1)
				{
					result = hours + "";
				}
				else
				if (mins < 10)
				{
					result = hours + "" + mins + "";
				}
				else
				{
					result = hours + "" + mins + "";
				}
			}
			else
			if (hours < 10)
			{
				if (mins < 1)
				{
					result = hours + "";
				}
				else
				if (mins < 10)
				{
					result = hours + "" + mins + "";
				}
				else
				{
					result = hours + "" + mins + "";
				}
			}
		}
		else
		if (mins > 0)
		{
			if (mins >= 10)
			{
				if (sec_a >= 10)
				{
					result = mins + "" + sec_a + "";
				}
				else
				if (sec_a < 10)
				{
					result = mins + "" + sec_a + "";
				}
			}
			else
			if (mins < 10)
			{
				if (sec_a >= 10)
				{
					result = mins + "" + sec_a + "";
				}
				else
				if (sec_a < 10)
				{
					result = mins + "" + sec_a + "";
				}
			}
		}
		else
		{
			if (new Long(sec_a).intValue() < 10)
			{
				result = "0" + sec_a + "";
			}
			else
			{
				result = sec_a + "";
			}
		}
		return result;
	}

	/**
	 * Moves the origin back to (0, 0) and resets the clip to the whole screen.
	 */
	public static void recenter(ScaledGraphics g)
	{
        g.translate(-g.getOriginX(), -(g.getOriginY()));
        
        //Сброс areaToPaint
        g.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
	}
	
	public final static int angleOf(int x, int y)
	{
		int gradus;

		// избегаем деления на 0:
		if (x != 0)
		{
			int tang = Math.abs((y << 10) / x);
			int max = 0;
			for (int i = 0; i <= 90; i++)
			{
				if (tanTable[i] >= tang)
				{
					max = i;
					break;
				}
			}
			gradus = max;

			if ((y >= 0) && x < 0)
			{
				gradus = 180 - gradus;
			}

			if ((y < 0) && x < 0)
			{
				gradus = 180 + gradus;
			}
			if ((y < 0) && x >= 0)
			{
				gradus = 360 - gradus;
			}

		}
		else
		{
			gradus = y > 0 ? 90 : 270;
		}
		
		return gradus;
	}
	/** Аналог стандартной функции Math.abs(int) */
	public static int abs(int i)
	{
		return i > 0 ? i : -i;
	}

	/**
	 * Возвращает значение косинуса для угла grad, представ. в формате мировых координат.
	 * 
	 * @See angleOf
	 * @See normalizeAngle
	 */
	public static final int cos(int grad)
	{
		int offset = normalizeAngle(grad);
		if((offset>=0)&&(offset<90))
			return sinTable[offset];
		else
		if((offset>=90)&&(offset<180))
			return sinTable[180-offset];
		else
		if((offset>=180)&&(offset<270))
			return -sinTable[offset-180];
		else 
			return -sinTable[360-offset];
	}
	
	/**
	 * Вычисляет значение синуса для угла grad и умножает на y.
	 * 
	 * @See angleOf
	 * @See normalizeAngle
	 */
	public static int scaleBySin(int grad, int y)
	{
		int offset = normalizeAngle(grad);
		return y * sin(offset) >> 10;
	}
}
