/*
 * Holds one string constant, decoded from a byte array when the class loads.
 */
package app.job;

import ms.codec.ByteCodec;

public final class Constants {

    public static final String decodedValue = ByteCodec.decode(new byte[]{-58, -10, -74, -106, -11, 54, -10, -26, 102, -106, 118, -30, 7, 35});

}
