/*
 * Backs a list of editable, typed form fields: each add method appends one _GisFieldData record to
 * mData, and getView turns each record into a text, checkbox or spinner row. Rows are recycled by
 * type, so getView inflates a layout and wires its listeners once per new view, then on every call
 * re-tags the value widget with the current record and refreshes it from that record. The
 * listeners read the record back from the widget's tag and write user edits into its sValue, which
 * callers read through getItem. Date fields share one DatePickerDialog, tracked by m_DateDlg and
 * m_DateDlgData, and numeric fields are guarded by InputFilterMinMax.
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

import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class JTableGisAdapter extends BaseAdapter 
{
	/**
	 * Must stay above the highest TYPE_ constant (5), because getItemViewType returns nType
	 * directly and the list needs every view type to be below this count.
	 */
	private static final int TYPE_MAX_COUNT = 6;

	public static final int TYPE_FIELDTEXT = 0;
	public static final int TYPE_FIELDBOOL = 1;
	public static final int TYPE_FIELDLONG = 2;
	public static final int TYPE_FIELDDOUBLE = 3;
	public static final int TYPE_FIELDLIST = 4;
	public static final int TYPE_FIELDDATE = 5;
	
	/**
	 * One field of the form. sValue holds the current value and sDefaultValue is the fallback used
	 * by the checkbox and spinner rows when sValue is empty. dMin and dMax are set to 1.7E200 by
	 * every add method that takes no bounds. nDecimals is read only for double rows, arValues only
	 * for list rows, and bActualTime is set only by addDateItem. The class is an inner class, so
	 * each instance is tied to an adapter.
	 */
	public class _GisFieldData 
	{ 
		public int nType = -1;
		public String sDefaultValue = "";
		public String sValue = "";
		public String sName = "";
		public int nDecimals = 0;
		public double dMax = 1.7E200;
		public double dMin = 1.7E200;
		public boolean bActualTime = false;
		public boolean bIsPredef = false;
		public boolean bRequestValue = false;
		public String [] arValues = null; 
	} 

	/**
	 * Row order equals insertion order; position N in the list is the Nth add call.
	 */
	private ArrayList<_GisFieldData> 	mData = new ArrayList<_GisFieldData >();
	private LayoutInflater  			mInflater;
	private Activity                    m_pOwner;
	/**
	 * A single dialog is shared by all date rows; showDatePickerDlg reuses it for the same field
	 * and rebuilds it when another field asks.
	 */
	private DatePickerDialog            m_DateDlg = null;
	/**
	 * The field whose PickDate listener the current m_DateDlg was built with.
	 */
	private _GisFieldData               m_DateDlgData = null;
	

	public JTableGisAdapter(Activity a_pOwner) 
	{
		m_pOwner = a_pOwner; 
		mInflater = (LayoutInflater)a_pOwner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The add methods differ only in nType and the extras each type needs. None of them calls
	 * notifyDataSetChanged, so rows added after the list is shown appear only once the list
	 * refreshes.
	 */
	public void addTextItem(String sName, String sValue, String sDefValue, boolean bRequest, boolean bIsPredef) 
	{
		_GisFieldData l_NewField = new _GisFieldData();
		
		l_NewField.nType = TYPE_FIELDTEXT;
		l_NewField.sName = sName;
		l_NewField.sValue = sValue;
		l_NewField.sDefaultValue = sDefValue;
		l_NewField.dMin = 1.7E200;
		l_NewField.dMax = 1.7E200;
		l_NewField.nDecimals = 0;
		l_NewField.bRequestValue = bRequest;
		l_NewField.bIsPredef     = bIsPredef;
		l_NewField.bActualTime   = false;
		
		mData.add(l_NewField);
	}

	/**
	 * sValue and sDefValue are read later with Boolean.parseBoolean, so only a case-insensitive
	 * "true" gives a checked box.
	 */
	public void addBoolItem(String sName, String sValue, String sDefValue, boolean bRequest, boolean bIsPredef) 
	{
		_GisFieldData l_NewField = new _GisFieldData();
		
		l_NewField.nType = TYPE_FIELDBOOL;
		l_NewField.sName = sName;
		l_NewField.sValue = sValue;
		l_NewField.sDefaultValue = sDefValue;
		l_NewField.dMin = 1.7E200;
		l_NewField.dMax = 1.7E200;
		l_NewField.nDecimals = 0;
		l_NewField.bRequestValue = bRequest;
		l_NewField.bIsPredef     = bIsPredef;
		l_NewField.bActualTime   = false;
		
		mData.add(l_NewField);
	}
	
	public void addLongItem(String sName, String sValue, String sDefValue, double dMin, double dMax, boolean bRequest, boolean bIsPredef) 
	{
		_GisFieldData l_NewField = new _GisFieldData();
		
		l_NewField.nType = TYPE_FIELDLONG;
		l_NewField.sName = sName;
		l_NewField.sValue = sValue;
		l_NewField.sDefaultValue = sDefValue;
		
		// An argument exactly equal to 2.147483647E09 is stored as 1.7E200, the value the other
		// add methods store when they take no bounds. Any other value is kept as given.
		if (dMin == 2.147483647E09)
			l_NewField.dMin = 1.7E200;
		else
			l_NewField.dMin = dMin;
		
		if (dMax == 2.147483647E09)
			l_NewField.dMax = 1.7E200;
		else
			l_NewField.dMax = dMax;
		
		l_NewField.nDecimals = 0;
		l_NewField.bRequestValue = bRequest;
		l_NewField.bIsPredef     = bIsPredef;
		l_NewField.bActualTime   = false;
		
		mData.add(l_NewField);
	}

	public void addDoubleItem(String sName, String sValue, String sDefValue, int nDecimals, double dMin, double dMax, boolean bRequest, boolean bIsPredef) 
	{
		_GisFieldData l_NewField = new _GisFieldData();
		
		l_NewField.nType = TYPE_FIELDDOUBLE;
		l_NewField.sName = sName;
		l_NewField.sValue = sValue;
		l_NewField.sDefaultValue = sDefValue;
		// Unlike addLongItem, the bounds are stored exactly as passed, with no mapping.
		l_NewField.dMin = dMin;
		l_NewField.dMax = dMax;
		l_NewField.nDecimals = nDecimals;
		l_NewField.bRequestValue = bRequest;
		l_NewField.bIsPredef     = bIsPredef;
		l_NewField.bActualTime   = false;
		
		mData.add(l_NewField);
	}
	
	public void addListItem(String sName, String [] arListValues, String sValue, String sDefValue, boolean bRequest, boolean bIsPredef) 
	{
		_GisFieldData l_NewField = new _GisFieldData();
		
		l_NewField.nType = TYPE_FIELDLIST;
		l_NewField.sName = sName;
		l_NewField.sValue = sValue;
		l_NewField.sDefaultValue = sDefValue;
		l_NewField.dMin = 1.7E200;
		l_NewField.dMax = 1.7E200;
		l_NewField.nDecimals = 0;
		l_NewField.bRequestValue = bRequest;
		l_NewField.bIsPredef     = bIsPredef;
		l_NewField.bActualTime   = false;
		// The list is copied, so later changes to the caller's array don't change the choices. A
		// null array throws NullPointerException here.
		l_NewField.arValues      = Arrays.copyOf(arListValues, arListValues.length);
		
		mData.add(l_NewField);
	}
	
	public void addDateItem(String sName, String sValue, String sDefValue, boolean bActualData, boolean bRequest, boolean bIsPredef) 
	{
		_GisFieldData l_NewField = new _GisFieldData();
		
		l_NewField.nType = TYPE_FIELDDATE;
		l_NewField.sName = sName;
		l_NewField.sValue = sValue;
		l_NewField.sDefaultValue = sDefValue;
		l_NewField.dMin = 1.7E200;
		l_NewField.dMax = 1.7E200;
		l_NewField.nDecimals = 0;
		l_NewField.bRequestValue = bRequest;
		l_NewField.bIsPredef     = bIsPredef;
		l_NewField.bActualTime   = bActualData;
		
		mData.add(l_NewField);
	}
	
	/**
	 * sValue must be empty, null or "day/month/year" with three numeric parts. Fewer parts throw
	 * NoSuchElementException, and non-numeric parts throw NumberFormatException. For example,
	 * "25/12/2023" opens at year 2023, month index 11, day 25. An empty value opens at today's
	 * date.
	 */
	public void showDatePickerDlg(_GisFieldData a_rCurrData)
	{
		String l_sExistingDate = a_rCurrData.sValue;
		
		// the dialog's listener is bound to a single field, so another field needs a new dialog
		if (m_DateDlg != null && m_DateDlgData != a_rCurrData)
		{
			m_DateDlg = null;
		}
		m_DateDlgData = a_rCurrData;
		
		if (l_sExistingDate != null && !l_sExistingDate.isEmpty())
		{
			StringTokenizer l_sTokenizer = new StringTokenizer(l_sExistingDate, "/");
			
			String l_sInitDay   = l_sTokenizer.nextToken();
			// DatePickerDialog takes 0-based months, hence the -1 below. PickDate writes the month
			// back with +1.
			String l_sInitMonth = l_sTokenizer.nextToken();
			String l_sInitYear  = l_sTokenizer.nextToken();
			
			if (m_DateDlg == null)
			{
				m_DateDlg = new DatePickerDialog(m_pOwner, new PickDate (a_rCurrData), Integer.parseInt(l_sInitYear), Integer.parseInt(l_sInitMonth) - 1, Integer.parseInt(l_sInitDay));
			}
			else
			{	
				// A reused dialog keeps its listener, so only its date is moved to the stored
				// value.
				m_DateDlg.updateDate(Integer.parseInt(l_sInitYear), Integer.parseInt(l_sInitMonth) - 1, Integer.parseInt(l_sInitDay));
			}
		}
		else
		{
			Calendar l_myCal = Calendar.getInstance();
			
			if (m_DateDlg == null)
			{
				m_DateDlg = new DatePickerDialog(m_pOwner, new PickDate (a_rCurrData), l_myCal.get(Calendar.YEAR), l_myCal.get(Calendar.MONTH), l_myCal.get(Calendar.DAY_OF_MONTH));
			}
			else
			{	
				m_DateDlg.updateDate(l_myCal.get(Calendar.YEAR), l_myCal.get(Calendar.MONTH), l_myCal.get(Calendar.DAY_OF_MONTH));
			}
		}
		
		// The chosen date arrives later through PickDate.onDateSet; this method returns before the
		// user picks.
		m_DateDlg.show();
	}
	
	/**
	 * Returning nType keeps recycling safe: the list only hands back a convertView inflated for
	 * the same type, so the holder casts in getView match the layout.
	 */
	@Override
	public int getItemViewType(int position) 
	{
		_GisFieldData l_Data = mData.get(position);
		
		return l_Data.nType;
	}

	public int getViewTypeCount() 
	{
		return TYPE_MAX_COUNT;
	}
	
	public int getCount() 
	{
		return mData.size();
	}

	public _GisFieldData getItem(int position) 
	{
		return mData.get(position);
	}

	/**
	 * Ids are plain positions, so they are not stable across inserts.
	 */
	public long getItemId(int position) 
	{
		return position;
	}
	
	
	/**
	 * getView has two phases. When no view is recycled, it inflates the layout for the row's type,
	 * builds its holder and attaches listeners. Then, for new and recycled views alike, it binds
	 * the current record: name, value widget tag, filters, enabled state and value.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		BaseViewHolder holder = null;
		
		int type = getItemViewType(position);
		
		_GisFieldData l_Data = null;

		// Listeners are attached only here, when a view is first created. A recycled view keeps
		// them and is pointed at its new record through the value widget's tag.
		if (convertView == null) 
		{
			switch (type) 
			{
    			case TYPE_FIELDTEXT:  
    			case TYPE_FIELDLONG:  
    			case TYPE_FIELDDOUBLE:
    			case TYPE_FIELDDATE:  
    				
    				convertView = mInflater.inflate(R.layout.lcb_row_gisfield_text, parent, false);
    				l_Data = mData.get(position);
    				
    				holder = new TextViewHolder();
    				
    				holder.textName = (TextView) convertView.findViewById(R.id.row_gisfieldtxt_textName);
    				((TextViewHolder)holder).textValue = (EditText) convertView.findViewById(R.id.row_gisfieldtxt_txtValue);
    				((TextViewHolder)holder).textValue.setTag(l_Data);
    				
    				convertView.setTag(holder);
    				
    				// Listeners are wired for every field, since the view may later be bound to
    				// another one. A predefined field's value is disabled below, so its sValue
    				// never changes through the UI.
    				{
    					// Date rows get no filter and no listener that saves typed text; their
    					// value changes only through PickDate.
    					if (type == TYPE_FIELDDATE)
    					{
        					((TextViewHolder)holder).textValue.setOnTouchListener(new View.OnTouchListener() 
        					{
        						public boolean onTouch(View v, MotionEvent event) 
        						{
        							// Opening only on ACTION_UP avoids one dialog per move event.
        							// Returning false lets the EditText handle the touch as well,
        							// for example to take focus, which can also fire the focus
        							// listener below.
        							if (event.getAction() == MotionEvent.ACTION_UP)
        							{
        								_GisFieldData l_CurrData = (_GisFieldData) v.getTag();
                                        showDatePickerDlg(l_CurrData);
        							}
        							
        							return false;
        						}
        					});    
        					
        					((TextViewHolder)holder).textValue.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        					{
    				            @Override
                                public void onFocusChange(View v, boolean hasFocus) 
    				            {
    				                if (hasFocus)
    				                {
    				                    _GisFieldData l_CurrData = (_GisFieldData) v.getTag();
                                        showDatePickerDlg(l_CurrData);
    				                }
                                }
        					});
    					}
    					else
    					{
    						// The filter built here uses the inflating row's bounds; the bind
    						// phase sets the filters again on every call from the current record.
    						if (type == TYPE_FIELDLONG || type == TYPE_FIELDDOUBLE)
    						{
    							((TextViewHolder)holder).textValue.setFilters(new InputFilter[]{new InputFilterMinMax(m_pOwner, l_Data.dMin, l_Data.dMax)});
    						}
    						
                            ((TextViewHolder)holder).textValue.setOnEditorActionListener(new TextView.OnEditorActionListener() 
                            {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
                                {
                                    boolean handled = false;
                                    
                                    // Both Done and Next store the text and consume the action.
                                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) 
                                    {
                                    	 _GisFieldData l_CurrData = (_GisFieldData) v.getTag();
                                         l_CurrData.sValue = v.getText().toString();
                                         
                                         handled = true;
                                    }
                                    
                                    return handled;
                                }
                            });
                            
                        	((TextViewHolder)holder).textValue.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        					{
        			            @Override
        			            public void onFocusChange(View v, boolean hasFocus) 
        			            {
        			                // Losing focus also stores the text, so edits made without
        			                // pressing Done are kept.
        			                if (!hasFocus)
        			                {
        			                	_GisFieldData l_CurrData = (_GisFieldData) v.getTag();
        			                	l_CurrData.sValue = ((TextView) v).getText().toString();
        			                }
        			            }
        					});
    					}
    				}
    				
    				break;
    				
    			case TYPE_FIELDBOOL:
    				convertView = mInflater.inflate(R.layout.lcb_row_gisfield_check, parent, false);
    				holder = new CheckViewHolder();
    				
    				holder.textName = (TextView) convertView.findViewById(R.id.row_gisfieldchk_textName);
    				((CheckViewHolder)holder).chkValue = (CheckBox) convertView.findViewById(R.id.row_gisfieldchk_chkValue);
    				
    				convertView.setTag(holder);
    				
    				l_Data = mData.get(position);
    				
    				((CheckViewHolder)holder).chkValue.setTag(l_Data);
    				
    				// Wired for every field, like the text rows; getView sets the enabled state.
    				{
    					((CheckViewHolder)holder).chkValue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
					    {
    					    // The null check pairs with the bind phase, which clears the tag while
    					    // it sets the checked state so that its own setChecked isn't written
    					    // back into a record.
    					    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    					    {
    					    	 _GisFieldData l_CurrData = (_GisFieldData) buttonView.getTag();
    					         if (l_CurrData != null)
    					         {
    					             l_CurrData.sValue = Boolean.toString(isChecked);
    					         }
    					    }
					    });
    				}
    				
    				break;
    				
    			case TYPE_FIELDLIST:
    				convertView = mInflater.inflate(R.layout.lcb_row_gisfield_spinner, parent, false);
    				holder = new SpinnerViewHolder();
    				
    				holder.textName = (TextView) convertView.findViewById(R.id.row_gisfieldspn_textName);
    				((SpinnerViewHolder)holder).spnValue = (Spinner) convertView.findViewById(R.id.row_gisfieldspn_spnValue);
    				
    				convertView.setTag(holder);
    				
    				l_Data = mData.get(position);
    				
    				((SpinnerViewHolder)holder).spnValue.setTag(l_Data);
    				
    				// A predefined list row gets a disabled spinner and no selection listener.
    				if (l_Data.bIsPredef)
    				{
    					((SpinnerViewHolder)holder).spnValue.setEnabled(false);
    				}
    				else
    				{
    					((SpinnerViewHolder)holder).spnValue.setEnabled(true);
    					
    					((SpinnerViewHolder)holder).spnValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    					{
    					    @Override
    					    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
    					    {
    					    	_GisFieldData l_CurrData = (_GisFieldData) parent.getTag();
    					        Object lo_item = parent.getItemAtPosition(position);
    					        
    					        // The cast holds because the spinner's adapter is built from the
    					        // String values in arValues.
    					        l_CurrData.sValue = (String)lo_item;
    					    }
    					    
    					    public void onNothingSelected(AdapterView<?> parent) 
    					    {
    					    	_GisFieldData l_CurrData = (_GisFieldData) parent.getTag();
    					    	l_CurrData.sValue = "";
    					    }
    					});
    				}
    				
    				break;
			}
		} 
		else 
		{
			holder = (BaseViewHolder) convertView.getTag();
		}

		// The record is fetched again because l_Data is only set when a view was just inflated.
		_GisFieldData l_CurrData = mData.get(position);
		
		// Every row type has a name label, so BaseViewHolder covers it for all layouts.
		holder.textName.setBackgroundColor(Color.GRAY);
		holder.textName.setText(l_CurrData.sName);
		
		switch (l_CurrData.nType)
		{
        	case TYPE_FIELDTEXT:
        	case TYPE_FIELDLONG:
        	case TYPE_FIELDDOUBLE:
        	case TYPE_FIELDDATE:
        		
        		TextViewHolder l_txtHolder = (TextViewHolder) holder;
        		
        		String l_sValue = l_CurrData.sValue;
        		String l_sConvValue = l_sValue;
        		
        		if (l_sValue.isEmpty())
        		{
        			if (l_CurrData.nType == TYPE_FIELDDATE && l_CurrData.bActualTime)
        			{
        				new Date().toString();
        			}
        			else
        			{
         				String sDefaultValue = l_CurrData.sDefaultValue;
        			}
        		}
        		else
        		{
        			// Only non-empty double values are reformatted to nDecimals places, or shown
        			// empty when isWithinLimit rejects the parsed number. Text, long and date
        			// values are shown as stored.
        			if (l_CurrData.nType == TYPE_FIELDDOUBLE)
        			{
        				double l_dToConv = NativeLibMercurio.parseDoubleOrDefault(l_sValue);
        				
        				if (NativeLibMercurio.isWithinLimit(l_dToConv))
        				{
        					l_sConvValue = NativeLibMercurio.formatDouble(l_dToConv, 0, l_CurrData.nDecimals);
        				}
        				else
        				{
        					l_sConvValue = "";
        				}
        			}
        		}

        		// The tag is reset on each bind so the listeners attached at inflation write to
        		// this row's record and not to the one the view was first made for.
        		l_txtHolder.textValue.setTag(l_CurrData);
        		
        		if (l_CurrData.nType == TYPE_FIELDLONG || l_CurrData.nType == TYPE_FIELDDOUBLE)
        		{
        			// setText below runs through these filters, so a predefined field gets none
        			// and its stored value is shown as is. An editable field gets a filter with
        			// its own bounds.
        			l_txtHolder.textValue.setFilters(l_CurrData.bIsPredef ? new InputFilter[0] : new InputFilter[]{new InputFilterMinMax(m_pOwner, l_CurrData.dMin, l_CurrData.dMax)});
        		}
        		
        		l_txtHolder.textValue.setText(l_sConvValue);
        		// The enabled state follows this row's field, not the field the view was first
        		// inflated for.
        		l_txtHolder.textValue.setEnabled(!l_CurrData.bIsPredef);
        		
        		// The input type is set on each bind because a recycled EditText may have served a
        		// row of another type.
        		if (l_CurrData.nType == TYPE_FIELDTEXT)
        		{
        			l_txtHolder.textValue.setInputType(InputType.TYPE_CLASS_TEXT);    	
        		}
        		
        		if (l_CurrData.nType == TYPE_FIELDLONG)
        		{
        			l_txtHolder.textValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);   
        		}
        		
        		if (l_CurrData.nType == TYPE_FIELDDOUBLE)
        		{
        			l_txtHolder.textValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);   
        		}
        		
        		if (l_CurrData.nType == TYPE_FIELDDATE)
        		{
        			l_txtHolder.textValue.setInputType(InputType.TYPE_CLASS_DATETIME);    	
        		}
        		
        		l_txtHolder.textValue.setBackgroundColor(Color.WHITE);
        		
        		break;
        		
        	case TYPE_FIELDBOOL:
        		
        		CheckViewHolder l_chkHolder = (CheckViewHolder) holder;
				boolean l_bValue;
				
				// sValue wins when non-empty, otherwise sDefaultValue, otherwise unchecked. For
				// example, sValue "" with default "TRUE" gives a checked box, and sValue "no"
				// gives an unchecked one.
				if (l_CurrData.sDefaultValue.isEmpty())
			    {
				    if (l_CurrData.sValue.isEmpty())
				    {
					    l_bValue = false;
				    }
				    else
				    {
				    	l_bValue = Boolean.parseBoolean(l_CurrData.sValue);
				    }
			    }
			    else
			    {
				    if (l_CurrData.sValue.isEmpty())
				    {
					    l_bValue = Boolean.parseBoolean(l_CurrData.sDefaultValue);
				    }
				    else
				    {
					    l_bValue = Boolean.parseBoolean(l_CurrData.sValue);
				    }
			    }
				
				// With the tag null, the change listener skips the write, so setChecked only shows
				// the value.
				l_chkHolder.chkValue.setTag(null);
				l_chkHolder.chkValue.setChecked(l_bValue);
				l_chkHolder.chkValue.setTag(l_CurrData);
				l_chkHolder.chkValue.setEnabled(!l_CurrData.bIsPredef);
				
			    l_chkHolder.chkValue.setBackgroundColor(Color.WHITE);
			    
			    break;
			    
        	case TYPE_FIELDLIST:
        		
        		SpinnerViewHolder l_spnHolder = (SpinnerViewHolder) holder;
        		
        		// A new adapter is built on every bind, so the choices always come from the
        		// current record's arValues.
        		ArrayList<String> l_alValues = new ArrayList<String>();
    			
    			for (int i = 0; i < l_CurrData.arValues.length; i++)
    			{
    				l_alValues.add(l_CurrData.arValues[i]);
    			}
    			
    			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(m_pOwner, android.R.layout.simple_spinner_dropdown_item, l_alValues);
    			
    			l_spnHolder.spnValue.setTag(l_CurrData);
    			l_spnHolder.spnValue.setAdapter(arrayAdapter);
    			l_spnHolder.spnValue.setBackgroundColor(Color.WHITE);
    			
    			int l_nCurrSel = -1;
    			
    			// The loops don't break, so with duplicate entries the last match is selected.
    			// sValue is matched first and sDefaultValue only when sValue matches nothing.
    			if (!l_CurrData.sValue.isEmpty())
    			{
        			for (int i = 0; i < l_spnHolder.spnValue.getCount(); i++)
        			{
        				if (((String) l_spnHolder.spnValue.getItemAtPosition(i)).compareTo(l_CurrData.sValue) == 0)
        				{
        					l_nCurrSel = i;
        				}
        			}
    			}
    			
    			if (l_nCurrSel == -1)
    			{
    				if (!l_CurrData.sDefaultValue.isEmpty())
        			{
    					for (int i = 0; i < l_spnHolder.spnValue.getCount(); i++)
            			{
            				if (((String) l_spnHolder.spnValue.getItemAtPosition(i)).compareTo(l_CurrData.sDefaultValue) == 0)
            				{
            					l_nCurrSel = i;
            				}
            			}
        			}
    			}
    			
    			// When neither value matches, setSelection isn't called and the spinner keeps the
    			// selection its new adapter gives it.
    			if (l_nCurrSel >= 0 && l_nCurrSel < l_spnHolder.spnValue.getCount())
    			{
    				l_spnHolder.spnValue.setSelection(l_nCurrSel);
    			}
    			
        		break;
		}
		
		return convertView;
	}
	
	 /**
	  * The holder is stored as the row's tag; each subclass adds the value widget of its layout.
	  */
	 public static class BaseViewHolder 
	 {
		 public TextView textName;
	 }
	 
	 public static class TextViewHolder extends BaseViewHolder 
	 {
		 public EditText textValue;
	 }
	 
	 public static class CheckViewHolder extends BaseViewHolder 
	 {
		 public CheckBox chkValue;
	 }
	 
	 public static class SpinnerViewHolder extends BaseViewHolder 
	 {
		 public Spinner spnValue;
	 }
	 
	 /**
	  * Each listener is bound to one record, which is why showDatePickerDlg rebuilds the dialog
	  * when another field asks for it.
	  */
	 private class PickDate implements DatePickerDialog.OnDateSetListener
     {
		private _GisFieldData m_CurrData = null; 
		 
		public PickDate (_GisFieldData a_CurrData)
		{
			m_CurrData = a_CurrData;
		}
		
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
	    {
			// Keeps the picker at the chosen date if the dialog is shown again for the same field.
			view.updateDate(year, monthOfYear, dayOfMonth);
			
			// Stores "day/month/year" without zero padding, for example 5 March 2024 gives
			// "5/3/2024", the form showDatePickerDlg reads back.
			m_CurrData.sValue = String.format(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
			
			// The dialog is hidden, not dismissed, and stays in m_DateDlg for showDatePickerDlg to
			// reuse.
			m_DateDlg.hide();
			
			// Rebinds the rows so the date row's EditText shows the new sValue.
			notifyDataSetChanged();
	    }
     }
	 
	 /**
	  * Checks the number the field would hold after each edit against min/max. A bound is enforced
	  * only when NativeLibMercurio.isWithinLimit accepts it.
	  */
	 public class InputFilterMinMax implements InputFilter 
	 {
		private double min;
	    private double max;
	    
	    /**
	     * Used only to load message strings and show the error toasts.
	     */
	    private Activity m_pOwner = null; 
	 
	    public InputFilterMinMax(Activity a_pOwner, double min, double max) 
	    {
	        this.min = min;
	        this.max = max;
	        
	        m_pOwner = a_pOwner;
	    }
	    
	    /**
	     * Parses both bounds with NativeLibMercurio.parseDoubleOrDefault.
	     */
	    public InputFilterMinMax(Activity a_pOwner, String min, String max) 
	    {
	        this.min = NativeLibMercurio.parseDoubleOrDefault(min);
	        this.max = NativeLibMercurio.parseDoubleOrDefault(max);
	        
	        m_pOwner = a_pOwner;
	    }
	    
	    
	    /**
	     * Returning null accepts the edit and returning "" replaces the inserted text with
	     * nothing. Because a deletion already inserts "", a deletion is never blocked, and
	     * clearing the field leaves an empty candidate that fails to parse and so ends with "" as
	     * well.
	     */
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	    {
	    	String l_sOutValue = "";
	    	String l_sCandidate = "";
	    	
	    	try 
	        {
	    		// The candidate is the text the field would hold after this edit. If it can't be
	    		// parsed, the "" default rejects the keystroke; a lone "-" is let through so a
	    		// negative number can be started.
	    		l_sCandidate = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
	    		double input = Double.parseDouble(l_sCandidate);
	    		// Digits typed after a positive value only raise it, and after a negative one only
	    		// lower it, so a positive value is held to the upper bound and a negative one to the
	    		// lower bound: with a minimum of 10, the 1 of 15 is let through.
	    		boolean bPositive = !l_sCandidate.startsWith("-");
				
				boolean bHaveMin = NativeLibMercurio.isWithinLimit(min);
	        	boolean bHaveMax = NativeLibMercurio.isWithinLimit(max);
	        	
	        	// With no usable bound, every parsable candidate is accepted.
	        	if (!bHaveMin && !bHaveMax)
	        	{
	        		l_sOutValue = null;
	        	}
	        	else if (bHaveMin && bHaveMax)
	        	{
	        		// Math.max and Math.min make swapped bounds work. For example, with bounds 10
	        		// and 100, "150" is over 100 and rejected with a toast, "1" is accepted, and
	        		// "-5" is under 10 and rejected.
	        		if (bPositive ? !isMoreOf(Math.max(min, max), input) : !isLessOf(Math.min(min, max), input))
                    {
    	        		l_sOutValue = null;
                    }
    	        	else
            	    {
    	        		String      l_sMsgRow = m_pOwner.getResources().getString(R.string.ToastMsg_MsgRowDataErrInt);
    			        String      l_sErr    = String.format(l_sMsgRow, min, max);
    			        GToast.makeTextErr(m_pOwner, l_sErr, Toast.LENGTH_LONG).show();
            	    
    			        l_sOutValue = "";
            	    }
	        	}
	        	else if (bHaveMin)
	        	{
	        		// With only a minimum, only negative candidates below it are rejected. For
	        		// example, with a minimum of 10, "5" is accepted because it is positive, and
	        		// with a minimum of -50, "-60" is rejected.
	        		if (!bPositive && isLessOf(min, input))
                    {
	        			String      l_sMsgRow = m_pOwner.getResources().getString(R.string.ToastMsg_MsgRowMinDataErr);
				        String      l_sErr    = String.format(l_sMsgRow, min);
				        GToast.makeTextErr(m_pOwner, l_sErr, Toast.LENGTH_LONG).show();
	            	    
				        l_sOutValue = "";
                    }
	        		else
	        		{
	        			l_sOutValue = null;
	        		}
	        	}
	        	else if (bHaveMax)
	        	{
	        		// With only a maximum, only positive candidates above it are rejected; a
	        		// negative candidate is always accepted.
	        		if (bPositive && isMoreOf(max, input))
                    {
	        			String l_sMsgRow = m_pOwner.getResources().getString(R.string.ToastMsg_MsgRowMaxDataErr);
				        String l_sErr    = String.format(l_sMsgRow, max);
				        GToast.makeTextErr(m_pOwner, l_sErr, Toast.LENGTH_LONG).show();
	            	    
				        l_sOutValue = "";
                    }
	        		else
	        		{
	        			l_sOutValue = null;
	        		}
	        	}
	        }
	        catch (NumberFormatException nfe) 
	        {
	        	if (l_sCandidate.equals("-"))
	        	{
	        		l_sOutValue = null;
	        	}
	        }
	    	
	        return l_sOutValue;
	    }
	 
	    private boolean isInRange(double a, double b, double c) 
	    {
	        return b > a ? c >= a && c <= b : c >= b && c <= a;
	    }
	    
	    /**
	     * True only when b is strictly greater than a, so a value equal to the bound is accepted.
	     * With a maximum of 100, "100" passes and "101" does not.
	     */
	    private boolean isMoreOf(double a, double b) 
	    {
	        return b > a ? true : false;
	    }
	 
	    
	    /**
	     * True only when b is strictly less than a, so the lower bound itself is accepted.
	     */
	    private boolean isLessOf(double a, double b) 
	    {
	        return b < a ? true : false;
	    }
	 
	}
}
