package app.download2;

import java.util.Random;

/**
 * The one Random that spreads the retry times of downloads apart.
 */
public class RandomHolder {

    public static final Random random = new Random();
}
