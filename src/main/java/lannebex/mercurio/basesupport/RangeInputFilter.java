/*
 * Filters Android text edits so the field only accepts a number between min and max. The bounds
 * may be given in either order. filter builds the text the edit would produce. It returns null to
 * accept the edit, and returns "" to drop the inserted characters when that text is not a number
 * or is out of range.
 */
package lannebex.mercurio.basesupport;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {
/*
 * variables
 */

  private double min;
  private double max;

/*
 * constructor/destructor
 */

  public RangeInputFilter(double _min, double _max) {
    min = _min;
    max = _max;
  }

/*
 * inherited methods
 */

  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    CharSequence res = "";

    try {
      // The new text is the old text before the edit, plus the inserted span, plus the old text
      // after the replaced range.
      String newText = dest.subSequence(0, dstart).toString() + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()).toString();
      // Clearing the field is always allowed.
      if (newText.length() == 0) {
        return null;
      }
      // Example: with range 1 to 100 and text "10", typing "5" gives 105, which is rejected.
      // Typing a lone "-" fails to parse and is rejected too.
      double val = Double.parseDouble(newText);
      if (isInRange(min, max, val)) {
        res = null;
      }
    }
    catch (NumberFormatException e) {
    }

    return res;
  }
  
/*
 * private methods
 */

  private boolean isInRange(double bound1, double bound2, double value) {
    // Example: bounds 100 and 1 behave like 1 and 100. If the bounds are equal, only that exact
    // value passes.
    return (bound2 > bound1) ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
  }

}
