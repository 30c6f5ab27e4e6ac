package danger.crypto;

/**
 * Makes the back ends behind the crypto facades (BigInteger, Cipher). The platform installs one
 * factory at boot, before anything uses the facades.
 */
public abstract class CryptoFactory {
  private static CryptoFactory sFactory;

  public static void installFactory(CryptoFactory factory) {
    sFactory = factory;
  }

  static CryptoFactory getFactory() {
    if (sFactory == null) {
      throw new IllegalStateException("CryptoFactory: no factory installed");
    }
    return sFactory;
  }

  abstract BigIntegerImpl newBigIntegerImpl();

  abstract CipherImpl newCipherImpl();
}
