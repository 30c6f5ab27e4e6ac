/*
 * Implements big-integer operations on java.math.BigInteger, holding one value that the set
 * methods replace in place. The arithmetic methods return new instances and leave both operands
 * unchanged. Operands are cast to this class, so passing any other BigIntegerImpl subclass throws
 * ClassCastException.
 */
package danger.crypto;

/* package */
class SimBigIntegerImpl extends BigIntegerImpl {
  private java.math.BigInteger mBigInteger;

  private SimBigIntegerImpl(java.math.BigInteger bi) {
    mBigInteger = bi;
  }

  /**
   * Bytes are read as big-endian two's complement, so a leading byte of 0x80 or more gives a
   * negative value. A subrange is copied out first because this constructor takes a whole array.
   */
  public void set(byte[] bytes, int off, int len) {
    if (off == 0 && len == bytes.length) {
      mBigInteger = new java.math.BigInteger(bytes);
    } else {
      byte[] tmpBytes = new byte[len];
      System.arraycopy(bytes, off, tmpBytes, 0, len);
      mBigInteger = new java.math.BigInteger(tmpBytes);
    }
  }

  public void set(int i) {
    mBigInteger = java.math.BigInteger.valueOf(i);
  }

  /**
   * Spaces are removed before parsing, so "12 34" in base 16 parses as 0x1234; any other invalid
   * character makes the constructor throw NumberFormatException.
   */
  public void set(String s, int base) {
    StringBuffer sb = new StringBuffer();
    int sl = s.length();
    for (int i = 0; i < sl; i++) {
      char c = s.charAt(i);
      if (c != ' ') {
	sb.append(c);
      }
    }
    mBigInteger = new java.math.BigInteger(sb.toString(), base);
  }

  public BigIntegerImpl add(BigIntegerImpl addend) {
    return new SimBigIntegerImpl(mBigInteger.add(((SimBigIntegerImpl)addend).mBigInteger));
  }

  public BigIntegerImpl multiply(BigIntegerImpl multiplicand) {
    return new SimBigIntegerImpl(mBigInteger.multiply(((SimBigIntegerImpl)multiplicand).mBigInteger));
  }

  public BigIntegerImpl mod(BigIntegerImpl modulus) {
    return new SimBigIntegerImpl(mBigInteger.mod(((SimBigIntegerImpl)modulus).mBigInteger));
  }

  public BigIntegerImpl modInverse(BigIntegerImpl modulus) {
    return new SimBigIntegerImpl(mBigInteger.modInverse(((SimBigIntegerImpl)modulus).mBigInteger));
  }

  public byte[] toByteArray() {
    return mBigInteger.toByteArray();
  }

  /**
   * Keeps only the low 32 bits, so larger values wrap around.
   */
  public int toInteger() {
    return mBigInteger.intValue();
  }

  public String toString(int base) {
    return mBigInteger.toString(base);
  }

  public BigIntegerImpl modPow(BigIntegerImpl exponent, BigIntegerImpl modulus) {
    SimBigIntegerImpl e = (SimBigIntegerImpl)exponent;
    SimBigIntegerImpl m = (SimBigIntegerImpl)modulus;
    return new SimBigIntegerImpl(mBigInteger.modPow(e.mBigInteger, m.mBigInteger));
  }

  public SimBigIntegerImpl() {
    mBigInteger = java.math.BigInteger.valueOf(0L);
  }

}
