/*
 * Wraps a SimCipher chosen by name, and only "blowfish" is recognised. getInstance must succeed
 * before init, encrypt or decrypt are called, since they use the cipher directly. Encryption and
 * decryption are serialized on the cipher object.
 */
package danger.crypto;

class SimCipherImpl extends CipherImpl {
  private SimCipher mCipher;

  public boolean getInstance(String name) {
    if (name.equals("blowfish")) {
      mCipher = new SimBlowfish();
    } else {
      mCipher = null;
    }
    return mCipher != null;
  }

  public int getBlockSize() {
    return (mCipher != null) ? mCipher.getBlockSize() : 0;
  }

  public void init(byte[] key, byte[] iv) {
    mCipher.init(key, iv);
  }

  public byte[] encrypt(byte[] plaintext) {
    synchronized (mCipher) {
      return mCipher.encrypt(plaintext);
    }
  }

  public byte[] decrypt(byte[] ciphertext) {
    synchronized (mCipher) {
      return mCipher.decrypt(ciphertext);
    }
  }

  private final void reset() {
    mCipher = null;
  }

  SimCipherImpl() {
    reset();
  }
}
