package app.rx;

/**
 * Accepts observers of any supertype of T.
 */
public interface Observable<T> {

  /**
   * Subscribes subscriber to the observable.
   * @param subscriber subscriber to subscribe
   */
  void subscribe(Observer<? super T> subscriber);

}
