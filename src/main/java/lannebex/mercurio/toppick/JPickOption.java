package lannebex.mercurio.toppick;

import android.os.Parcel;
import android.os.Parcelable;

import lannebex.mercurio.wrapper.NativeLibGdk1io;

/**
 * Classe per mantenere le opzioni delle funzionalità della toppick di Mercurio
 */
public class JPickOption implements Parcelable
{

	// Tolleranza tra distanza calcolata e misurata
	public double				m_dTollDist;

	// Tolleranza tra angolo calcolato e misurato
	public double				m_dTollTrasv;

	// Tolleranza tra quota calcolata e misurata
	public double				m_dTollQuo;

	// Valore del fattore di zoom da usare in jump
	public double				m_dZoomJump;

	// Visualizzazione angolo azimutale
	public boolean				m_bIsAzim;

	// Tipo di memoria da usare
	public int					m_iMemType;

	/**
	 * Each new instance reads the current values from the ini file.
	 */
	public JPickOption()
	{
		loadOption();
	}

	// Funzione di caricamento delle opzioni dal file ini
	public void loadOption()
	{
		// The third argument is the fallback for each key; the section name and keys must match
		// saveOption.
		m_dTollDist = NativeLibGdk1io.GetDoubleValueFromIni(
				"PickOption",
				"TollDist", 0.02);
		m_dTollTrasv = NativeLibGdk1io.GetDoubleValueFromIni(
				"PickOption",
				"TollTrasv", 0.001);
		m_dTollQuo = NativeLibGdk1io.GetDoubleValueFromIni(
				"PickOption",
				"TollQuo", 0.02);
		m_dZoomJump = NativeLibGdk1io.GetDoubleValueFromIni(
				"PickOption",
				"JumpZoom", 1.0);
		m_bIsAzim = NativeLibGdk1io.GetBoolValueFromIni(
				"PickOption",
				"Azim", false);
		m_iMemType = NativeLibGdk1io.GetIntValueFromIni(
				"PickOption",
				"MemType", 2);
	}

	// Funzione di salvataggio delle opzioni nel file ini
	public void saveOption()
	{
		// Keys must equal those read in loadOption, or saved values are never read back.
		NativeLibGdk1io.WriteDoubleValueInIni(
				"PickOption",
				"TollDist", m_dTollDist);
		NativeLibGdk1io.WriteDoubleValueInIni(
				"PickOption",
				"TollTrasv", m_dTollTrasv);
		NativeLibGdk1io.WriteDoubleValueInIni(
				"PickOption",
				"TollQuo", m_dTollQuo);
		NativeLibGdk1io.WriteDoubleValueInIni(
				"PickOption",
				"JumpZoom", m_dZoomJump);
		NativeLibGdk1io.WriteBoolValueInIni(
				"PickOption",
				"Azim", m_bIsAzim);
		NativeLibGdk1io.WriteIntValueInIni(
				"PickOption",
				"MemType", m_iMemType);
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// The write order must match the reads in the Parcel constructor exactly, since a Parcel
		// carries no field names.
		dest.writeDouble( m_dTollDist );
		dest.writeDouble( m_dTollTrasv );
		dest.writeDouble( m_dTollQuo );
		dest.writeDouble( m_dZoomJump );
		// A boolean travels as a byte; the reader treats any nonzero byte as true.
		dest.writeByte( m_bIsAzim ? (byte) 1 : 0 );
		dest.writeInt( m_iMemType );
	}

	/**
	 * Only CREATOR uses this; unlike the public constructor it does not touch the ini file.
	 */
	private JPickOption( Parcel in )
	{
		m_dTollDist = in.readDouble();
		m_dTollTrasv = in.readDouble();
		m_dTollQuo = in.readDouble();
		m_dZoomJump = in.readDouble();
		m_bIsAzim = in.readByte() != 0;
		m_iMemType = in.readInt();
	}

	public static final Parcelable.Creator<JPickOption> CREATOR	= new Parcelable.Creator<JPickOption>()
																{
																	@Override
																	public JPickOption createFromParcel( Parcel in )
																	{
																		return new JPickOption( in );
																	}

																	@Override
																	public JPickOption[] newArray( int size )
																	{
																		return new JPickOption[size];
																	}
																};
}
