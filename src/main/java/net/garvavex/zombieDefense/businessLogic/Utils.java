package net.garvavex.zombieDefense.businessLogic;

import java.util.Locale;
import java.util.Random;

/**
 * Random numbers and number formatting for the game rules and the screens.
 */
public class Utils {
    private static final Random s_random = new Random();

    /**
     * True with probability p, where 0 never happens and 1 always does.
     */
    public static boolean getChance(float p) {
        return s_random.nextFloat() < p;
    }

    /**
     * A random number from min to max, both ends included.
     */
    public static int getRandomInt(int min, int max) {
        return min + s_random.nextInt(max - min + 1);
    }

    /**
     * Groups thousands with commas: 12345 gives "12,345".
     */
    public static String formatNumber(int number) {
        return String.format(Locale.US, "%,d", number);
    }

    public static String formatCash(int cash) {
        return "$" + formatNumber(cash);
    }
}
