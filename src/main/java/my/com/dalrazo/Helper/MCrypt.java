package my.com.dalrazo.Helper;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the request payload the merchant API checks: AES-128 in CBC mode with the app's key and
 * IV; the server decrypts it with the same pair. bytesToHex turns the result into the hex text
 * that is posted.
 */
public class MCrypt
{
    private static final String iv = "d4lr4z0IvS3ct0r1";
    private static final String SecretKey = "d4lr4z0K3yP4yl0d";

    private final IvParameterSpec ivspec;
    private final SecretKeySpec keyspec;
    private final Cipher cipher;

    public MCrypt() throws Exception
    {
        ivspec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
        keyspec = new SecretKeySpec(SecretKey.getBytes(StandardCharsets.UTF_8), "AES");
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public byte[] encrypt(String text) throws Exception
    {
        if (text == null || text.length() == 0) throw new Exception("Empty string");

        cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] data)
    {
        if (data == null) return null;

        StringBuilder str = new StringBuilder();
        for (byte b : data)
        {
            str.append(String.format("%02x", b & 0xff));
        }
        return str.toString();
    }
}
