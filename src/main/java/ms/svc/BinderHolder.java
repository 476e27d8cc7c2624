/*
 * Wraps an IBinder in a Parcelable so it can travel in a Bundle; BinderHub reads it with
 * getParcelable when Bundle.putBinder is unavailable.
 */
package ms.svc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderHolder implements Parcelable {

    public static final Creator<BinderHolder> CREATOR = new Creator<BinderHolder>() {
        @Override
        public BinderHolder createFromParcel(Parcel source) {
            return new BinderHolder(source);
        }

        @Override
        public BinderHolder[] newArray(int size) {
            return new BinderHolder[size];
        }
    };
    public final IBinder binder;

    private BinderHolder(Parcel in) {
        // Reads back the single strong binder that writeToParcel writes; the two must stay in the
        // same order.
        this.binder = in.readStrongBinder();
    }

    public BinderHolder(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(binder);
    }
}
