package app.rx;

public interface Subscription {

  /**
   * Tells the Observable that the Observer is done consuming elements from its stream.
   */
  public void cancel();

  /**
   * The count is a long, so it may exceed Integer.MAX_VALUE.
   */
  public void request(long n);

}
