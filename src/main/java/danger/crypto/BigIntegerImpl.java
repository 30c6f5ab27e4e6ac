package danger.crypto;

/**
 * Back end of BigInteger: an arbitrary-precision integer that a CryptoFactory makes. Results of
 * arithmetic are new impls; the operands are impls of the same kind.
 */
public abstract class BigIntegerImpl {

  /** Sets the value from big-endian two's-complement bytes. */
  public abstract void set(byte[] bytes, int off, int len);

  public abstract void set(int i);

  /** Sets the value from digits in the given base; spaces are skipped. */
  public abstract void set(String s, int base);

  public abstract BigIntegerImpl add(BigIntegerImpl addend);

  public abstract BigIntegerImpl multiply(BigIntegerImpl multiplicand);

  public abstract BigIntegerImpl mod(BigIntegerImpl modulus);

  public abstract BigIntegerImpl modInverse(BigIntegerImpl modulus);

  public abstract BigIntegerImpl modPow(BigIntegerImpl exponent, BigIntegerImpl modulus);

  /** The value as big-endian two's-complement bytes, in as few bytes as it takes. */
  public abstract byte[] toByteArray();

  public abstract int toInteger();

  public abstract String toString(int base);
}
