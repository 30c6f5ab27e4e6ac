package danger.crypto;

/**
 * Back end of Cipher: a block cipher chosen by name, made by the installed CryptoFactory.
 */
public abstract class CipherImpl {

  /** Selects the cipher called name; false when there is no such cipher. */
  public abstract boolean getInstance(String name);

  public abstract int getBlockSize();

  public abstract void init(byte[] key, byte[] iv);

  /** Enciphers whole blocks; the length must be a multiple of the block size. */
  public abstract byte[] encrypt(byte[] plaintext);

  /** Deciphers whole blocks; the length must be a multiple of the block size. */
  public abstract byte[] decrypt(byte[] ciphertext);
}
