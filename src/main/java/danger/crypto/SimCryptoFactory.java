package danger.crypto;

/**
 * The simulator's crypto factory: big integers backed by java.math (SimBigIntegerImpl) and
 * ciphers backed by the SimCipher classes (SimCipherImpl).
 */
public class SimCryptoFactory extends CryptoFactory {

  BigIntegerImpl newBigIntegerImpl() {
    return new SimBigIntegerImpl();
  }

  CipherImpl newCipherImpl() {
    return new SimCipherImpl();
  }
}
