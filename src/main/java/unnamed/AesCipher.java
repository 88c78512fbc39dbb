/*
 * Wraps one javax.crypto Cipher with an AES key made by hashing the given key bytes and a 16-byte
 * IV, and offers Base64 encryption and decryption with it. Every exception is caught: setup errors
 * leave the fields null, and encrypt or decrypt then return the one-byte array {0}.
 */
package unnamed;

import android.util.Base64;
import android.view.ViewGroup;

import com.melrovik.privatebox.tools.CTools;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public Object cipher;
    public Object key;
    public Object iv;

    public AesCipher(ViewGroup parent, Object value, ViewGroup container) {
        cipher = parent;
        key = value;
        iv = container;
    }

    /**
     * The key is the digest of keyBytes, so its length follows the digest algorithm named by
     * CTools.shaStr.
     */
    public AesCipher(byte[] keyBytes, byte[] ivBytes) {
        cipher = null;
        key = null;
        iv = null;
        try {
            MessageDigest md = MessageDigest.getInstance(CTools.shaStr());
            md.update(keyBytes);
            cipher = Cipher.getInstance(CTools.cipherStr());
            key = new SecretKeySpec(md.digest(), "AES");
            byte[] ivArr = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            // ivBytes fills the IV from the front: 20 bytes are cut to their first 16, 4 bytes
            // leave the last 12 positions at zero, and null or empty input leaves all 16 at zero.
            if (ivBytes != null && ivBytes.length > 0) {
                int length = ivBytes.length > ivArr.length ? ivArr.length : ivBytes.length;
                System.arraycopy(ivBytes, 0, ivArr, 0, length);
            }
            iv = new IvParameterSpec(ivArr);
        } catch (Exception err) {
            // Ignore
        }
    }

    /**
     * Each call re-initialises the one shared Cipher and returns that same object, so a Cipher
     * obtained earlier switches mode too.
     */
    public final Cipher getEncryptCipher() {
        try {
            ((Cipher) cipher).init(Cipher.ENCRYPT_MODE, (SecretKeySpec) key, (AlgorithmParameterSpec) iv);
        } catch (Exception err) {
            // Ignore
        }
        return (Cipher) cipher;
    }

    public final Cipher getDecryptCipher() {
        try {
            ((Cipher) cipher).init(Cipher.DECRYPT_MODE, (SecretKeySpec) key, (AlgorithmParameterSpec) iv);
        } catch (Exception err) {
            // Ignore
        }
        return (Cipher) cipher;
    }

    public final byte[] encrypt(byte[] data) {
        try {
            return Base64.encode(getEncryptCipher().doFinal(data), Base64.DEFAULT);
        } catch (Exception err) {
            return new byte[]{0};
        }
    }

    /**
     * Input must be Base64 as produced by encrypt; bad Base64 or a failed doFinal ends in the
     * catch and yields {0}.
     */
    public final byte[] decrypt(byte[] data) {
        try {
            return getDecryptCipher().doFinal(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception err) {
            return new byte[]{0};
        }
    }
}
