package danger.crypto;

/**
 * Cryptographically strong random bytes, from java.security.SecureRandom.
 */
public class SecureRandom {
  private static final java.security.SecureRandom sRandom = new java.security.SecureRandom();

  /** Fills b[off..off+len) with random bytes. */
  public void getBytes(byte[] b, int off, int len) {
    byte[] bytes = new byte[len];
    sRandom.nextBytes(bytes);
    System.arraycopy(bytes, 0, b, off, len);
  }
}
