/*
 * Holds six pick settings, read from the PickOption ini section with defaults, written back by
 * saveToIni, and carried between activities as a Parcelable. Only the public constructor reads the
 * ini; the Parcel one restores the sent values.
 */
package lannebex.mercurio.toppick;

import android.os.Parcel;
import android.os.Parcelable;

import lannebex.mercurio.wrapper.NativeLibGdk1io;

/**
 * Options which control how the pick works.
 */
public class PickOptions implements Parcelable {
    // TollDist
    public double tollDist;
    // TollTrasv
    public double tollTrasv;
    // TollQuo
    public double tollQuo;
    // JumpZoom
    public double jumpZoom;
    // Azim
    public boolean azim;
    // MemType
    public int memType;

    /**
     * Every new instance starts from the stored settings rather than from zero values.
     */
    public PickOptions() {
        loadFromIni();
    }

    public void loadFromIni() {
        // Missing keys fall back to the defaults given here, such as 0.02 for TollDist, the
        // tolerance JDlgTopoPickAuto scales for its modes and its removal test.
        tollDist = NativeLibGdk1io.GetDoubleValueFromIni("PickOption", "TollDist", 0.02);
        tollTrasv = NativeLibGdk1io.GetDoubleValueFromIni("PickOption", "TollTrasv", 0.001);
        tollQuo = NativeLibGdk1io.GetDoubleValueFromIni("PickOption", "TollQuo", 0.02);
        jumpZoom = NativeLibGdk1io.GetDoubleValueFromIni("PickOption", "JumpZoom", 1.0);
        azim = NativeLibGdk1io.GetBoolValueFromIni("PickOption", "Azim", false);
        memType = NativeLibGdk1io.GetIntValueFromIni("PickOption", "MemType", 2);
    }

    /**
     * Edits to the fields persist only once this writes all six keys back.
     */
    public void saveToIni() {
        NativeLibGdk1io.WriteDoubleValueInIni("PickOption", "TollDist", tollDist);
        NativeLibGdk1io.WriteDoubleValueInIni("PickOption", "TollTrasv", tollTrasv);
        NativeLibGdk1io.WriteDoubleValueInIni("PickOption", "TollQuo", tollQuo);
        NativeLibGdk1io.WriteDoubleValueInIni("PickOption", "JumpZoom", jumpZoom);
        NativeLibGdk1io.WriteBoolValueInIni("PickOption", "Azim", azim);
        NativeLibGdk1io.WriteIntValueInIni("PickOption", "MemType", memType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(tollDist);
        dest.writeDouble(tollTrasv);
        dest.writeDouble(tollQuo);
        dest.writeDouble(jumpZoom);
        // The boolean travels as one byte, 1 or 0, and reads back as true for any nonzero byte.
        dest.writeByte((byte) (azim ? 1 : 0));
        dest.writeInt(memType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them.
     */
    private PickOptions(Parcel in) {
        tollDist = in.readDouble();
        tollTrasv = in.readDouble();
        tollQuo = in.readDouble();
        jumpZoom = in.readDouble();
        azim = in.readByte() != 0;
        memType = in.readInt();
    }

    /**
     * Lets getParcelableExtra rebuild options through the private Parcel constructor.
     */
    public static final Parcelable.Creator<PickOptions> CREATOR = new Parcelable.Creator<PickOptions>() {
        @Override
        public PickOptions createFromParcel(Parcel in) {
            return new PickOptions(in);
        }

        @Override
        public PickOptions[] newArray(int size) {
            return new PickOptions[size];
        }
    };
}
