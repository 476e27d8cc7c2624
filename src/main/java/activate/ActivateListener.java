package activate;

/** Told when the app's activation succeeded; viaReferrer is true when the install referrer activated it. */
public interface ActivateListener {

    void onActivateSuccess(boolean viaReferrer);
}
