/*
 * Fans out raw Android sensor readings to listeners grouped by sensor type. One shared
 * SensorEventListener is registered for a type when its first listener arrives and unregistered
 * when its last listener leaves. Each reading is posted to SensorRawHandler, which calls
 * notifySensorValues under this object's lock on the looper of the thread that built this object.
 * When m_bMoverio is set, addListener may first switch the SensorControl mode: every active type
 * is unregistered, the mode is set, and re-registration waits MODETIMER_DELAY milliseconds in
 * CModeTimer. m_bCanRegister and m_vSensorTypeToRegister, both guarded by that set's monitor, hand
 * the waiting types from handleControllerSensor to the timer thread.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import lannebex.mercurio.wrapper.NativeLibGdk2supp;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import jp.epson.moverio.bt200.SensorControl;

public class JMercurioSensorRawListener
{
	// CLASS CONSTANT VARIABLES---------------------------------------------------------------------
	private static final int MODETIMER_DELAY = 1000;
	/**
	 * Message code for one reading; arg1 carries the sensor type and obj carries the copied values
	 * array.
	 */
	public static final int  HANDLER_NOTIFY_ONSENSORCHANGED = 1;

	// INSTANCE VARIABLES---------------------------------------------------------------------------
	private SparseArray<HashSet<IMercurioSensorRawListener>> m_mapListeners = new SparseArray<HashSet<IMercurioSensorRawListener>>();
	/**
	 * Sensor types whose registration waits for CModeTimer; this set's monitor also guards
	 * m_bCanRegister.
	 */
	private HashSet<Integer>			m_vSensorTypeToRegister = new HashSet<Integer> ( );
	private boolean						m_bCanRegister;
	private boolean						m_bMoverio;
	private SensorRawHandler            m_rHandler = new SensorRawHandler();
	private SensorManager               m_rSensorManager;
	private SensorEventListener         m_rSensorListener;
	private SensorControl 				m_rSensorControl;
	
	// INSTANCE METHODS-----------------------------------------------------------------------------
	JMercurioSensorRawListener ( SensorManager a_rSensorManager, Context a_rContext )
	{
		// The weak reference keeps queued messages from holding this object alive.
		m_rHandler.setTarget(new WeakReference<JMercurioSensorRawListener>(this));
		m_rSensorManager = a_rSensorManager;
		m_rSensorControl = new SensorControl( a_rContext);
		m_bMoverio = NativeLibGdk2supp.PalmDevice_IsMoverio();
		m_bCanRegister = true;
		
		m_rSensorListener = new SensorEventListener()
		{
			@Override
			public void onSensorChanged(SensorEvent event)
			{
				// The values are cloned so the handler gets its own array that later events cannot
				// change.
				m_rHandler.obtainMessage( HANDLER_NOTIFY_ONSENSORCHANGED, event.sensor.getType(), 0, event.values.clone() ).sendToTarget();
			}
	
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		};
	}
	
	public synchronized void addListener( IMercurioSensorRawListener a_rListener, int a_iSensorType, boolean a_bControllerSensor )
	{
		handleControllerSensor( a_bControllerSensor );
		
		HashSet<IMercurioSensorRawListener> vListeners = m_mapListeners.get( a_iSensorType );
		
		if ( vListeners == null )
		{
			vListeners = new HashSet<IMercurioSensorRawListener>();
			m_mapListeners.put( a_iSensorType, vListeners );
		}
		
		// add returns false for a listener already present, so a duplicate never re-registers;
		// registration happens only when the set grows from 0 to 1.
		if ( vListeners.add( a_rListener ) && vListeners.size() == 1 )
		{
			register( a_iSensorType );
		}
	}
	
	public synchronized void removeListener( IMercurioSensorRawListener a_rListener, int a_iSensorType )
	{
		HashSet<IMercurioSensorRawListener> vListeners = m_mapListeners.get( a_iSensorType );
		
		if ( vListeners != null )
		{
			vListeners.remove( a_rListener );

			// Unregistering only on the last removal keeps the shared listener registered while
			// other listeners still want this type.
			if ( vListeners.isEmpty() )
			{
				unregister( a_iSensorType );
			}
		}
	}
	
	public synchronized void handleControllerSensor( boolean a_bControllerSensor )
	{
		if ( m_bMoverio )
		{
			// Sensor mode: 0 for the controller, 1 otherwise.
			int iMode = a_bControllerSensor? 0 : 1;
			
			// Nothing is torn down unless the requested mode differs from the current one.
			if ( iMode != m_rSensorControl.getMode() )
			{
				unregisterAll();
				m_rSensorControl.setMode( iMode );
				java.util.Timer rTimer = new java.util.Timer();
				// Building the task sets m_bCanRegister to false before registerAll runs.
				// registerAll therefore only queues types. For example, with types A and B active,
				// both are queued, and about 1000 ms later the timer registers them.
				final CModeTimer pTask = new CModeTimer();
				rTimer.schedule( pTask, MODETIMER_DELAY );
				registerAll();
			}
		}
	}
	
	public boolean isSensorAvailable ( int a_iSensorType )
	{
		// True when the manager lists at least one sensor of this type.
		return ! m_rSensorManager.getSensorList( a_iSensorType ).isEmpty();
	}
	
	private synchronized void notifySensorValues( int iSensorType, float[] a_vValues )
	{
		Set<IMercurioSensorRawListener> vListeners = m_mapListeners.get( iSensorType );
		
		if ( vListeners != null )
		{
			Iterator<IMercurioSensorRawListener> rIterator = vListeners.iterator( );
			
			while ( rIterator.hasNext() )
			{
				IMercurioSensorRawListener rListener = rIterator.next();
				rListener.onSensorValues( iSensorType, a_vValues );
			}
		}
	}
	
	private void unregisterAll( )
	{
		// SparseArray is walked by index with keyAt; types whose set is empty are skipped because
		// they are not registered.
		int iNumSensors = m_mapListeners.size();
		
		for (int iSensor = 0; iSensor < iNumSensors; iSensor ++ )
		{
			int iSensorType = m_mapListeners.keyAt( iSensor );
			HashSet<IMercurioSensorRawListener> vListeners = m_mapListeners.get( iSensorType );
			
			if ( vListeners != null && ! vListeners.isEmpty() )
			{
				unregister( iSensorType );
			}
		}
	}
	
	private void registerAll( )
	{
		int iNumSensors = m_mapListeners.size();
		
		for (int iSensor = 0; iSensor < iNumSensors; iSensor ++ )
		{
			int iSensorType = m_mapListeners.keyAt( iSensor );
			HashSet<IMercurioSensorRawListener> vListeners = m_mapListeners.get( iSensorType );
			
			if ( vListeners != null && ! vListeners.isEmpty() )
			{
				register( iSensorType );
			}
		}
	}
	
	private void register ( int a_iSensorType )
	{
		// Checking the flag and adding to the queue under the same monitor as CModeTimer.run means
		// a type cannot be queued after the timer has drained the queue.
		synchronized( m_vSensorTypeToRegister )
		{
			if ( m_bCanRegister )
			{
				m_rSensorManager.registerListener( m_rSensorListener, m_rSensorManager.getDefaultSensor( a_iSensorType ), SensorManager.SENSOR_DELAY_NORMAL );
			}
			else
			{
				m_vSensorTypeToRegister.add( a_iSensorType );
			}
		}
	}

	private void unregister ( int a_iSensorType )
	{
		m_rSensorManager.unregisterListener ( m_rSensorListener, m_rSensorManager.getDefaultSensor(a_iSensorType) );
	}
	
	// INNER CLASS (Subclasses)---------------------------------------------------------------------
	static class SensorRawHandler extends Handler
	{
		private WeakReference<JMercurioSensorRawListener> m_rTarget = null;

		public void setTarget( WeakReference<JMercurioSensorRawListener> a_rTarget )
		{
			this.m_rTarget = a_rTarget;
		}

		public void removeTarget( WeakReference<JMercurioSensorRawListener> a_rTarget )
		{
			m_rTarget = null;
		}
		
		@Override
		public synchronized void handleMessage( Message msg )
		{
			switch ( msg.what )
			{
				case HANDLER_NOTIFY_ONSENSORCHANGED:
					// arg1 and obj hold the type and values set in onSensorChanged.
					m_rTarget.get().notifySensorValues( msg.arg1, (float[]) (msg.obj) );
					break;
			}
		}
	};
	
	class CModeTimer extends TimerTask
	{
		public CModeTimer()
		{
			// To modify the variable only when we are sure that it can be done (here we own the lock).
			synchronized( m_vSensorTypeToRegister )
			{
				m_bCanRegister = false;
			}
		}
		
		@Override
		public void run( )
		{
			synchronized( m_vSensorTypeToRegister )
			{
				m_bCanRegister = true;

				Iterator<Integer> rIterator = m_vSensorTypeToRegister.iterator();
				
				while ( rIterator.hasNext() )
				{
					int iSensorType = rIterator.next();
					// register takes the same monitor again, which Java allows, and m_bCanRegister
					// is now true, so each queued type registers directly.
					register( iSensorType );
				}

				// The queue is cleared only after every type in it has been registered, all while
				// the lock is held.
				m_vSensorTypeToRegister.clear();
			}
		}
    }
}
