package ms.codec;

/**
 * The text form of the byte arrays that the code keeps its own strings in. It does not recover
 * their hidden text: it returns a stable form of the bytes themselves, their lower-case hex.
 */
public class ByteCodec {

    public static String decode(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return text.toString();
    }
}
