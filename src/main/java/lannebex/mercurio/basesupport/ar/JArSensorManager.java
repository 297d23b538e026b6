package lannebex.mercurio.basesupport.ar;

import android.app.Application;
import android.hardware.SensorManager;
import android.view.Surface;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.basesupport.BubbleSensorListener;
import lannebex.mercurio.basesupport.OrientationTracker;

/**
 * JArSensorManager receives accelerometer and magnetometer values and
 * processes them. These values are used in the render process of
 * an AR object
 */
public class JArSensorManager implements BubbleSensorListener {
	/**
	 * Until the first onAccMagValues, all inputs stay zero vectors.
	 */
	private float[] m_vTmpAccel = new float[3];
	private float[] m_vTmpMagnet = new float[3];

	private float[] m_vAccel = new float[3];
	private float[] m_vMagnet = new float[3];

	private float[] m_vTmpRotation = new float[9];
	private float[] m_vRotation = new float[9];

	private float[] m_vOrientation = new float[3];

	private BaseApplication m_rApplication = null;
	private ArController m_rArManager = null;

	private OrientationTracker m_rSensorListener = null;

	public JArSensorManager(ArController a_rArManager, Application a_rApplication) {
		m_rArManager = a_rArManager;

		// Fails with ClassCastException unless the Application is a BaseApplication.
		m_rApplication = (BaseApplication) a_rApplication;
		m_rSensorListener = m_rApplication.getOrientationTracker();

		registerSensorListeners();
	}

	/** Returns accelerometer values */
	public float[] getAccelValues() {
		return m_vAccel;
	}

	/** Returns magnetometer values */
	public float[] getMagnetValues() {
		return m_vMagnet;
	}

	/** Returns calculated magnetic field */
	public double calcMagneticField() {
		// Euclidean length, e.g. (30, 40, 0) gives 50.
		return Math.sqrt(m_vMagnet[0] * m_vMagnet[0] + m_vMagnet[1]
				* m_vMagnet[1] + m_vMagnet[2] * m_vMagnet[2]);
	}

	/** Calculates rotation matrix */
	public void calcRotationMatrix(int a_iAxisX, int a_iAxisY) {
		// calculate the rotation matrix with the accelerometer and
		// magnetometer values
		SensorManager.getRotationMatrix(m_vTmpRotation, null, m_vAccel,
				m_vMagnet);

		// Remap coordinate system
		SensorManager.remapCoordinateSystem(m_vTmpRotation, a_iAxisX, a_iAxisY,
				m_vRotation);

		// get the orientation values
		SensorManager.getOrientation(m_vTmpRotation, m_vOrientation);
	}

	/*
	 * compute the angle of the pitch
	 * 
	 * @param a_iRotation Rotation Returns pitch
	 */
	public double getPitch(int a_iRotation) {
		double dPitch = 0;

		// In ROTATION_90 the roll angle (index 2) serves as pitch. The result is in radians, sign
		// dropped.
		if (a_iRotation == Surface.ROTATION_90)
			dPitch = Math.abs(m_vOrientation[2]);
		else
			dPitch = Math.abs(m_vOrientation[1]);

		return dPitch;
	}

	/** Returns rotation matrix */
	public float[] getRotationMatrix() {
		return m_vRotation;
	}

	/** Starts JArSensorManager */
	public void start() {
		registerSensorListeners();
	}

	/** Stops JArSensorManager */
	public void stop() {
		unregisterSensorListeners();
	}

	/** Takes over the latest received sensor values */
	public void prepare() {
		// Only the array references are taken over, not copied, so calcRotationMatrix works on the
		// values from the last onAccMagValues before this call, even if newer values arrive
		// meanwhile.
		m_vAccel = m_vTmpAccel;
		m_vMagnet = m_vTmpMagnet;
	}

	private void registerSensorListeners() {
		if (m_rSensorListener != null) {
			m_rSensorListener.addOrientationListener(this, false);
		}
	}

	private void unregisterSensorListeners() {
		if (m_rSensorListener != null) {
			m_rSensorListener.removeOrientationListener(this);
		}
	}

	@Override
	public void onCompassChanged(double a_dAzimuth) {

	}

	@Override
	public void onBubbleChanged(double a_dPitch, double a_dRoll) {

	}

	/*
	 * Called by JMercurioSensorListener with new values from accelerometer and
	 * magnetometer
	 */
	@Override
	public void onOrientationChanged(float[] a_vAccel, float[] a_vMagnet) {
		// New values are only staged here and become visible after prepare().
		m_vTmpAccel = a_vAccel;
		m_vTmpMagnet = a_vMagnet;

		m_rArManager.update();
	}
}
