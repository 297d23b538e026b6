/*
 * Holds a project id, a name and a creator id, and implements Android's Parcelable. writeToParcel
 * flattens the object into a Parcel, and CREATOR rebuilds it from one.
 */
package lannebex.mercurio.wrapper;

import android.os.Parcel;
import android.os.Parcelable;

//////////////////////////////  CloudProject  //////////////////////
public class StructCloudPrj implements Parcelable
{
    public long   m_iId;
    public String m_sName;
    public String m_sCreatorDid;

    /**
     * Strings start empty rather than null, and m_iId stays zero.
     */
    public StructCloudPrj() { m_sName = ""; m_sCreatorDid = ""; }

    //////////////////////////////////////////////////  CopyCloudPrj  //////////////
    public StructCloudPrj(StructCloudPrj stCloudPrj)
    {
        m_iId         = stCloudPrj.m_iId;
        m_sName       = stCloudPrj.m_sName;
        m_sCreatorDid = stCloudPrj.m_sCreatorDid;
    }

    ///////////////////////////////////////////////////////////////////////////////
    private StructCloudPrj(Parcel in)
    {
        // Reads must follow writeToParcel's order exactly: a long, then two Strings. Reordering
        // either side would put the name into the creator field.
        m_iId         = in.readLong();
        m_sName       = in.readString();
        m_sCreatorDid = in.readString();
    }

    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents()   {   return 0;   }

    ///////////////////////////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(m_iId);
        dest.writeString(m_sName);
        dest.writeString(m_sCreatorDid);
    }

    ///////////////////////////////////////////////////////////////////////////////
    public static final Parcelable.Creator<StructCloudPrj> CREATOR = new Parcelable.Creator<StructCloudPrj>()
    {
        // Android finds this static CREATOR field by name to rebuild objects. newArray only
        // allocates, so every slot starts null.
        @Override
        public StructCloudPrj createFromParcel(Parcel in)   {   return new StructCloudPrj(in);      }
        @Override
        public StructCloudPrj[] newArray(int size)          {   return new StructCloudPrj[size];    }
    };
}
