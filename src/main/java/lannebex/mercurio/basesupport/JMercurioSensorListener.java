package lannebex.mercurio.basesupport;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.wrapper.NativeLibGdk1io;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw4cmsa;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Questa classe presiede al trasferimento dei dati dei sensori all'applicazione e si interfaccia con il
 * gestore dell'hardware. Gli eventi sono gestiti in base al tipo di sensore (1 = accelerometro,
 * 2 = magnetometro, 3 = orientamento). La classe registra un sensore solo se non è già in uso.
 */
public class JMercurioSensorListener implements IMercurioSensorRawListener {

	/**
	 * Scratch buffers are reused on every event. The public entry points are synchronized, so they
	 * are not shared between concurrent calls.
	 */
	private final float[] MAG = { 1, 1, 1 };
	private final float[] m_rInc = new float[16];
	private final float[] m_rRot = new float[16];
	private final float[] outR = new float[16];
	private final float[] LOC = new float[3];
	
	/**
	 * Used when vectors are not 3D; the moving/steady values apply otherwise.
	 */
	private static float ALPHA_DEFAULT = 0.333f;
	
	/**
	 * Valore alfa utilizzato per il filtro passa-basso quando il dispositivo si sta muovendo.
	 */
	private static float ALPHA_MOVING = 0.9f;

	/**
	 * Valore alfa utilizzato per il filtro passa-basso quando il dispositivo inizia a muoversi.
	 */
	private static float ALPHA_START_MOVING = 0.6f;

	/**
	 * Valore alfa utilizzato per il filtro passa-basso quando il dispositivo è fermo.
	 */
	private static float ALPHA_STEADY = 0.001f;
	
	private JMercurioSensorRawListener m_rSensorRawListener = null;
	private double m_dDisplayRotAngle;
	private int m_iDisplayOrientation;
	private boolean m_bMoverio;
	
	private double m_dRollCalib;
	private double m_dPitchCalib;
		
	private float[] m_vMagnet = new float[3];
	private float[] m_vAccel = new float[3];
	private float[] m_vBubble = new float[3];
	private float m_dOri = Float.NaN;

	private float[] m_vTmpRotation = new float[9];
	private float[] m_vRotation = new float[9];
	private float[] m_vOrientation = new float[3];
	
	private boolean m_bMagnet;
	private boolean m_bAccel;
	private boolean m_bControllerSensor;

	private boolean m_bSignalSensor;
	MercurioApplication m_rApp;
	
	private HashSet<IMercurioSensorListener> m_vBubbleListeners = new HashSet<IMercurioSensorListener>();
	private HashSet<IMercurioSensorListener> m_vCompassListeners = new HashSet<IMercurioSensorListener>();
	private HashSet<IMercurioSensorListener> m_vAccMagListeners = new HashSet<IMercurioSensorListener>();
	
	/**
	 * COSTRUTTORE: Reperisce il wrapper a basso livello dei sensori.
	 * Alla creazione viene calcolato l'angolo di rotazione del display.
	 */
	public JMercurioSensorListener(MercurioApplication a_rApplication) {
		m_rApp = a_rApplication;
		m_rSensorRawListener = a_rApplication.getSensorRawListener();
		// The display rotation is read only here. Later rotations of the screen do not change the
		// computed angles.
		m_iDisplayOrientation = ((WindowManager) a_rApplication.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		calcDisplayRotAngle();
		m_bMoverio = NativeLibGdk2supp.PalmDevice_IsMoverio();
		m_bControllerSensor = false;
		// The warning about non-standard sensor data is enabled unless the ini file says
		// otherwise.
		m_bSignalSensor = NativeLibGdk1io.GetBoolValueFromIni("SENSOR", "SignalMessage", true);
		
		m_dRollCalib = 0;
		m_dPitchCalib = 0;

		m_bMagnet = false;
		m_bAccel = false;
	}

	/**
	 * Aggiunge un "listener" della livella, registrando l'accelerometro se non già in uso.
	 * @param a_bControllerSensor il false sensore bubbly, il true sensori controller.
	 */
	public synchronized void addBubbleListener(IMercurioSensorListener a_rListener, boolean a_bControllerSensor) {
		// A single flag for all listener types: the last add call decides the controller mode for
		// everyone.
		m_bControllerSensor = a_bControllerSensor;
		m_rSensorRawListener.handleControllerSensor(a_bControllerSensor);
		// Whether the sensor is in use must be read before the listener is added. Once the set
		// holds the new listener the check is always true, and the sensor would never be
		// registered.
		boolean bRegister = true;
		if (isSensorInUse(1))
			bRegister = false;
		
		m_vBubbleListeners.add(a_rListener);
		
		if (bRegister)
			m_rSensorRawListener.addListener(this, 1, a_bControllerSensor);		
	}

	/**
	 * Rimuove un "listener" della livella, deregistrando l'accelerometro se non più in uso.
	 * @param a_rListener il riferimento al ricevente.
	 */
	public synchronized void removeBubbleListener(IMercurioSensorListener a_rListener) {
		// Remove first, then test. In the reverse order the listener itself keeps the sensor in
		// use, and it is never unregistered.
		m_vBubbleListeners.remove(a_rListener);

		boolean bUnregister = true;
		if (isSensorInUse(1))
			bUnregister = false;

		if (bUnregister)
			m_rSensorRawListener.removeListener(this, 1);
	}

	/**
	 * Aggiunge un "listener" della bussola, registrando i sensori necessari se non già in uso.
	 * @param a_bControllerSensor il false sensore bubbly, il true sensori controller.
	 */
	public synchronized void addCompassListener(IMercurioSensorListener a_rListener, boolean a_bControllerSensor) {
		m_bControllerSensor = a_bControllerSensor;
		m_rSensorRawListener.handleControllerSensor(a_bControllerSensor);
		boolean bRegisterAcc = false;
		boolean bRegisterMag = false;
		boolean bRegisterOri = false;
		// On Moverio the compass is built from accelerometer plus magnetometer. Other devices use
		// the orientation sensor (type 3).
		if (m_bMoverio && !isSensorInUse(1))
			bRegisterAcc = true;
		
		if (m_bMoverio && !isSensorInUse(2))
			bRegisterMag = true;
		
		if (!m_bMoverio && !isSensorInUse(3))
			bRegisterOri = true;
		
		m_vCompassListeners.add(a_rListener);
		
		if (bRegisterAcc)
			m_rSensorRawListener.addListener(this, 1, a_bControllerSensor);		

		if (bRegisterMag)
			m_rSensorRawListener.addListener(this, 2, a_bControllerSensor);		

		if (bRegisterOri)
			m_rSensorRawListener.addListener(this, 3, a_bControllerSensor);		
	}
	
	/**
	 * Rimuove un "listener" della bussola, deregistrando i sensori non più in uso.
	 * @param a_rListener il riferimento al ricevente.
	 */
	public synchronized void removeCompassListener(IMercurioSensorListener a_rListener) {
		m_vCompassListeners.remove(a_rListener);

		boolean bUnregisterAcc = false;
		boolean bUnregisterMag = false;
		boolean bUnregisterOri = false;
		if (m_bMoverio && !isSensorInUse(1))
			bUnregisterAcc = true;		
		
		if (m_bMoverio && !isSensorInUse(2))
			bUnregisterMag = true;
		
		if (!m_bMoverio && !isSensorInUse(3))
			bUnregisterOri = true;

		if (bUnregisterAcc)
			m_rSensorRawListener.removeListener(this, 1);	

		if (bUnregisterMag)
			m_rSensorRawListener.removeListener(this, 2);	

		if (bUnregisterOri)
			m_rSensorRawListener.removeListener(this, 3);	
	}
	
	/**
	 * Aggiunge un "listener" ad uno dei 2 sensori UTILIZZATI PER L'AR.
	 * @param a_rListener L'oggetto che si mette in ascolto.
	 * @param a_bControllerSensor il false sensore bubbly, il true sensori controller.
	 */
	public synchronized void addAccMagListener(IMercurioSensorListener a_rListener, boolean a_bControllerSensor) {
		boolean bRegisterAcc = false;
		boolean bRegisterMag = false;
		m_bControllerSensor = a_bControllerSensor;
		m_rSensorRawListener.handleControllerSensor(a_bControllerSensor);
	
		if (!isSensorInUse(1))
			bRegisterAcc = true;
		if (!isSensorInUse(2))
			bRegisterMag = true;
		
		m_vAccMagListeners.add(a_rListener);

		if (bRegisterAcc)
			m_rSensorRawListener.addListener(this, 1, a_bControllerSensor);		
		if (bRegisterMag)
			m_rSensorRawListener.addListener(this, 2, a_bControllerSensor);		
	}
	
	/**
	 * Prende il "listener" identificato e lo toglie dall'elenco dei riceventi.
	 * @param a_rListener L'oggetto che viene escluso dai riceventi.
	 */
	public synchronized void removeAccMagListener(IMercurioSensorListener a_rListener) {
		m_vAccMagListeners.remove(a_rListener);
		
		boolean bUnregisterAcc = false;
		boolean bUnregisterMag = false;
		
		if (!isSensorInUse(1))
			bUnregisterAcc = true;
		if (!isSensorInUse(2))
			bUnregisterMag = true;
		
		if (bUnregisterAcc)
			m_rSensorRawListener.removeListener(this, 1);
		if (bUnregisterMag)
			m_rSensorRawListener.removeListener(this, 2);
	}
	
	public void askCalibration(Context a_rContext) {
		// a_rContext must be able to start an activity, since the intent has no extra flags.
		Intent rBubbleCalibIntent = new Intent(a_rContext, JDlgBubbleCalibration.class);
		a_rContext.startActivity(rBubbleCalibIntent);
	}
	
	/**
	 * Interroga il wrapper di basso livello.
	 * @return È disponibile l'accelerometro per la livella?
	 */
	public boolean isBubbleAvailable() {
		return m_rSensorRawListener.isSensorAvailable(1);
	}
	
	/**
	 * Imposta i valori di calibrazione della livella.
	 * @param a_dPitchCalib serve al computo.
	 * @param a_dRollCalib serve al computo.
	 */
	public synchronized void setCalibration(double a_dPitchCalib, double a_dRollCalib) {
		m_dPitchCalib = a_dPitchCalib;
		m_dRollCalib = a_dRollCalib;
	}

	/**
	 * Interroga il wrapper di basso livello.
	 * @return Sono disponibili i sensori per la bussola?
	 */
	public boolean isCompassAvailable() {
		if (m_bMoverio)
			return m_rSensorRawListener.isSensorAvailable(1) &&
					m_rSensorRawListener.isSensorAvailable(2);
		
		return m_rSensorRawListener.isSensorAvailable(3);
	}

	/**
	 * Interroga il wrapper di basso livello.
	 * @return Sono disponibili sia l'accelerometro sia il magnetometro?
	 */
	public boolean isArAvailable() {
		return m_rSensorRawListener.isSensorAvailable(1) &&
				m_rSensorRawListener.isSensorAvailable(2);
	}
	
	/**
	 * Smista i dati ricevuti dal sensore verso le elaborazioni richieste dai "listener" registrati.
	 * @param a_iSensorType Il tipo di sensore (1 = accelerometro, 2 = magnetometro, 3 = orientamento).
	 * @param a_vValues Il vettore 3D di dati sensori.
	 */
	@Override
	public synchronized void onSensorValues(int a_iSensorType, float[] a_vValues) {
		if (!m_vBubbleListeners.isEmpty())
			onBubbleSensorValues(a_iSensorType, a_vValues);
		
		if (!m_vCompassListeners.isEmpty()) {
			if (!m_bMoverio)
				onCompassSensorValues_Orientation(a_iSensorType, a_vValues);
		}
		
		// On Moverio the compass shares the accelerometer/magnetometer path with AR listeners. The
		// same event can also feed the bubble path.
		if (!m_vAccMagListeners.isEmpty() || (!m_vCompassListeners.isEmpty() && m_bMoverio))
			onCompassSensorValues_AccelMagnet(a_iSensorType, a_vValues);
	}
	
	/**
	 * Il sensore in uso è richiesto da qualche listener?
	 * @param a_iSensorType Il tipo da interrogare.
	 * @return true se il sensore è in uso.
	 */
	private boolean isSensorInUse(int a_iSensorType) {
		boolean bUsing = false;
		
		switch (a_iSensorType) {
		case 1:
			// These rules must match the dispatch in onSensorValues and the add/remove methods.
			// With Moverio the compass needs sensors 1 and 2; on other devices it needs only
			// sensor 3.
			bUsing = !m_vBubbleListeners.isEmpty() || (!m_vCompassListeners.isEmpty() && m_bMoverio) || !m_vAccMagListeners.isEmpty();
			break;

		case 2:
			bUsing = (!m_vCompassListeners.isEmpty() && m_bMoverio) || !m_vAccMagListeners.isEmpty();
			break;

		case 3:
			bUsing = (!m_vCompassListeners.isEmpty() && !m_bMoverio);
			break;

		default:
			break;
		}

		return bUsing;
	}

	/**
	 * Calcola l'angolo di rotazione del display (in radianti) in base all'orientazione corrente,
	 * da sommare all'azimuth del sensore.
	 */
	private void calcDisplayRotAngle() {
		m_dDisplayRotAngle = 0;
		switch (m_iDisplayOrientation) {
		case Surface.ROTATION_0:
			m_dDisplayRotAngle = 0;
			break;
		case Surface.ROTATION_90:
			// ROTATION_90 adds π/2 to every azimuth sent.
			m_dDisplayRotAngle = Math.PI / 2;
			break;
		case Surface.ROTATION_180:
			m_dDisplayRotAngle = Math.PI;
			break;
		case Surface.ROTATION_270:
			m_dDisplayRotAngle = 3 * Math.PI / 2;
			break;
		default:
			m_dDisplayRotAngle = 0;
			break;
		}
	}

	/**
	 * Questo metodo è chiamato ogni volta c'è un evento del sensore di livello.
	 * Produce le angolazioni nel verso indicato (pitch, roll).
	 * Tiene conto dell'orientazione del display e quindi della distribuzione degli assi.
	 * @param a_iSensorType Il tipo di sensore.
	 * @param a_vValues Il vettore 3D di dati sensori.
	 */
	private void onBubbleSensorValues(int a_iSensorType, float[] a_vValues) {
		double dTmpPitch = 0;
		double dTmpRoll = 0;
		double dPitch = 0;
		double dRoll = 0;
		IMercurioSensorListener rListener;
		Iterator<IMercurioSensorListener> rIterator;
		
		if (a_iSensorType == 1) {
			try {
				// filter2 ignores low and high and always uses alpha 0.2. Example: previous 0,
				// current 10 gives 2.
				m_vBubble = filterFixedAlpha(0.5f, 1.0f, a_vValues, m_vBubble);

			} catch (Exception e) {
				return;
			}
			
			// MAG is a fixed dummy geomagnetic vector. Only the pitch and roll taken from LOC are
			// used, so the azimuth computed here is ignored.
			SensorManager.getRotationMatrix(m_rRot, m_rInc, m_vBubble, MAG);

			switch (m_iDisplayOrientation) {
			case Surface.ROTATION_0:
				SensorManager.remapCoordinateSystem(m_rRot, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
				break;
			case Surface.ROTATION_90:
				// Each display rotation gets its own pair.
				SensorManager.remapCoordinateSystem(m_rRot, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
				break;
			case Surface.ROTATION_180:
				SensorManager.remapCoordinateSystem(m_rRot, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outR);
				break;
			case Surface.ROTATION_270:
				SensorManager.remapCoordinateSystem(m_rRot, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
				break;
			default:
				SensorManager.remapCoordinateSystem(m_rRot, SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
				break;
			}
			
			SensorManager.getOrientation(outR, LOC);
				
			dTmpPitch = Math.toDegrees(LOC[1]);
			// Roll changes sign. Calibration is subtracted after the conversion to degrees.
			// Example: raw pitch 3.0 with calibration 1.0 gives 2.0.
			dTmpRoll  = -Math.toDegrees(LOC[2]);
			dPitch = dTmpPitch - m_dPitchCalib;
			dRoll = dTmpRoll - m_dRollCalib;
			
			rIterator = m_vBubbleListeners.iterator();
			while (rIterator.hasNext()) {
				rListener = rIterator.next();
				rListener.onBubbleValues(dPitch, dRoll);				
			}
			
			/* Invio i dati della livella allo strumento GPS se il protocollo è valido */
			long pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
			// Native GPS tool receives bubble data only when its protocol is valid.
			if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(pStrumGps)) {
				NativeLibGmw4cmsa.CEStrumentiGps_SetBubbleData(pStrumGps, dPitch, dRoll);
			}
		}
		
	}

	/**
	 * Utilizzato dai dispositivi che forniscono il sensore di orientamento.
	 * Questo metodo è chiamato ogni volta c'è un evento del sensore di orientamento.
	 * Produce la bussola nel verso indicato dal dispositivo già in formato radianti.
	 * @param a_iSensorType Il tipo di sensore.
	 * @param a_vValues Il vettore 3D di dati sensori.
	 */
	private void onCompassSensorValues_Orientation(int a_iSensorType, float[] a_vValues) {
		double dAzimuth;
		float dOri;		
		
		if (a_iSensorType == 3) {
			
			dOri = a_vValues[0];
			boolean bRemap = false;
			
			// NaN marks "no sample yet". The first reading seeds the filter so it does not start
			// from 0.
			if (Float.isNaN(m_dOri))
				m_dOri = dOri;
			
			// Passaggio attraverso 0/360: si filtra su valori ruotati di 180 gradi
			if (Math.abs(dOri - m_dOri) > 180)
				bRemap = true;

			if (bRemap) {
				m_dOri = (m_dOri < 180) ? m_dOri + 180 : m_dOri - 180;
				dOri = (dOri < 180) ? dOri + 180 : dOri - 180;
			}

			m_dOri = filter(2.0f, 4.0f, dOri, m_dOri);
			
			// Undo the 180 shift so m_dOri stays in degrees on the sensor's own scale.
			if (bRemap)
				m_dOri = (m_dOri < 180) ? m_dOri + 180 : m_dOri - 180;
				
			// Convert degrees to radians before rotation and normalisation in sendAzimuth.
			dAzimuth = Math.PI * m_dOri / 180.0f;

			sendAzimuth(dAzimuth);
		}
	}
	
	/**
	 * Questo metodo è chiamato ogni volta c'è un evento del sensore di accelerazione e del campo magnetico.
	 * Produce la bussola nel verso indicato dal dispositivo già in formato radianti.
	 * @param a_iSensorType Il tipo di sensore.
	 * @param a_vValues Il vettore 3D di dati sensori.
	 */
	private void onCompassSensorValues_AccelMagnet(int a_iSensorType, float[] a_vValues) {
		double dAzimuth;
		IMercurioSensorListener rListener;
		Iterator<IMercurioSensorListener> rIterator;
		
		if (a_iSensorType == 1) {
			try {
				m_vAccel = filter(0.5f, 1.0f, a_vValues, m_vAccel);
				
			} catch (Exception e) {
				return;
			}
			// Set only after a successful filter. A sample that throws is dropped and does not
			// count towards the pair.
			m_bAccel = true;
			
		} else if (a_iSensorType == 2) {		
			try {
				m_vMagnet = filter(2.0f, 4.0f, a_vValues, m_vMagnet);

			} catch (Exception e) {
				return;
			}
			m_bMagnet = true;
		}
		
		// Si elabora solo dopo aver ricevuto sia l'accelerometro sia il magnetometro
		if (!m_bAccel || !m_bMagnet)
			return;

		// Listeners get the internal filtered arrays, not copies. The next accelerometer or
		// magnetometer sample overwrites them in place.
		rIterator = m_vAccMagListeners.iterator();
		while (rIterator.hasNext()) {			
			rListener = rIterator.next();
			rListener.onAccMagValues(m_vAccel, m_vMagnet);				
		}

		
		if (!m_vCompassListeners.isEmpty()) {
			
			SensorManager.getRotationMatrix(m_vTmpRotation, null, m_vAccel,	m_vMagnet);
	
			// Controller sensors are read without axis remapping. Remapping X/Z suits a device
			// held upright.
			if (m_bControllerSensor)
				SensorManager.getOrientation(m_vTmpRotation, m_vOrientation);
			else {
				SensorManager.remapCoordinateSystem(m_vTmpRotation,	SensorManager.AXIS_X, SensorManager.AXIS_Z,	m_vRotation);		
				SensorManager.getOrientation(m_vRotation, m_vOrientation);
			}

			dAzimuth = m_vOrientation[0]; // Orientation contains: azimuth, pitch and roll
			// Negative azimuths are wrapped here only for the remapped case. sendAzimuth
			// normalises both cases anyway.
			if (!m_bControllerSensor && (dAzimuth < 0))
				dAzimuth += 2 * Math.PI;
		
			sendAzimuth(dAzimuth);
		}
		
		m_bMagnet = false;
		m_bAccel = false;
	}

	/**
	 * Azimuth è emesso dal sensore e viene ruotato a seconda del display e riportato in [0, 2PI).
	 * @param a_dAzimuth L'angolazione originale del sensore.
	 */
	private void sendAzimuth(double a_dAzimuth) {
		double dAzimuth = a_dAzimuth;
		
		// Example: azimuth 5.0 rad with ROTATION_90 gives 6.571, minus 2π gives 0.288. The result
		// is always in [0, 2π).
		dAzimuth += m_dDisplayRotAngle;
		while (dAzimuth >= 2 * Math.PI)
			dAzimuth -= 2 * Math.PI;		
			
		while (dAzimuth < 0)
			dAzimuth += 2 * Math.PI;		

		IMercurioSensorListener rListener;
		Iterator<IMercurioSensorListener> rIterator;

		rIterator = m_vCompassListeners.iterator();
		while (rIterator.hasNext()) {
			rListener = rIterator.next();
			rListener.onCompassValues(dAzimuth);				
		}


		/* Invio i dati della bussola allo strumento GPS se il protocollo è valido */
		long pStrumGps = NativeLibGmw8flce.GetStrumentiGps();
		// The value sent is the same normalised azimuth the listeners receive.
		if (NativeLibGmw4cmsa.CEStrumentiGps_IsProtocolValid(pStrumGps)) {
			NativeLibGmw4cmsa.CEStrumentiGps_SetCompassData(pStrumGps, dAzimuth);
		}
	}
	
	/**
	 * Applica un filtro passa-basso al segnale calcolando l'entità della variazione fra
	 * il dato attuale e il precedente con opportuno fattore di correzione.
	 * @param low L'entità bassa di variazione: sotto questo valore sarà fermo il dispositivo.
	 * @param high L'entità alta di variazione: sopra questo valore sarà in movimento il dispositivo.
	 * @param current Il dato originale letto dal sensore.
	 * @param previous Il dato filtrato del passo precedente.
	 * @return Il nuovo dato filtrato.
	 */
	private float[] filter(float low, float high, float[] current, float[] previous) {
		// A current array longer than previous is allowed; only previous.length values are used.
		// The exceptions are caught by the caller, which drops the sample.
		if (current == null || previous == null)
			throw new NullPointerException("L'array corrente o il precedente è nullo");

		if (current.length < previous.length)
			throw new IllegalArgumentException("L'array corrente e il precedente non sono della stessa lunghezza");
		
		int i;
		// Calcola il fattore alfa in base alla variazione tra il valore attuale e quello precedente
		float alpha = computeAlpha(low, high, current, previous);
		
		// Calcola il nuovo valore: precedente + alfa * (attuale - precedente)
		for (i = 0; i < previous.length; i++)
			previous[i] = previous[i] + alpha * (current[i] - previous[i]);
		
		// previous is updated in place and returned. Callers keep using the same array object.
		return previous;
	}
	
	/**
	 * Applica un filtro passa-basso al segnale con fattore di correzione fisso.
	 * Segnala una sola volta all'utente se i dati del sensore non hanno la lunghezza attesa.
	 * @param low Non utilizzato.
	 * @param high Non utilizzato.
	 * @param current Il dato originale letto dal sensore.
	 * @param previous Il dato filtrato del passo precedente.
	 * @return Il nuovo dato filtrato.
	 */
	private float[] filterFixedAlpha(float low, float high, float[] current, float[] previous) {
		if (current == null || previous == null)
			throw new NullPointerException("L'array corrente o il precedente è nullo");

		// A length mismatch is reported only once, and the choice is written to the ini file so
		// later runs stay quiet too. A longer current array is accepted, and its extra values are
		// ignored.
		if (current.length != previous.length) {
			
			if (m_bSignalSensor) {
				m_bSignalSensor = false;
				NativeLibGdk1io.WriteBoolValueInIni("SENSOR", "SignalMessage", false);
				String strMessage = "Il protocollo dei sensori non è standard!\r\nSi consiglia di contattare l'assistenza";
				GToast.makeTextInfo(m_rApp, strMessage, Toast.LENGTH_LONG).show();
			}
			
			if (current.length < previous.length)
				throw new IllegalArgumentException("L'array corrente e il precedente non sono della stessa lunghezza");
		}
		
		float alpha = 0.2f;
		int i;

		// Calcola il nuovo valore: precedente + alfa * (attuale - precedente)
		for (i = 0; i < previous.length; i++)
			previous[i] = (float) (current[i] * alpha + (1.0 - alpha) * previous[i]);

		return previous;
	}
	
	/**
	 * Applica un filtro passa-basso al segnale calcolando l'entità della variazione fra
	 * il dato attuale e il precedente con opportuno fattore di correzione.
	 * @param low L'entità bassa di variazione: sotto questo valore sarà fermo il dispositivo.
	 * @param high L'entità alta di variazione: sopra questo valore sarà in movimento il dispositivo.
	 * @param current Il dato originale letto dal sensore.
	 * @param previous Il dato filtrato del passo precedente.
	 * @return Il nuovo dato filtrato.
	 */
	private float filter(float low, float high, float current, float previous) {
		// Calcola il fattore alfa in base alla variazione tra il valore attuale e quello precedente
		float alpha = computeAlpha(low, high, current, previous);
		
		// Calcola il nuovo valore: precedente + alfa * (attuale - precedente)
		return previous + alpha * (current - previous);
	}
	
	/**
	 * Calcola un fattore di modulazione tra i valori impostati in base al grado di escursione dei dati.
	 * @param low L'entità bassa di variazione: sotto questo valore sarà fermo il dispositivo.
	 * @param high L'entità alta di variazione: sopra questo valore sarà in movimento il dispositivo.
	 * @param current Il dato originale letto dal sensore.
	 * @param previous Il dato filtrato del passo precedente.
	 * @return Il fattore alfa da applicare al filtro.
	 */
	private float computeAlpha(float low, float high, float[] current, float[] previous) {
		float alpha = ALPHA_DEFAULT;
		float distance;

		// Any vector that is not 3D falls back to ALPHA_DEFAULT.
		if (previous.length != 3 || current.length != 3)
			return alpha;

		float currentX = current[0];
	    float currentY = current[1];
	    float currentZ = current[2];
	    float prevX = previous[0];
	    float prevY = previous[1];
	    float prevZ = previous[2];

	    // Euclidean distance between the new and filtered vectors. Example with low 0.5, high 1.0:
	    // differences (0.3, 0.4, 0) give 0.5, which is not below low, so alpha is
	    // ALPHA_START_MOVING.
	    distance = (float)Math.sqrt(Math.pow(prevX - currentX, 2) + Math.pow(prevY - currentY, 2) + Math.pow(prevZ - currentZ, 2));
		// Below low means nearly frozen (0.001). Between low and high gives 0.6. At high or above,
		// 0.9 follows the raw value almost fully.
		alpha = (distance < low) ? ALPHA_STEADY : (distance >= low && distance < high) ? ALPHA_START_MOVING : ALPHA_MOVING;

		return alpha;
	}
	
	/**
	 * Calcola un fattore di modulazione tra i valori impostati in base al grado di escursione dei dati.
	 * @param low L'entità bassa di variazione: sotto questo valore sarà fermo il dispositivo.
	 * @param high L'entità alta di variazione: sopra questo valore sarà in movimento il dispositivo.
	 * @param current Il dato originale letto dal sensore.
	 * @param previous Il dato filtrato del passo precedente.
	 * @return Il fattore alfa da applicare al filtro.
	 */
	private float computeAlpha(float low, float high, float current, float previous) {
		float difference;

	    // Scalar version for orientation degrees. With low 2 and high 4, a change of 3 degrees
	    // gives alpha 0.6.
	    difference = Math.abs(current - previous);
		return (difference < low) ? ALPHA_STEADY : (difference >= low && difference < high) ? ALPHA_START_MOVING : ALPHA_MOVING;
	}
}
