/*
 * Service stand-in, web part: the server end of the device's secure socket (danger.io.SimSecureSocket),
 * used by the web proxy when the stand-in runs with -web-secure. Version exchange (2 bytes), a
 * Diffie-Hellman exchange over a 32-byte prime the server sends, then Blowfish (ECB) chunks:
 * u16 length (counting itself), then the enciphered data, 0x55 padding, the pad length byte and
 * the SHA-1 of all that. Each side then sends a 32-byte IV through the chunks.
 */

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The server end of the device's secure socket: its two streams, after the handshake. */
class SecureLink {
    static final int kVersion = 2;
    static final int kMacLength = 20;
    static final int kMaxChunkLength = 4288;
    static final int kMaxData = 4096;
    static final SecureRandom sRandom = new SecureRandom();
    /** 255 bits, so the device reads it from its 32 bytes as a positive number. */
    static final BigInteger sPrime = BigInteger.probablePrime(255, sRandom);
    static final BigInteger sGenerator = BigInteger.valueOf(5);

    DataInputStream mIn;
    OutputStream mOut;
    Cipher mEncrypter;
    Cipher mDecrypter;
    byte[] mBuffer = new byte[0];
    int mBufferOff;

    SecureLink(Socket socket) throws IOException {
        mIn = new DataInputStream(socket.getInputStream());
        mOut = socket.getOutputStream();
        byte[] version = new byte[2];
        mIn.readFully(version);
        mOut.write(new byte[] { 0, (byte) kVersion });
        if (version[1] < kVersion && version[0] == 0)
            throw new IOException("secure link: protocol " + version[1]);

        // The device reads the prime from bytes 0-31 and the generator from byte 33 of 66.
        byte[] offer = new byte[66];
        put32(offer, 0, sPrime);
        offer[33] = (byte) sGenerator.intValue();
        mOut.write(offer);
        mOut.flush();
        byte[] theirs = new byte[33];
        mIn.readFully(theirs);
        byte[] secret = new byte[17];
        sRandom.nextBytes(secret);
        secret[0] = 0;
        BigInteger y = new BigInteger(secret);
        byte[] ours = new byte[33];
        put32(ours, 0, sGenerator.modPow(y, sPrime));
        mOut.write(ours);
        mOut.flush();
        byte[] key = new byte[32];
        BigInteger shared = new BigInteger(1, java.util.Arrays.copyOf(theirs, 32)).modPow(y, sPrime);
        put32(key, 0, shared);
        try {
            SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
            mEncrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
            mEncrypter.init(Cipher.ENCRYPT_MODE, spec);
            mDecrypter = Cipher.getInstance("Blowfish/ECB/NoPadding");
            mDecrypter.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IOException("secure link: " + e);
        }
        // The IVs are exchanged but not used: the cipher runs block by block.
        byte[] iv = new byte[32];
        mInput.readFully(iv);
        mOutput.write(new byte[32]);
        mOutput.flush();
    }

    /** value as the device writes it: its two's-complement bytes right-aligned in 32. */
    static void put32(byte[] buf, int off, BigInteger value) {
        byte[] bytes = value.toByteArray();
        System.arraycopy(bytes, 0, buf, off + 32 - bytes.length, bytes.length);
    }

    static byte[] sha(byte[] data, int len) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(data, 0, len);
            return md.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    void readChunk() throws IOException {
        int len = mIn.readUnsignedShort() - 2;
        if (len < kMacLength + 1 || len > kMaxChunkLength || len % 8 != 0)
            throw new IOException("secure link: bad chunk size " + len);
        byte[] chunk = new byte[len];
        mIn.readFully(chunk);
        byte[] data;
        try {
            data = mDecrypter.doFinal(chunk);
        } catch (GeneralSecurityException e) {
            throw new IOException("secure link: " + e);
        }
        byte[] mac = sha(data, len - kMacLength);
        if (!java.util.Arrays.equals(mac, java.util.Arrays.copyOfRange(data, len - kMacLength, len)))
            throw new IOException("secure link: bad MAC");
        int size = len - kMacLength - 1 - data[len - kMacLength - 1];
        mBuffer = java.util.Arrays.copyOf(data, size);
        mBufferOff = 0;
    }

    void writeChunk(byte[] buf, int off, int n) throws IOException {
        int pad = (8 - ((n + 1 + kMacLength) % 8)) % 8;
        int len = n + pad + 1 + kMacLength;
        byte[] plain = new byte[len];
        System.arraycopy(buf, off, plain, 0, n);
        for (int i = 0; i < pad; i++)
            plain[n + i] = 0x55;
        plain[n + pad] = (byte) pad;
        System.arraycopy(sha(plain, len - kMacLength), 0, plain, len - kMacLength, kMacLength);
        byte[] out = new byte[len + 2];
        out[0] = (byte) ((len + 2) >> 8);
        out[1] = (byte) (len + 2);
        try {
            System.arraycopy(mEncrypter.doFinal(plain), 0, out, 2, len);
        } catch (GeneralSecurityException e) {
            throw new IOException("secure link: " + e);
        }
        mOut.write(out);
    }

    /** The plain bytes the device sends. */
    final DataInputStream mInput = new DataInputStream(new InputStream() {
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0)
                return 0;
            try {
                while (mBufferOff == mBuffer.length)
                    readChunk();
            } catch (java.io.EOFException e) {
                return -1;
            }
            int n = Math.min(len, mBuffer.length - mBufferOff);
            System.arraycopy(mBuffer, mBufferOff, b, off, n);
            mBufferOff += n;
            return n;
        }
    });

    /** The plain bytes for the device: each write goes out as chunks at once. */
    final OutputStream mOutput = new OutputStream() {
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = Math.min(len, kMaxData);
                writeChunk(b, off, n);
                off += n;
                len -= n;
            }
        }

        public void flush() throws IOException {
            mOut.flush();
        }
    };
}
