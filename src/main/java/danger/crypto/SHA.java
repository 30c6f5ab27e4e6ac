package danger.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest (20 bytes), done by java.security.MessageDigest. digest() ends the
 * message and starts a new one.
 */
public class SHA {
  private static final String kAlgorithm = "SHA-1";

  private MessageDigest mDigest;

  public SHA() {
    try {
      mDigest = MessageDigest.getInstance(kAlgorithm);
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException("SHA: "+kAlgorithm+" not available", e);
    }
  }

  public void update(byte[] b, int off, int len) {
    mDigest.update(b, off, len);
  }

  public byte[] digest() {
    return mDigest.digest();
  }
}
