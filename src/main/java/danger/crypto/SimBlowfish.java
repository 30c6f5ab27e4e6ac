package danger.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish block cipher for the simulator: 8-byte blocks, keys of 4 to 56 bytes (SimSecureSocket
 * uses 32). Each block is enciphered on its own (ECB), so the iv is not used; its one caller
 * passes null. The JDK's "Blowfish/ECB/NoPadding" does the work.
 */
class SimBlowfish implements SimCipher {
  private static final int kBlockSize = 8;
  private static final String kAlgorithm = "Blowfish";
  private static final String kTransformation = "Blowfish/ECB/NoPadding";

  private javax.crypto.Cipher mEncrypter;
  private javax.crypto.Cipher mDecrypter;

  public int getBlockSize() {
    return kBlockSize;
  }

  public void init(byte[] key, byte[] iv) {
    SecretKeySpec spec = new SecretKeySpec(key, kAlgorithm);
    try {
      mEncrypter = javax.crypto.Cipher.getInstance(kTransformation);
      mEncrypter.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
      mDecrypter = javax.crypto.Cipher.getInstance(kTransformation);
      mDecrypter.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException("SimBlowfish: bad key: "+e.getMessage(), e);
    }
  }

  public byte[] encrypt(byte[] plaintext) {
    return run(mEncrypter, plaintext);
  }

  public byte[] decrypt(byte[] ciphertext) {
    return run(mDecrypter, ciphertext);
  }

  private static byte[] run(javax.crypto.Cipher cipher, byte[] data) {
    if (cipher == null) {
      throw new IllegalStateException("SimBlowfish: init was not called");
    }
    if (data.length % kBlockSize != 0) {
      throw new IllegalArgumentException("SimBlowfish: "+data.length+" bytes is not a whole number of blocks");
    }
    try {
      return cipher.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("SimBlowfish: "+e.getMessage(), e);
    }
  }
}
