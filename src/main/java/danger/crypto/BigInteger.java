package danger.crypto;

/**
 * An arbitrary-precision integer, read from and written to big-endian two's-complement bytes.
 * The arithmetic is done by a BigIntegerImpl from the installed CryptoFactory.
 */
public class BigInteger {
  private BigIntegerImpl mImpl;

  public BigInteger(byte[] bytes) {
    this(bytes, 0, bytes.length);
  }

  public BigInteger(byte[] bytes, int off, int len) {
    mImpl = CryptoFactory.getFactory().newBigIntegerImpl();
    mImpl.set(bytes, off, len);
  }

  private BigInteger(BigIntegerImpl impl) {
    mImpl = impl;
  }

  /** this^exponent mod modulus. */
  public BigInteger modPow(BigInteger exponent, BigInteger modulus) {
    return new BigInteger(mImpl.modPow(exponent.mImpl, modulus.mImpl));
  }

  public byte[] toByteArray() {
    return mImpl.toByteArray();
  }
}
