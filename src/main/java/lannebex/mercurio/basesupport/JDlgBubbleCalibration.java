/*
 * Calibrates the bubble level: the offset is zeroed, then 10 raw angle pairs from
 * OrientationTracker callbacks are collected, each axis is averaged, and the averages become the
 * new offset. Reset zeroes the offset, and Exit returns RESULT_OK. The bubble listener is attached
 * in onResume and detached in onPause, so samples arrive only while the screen is in front.
 */
package lannebex.mercurio.basesupport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;

public class JDlgBubbleCalibration extends ActionBarActivity
  implements BubbleSensorListener {

  // Sensori
  private OrientationTracker bubbleSensor;

  // Calibrazione
  private Button calibButton;
  private Button resetButton;
  private ProgressBar progressBar;
  private Button exitButton;

  /**
   * collecting gates sampling; sampleIndex is the next free slot and also the progress value.
   */
  private boolean collecting;
  private int sampleIndex;
  private double[] xSamples;
  private double[] ySamples;
  /**
   * Sizes both sample arrays and the progress bar maximum.
   */
  private final static int sampleCount = 10;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lbs_activity_mercurio_bubblecalibration);

    calibButton = (Button) findViewById(R.id.bubblecalibration_btnCalib);
    resetButton = (Button) findViewById(R.id.bubblecalibration_btnReset);
    progressBar =(ProgressBar)findViewById(R.id.bubblecalibration_barCalib);
    exitButton = (Button) findViewById(R.id.bubblecalibration_btnExit);

    // Listener Calibrazione
    calibButton.setOnClickListener( calibListener );
    resetButton.setOnClickListener( resetListener );
    exitButton.setOnClickListener( exitListener );

    // Progress bar
    progressBar.setMax(sampleCount);

    // Servizi
    final BaseApplication app = (BaseApplication)getApplication();
    bubbleSensor = app.getOrientationTracker();
  }

  @Override
  public void onPause() {
    // Inibizione del Sensore
    bubbleSensor.removeBubbleListener(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    // Abilitazione del Sensore
    bubbleSensor.addBubbleListener(this, true); // Update dei campioni: No, campioni grezzi
    super.onResume();
  }

  ThrottledClickListener calibListener = new ThrottledClickListener() {
    @Override
    public void onThrottledClick(View v) {
      // Registrazione della calibrazione
      startCalibration();
    }
  };

  ThrottledClickListener resetListener = new ThrottledClickListener() {
    @Override
    public void onThrottledClick(View v) {
      // De-registrazione della calibrazione
      resetCalibration();
    }
  };

  ThrottledClickListener exitListener = new ThrottledClickListener() {
    @Override
    public void onThrottledClick(View v) {
      setResult( RESULT_OK );
      finish();
    }
  };
  
  private void resetCalibration() {
    // Zeroes both axes, which leaves the readings uncorrected.
    bubbleSensor.setBubbleOffset(0.0d, 0.0d);
    // Avviso di avvenuta memorizzaione dei dati
    CustomToast.makeInfoToast(this, R.string.bubble_toastReset,
        Toast.LENGTH_LONG).show();
  }

  /**
   * Starts a new run. All buttons stay disabled until endCalibration, so nothing can interrupt the
   * collection.
   */
  private void startCalibration() {
    // Eliminazione della precedente calibrazione
    bubbleSensor.setBubbleOffset(0.0d, 0.0d);

    // Inizio del campionamento
    xSamples = new double[sampleCount];
    ySamples = new double[sampleCount];
    sampleIndex = 0;
    // Set only after the arrays and index are ready, since callbacks write into them as soon as
    // this is true.
    collecting = true;

    // Reset dello stato della progress bar
    progressBar.setProgress(0);

    // Disabilitazione dei buttons
    setButtonsEnabled( false );
  }

  private void endCalibration() {
    collecting = false;
    sampleIndex = 0;

    // Runs only when all slots are filled. For example, five x samples of 0.1 and five of 0.3 sum
    // to 2.0, giving an offset of 0.2.
    double xOffset = 0.0;
    for( int i = 0; i < sampleCount; i++)
      xOffset += xSamples[i];

    double yOffset = 0.0;
    for( int i = 0; i < sampleCount; i++)
      yOffset += ySamples[i];

    xOffset /= sampleCount;
    yOffset /= sampleCount;

    bubbleSensor.setBubbleOffset(xOffset, yOffset);

    // Re-enables the buttons that startCalibration disabled.
    setButtonsEnabled( true );

    CustomToast.makeInfoToast(this, R.string.bubble_toastCalib,
        Toast.LENGTH_LONG).show();
  }

  private void setButtonsEnabled(boolean enabled) {
    calibButton.setEnabled( enabled );
    resetButton.setEnabled( enabled );
    exitButton.setEnabled( enabled );
  }

  @Override
  public void onBubbleChanged(double xAngle, double yAngle) {
    // In fase di campionamento???
    if(collecting) {
      // endCalibration clears collecting at index 10, so writes never pass slot 9.
      xSamples[sampleIndex] = xAngle;
      ySamples[sampleIndex] = yAngle;
      sampleIndex++;

      // Update della progress bar
      progressBar.setProgress(sampleIndex);

      if(sampleIndex == sampleCount) {
        endCalibration();
      }
    }
  }

  @Override
  public void onOrientationChanged(float[] gravity, float[] magneticField) {}

  @Override
  public void onCompassChanged(double angle) {}
}
