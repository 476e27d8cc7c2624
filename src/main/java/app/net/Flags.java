/*
 * Mutable bit set kept in a long: addBit ORs a bit mask in and returns this so calls can chain,
 * and hasBit is true only when every bit of the mask is set.
 */
package app.net;

public class Flags {
    /**
     * A shared instance, and addBit changes it in place, so a bit added here is seen by every user
     * of EMPTY.
     */
    public static final Flags EMPTY = create();
    public long value = 0;

    public Flags(long initial) {
        this.value = initial;
    }

    public static Flags create() {
        return empty();
    }

    public static Flags empty() {
        return new Flags(0L);
    }

    public Flags addBit(int bit) {
        this.value |= bit;
        return this;
    }

    public boolean hasBit(int bit) {
        long mask = bit;
        return (this.value & mask) == mask;
    }
}
