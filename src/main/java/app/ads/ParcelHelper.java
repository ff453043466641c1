/*
 * Static helpers move booleans through an Android Parcel as ints; readBoolean takes any nonzero
 * int as true.
 */
package app.ads;

import android.os.Parcel;

final class ParcelHelper {
    private ParcelHelper() {
    }

    // A boolean travels as an int, 1 for true and 0 for false.
    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
