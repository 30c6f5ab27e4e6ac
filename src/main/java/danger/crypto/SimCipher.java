package danger.crypto;

/*
 * This is a block cipher interface
 */
public interface SimCipher {

  int getBlockSize ();

  void init(byte[] key, byte[] iv);

  byte[] encrypt (byte[] plaintext);

  byte[] decrypt (byte[] ciphertext);
}
