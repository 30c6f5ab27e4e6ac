/*
 * Each test listens on a loopback ServerSocket, runs serve on a one-thread executor, connects a
 * SimSecureSocket to it, writes and reads through its streams, and closes the executor and
 * listener in finally. serve performs the server side: it exchanges version bytes, sends
 * Diffie-Hellman parameters, and swaps public values. It then builds Blowfish ECB ciphers keyed by
 * the shared secret and trades IV chunks. Finally it gathers client chunks until the expected
 * length has arrived and answers in two chunks. readChunk and writeChunk do the framing, padding
 * and MAC, and putRight lays big integers into fixed-width fields.
 */
package danger.crypto;

import static org.junit.Assert.assertArrayEquals;

import danger.io.SimSecureSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the real SimSecureSocket (version 2: Diffie-Hellman, Blowfish, SHA-1 MACs) against a server
 * written here from the wire protocol alone, on the JDK's own crypto, and checks that data larger
 * than one chunk crosses intact in both directions.
 */
public class SecureSocketCryptoTest {
  /**
   * This is the SHA-1 digest length, the MAC that ends every chunk's plaintext.
   */
  private static final int kMacLength = 20;
  /**
   * This is the Blowfish block size. Because the ciphers use NoPadding, each chunk's plaintext
   * must be a multiple of it.
   */
  private static final int kBlockSize = 8;

  @Before
  public void installFactory() {
    // As Boot does before anything opens a socket.
    CryptoFactory.installFactory(new SimCryptoFactory());
  }

  @Test(timeout = 30000)
  public void messagesCrossIntactBothWays() throws Exception {
    Random random = new Random(7);
    final byte[] up = new byte[6000];     // client -> server: two chunks
    final byte[] down = new byte[5000];   // server -> client: two chunks
    random.nextBytes(up);
    random.nextBytes(down);

    // Port 0 lets the system choose a free port, and the backlog of 1 is enough for the single
    // client.
    final ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      Future<byte[][]> server = executor.submit(new Callable<byte[][]>() {
	public byte[][] call() throws Exception {
	  try (Socket s = listener.accept()) {
	    // serve runs on another thread because the client's handshake and the server's must
	    // proceed at the same time over the one connection.
	    return serve(s.getInputStream(), s.getOutputStream(), up.length, down);
	  }
	}
      });

      SimSecureSocket socket = new SimSecureSocket("127.0.0.1", listener.getLocalPort());
      try {
	socket.getOutputStream().write(up);
	byte[] received = new byte[down.length];
	new DataInputStream(socket.getInputStream()).readFully(received);

	// The timeout keeps a stuck server from blocking past the test's own 30-second limit.
	byte[][] seen = server.get(20, TimeUnit.SECONDS);
	assertArrayEquals("IV step sends 32 zero bytes", new byte[32], seen[0]);
	assertArrayEquals("client -> server", up, seen[1]);
	assertArrayEquals("server -> client", down, received);
      } finally {
	socket.close();
      }
    } finally {
      executor.shutdownNow();
      listener.close();
    }
  }

  @Test(timeout = 30000)
  public void aShortReplyIsReadWhileThePeerWaits() throws Exception {
    final byte[] down = "a short reply".getBytes("US-ASCII");
    final ServerSocket listener = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
    ExecutorService executor = Executors.newSingleThreadExecutor();
    try {
      executor.submit(() -> {
	try (Socket s = listener.accept()) {
	  serve(s.getInputStream(), s.getOutputStream(), 1, down);
	  // After replying, the server blocks reading one more byte, so the connection stays open. The
	  // client therefore has to return the short reply while its peer is still waiting, not when
	  // the stream ends.
	  return s.getInputStream().read();	// the peer waits for an answer
	}
      });
      SimSecureSocket socket = new SimSecureSocket("127.0.0.1", listener.getLocalPort());
      try {
	socket.getOutputStream().write(1);
	byte[] buf = new byte[1000];
	int got = 0;
	// read may return fewer bytes than asked for, so the loop keeps reading until the whole reply
	// is in.
	while (got < down.length) {
	  got += socket.getInputStream().read(buf, got, buf.length - got);
	}
	assertArrayEquals(down, Arrays.copyOf(buf, got));
      } finally {
	socket.close();
      }
    } finally {
      executor.shutdownNow();
      listener.close();
    }
  }

  /** Server side of the handshake; returns { IV received, message received }. */
  private static byte[][] serve(InputStream in, OutputStream out, int upLength, byte[] down)
    throws Exception {
    // Both sides open with a two-byte version, and only 0,2 is accepted.
    byte[] version = new byte[2];
    readAll(in, version);
    if (version[0] != 0 || version[1] != 2) {
      throw new IOException("client version "+Arrays.toString(version));
    }
    out.write(new byte[] {0, 2});

    // 66 bytes: a 255-bit prime in bytes 0..31 (top bit 0), the generator in byte 33.
    java.util.Random rnd = new java.security.SecureRandom();
    // A 255-bit prime fits in 32 bytes with its top bit 0. putRight right-aligns it, so a shorter
    // value gets leading zeros.
    java.math.BigInteger p = java.math.BigInteger.probablePrime(255, rnd);
    java.math.BigInteger g = java.math.BigInteger.valueOf(2);
    byte[] params = new byte[66];
    putRight(p, params, 32);
    params[33] = 2;
    out.write(params);

    // The client's public value comes in 33 bytes; only the first 32 are used, read as an unsigned
    // number.
    byte[] theirs = new byte[33];
    readAll(in, theirs);
    java.math.BigInteger f = new java.math.BigInteger(1, Arrays.copyOf(theirs, 32));
    // A fresh 128-bit private exponent is drawn for each connection.
    java.math.BigInteger x = new java.math.BigInteger(128, rnd);
    byte[] ours = new byte[33];
    putRight(g.modPow(x, p), ours, 32);
    out.write(ours);

    byte[] key = new byte[32];
    // The shared secret f^x mod p, right-aligned into 32 bytes, is the Blowfish key for both
    // directions.
    putRight(f.modPow(x, p), key, 32);
    SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
    // ECB with no padding means writeChunk pads each plaintext itself, and every chunk is ciphered
    // on its own with doFinal.
    javax.crypto.Cipher enc = javax.crypto.Cipher.getInstance("Blowfish/ECB/NoPadding");
    enc.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
    javax.crypto.Cipher dec = javax.crypto.Cipher.getInstance("Blowfish/ECB/NoPadding");
    dec.init(javax.crypto.Cipher.DECRYPT_MODE, spec);

    // The client's IV chunk comes first, and the server's 32 zero bytes go back before any data.
    byte[] iv = readChunk(in, dec);
    writeChunk(out, enc, new byte[32], 0, 32);

    byte[] message = new byte[0];
    // A chunk may carry only part of the message, so chunks are joined until at least upLength
    // bytes have arrived.
    while (message.length < upLength) {
      byte[] chunk = readChunk(in, dec);
      byte[] joined = Arrays.copyOf(message, message.length + chunk.length);
      System.arraycopy(chunk, 0, joined, message.length, chunk.length);
      message = joined;
    }
    // 5000 bytes go out as 2500 plus 2500, so the client has to join two chunks into one read.
    int half = down.length / 2;
    writeChunk(out, enc, down, 0, half);
    writeChunk(out, enc, down, half, down.length - half);
    return new byte[][] {iv, message};
  }

  /** [u16 length incl. itself][E(data, 0x55 x pad, pad, SHA1 of all before)] */
  private static byte[] readChunk(InputStream in, javax.crypto.Cipher dec) throws Exception {
    byte[] header = new byte[2];
    readAll(in, header);
    // The length field counts its own two bytes, so the body is the length minus 2.
    byte[] body = new byte[(((header[0] & 0xff) << 8) | (header[1] & 0xff)) - 2];
    readAll(in, body);
    byte[] plain = dec.doFinal(body);
    int macOff = plain.length - kMacLength;
    MessageDigest sha = MessageDigest.getInstance("SHA-1");
    sha.update(plain, 0, macOff);
    if (!Arrays.equals(sha.digest(), Arrays.copyOfRange(plain, macOff, plain.length))) {
      throw new IOException("bad MAC from client");
    }
    // Before the MAC come the data, the pad bytes and one pad-count byte, so the data ends at
    // macOff - 1 - pad.
    int pad = plain[macOff - 1];
    return Arrays.copyOf(plain, macOff - 1 - pad);
  }

  private static void writeChunk(OutputStream out, javax.crypto.Cipher enc, byte[] b, int off, int len)
    throws Exception {
    // For len 2500: 2500 + 1 + 20 = 2521, and 2521 % 8 = 1, so pad = 7 and the plaintext is 2528
    // bytes, 316 blocks. The outer % 8 makes pad 0 when the length is already aligned.
    int pad = (kBlockSize - (len + 1 + kMacLength) % kBlockSize) % kBlockSize;
    byte[] plain = new byte[len + pad + 1 + kMacLength];
    System.arraycopy(b, off, plain, 0, len);
    Arrays.fill(plain, len, len + pad, (byte)0x55);
    plain[len + pad] = (byte)pad;
    MessageDigest sha = MessageDigest.getInstance("SHA-1");
    sha.update(plain, 0, len + pad + 1);
    System.arraycopy(sha.digest(), 0, plain, len + pad + 1, kMacLength);
    byte[] body = enc.doFinal(plain);
    // The big-endian length counts its own two bytes, so body.length + 2 must fit in 16 bits.
    out.write(new byte[] {(byte)((body.length + 2) >> 8), (byte)(body.length + 2)});
    out.write(body);
  }

  /** Writes v's magnitude right-aligned into b[0..len). */
  private static void putRight(java.math.BigInteger v, byte[] b, int len) {
    byte[] bytes = v.toByteArray();
    // toByteArray can add a leading zero sign byte, for example 33 bytes for a 256-bit value with
    // its top bit set. skip drops it so that only the low len bytes of the magnitude are copied.
    int skip = bytes.length > len ? bytes.length - len : 0;
    System.arraycopy(bytes, skip, b, len - (bytes.length - skip), bytes.length - skip);
  }

  private static void readAll(InputStream in, byte[] b) throws IOException {
    // readFully blocks until b is full, or throws EOFException if the stream ends first.
    new DataInputStream(in).readFully(b);
  }
}
