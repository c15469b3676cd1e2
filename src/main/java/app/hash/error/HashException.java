/*
 * Checked exception that carries a public integer error code.
 */
package app.hash.error;

public class HashException extends Exception {

  /**
   * Defaults to zero until a caller assigns it.
   */
  public int errorCode;


}
