/*
 * Decrypts an upstream source with AES in CBC mode, using the key and IV given at construction. d
 * builds a fresh cipher, wraps upstream in a tn for the requested spec and places a
 * CipherInputStream over it. b then reads decrypted bytes from that stream, so d must run before
 * b. close clears the stream and closes upstream only if a stream is open. The URI, headers and
 * transfer listeners pass straight to upstream.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherDataSource implements qn {
    public final byte[] iv;
    public final byte[] key;
    public final qn upstream;
    public CipherInputStream cipherStream;

    public CipherDataSource(qn backupDataSource, byte[] key, byte[] iv) {
        this.upstream = backupDataSource;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public final long d(un dataSpec) throws UnsupportedEncodingException, fv.a, n6.a, om0, p71.a, sl.a, sn, wp0.a {
        Cipher cipher;
        try {
            // A missing algorithm or padding is rethrown as an unchecked exception, and so is a
            // rejected key or IV below.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        // init throws, and d throws RuntimeException, unless key is 16, 24 or 32 bytes long and iv
        // is 16 bytes long.
        try {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }

        tn dataSource = new tn(upstream, dataSpec);
        this.cipherStream = new CipherInputStream(dataSource, cipher);
        // open the upstream source right away instead of on the first read
        if (!dataSource.j) {
            dataSource.g.d(dataSource.h);
            dataSource.j = true;
        }
        // No byte count is computed; -1 is returned whatever the spec asks for.
        return -1;
    }

    @Override
    public final void f(v51 transferListener) {
        Objects.requireNonNull(transferListener);
        upstream.f(transferListener);
    }

    @Override
    public final Uri k() {
        return upstream.k();
    }

    @Override
    public final Map<String, List<String>> p() {
        return upstream.p();
    }

    @Override
    public final void close() throws fv.a, n6.a, s40, sl.a, wp0.a {
        // A null stream means d never ran or close already ran, so upstream is closed at most once
        // per open.
        if (cipherStream != null) {
            this.cipherStream = null;
            upstream.close();
        }
    }

    @Override
    public final int b(byte[] buffer, int offset, int readLength) throws IOException {
        // Throws NullPointerException if d has not run or close has cleared the stream.
        Objects.requireNonNull(this.cipherStream);
        int read = this.cipherStream.read(buffer, offset, readLength);
        // A negative read, meaning end of data, is always reported as -1.
        if (read < 0) {
            return -1;
        }
        return read;
    }
}
