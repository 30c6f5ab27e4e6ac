/*
 * Turns a plain TCP socket into an encrypted, integrity-checked stream. The constructor exchanges
 * two-byte protocol versions and keeps the lower one; for version 2 it runs a Diffie-Hellman
 * exchange whose shared secret keys the cipher named by kDefaultCipherName, then both sides swap
 * an encrypted 32-byte block as their first chunk. After that, the streams from getInputStream and
 * getOutputStream go through read and write, which split data into length-prefixed chunks, each
 * carrying padding, a pad count and a digest before encryption. mState gates all traffic, and a
 * chunk failure switches it to aborted.
 */
package danger.io;

import danger.crypto.BigInteger;
import danger.crypto.Cipher;
import danger.crypto.SHA;
import danger.crypto.SecureRandom;
import danger.util.ByteArray;
import danger.util.DEBUG;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

public class SimSecureSocket extends java.net.Socket {

  private static final int kEstablished = 1;
  private static final int kClosed = 2;
  private static final int kAborted = 3;

  private static final int kVersion = 2;

  private static final int kMacLength = 20;
  /**
   * Upper bound on a chunk: readChunk rejects longer lengths, and write sizes its pieces so that
   * writeChunk output stays within it.
   */
  private static final int kMaxChunkLength = 4288;
  private static final String kDefaultCipherName = "blowfish";

    /**
     * Loops because a single read may return fewer bytes than asked for; end of stream before len
     * bytes is an error.
     */
    static private final void readAll(InputStream is, byte[] b, int off, int len)
      throws IOException {
    int total = 0;
    while (total < len) {
      int n = is.read(b, off+total, len-total);
      if (n < 0) {
	throw new IOException("EOF during readAll");
      }
      total += n;
    }
  }

  static private final void readAll(InputStream is, byte[] b)
    throws IOException {
    readAll(is, b, 0, b.length);
  }


    /**
     * Starts as aborted so that read and write refuse traffic until the handshake sets it to
     * established.
     */
    private int mState = kAborted;
  private int mProtocolVersion;
  private InputStream mInputStream;
  private OutputStream mOutputStream;
  private SecureInputStream mSInputStream;
  private SecureOutputStream mSOutputStream;
  private Cipher mCipher;
  private byte[] mKey;

  /**
   * Decrypted payload of the last chunk; the bytes from mInputBufferOff up to mInputBufferSize
   * have not been read yet.
   */
  private byte[] mInputBuffer = new byte[kMaxChunkLength];
  private int mInputBufferSize = 0;
  private int mInputBufferOff = 0;

  public SimSecureSocket(String host, int port)
    throws UnknownHostException, IOException {

    super(host, port);
    mInputStream = super.getInputStream();
    mOutputStream = super.getOutputStream();
    mSInputStream = new SecureInputStream(this, this);
    mSOutputStream = new SecureOutputStream(this, this);
    mCipher = Cipher.getInstance(kDefaultCipherName);
    if (mCipher == null) {
      throw new IOException("Unable to resolve cipher "+kDefaultCipherName);
    }

    // Exchange protocol versions
    byte[] buf = new byte[2];
    buf[0] = 0;
    buf[1] = (byte)kVersion;
    mOutputStream.write(buf);
    readAll(mInputStream, buf);
    // The peer's version arrives big-endian, and the lower of the two versions wins.
    mProtocolVersion = (buf[0] << 8) + buf[1];

    if (kVersion < mProtocolVersion) {
      mProtocolVersion = kVersion;
    }

    if (mProtocolVersion < 2) {
      throw new IOException("SecureSocket: protocol "+mProtocolVersion+" is obsolete");
    }

    if (mProtocolVersion == 2) {
      negotiate2();
      mState = kEstablished;
    } else {
      throw new IOException("SecureSocket: unsupported protocol "+mProtocolVersion);
    }
  }

  public InputStream getInputStream()
    throws IOException
  {
    return mSInputStream;
  }

  public OutputStream getOutputStream()
    throws IOException
  {
    return mSOutputStream;
  }

  // Diffie-Hellman key exchange using the prime and generator sent by the remote side

  private final void negotiate2()
    throws IOException {

    // The peer sends 66 bytes, with the prime in the first 32 and the one-byte generator at index
    // 33.
    byte[] buf = new byte[66];
    BigInteger prime;
    BigInteger generator;
    BigInteger e;
    BigInteger f;
    byte[] bytes;
    readAll(mInputStream, buf);
    prime = new BigInteger(buf, 0, 32);
    generator = new BigInteger(buf, 32+1, 1);
    SecureRandom random = new SecureRandom();
    // The leading zero byte keeps the 16 random bytes from being read as a negative exponent.
    bytes = new byte[16+1];
    bytes[0] = 0;
    random.getBytes(bytes, 1, 16);
    e = new BigInteger(bytes);
    f = generator.modPow(e, prime);
    bytes = f.toByteArray();
    // Right-aligns f in the first 32 bytes of a 33-byte message; the last byte stays zero.
    buf = new byte[32+1];
    System.arraycopy(bytes, 0, buf, 32-bytes.length, bytes.length);
    mOutputStream.write(buf);
    readAll(mInputStream, buf);
    // Raising the peer's public value to the private exponent gives the shared secret, which is
    // right-aligned into a 32-byte key.
    bytes = new BigInteger(buf, 0, 32).modPow(e, prime).toByteArray();
    byte[] key = new byte[32];
    System.arraycopy(bytes, 0, key, 32-bytes.length, bytes.length);
    mCipher.init(key, null);
    mState = kEstablished;

    // Create the initial vector and exchange it with the other side
    try {
      // The IV goes out and comes back as an ordinary encrypted chunk. If the two sides hold
      // different keys, the digest check in readChunk fails, read returns short, and the handshake
      // throws.
      byte[] iv = new byte[32];
      write(iv, 0, iv.length);
      if (read(iv, 0, iv.length) < iv.length) {
	throw new IOException("SecureSocket: failed while reading IV");
      }
    } catch (IOException x) {
      mState = kAborted;
      throw x;
    }
  }

  private final void readChunk()
    throws IOException
  {
    // Read the chunk length from the socket
    byte[] lenBytes = new byte[2];
    readAll(mInputStream, lenBytes);

    // The header counts its own two bytes, so a header of 0x0032 (50) means a 48-byte body.
    int len = ((((int)lenBytes[0]) & 0xff) << 8) + (((int)lenBytes[1]) & 0xff) - 2;

    if (len < 0 || len > kMaxChunkLength) {
      throw new IOException("SecureSocket: bad chunk size "+len);
    }

    byte[] chunk = new byte[len];
    readAll(mInputStream, chunk);
    byte[] data = mCipher.decrypt(chunk);
    SHA sha = new SHA();

    // The last 20 bytes of the decrypted body are the digest of everything before them.
    sha.update(data, 0, len-kMacLength);
    byte[] mac = sha.digest();
    if (!ByteArray.startsWith(data, len-kMacLength, kMacLength, mac)) {
      throw new IOException("SecureSocket: bad MAC");
    }
    // The byte just before the digest holds the pad count. For a 48-byte body that byte is at 27;
    // if it holds 3, the payload is the first 24 bytes.
    int ofs = len - kMacLength - 1;
    ofs -= data[ofs];
    mInputBufferSize = ofs;
    System.arraycopy(data, 0, mInputBuffer, 0, mInputBufferSize);
    mInputBufferOff = 0;
  }

  private final void writeChunk(byte[] buf, int off, int len)
    throws IOException
  {
    int blockSize = mCipher.getBlockSize();
    // Pads so that the payload, pad, count byte and digest fill whole blocks. With 8-byte blocks
    // and 10 bytes of data, 10+1+20 = 31, so one pad byte gives a 32-byte body and a header of 34.
    int padSize = ((blockSize - ((len+1+kMacLength)%blockSize))%blockSize);
    len += padSize + 1 + kMacLength;

    // Chunks are encrypted individually so their size scales to the data
    // inside

    // the length header counts its own two bytes
    byte[] data = new byte[len+2];
    data[0] = (byte)(((len+2) >> 8)&0xff);
    data[1] = (byte)((len+2)&0xff);
    byte[] tmp = new byte[len];

    // copy the data
    System.arraycopy(buf, off, tmp, 0, len-kMacLength-1-padSize);

    // pad it
    for (int i=0; i<padSize; i++) {
      tmp[len-kMacLength-1-padSize+i] = 0x55;
    }

    // set the pad
    tmp[len-kMacLength-1] = (byte)padSize;

    // add the mac
    SHA sha = new SHA();
    sha.update(tmp, 0, len-kMacLength);
    byte[] mac = sha.digest();
    System.arraycopy(mac, 0, tmp, len-kMacLength, mac.length);
    byte[] cipherText = mCipher.encrypt(tmp);
    System.arraycopy(cipherText, 0, data, 2, cipherText.length);
    mOutputStream.write(data);
  }

  /**
   * Serves bytes from the buffered chunk. When the buffer holds fewer than len bytes, whatever is
   * buffered is returned at once, and only an empty buffer triggers readChunk. A failed chunk read
   * marks the socket aborted and returns 0 instead of throwing.
   */
  protected int read(byte[] buf, int off, int len)
    throws IOException
  {
    int nread = 0;

    if (mState != kEstablished) {
      throw new IOException("SecureSocket: read called on dead socket");
    }

    while (len > mInputBufferSize-mInputBufferOff) {
      if (mInputBufferOff != mInputBufferSize) {
	int avail = mInputBufferSize-mInputBufferOff;
	System.arraycopy(mInputBuffer, mInputBufferOff, buf, off, avail);
	mInputBufferOff = mInputBufferSize;
	nread += avail;
	// what has arrived is returned without waiting for the next chunk
	return nread;
      }

      try {
	readChunk();
      } catch (IOException x) {
	DEBUG.p("aborted at "+nread+" -> "+x.toString());
	mState = kAborted;
	return nread;
      }
    }

    // At this point the buffer holds at least len bytes.
    System.arraycopy(mInputBuffer, mInputBufferOff, buf, off, len);
    mInputBufferOff += len;
    nread += len;

    return nread;
  }

  private final void write(byte[] buf, int off, int len)
    throws IOException
  {
    if (mState != kEstablished) {
      throw new IOException("SecureSocket: write called on dead socket");
    }

    int nwrote = 0;

    // Each piece is capped so that its body plus header stays within kMaxChunkLength; with 8-byte
    // blocks that is at most 4288-20-8-2 = 4258 bytes. A length of zero sends nothing.
    while (nwrote < len) {
      // limit each chunk so it fits in kMaxChunkLength
      int wsize = len-nwrote;
      int blockSize = mCipher.getBlockSize();

      if (wsize+kMacLength+blockSize+2 > kMaxChunkLength) {
	wsize = kMaxChunkLength-kMacLength-blockSize-2;
      }

      try {
	writeChunk(buf, off+nwrote, wsize);
	nwrote += wsize;
      } catch (IOException e) {
	DEBUG.p("aborted write at "+nwrote+" -> "+e.toString());
	mState = kAborted;
	throw e;
      }
    }
  }

  protected boolean isActive() {
    return mState == kEstablished;
  }

  /**
   * Adapts the socket's read to InputStream. The single-byte read returns -1 once the socket is
   * not established or no byte arrives, while the array forms throw on a dead socket.
   */
  private static class SecureInputStream extends InputStream {

    private SimSecureSocket mSocket;

    public SecureInputStream(SimSecureSocket owner, SimSecureSocket socket) {
      this.owner = owner;
      mSocket = socket;
    }

    final SimSecureSocket owner;

    public int read()
      throws IOException
    {
      if (!mSocket.isActive()) {
	return -1;
      }

      byte[] b = new byte[1];
      int read = mSocket.read(b, 0, 1);
      return (read > 0) ? ((int)b[0]&0xff) : -1;
    }

    public int read(byte[] b) throws IOException
    {
      return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len)
      throws IOException
    {
      return mSocket.read(b, off, len);
    }
  }

  /**
   * Adapts the socket's write to OutputStream; every call, even for a single byte, goes out as at
   * least one separate encrypted chunk.
   */
  private static class SecureOutputStream extends OutputStream {

    private SimSecureSocket mSocket;

    public SecureOutputStream(SimSecureSocket owner, SimSecureSocket socket) {
      this.owner = owner;
      mSocket = socket;
    }

    final SimSecureSocket owner;

    public void write(int b)
      throws IOException
    {
      byte[] buf = new byte[1];
      buf[0] = (byte)b;
      mSocket.write(buf, 0, buf.length);
    }

    public void write(byte[] b) throws IOException
    {
      write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len)
      throws IOException
    {
      mSocket.write(b, off, len);
    }

  }

}
