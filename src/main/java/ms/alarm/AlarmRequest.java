package ms.alarm;

import android.os.Parcel;

import ms.adlaunch.IntervalChecker;
import ms.rules.ReportRule;

/**
 * The report rule that AlexDispatcher sends with its delayed message; AdLauncher reads it back as
 * a ReportRule.
 */
public class AlarmRequest extends ReportRule {

    public AlarmRequest(IntervalChecker checker) {
        super(checker);
    }

    public static AlarmRequest of(IntervalChecker checker) {
        return new AlarmRequest(checker);
    }

    public static final Creator<AlarmRequest> CREATOR = new Creator<AlarmRequest>() {
        @Override
        public AlarmRequest createFromParcel(Parcel source) {
            return new AlarmRequest(readChecker(source));
        }

        @Override
        public AlarmRequest[] newArray(int size) {
            return new AlarmRequest[size];
        }
    };
}
