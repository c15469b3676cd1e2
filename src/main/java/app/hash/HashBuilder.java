package app.hash;

/**
 * Builds a hash code by combining values with a multiplier of 31, starting from 1.
 */
public final class HashBuilder {
  public int hash = 1;

  public static int hashDouble(int seed, double val) {
    // The raw bits mean 0.0 and -0.0 hash differently.
    return hashLong(seed, Double.doubleToLongBits(val));
  }

  public static int hashLong(int seed, long val) {
    // Folds the 64 bits into 32 by XORing the high half into the low half, so both halves affect
    // the result.
    return combine(seed, (int) (val ^ (val >>> 32)));
  }

  public static int combine(int hashOne, int hashTwo) {
    // Int overflow wraps silently, so large hashes turn negative instead of failing.
    return hashOne * 31 + hashTwo;
  }

  @Override public final int hashCode() {
    return hash;
  }

  public final HashBuilder putDouble(double d) {
    hash = hashDouble(hash, d);
    return this;
  }
}
