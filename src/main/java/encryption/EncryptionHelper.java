package encryption;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import core.ContextProvider;

/**
 * AES encryption of the values the SDK stores, with a random key kept in the app's private files.
 * The IV is derived from the value, so equal values give equal text and a stored value can be
 * matched by an encrypted query argument. The one caller passes mode 2; the mode is not read.
 */
public final class EncryptionHelper {

    private static final String PREFIX = "enc:";
    private static byte[] key;

    private EncryptionHelper() {
    }

    public static String encrypt(String value, int mode) {
        if (value == null) return null;
        try {
            byte[] plain = value.getBytes(StandardCharsets.UTF_8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(), 16, 16, "HmacSHA256"));
            byte[] iv = Arrays.copyOf(mac.doFinal(plain), 16);
            byte[] text = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain);
            byte[] out = Arrays.copyOf(iv, 16 + text.length);
            System.arraycopy(text, 0, out, 16, text.length);
            return PREFIX + Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /**
     * A value that encrypt did not make comes back unchanged.
     */
    public static String decrypt(String value) {
        if (value == null || !value.startsWith(PREFIX)) return value;
        try {
            byte[] in = Base64.decode(value.substring(PREFIX.length()), Base64.NO_WRAP);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Decryption failed", e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key(), 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * 16 bytes of AES key and 16 of HMAC key, made on first use.
     */
    private static synchronized byte[] key() throws IOException {
        if (key == null) {
            File file = new File(ContextProvider.getContext().getFilesDir(), "sdk_encryption.key");
            key = new byte[32];
            if (file.length() == key.length) {
                try (FileInputStream in = new FileInputStream(file)) {
                    if (in.read(key) != key.length) throw new IOException("Short key file");
                }
            } else {
                new SecureRandom().nextBytes(key);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(key);
                }
            }
        }
        return key;
    }
}
