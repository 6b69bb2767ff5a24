// Stand-in for the image cropper's options (shrunk name e.h.a.a.f): a Parcelable with the one
// field the app sets (l) and a() that validates it.
package e.h.a.a;

import android.os.Parcel;
import android.os.Parcelable;

public class f_2 implements Parcelable {
    public float l;

    public f_2() {
    }

    /** Validates the options. */
    public void a() {
        if (l < 0) {
            throw new IllegalArgumentException("Cannot set value to less than 0");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(l);
    }

    public static final Creator<f_2> CREATOR = new Creator<f_2>() {
        @Override
        public f_2 createFromParcel(Parcel in) {
            f_2 options = new f_2();
            options.l = in.readFloat();
            return options;
        }

        @Override
        public f_2[] newArray(int size) {
            return new f_2[size];
        }
    };
}
