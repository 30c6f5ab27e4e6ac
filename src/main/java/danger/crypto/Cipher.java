package danger.crypto;

/**
 * A block cipher chosen by name ("blowfish"). The data given to encrypt and decrypt must be a
 * whole number of blocks. The work is done by a CipherImpl from the installed CryptoFactory.
 */
public class Cipher {
  private CipherImpl mImpl;

  private Cipher(CipherImpl impl) {
    mImpl = impl;
  }

  /** The cipher called name, or null when there is none. */
  public static Cipher getInstance(String name) {
    CipherImpl impl = CryptoFactory.getFactory().newCipherImpl();
    return impl.getInstance(name) ? new Cipher(impl) : null;
  }

  public void init(byte[] key, byte[] iv) {
    mImpl.init(key, iv);
  }

  public int getBlockSize() {
    return mImpl.getBlockSize();
  }

  public byte[] encrypt(byte[] plaintext) {
    return mImpl.encrypt(plaintext);
  }

  public byte[] decrypt(byte[] ciphertext) {
    return mImpl.decrypt(ciphertext);
  }
}
