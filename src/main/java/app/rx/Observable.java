package app.rx;

/**
 * Accepts observers of any supertype of T.
 */
public interface Observable<T> {

  /**
   * Subscribes subscriber to the observable.
   * @param subscriber subscriber to subscribe
   */
  void subscribe(Observer2<? super T> subscriber);

}
