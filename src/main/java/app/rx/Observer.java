package app.rx;

/**
 * Receives a stream's events; the Subscription given to onSubscribe is how items are requested and
 * the stream cancelled.
 */
public interface Observer<T> {

  /**
   * Provides the Subscriber with a new item to observe.
   *
   * @param t the item emitted by the Observable
   */
  void onNext(T t);

  /**
   * Notifies the Subscriber that the {@code Observable} has experienced an error condition.
   *
   * @param e the exception encountered by the Observable
   */
    void onError(Throwable e);

  /**
   * Notifies the Subscriber that the {@code Observable} has finished sending notifications.
   */
    void onComplete();

  /**
   *  Hands the subscriber the {@link Subscription} for this stream.
   */
  void onSubscribe(Subscription s);
}
