/*
 * Encodes file names reversibly, marks them with a .wpbf suffix, and decodes them back for
 * display. encodeFileName builds a key from random lowercase letters plus the lowercased
 * extension. It shifts each stem character by a sum of two key characters and puts the random
 * letters in front. decodeFileName reads those letters back from the front, rebuilds the same
 * sorted key and subtracts the same shifts. The shared instance has no fields, so encode and
 * decode depend only on their input.
 */
package unnamed;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.Arrays;

public final class FileNameObfuscator {
    public static FileNameObfuscator instance;

    public FileNameObfuscator() {
    }

    /**
     * Lazily creates the one shared instance. The static synchronized method and the inner block
     * both lock the class object, so concurrent first calls still create a single instance.
     */
    public static synchronized FileNameObfuscator getInstance() {
        FileNameObfuscator obfuscator;
        synchronized (FileNameObfuscator.class) {
            if (instance == null) {
                instance = new FileNameObfuscator();
            }
            obfuscator = instance;
        }
        return obfuscator;
    }

    /**
     * Appends i question marks separated by commas, so i = 3 gives "?,?,?". An i of zero or less
     * appends nothing.
     */
    public static void appendPlaceholders(final StringBuilder sb, final int i) {
        int i2 = 0;
        while (i2 < i) {
            sb.append("?");
            if (i2 < i - 1) {
                sb.append(",");
            }
            ++i2;
        }
    }

    /**
     * Returns a name without its extension for display. A .wpbf name is decoded first, and any
     * other name only has its extension stripped. Null or blank input is returned unchanged.
     */
    public String decodeDisplayName(final String s) {
        if (s != null && !s.trim().isEmpty()) {
            if (s.endsWith(".wpbf")) {
                return FileUtils.stripExtension(this.decodeFileName(s.replace(".wpbf", "")));
            }
            return FileUtils.stripExtension(s);
        }
        return s;
    }

    public String decodeFileName(final String s) {
        if (s == null || s.trim().isEmpty()) {
            return s;
        }
        final int length = s.length();
        final String extension = this.extensionOf(s);
        final char[] array = new char[length];
        if (extension == null || extension.length() <= 0) {
            s.getChars(0, length, array, 0);
        }
        else {
            s.getChars(0, length - 1, array, 0);
        }
        int randomCount;
        if (extension != null) {
            // The encoder writes 8 minus the extension length random letters, so this caps how
            // many leading characters can belong to the prefix; for example, a 3-character
            // extension allows 5.
            randomCount = 8 - extension.length();
        }
        else {
            randomCount = 0;
        }
        int randomLimit;
        if ((randomLimit = randomCount) < 0) {
            randomLimit = 0;
        }
        // Count the leading random lowercase letters of the key prefix
        int prefixLength = 0;
        for (int i = 0; i < randomLimit; ++i) {
            final char c = array[i];
            if ('a' > c || 'z' < c) {
                break;
            }
            ++prefixLength;
        }
        final int length2 = extension.length();
        final String lowerCase = extension.toLowerCase();
        final int keyLength = length2 + prefixLength;
        final char[] array2 = new char[keyLength];
        System.arraycopy(array, 0, array2, 0, prefixLength);
        if (length2 > 0) {
            lowerCase.getChars(0, length2, array2, prefixLength);
        }
        // Both the encoder and this method build the key as prefix letters then lowercased
        // extension and sort it, so both walk the same key sequence.
        Arrays.sort(array2);
        // The body is what remains after the prefix, the extension and, when there is an
        // extension, the dot. For example, length 16 with a 5-letter prefix and a 3-letter
        // extension leaves 16 - 8 - 1 = 7.
        int bodyLength = length - keyLength;
        if (length2 != 0) {
            --bodyLength;
        }
        final char[] array3 = new char[bodyLength];
        System.arraycopy(array, prefixLength, array3, 0, bodyLength);
        if (bodyLength != 0 && keyLength != 0) {
            int j = 0;
            for (int k = 0; k < bodyLength; ++k) {
                if (j >= keyLength) {
                    j = 0;
                }
                final char keyChar = array2[j];
                // Undoes the encoder's shift. Index j cycles through 0..keyLength-1, and each
                // character loses key[j] plus the key character at key[j] mod keyLength.
                final char pairChar = array2[keyChar % keyLength];
                array3[k] -= (char)(keyChar + pairChar);
                ++j;
            }
        }
        String s2;
        if (length2 > 0) {
            s2 = new String(array3) + "." + lowerCase;
        }
        else {
            s2 = new String(array3);
        }
        return s2;
    }

    public String decodeIfEncoded(final String s) {
        if (s != null && !s.trim().isEmpty() && s.endsWith(".wpbf")) {
            return this.decodeFileName(s.replace(".wpbf", ""));
        }
        return s;
    }

    public String encodeFileName(final String s) {
        // Null, blank and already-encoded names, and names of 250 or more characters, are returned
        // unchanged, so a name is never encoded twice.
        if (s == null || s.trim().isEmpty() || s.trim().isEmpty() || s.endsWith(".wpbf") || s.length() >= 250) {
            return s;
        }
        final String extension = MimeTypes.getExtension(s);
        int length;
        if (extension != null) {
            length = extension.length();
        }
        else {
            length = 0;
        }
        int prefixLength;
        // The key has 8 characters unless the extension is longer. For example, a 3-character
        // extension gets 5 random letters, and an extension of 8 or more characters gets none.
        if ((prefixLength = 8 - length) < 0) {
            prefixLength = 0;
        }
        final int keyLength = prefixLength + length;
        final char[] array = new char[keyLength];
        char nextRandomLetter = 'a';
        for (int i = 0; i < prefixLength; ++i) {
            final char nextRandomLetter2 = this.nextRandomLetter();
            // A draw equal to the last accepted letter is replaced by one further draw, which is
            // not compared again.
            if (nextRandomLetter2 == nextRandomLetter) {
                array[i] = this.nextRandomLetter();
            }
            else {
                nextRandomLetter = nextRandomLetter2;
                array[i] = nextRandomLetter2;
            }
        }
        String storage;
        if (prefixLength > 0) {
            storage = new String(array, 0, prefixLength);
        }
        else {
            storage = "";
        }
        if (length > 0) {
            final String lowerCase = extension.toLowerCase();
            for (int j = 0; j < length; ++j) {
                array[prefixLength + j] = lowerCase.charAt(j);
            }
        }
        String stripExtension = FileUtils.stripExtension(s);
        if (!TextUtils.isEmpty(stripExtension) && keyLength != 0) {
            final int length2 = stripExtension.length();
            final char[] array2 = new char[length2];
            stripExtension.getChars(0, length2, array2, 0);
            final char[] array3 = new char[keyLength];
            System.arraycopy(array, 0, array3, 0, keyLength);
            Arrays.sort(array3);
            int keyIndex = 0;
            for (int k = 0; k < length2; ++k) {
                if (keyIndex >= keyLength) {
                    keyIndex = 0;
                }
                final char c = array3[keyIndex];
                // Char addition wraps within 16 bits, and decoding subtracts the same amount, so
                // the round trip still restores the stem.
                array2[k] += (char)(c + array3[c % keyLength]);
                ++keyIndex;
            }
            stripExtension = new String(array2);
        }
        // The result is laid out as random prefix, shifted stem, extension in its original case,
        // then .wpbf.
        if (extension.length() > 0) {
            return storage + stripExtension + "." + extension + ".wpbf";
        }
        return MiscUtils2.concat3(storage, stripExtension, ".wpbf");
    }

    public String extensionOf(final String s) {
        if (s != null && !s.trim().isEmpty()) {
            if (s.endsWith(".wpbf")) {
                return MimeTypes.getExtension(s.replace(".wpbf", ""));
            }
            return MimeTypes.getExtension(s);
        }
        else {
            return "";
        }
    }

    public char nextRandomLetter() {
        final SecureRandom secureRandom = new SecureRandom();
        char c;
        do {
            // nextInt() % 26 ranges from -25 to 25, so adding 97 gives 72 to 122. The loop draws
            // again until the value lands in 'a'..'z'.
            c = (char)(secureRandom.nextInt() % 26 + 97);
        } while (c < 'a' || c > 'z');
        return c;
    }
}
