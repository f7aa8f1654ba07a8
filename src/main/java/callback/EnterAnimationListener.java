package callback;

/** A hosted screen that wants to know when its activity's enter animation ended. */
public interface EnterAnimationListener {
    void onAnimationComplete();
}
