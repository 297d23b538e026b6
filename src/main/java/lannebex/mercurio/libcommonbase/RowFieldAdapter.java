/*
 * Backs a list of editable form rows of six kinds: text, check box, integer, decimal, spinner and
 * date, with type codes 0 to 5. Callers add RowItem entries through the add methods. getView
 * inflates a layout for each kind, and the listeners it attaches write user edits straight back
 * into RowItem.value, which callers read through getRow. Date rows share a single
 * DatePickerDialog, created the first time it is needed and pointed at a different row on each
 * later call.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class RowFieldAdapter extends BaseAdapter {

  private Activity context;
  private LayoutInflater inflater;
  /**
   * A row's index in this list is its adapter position and also its item id.
   */
  private ArrayList<RowItem> items = new ArrayList<RowItem>();
  /**
   * Both stay null until the first showDatePicker call. After that, the same dialog and listener
   * serve every date row.
   */
  private DatePickerDialog datePicker = null;
  private DateSetListener dateSetListener = null;

  public RowFieldAdapter(Activity context) {
    this.context = context;
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public void addTextRow(String label,String value,String defaultVal,
                         boolean required,boolean readOnly) {
    RowItem item = new RowItem();
    item.type = 0;
    item.label = label;
    item.value = value;
    item.defaultValue = defaultVal;
    // 1.7E200 is the same bound RowItem starts with, and it is used for kinds that have no range.
    item.minValue = 1.7E200;
    item.maxValue = 1.7E200;
    item.decimals = 0;
    item.required = required;
    item.readOnly = readOnly;
    item.useCurrentDate = false;
    items.add(item);
  }

  public void addCheckRow(String label,String value,String defaultVal,
                          boolean required,boolean readOnly) {
    RowItem item = new RowItem();
    item.type = 1;
    item.label = label;
    item.value = value;
    item.defaultValue = defaultVal;
    item.minValue = 1.7E200;
    item.maxValue = 1.7E200;
    item.decimals = 0;
    item.required = required;
    item.readOnly = readOnly;
    item.useCurrentDate = false;
    items.add(item);
  }

  /**
   * Integer row, type 2. A bound passed as Integer.MAX_VALUE becomes 1.7E200, so 2147483647 is
   * stored as 1.7E200 and other values are kept as given.
   */
  public void addNumberRow(String label,String value,String defaultVal,double minValue,double maxValue,
                           boolean required, boolean readOnly) {
    RowItem item = new RowItem();
    item.type = 2;
    item.label = label;
    item.value = value;
    item.defaultValue = defaultVal;
    if(minValue==Integer.MAX_VALUE)
      item.minValue = 1.7E200;
    else item.minValue = minValue;
    if(maxValue==Integer.MAX_VALUE)
      item.maxValue = 1.7E200;
    else item.maxValue = maxValue;
    item.decimals = 0;
    item.required = required;
    item.readOnly = readOnly;
    item.useCurrentDate = false;
    items.add(item);
  }

  /**
   * Decimal row, type 3. Bounds are stored as given, with no Integer.MAX_VALUE mapping, and
   * decimals sets how many places getView uses when it reformats the stored value.
   */
  public void addDecimalNumberRow(String label, String value, String defaultVal, int decimals,
                                  double minValue,double maxValue,   boolean required, boolean readOnly) {
    RowItem item = new RowItem();
    item.type = 3;
    item.label = label;
    item.value = value;
    item.defaultValue = defaultVal;
    item.minValue = minValue;
    item.maxValue = maxValue;
    item.decimals = decimals;
    item.required = required;
    item.readOnly = readOnly;
    item.useCurrentDate = false;
    items.add(item);
  }

  public void addSpinnerRow(String label, String[] options,String value, String defaultVal,
                            boolean required, boolean readOnly) {
    RowItem item = new RowItem();
    item.type = 4;
    item.label = label;
    item.value = value;
    item.defaultValue = defaultVal;
    item.minValue = 1.7E200;
    item.maxValue = 1.7E200;
    item.decimals = 0;
    item.required = required;
    item.readOnly = readOnly;
    item.useCurrentDate = false;
    // Copying the array keeps later changes to the caller's array out of the row; a null options
    // array throws here.
    item.options = Arrays.copyOf(options, options.length);
    items.add(item);
  }

  /**
   * useCurrentDate is checked only in getView, and only while the row's value is empty.
   */
  public void addDateRow(String label,String value,String defaultVal,
                         boolean useCurrentDate,boolean required, boolean readOnly) {
    RowItem item = new RowItem();
    item.type = 5;
    item.label = label;
    item.value = value;
    item.defaultValue = defaultVal;
    item.minValue = 1.7E200;
    item.maxValue = 1.7E200;
    item.decimals = 0;
    item.required = required;
    item.readOnly = readOnly;
    item.useCurrentDate = useCurrentDate;
    items.add(item);
  }

  /**
   * A non-empty value must have three slash-separated integer tokens in day, month, year order.
   * Fewer tokens throw NoSuchElementException and non-numeric ones throw NumberFormatException.
   */
  public void showDatePicker(RowItem row) {
    if(row.value!=null && !row.value.isEmpty()) {
      // value is stored as day/month/year
      StringTokenizer st = new StringTokenizer(row.value, "/");
      String day = st.nextToken();
      String month = st.nextToken();
      String year = st.nextToken();

      // The first call builds the dialog. Later calls only point the shared listener at the new
      // row and move the date, so picking a date always updates the row the dialog was last opened
      // for.
      if(datePicker==null) {
        dateSetListener = new DateSetListener(row);
        datePicker = new DatePickerDialog(context,
            dateSetListener,
            Integer.parseInt(year),
            Integer.parseInt(month)-1,
            Integer.parseInt(day));
      }
      else {
        dateSetListener.row = row;
        datePicker.updateDate(
            Integer.parseInt(year),
            Integer.parseInt(month)-1,
            Integer.parseInt(day));
      }
    }
    else {
      // An empty value opens the dialog on the device's current date.
      Calendar today = Calendar.getInstance();
      if(datePicker==null) {
        dateSetListener = new DateSetListener(row);
        datePicker = new DatePickerDialog(context,
          dateSetListener,
          today.get(Calendar.YEAR),
          today.get(Calendar.MONTH),
          today.get(Calendar.DAY_OF_MONTH));
      }
      else {
        dateSetListener.row = row;
        datePicker.updateDate(
            today.get(Calendar.YEAR),
            today.get(Calendar.MONTH),
            today.get(Calendar.DAY_OF_MONTH));
      }
    }

    datePicker.show();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).type;
  }

  @Override
  public int getViewTypeCount() {
    // Must cover every type code returned above, 0 to 5, or recycling across view types breaks.
    return 6;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return getRow(position);
  }

  public RowItem getRow(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * Tags and listeners are attached only when a view is inflated, so a recycled view is reused
   * only for the row it was inflated for. The binding part further down sets only the label and
   * the displayed value.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = null;
    int type = getItemViewType(position);
    RowHolder holder = null;
    int idx = -1;

    // boundRow compares the RowItem instance tagged on the convert view with this position's item,
    // so a view inflated for a different row or kind is dropped and a new one is inflated.
    if(convertView==null || boundRow(convertView)!=items.get(position)) {
      switch (type) {
        case 0:
        case 2:
        case 3:
        case 5: {
          view = inflater.inflate(
              R.layout.lcb_row_gisfield_text, parent, false);
          RowItem row = items.get(position);
          holder = new TextRowHolder();
          holder.label = (TextView) view.findViewById(
              R.id.row_gisfieldtxt_textName);
          ((TextRowHolder)holder).editText =
              (EditText) view.findViewById(R.id.row_gisfieldtxt_txtValue);
          ((TextRowHolder)holder).editText.setTag(row);

          view.setTag(holder);

          if (row.readOnly) {
            ((TextRowHolder)holder).editText.setEnabled(false);
          } else {
            ((TextRowHolder)holder).editText.setEnabled(true);
            if (type == 5) {
              ((TextRowHolder)holder).editText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                  if (event.getAction() == MotionEvent.ACTION_UP) {
                    RowItem row = (RowItem) (v.getTag());
                    showDatePicker(row);
                  }
                  return false;
                }
              });

              ((TextRowHolder)holder).editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                  RowItem row = (RowItem) (v.getTag());
                  showDatePicker(row);
                }
              });
            } else {
              // register events to keep the row value updated
              if(type==2||type==3)
                ((TextRowHolder)holder).editText.setFilters(
                    new InputFilter[] {
                        new RangeInputFilter(context,row.minValue,row.maxValue)});
              ((TextRowHolder)holder).editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                  // Typed text reaches row.value only on Done, on Next or when focus is lost.
                  // Returning true consumes the action, so the editor's default handling for these
                  // actions does not run.
                  if (actionId == EditorInfo.IME_ACTION_DONE||
                      actionId==EditorInfo.IME_ACTION_NEXT) {
                    RowItem row = (RowItem)(v.getTag());
                    String value = v.getText().toString();
                    row.value = value;

                    return true;
                  } else {
                    return false;
                  }
                }
              });
              ((TextRowHolder)holder).editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v,boolean hasFocus) {
                  if(!hasFocus) {
                    // update the current value
                    RowItem row = (RowItem)(v.getTag());
                    String value = ((TextView)v).getText().toString();
                    row.value = value;
                  }
                }
              });
            }
          }
          break;
        }
        case 1: {
          view = inflater.inflate(
              R.layout.lcb_row_gisfield_check, parent, false);
          holder = new CheckRowHolder();
          holder.label = (TextView) view.findViewById(
              R.id.row_gisfieldchk_textName);
          ((CheckRowHolder)holder).checkBox =
              (CheckBox) view.findViewById(R.id.row_gisfieldchk_chkValue);

          view.setTag(holder);

          RowItem row = items.get(position);
          ((CheckRowHolder)holder).checkBox.setTag(row);

          if(row.readOnly) {
            ((CheckRowHolder)holder).checkBox.setEnabled(false);
          } else {
            ((CheckRowHolder)holder).checkBox.setEnabled(true);
            ((CheckRowHolder)holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RowItem row = (RowItem) (buttonView.getTag());
                // Stores the state as "true" or "false", which is what the binding code parses
                // back.
                row.value = Boolean.toString(isChecked);
              }
            });
          }
          break;
        }
        case 4: {
          view = inflater.inflate(
              R.layout.lcb_row_gisfield_spinner, parent, false);
          holder = new SpinnerRowHolder();
          holder.label = (TextView) view.findViewById(
              R.id.row_gisfieldspn_textName);
          ((SpinnerRowHolder)holder).spinner =
              (Spinner) view.findViewById(R.id.row_gisfieldspn_spnValue);

          view.setTag(holder);

          RowItem row = items.get(position);
          ((SpinnerRowHolder)holder).spinner.setTag(row);

          if(row.readOnly) {
            ((SpinnerRowHolder)holder).spinner.setEnabled(false);
          } else {
            ((SpinnerRowHolder)holder).spinner.setEnabled(true);
           ((SpinnerRowHolder)holder).spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             public void onItemSelected(AdapterView<?> spinnerView, View selectedView, int selPosition, long id) {
               RowItem item = (RowItem)(spinnerView.getTag());
               // The row's value becomes the option text itself, not its index. When nothing is
               // selected, the value is cleared to "".
               item.value = (String)(spinnerView.getItemAtPosition(selPosition));
             }

             public void onNothingSelected(AdapterView<?> spinnerView) {
               RowItem item = (RowItem)(spinnerView.getTag());
               item.value = "";
             }
           });
          }
          break;
        }
      }
    } else {
      view = convertView;
      holder = (RowHolder)view.getTag();
    }

    final RowItem row = items.get(position);
    // set label
    holder.label.setBackgroundColor(Color.GRAY);
    holder.label.setText(row.label);

    switch(row.type) {

      case 0:
      case 2:
      case 3:
      case 5: {
        TextRowHolder textHolder = (TextRowHolder)holder;
        String txtValue = row.value;
        // With an empty value, the default or the current date is only displayed and is not
        // written to row.value. For a date row, an empty value means the picker still opens on the
        // current date.
        if(txtValue.isEmpty()) {
          if (row.type == 5) {
            if (row.useCurrentDate) {
              Date curDate = new Date();
              // Date.toString() text is shown here, not the day/month/year form that
              // showDatePicker parses.
              txtValue = curDate.toString();
            } else {
              if (!row.defaultValue.isEmpty())
                txtValue = row.defaultValue;
            }
          } else if (!row.defaultValue.isEmpty()) {
            txtValue = row.defaultValue;
          }
        } else {
          if(row.type==3) {
            // A stored decimal is parsed and reformatted with row.decimals places. A number that
            // isWithinLimit rejects is shown as empty.
            double dVal = NativeLibMercurio.parseDoubleOrDefault(txtValue);
            if(NativeLibMercurio.isWithinLimit(dVal))
              txtValue = NativeLibMercurio.formatDouble(dVal,0,row.decimals);
            else txtValue = "";
          }
        }
        textHolder.editText.setText(txtValue);
        textHolder.editText.setActivated(!row.readOnly);
        if(row.type==0)
          textHolder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
        if(row.type==2)
          textHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER|
              InputType.TYPE_NUMBER_FLAG_SIGNED);
        if(row.type==3)
          textHolder.editText.setInputType(InputType.TYPE_CLASS_NUMBER|
              InputType.TYPE_NUMBER_FLAG_DECIMAL|
              InputType.TYPE_NUMBER_FLAG_SIGNED);
        if(row.type==5)
          textHolder.editText.setInputType(InputType.TYPE_CLASS_DATETIME);
        textHolder.editText.setBackgroundColor(Color.WHITE);
        break;
      }
      // A non-empty value wins over the default. With both empty the box is unchecked, and
      // Boolean.parseBoolean is true only for "true" in any case, so value "" with default "TRUE"
      // shows checked. setChecked also fires the change listener when the state flips, which
      // writes the shown state back into row.value.
      case 1: {
        CheckRowHolder checkHolder = (CheckRowHolder)holder;
        boolean flag = false;
        if(row.defaultValue.isEmpty()) {
          if(!row.value.isEmpty())
            flag = Boolean.parseBoolean(row.value);
        } else {
          String txtValue = row.value.isEmpty()?
              row.defaultValue : row.value;
          flag = Boolean.parseBoolean(txtValue);
        }
        checkHolder.checkBox.setChecked(flag);
        checkHolder.checkBox.setBackgroundColor(Color.WHITE);
        break;
      }
      case 4: {
        SpinnerRowHolder spnHolder = (SpinnerRowHolder)holder;
        ArrayList<String> spinnerArray = new ArrayList<String>();
        for (int i=0;i<row.options.length;i++) {
          spinnerArray.add(row.options[i]);
        }
        // A new adapter is built from the options on every bind.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            context,
            android.R.layout.simple_spinner_dropdown_item, spinnerArray);

        spnHolder.spinner.setAdapter(adapter);
        spnHolder.spinner.setBackgroundColor(Color.WHITE);

        // The value is matched first and then the default, by exact, case-sensitive comparison.
        // With duplicate options the last match wins, and with no match the selection is left as
        // the new adapter sets it.
        idx = -1;
        if(!row.value.isEmpty()) {
          for (int i = 0;i<spnHolder.spinner.getCount() ;i++) {
            String pItem = (String) spnHolder.spinner.getItemAtPosition(i);
            if(pItem.compareTo(row.value)==0)
              idx = i;
          }
        }
        if(idx==-1 && !row.defaultValue.isEmpty()) {
          for (int i = 0;i<spnHolder.spinner.getCount() ;i++) {
            String pItem = (String) spnHolder.spinner.getItemAtPosition(i);
            if(pItem.compareTo(row.defaultValue)==0)
              idx = i;
          }
        }
        if(idx>=0&&idx<spnHolder.spinner.getCount())
          spnHolder.spinner.setSelection(idx);
        break;
      }
    }

    return view;
  }

  /**
   * Reads the RowItem tagged on the holder's input widget. Any holder that isn't a text or check
   * holder is treated as a spinner holder.
   */
  private RowItem boundRow(View view) {
    RowHolder holder = (RowHolder) view.getTag();
    if (holder instanceof TextRowHolder)
      return (RowItem) ((TextRowHolder) holder).editText.getTag();
    if (holder instanceof CheckRowHolder)
      return (RowItem) ((CheckRowHolder) holder).checkBox.getTag();
    return (RowItem) ((SpinnerRowHolder) holder).spinner.getTag();
  }

  /**
   * Stored as the tag of each inflated row view, so a recycled view gives its widgets back without
   * looking them up again.
   */
  public static class RowHolder {
    public TextView label;
  }

  public static class TextRowHolder extends RowHolder {
    public EditText editText;
  }

  public static class CheckRowHolder extends RowHolder {
    public CheckBox checkBox;
  }

  public static class SpinnerRowHolder extends RowHolder {
    public Spinner spinner;
  }

  /**
   * Returning null accepts an edit, and returning "" drops the typed characters and shows an error
   * toast. The candidate is the text as it reads after the edit, parsed as a number. Partial text
   * such as "-" or "." is accepted, and other text that doesn't parse is dropped. A value is
   * rejected only when further typing can't bring it into range: with bounds 1..10, typing "5"
   * after "1" gives 15 and is rejected.
   */
  public class RangeInputFilter implements InputFilter
  {
    private double minValue;
    private double maxValue;
    private Activity act;

    public RangeInputFilter(Activity activity,double minValue, double maxValue)
    {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.act = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
      try
      {
        // Rebuilds the field's full text as it will read if the edit is accepted, by replacing
        // dest[dstart, dend) with source[start, end).
        String text = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
            + dest.subSequence(dend, dest.length());
        // Allows only an optional leading minus, digits and at most one dot; anything else is
        // dropped with no toast.
        if (!text.matches("-?\\d*\\.?\\d*"))
          return "";
        // Text with no digit yet, such as "", "-" or "-.", is let through so the user can keep
        // typing.
        if (!text.matches(".*\\d.*"))
          return null;
        double input = Double.parseDouble(text);
        boolean positive = !text.startsWith("-");
        // neg and pos record whether isWithinLimit accepts minValue and maxValue; a bound it does
        // not accept is never checked.
        boolean neg = NativeLibMercurio.isWithinLimit(minValue);
        boolean pos = NativeLibMercurio.isWithinLimit(maxValue);
        if(neg||pos) {
          if(neg&&pos) {
            // Positive text is checked only against the larger bound and negative text only
            // against the smaller one. With bounds -5..10, "-7" is below -5 and is rejected with a
            // toast, while "3" is accepted.
            if (positive ? !isAbove(Math.max(minValue, maxValue), input)
                : !isBelow(Math.min(minValue, maxValue), input))
              return null;
            String msg = String.format(
                act.getResources().
                    getString(lannebex.mercurio.main.R.string.ToastMsg_MsgRowDataErrInt),
                minValue,maxValue);
            Toast toast = CustomToast.makeErrorTextToast(act,msg,Toast.LENGTH_LONG);
            toast.show();
          } else {
            // With only a minimum, only negative text can be rejected. With minimum 3, typing "1"
            // is accepted because more digits can still reach the range.
            if(neg) {
              if(!positive && isBelow(minValue,input)) {
                String msg = String.format(
                    act.getResources().
                        getString(lannebex.mercurio.main.R.string.ToastMsg_MsgRowMinDataErr),
                    minValue);
                Toast toast = CustomToast.makeErrorTextToast(act,msg,Toast.LENGTH_LONG);
                toast.show();
              } else return null;
            } else {
              // With only a maximum, only positive text can be rejected. With maximum 50, "-80" is
              // accepted.
              if(pos) {
                if(positive && isAbove(maxValue,input)) {
                  String msg = String.format(
                      act.getResources().
                          getString(lannebex.mercurio.main.R.string.ToastMsg_MsgRowMaxDataErr),
                      maxValue);
                  CustomToast.makeErrorTextToast(act,msg,Toast.LENGTH_LONG).show();
                } else return null;
              }
            }
          }
        } else return null;
      }
      catch (NumberFormatException nfe) { }
      return "";
    }

    private boolean isInRange(double a, double b, double c) {
      return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    /**
     * Both checks are strict, so a value equal to a bound is accepted.
     */
    private boolean isBelow(double a,double c) {
      return c < a;
    }

    private boolean isAbove(double a,double c) {
      return c > a;
    }
  }

  /**
   * The listeners change this mutable row state in place. getView calls isEmpty on value and
   * defaultValue, so neither may be null when the row is shown.
   */
  public class RowItem {
    public int type =-1;
    public String defaultValue = "";
    public String value = "";
    public String label = "";
    public int decimals = 0;
    public double maxValue =1.7E200;
    public double minValue =1.7E200;
    public boolean useCurrentDate =false;
    public boolean readOnly = false;
    public boolean required = false;
    public String[] options =null;
  }

  private class DateSetListener implements DatePickerDialog.OnDateSetListener {
    /**
     * showDatePicker changes this so the single dialog writes into whichever row opened it last.
     */
    private RowItem row = null;
    public DateSetListener(RowItem row) {
      super();
      this.row = row;
    }

    public void onDateSet(DatePicker view, int year, int month,int day) {
      view.updateDate(year, month, day);
      // Stores day/month/year with the month put back to 1-based and no zero padding, the form
      // showDatePicker parses.
      row.value = String.format(
          day+"/"+(month + 1)+"/"+year);
      datePicker.hide();
      // The date is stored only in the row, so a rebind is needed to show it in the EditText.
      notifyDataSetChanged();
    }
  }
}
