package ms.rules;

import android.os.Parcel;
import android.os.Parcelable;

import ms.adlaunch.IntervalChecker;

/**
 * Decides, through its IntervalChecker, whether a status report is due. Parcelled, it keeps the
 * checker's class name; a subclass's CREATOR makes a new checker of that class with readChecker (it
 * needs a no-argument constructor).
 */
public abstract class ReportRule implements Parcelable {

    public final IntervalChecker checker;

    public ReportRule(IntervalChecker checker) {
        this.checker = checker;
    }

    public boolean shouldReport(long interval, int count, int order) {
        return checker.isIntervalElapsed(interval, count, order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checker.getClass().getName());
    }

    public static IntervalChecker readChecker(Parcel source) {
        try {
            return (IntervalChecker) Class.forName(source.readString()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
