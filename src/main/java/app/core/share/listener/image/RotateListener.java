/*
 * Declares callbacks with no shared state or required call order; each method receives a position,
 * item text, animator or image view from its caller.
 */
package app.core.share.listener.image;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Implementers set or remove the item at a position, and handle the background image and animator.
 */
public interface RotateListener {

    void setItem(int position, String item);

    void animate(ValueAnimator mAnimator);

    void setImage(ImageView mIvBg);

    void remove(int position);
}
