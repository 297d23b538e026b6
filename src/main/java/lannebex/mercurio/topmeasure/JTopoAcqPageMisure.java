/*
 * Shows the points measured at the current station as a table with a fixed checkbox column and a
 * header row, and lets the user delete checked points or edit a point's name, description and
 * prism height. onCreateView fills TopoDoneMeasuresAdapter with native point handles read from the
 * current station, and each row keeps one handle and a selection flag. Every cell reads its values
 * from the native library when it is bound, and stores the point's Long handle as its view tag for
 * the listeners to read back. The edit dialogs write to the cell and the native point, while
 * deletion removes points from both the native station and the adapter list before redrawing.
 */
package lannebex.mercurio.topmeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.BaseTableAdapter;
import lannebex.mercurio.basesupport.OnSingleClickListener;
import lannebex.mercurio.basesupport.component.GEditText;
import lannebex.mercurio.basesupport.component.GToast;
import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.TableFixHeaders;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk2supp;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

import java.util.ArrayList;

public class JTopoAcqPageMisure extends JTopoAcqPageBase
{
	/**
	 * Edit modes passed to getTextCell; any mode other than READONLY gets the editable background
	 * and the touch listener that opens the matching edit dialog.
	 */
	static final int TABLE_EDITCELL_READONLY = 0;
	static final int TABLE_EDITCELL_NAME = 1;
	static final int TABLE_EDITCELL_DESC = 2;
	static final int TABLE_EDITCELL_HPRISM = 3;
	
	/**
	 * Number of body columns, 0 to 9, not counting the fixed checkbox column at index -1;
	 * getViewTypeCount adds two more types for that column and the header row.
	 */
	static final int TABLE_MEASURES_COLUMNS_COUNT = 10;
	
	protected TableFixHeaders m_TableMeas;
	/**
	 * Header captions indexed by body column, so the array needs at least
	 * TABLE_MEASURES_COLUMNS_COUNT entries.
	 */
	protected String[] m_sHeaders;
	protected int m_nHeaderColor;

	protected Button m_BtnSelAll;
	protected Button m_BtnDelete;

	@Override
	public boolean pageCanDoMeasures()
	{
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		View l_RetView = inflater.inflate(R.layout.ltm_fragment_mercurio_acqtopopagemeas, container, false);
		
		m_sHeaders = getResources().getStringArray(R.array.acqtopomeas_tableHeaders);
		m_nHeaderColor = getResources().getColor(R.color.custbtn_blue25);
		
		m_BtnDelete = (Button)l_RetView.findViewById(R.id.acqtopomeas_btnDelete);
		m_BtnDelete.setOnClickListener(OnBtnDeleteClickListener);
		
		m_TableMeas = (TableFixHeaders)l_RetView.findViewById(R.id.acqtopomeas_tableMeas);
		TopoDoneMeasuresAdapter l_baseTableAdapter = new TopoDoneMeasuresAdapter(m_MainDlg);
		// The library and current-station handles are read once here; the adapter keeps only the
		// per-point handles.
		long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
		long l_pCurrSta = NativeLibGmw3dtlc.LibCmp_GetCurrSta(l_pLibCmp);
		int l_nNoPnt = (int)NativeLibGmw3dtlc.LibCmp_GetPunArSize(l_pLibCmp, l_pCurrSta);
		// Rows are added from the highest point index down to 0, so the table lists the station's
		// points in reverse order; with three points, rows 0, 1 and 2 hold indices 2, 1 and 0.
		for(int i=l_nNoPnt-1; i>=0; --i)
		{
			l_baseTableAdapter.addMeasure(NativeLibGmw3dtlc.LibCmp_GetPunAt(l_pLibCmp, l_pCurrSta, i));
		}
		m_TableMeas.setAdapter(l_baseTableAdapter);
		
		return l_RetView;
	}
	
	@Override
	public void updateDlgData(boolean a_bOnlyValues)
	{
		// A full update rebinds every row from native data; value-only updates skip the table and
		// go straight to the base page.
		if (!a_bOnlyValues)
		{
			TopoDoneMeasuresAdapter l_TblAdapter = (TopoDoneMeasuresAdapter)m_TableMeas.getAdapter();
			l_TblAdapter.notifyDataSetChanged();
		}
		
		super.updateDlgData(a_bOnlyValues);
	}

// action listener
	OnSingleClickListener OnBtnDeleteClickListener = new OnSingleClickListener()
	{
		@Override
		public void onSingleClick(View v)
		{
			// Indices of checked rows in ascending order, captured as final so the confirmation
			// callback works on the selection as it stood when Delete was pressed.
			final ArrayList<Integer> l_alSelection = new ArrayList<Integer>();
			TopoDoneMeasuresAdapter l_TblAdapter = (TopoDoneMeasuresAdapter)m_TableMeas.getAdapter();
			for (int i=0; i< l_TblAdapter.m_myData.size(); ++i)
			{
				if (l_TblAdapter.m_myData.get(i).selection)
					l_alSelection.add(i);
			}
			// With nothing checked, an error toast is shown instead of the confirmation dialog.
			if (l_alSelection.size() > 0)
			{
				AlertDialog.Builder AlertBld = new AlertDialog.Builder(JTopoAcqPageMisure.this.m_MainDlg); 
				AlertBld.setIcon(android.R.drawable.ic_dialog_alert);
				AlertBld.setTitle(R.string.TitDelMeasureWarning);
				AlertBld.setMessage(R.string.MsgDelMeasureWarning);
				AlertBld.setPositiveButton(R.string.MsgResYes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{ 
						TopoDoneMeasuresAdapter l_TblAdapter = (TopoDoneMeasuresAdapter)m_TableMeas.getAdapter();
						long l_pLibCmp = NativeLibGmw8flce.GetLibCmp();
						// Walks the selection from last to first so that removing a row never
						// shifts the indices still to be processed; with rows 1 and 3 checked, row
						// 3 goes first and row 1 stays at its place.
						for (int i=(int)l_alSelection.size()-1; i>=0; --i)
						{
							int l_nSelectedPnt = l_alSelection.get(i);
							long l_pPunTop = l_TblAdapter.m_myData.get(l_nSelectedPnt).pPunTop;
							// The save call comes before the native deletion, while the handle
							// still names a point in the station.
							NativeLibGmw3dtlc.LibCmp_SaveDelPunLcm(l_pLibCmp, l_pPunTop);
							int[] l_iArIndex = new int[3];
							// The native deletion works by position, so the point's three indices
							// are first looked up into a three-element array.
							NativeLibGmw3dtlc.LibCmp_GetIndiciDiPun(l_pLibCmp, l_pPunTop, l_iArIndex);
							NativeLibGmw3dtlc.LibCmp_DelPunAt(l_pLibCmp, l_iArIndex[0], l_iArIndex[1], l_iArIndex[2]);
							l_TblAdapter.m_myData.remove(l_nSelectedPnt);
						}
						l_TblAdapter.notifyDataSetChanged();
					}
				});
				AlertBld.setNegativeButton(R.string.MsgResNo, null);
				AlertBld.show();
			}
			else
				GToast.makeTextErr(JTopoAcqPageMisure.this.m_MainDlg, R.string.ToastMsgNoMeasureToDelete, Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * State of the header checkbox; it is changed only when the user taps that box and is read
	 * when the header cell is rebound.
	 */
	protected boolean m_bAllSelected = false;

	public class TopoDoneMeasuresAdapter extends BaseTableAdapter 
	{
		/**
		 * Widths in dp for columns -1 through 9; getWidth shifts the column by one, so the fixed
		 * checkbox column uses index 0.
		 */
		private final int[] widths = new int[]
		{ 60, 60, 180, 180, 110, 150, 150, 130, 130, 130, 130 };
		/**
		 * Screen density, used to turn the dp widths and heights into pixels.
		 */
		private final float density;

		View.OnTouchListener OnEditNameTouchListener = new View.OnTouchListener()
		{
		   @Override
		   public boolean onTouch(View v, MotionEvent event)
		   {
			  // Consuming ACTION_DOWN is what lets the view receive the rest of the gesture; every
			  // other action except ACTION_UP is ignored, so the dialog opens once per tap, on
			  // release.
			  if (event.getAction()==MotionEvent.ACTION_DOWN)
				 return true;
			  else if (event.getAction() != MotionEvent.ACTION_UP)
				 return false;
	
			  // The cell's current text prefills the input.
			  String sText = ((TextView)v).getText().toString();
	
			  Activity host = (Activity)v.getContext();
			  final AlertDialog.Builder DlgEditName = new AlertDialog.Builder(host);
			  DlgEditName.setTitle(R.string.DlgEditTopoPntName);
			  DlgEditName.setView(v);
			// One LayoutParams object is shared by the container and the input, so the margins set
			// after it is assigned still apply to both at layout time.
			final LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
			final LinearLayout llayout = new LinearLayout(host); 
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(lContainerParams);
			lContainerParams.setMargins(30, 20, 30, 20);
			  final GEditText lEditNameInput = new GEditText(host);
			  lEditNameInput.setLayoutParams(lContainerParams);
			  lEditNameInput.setText(sText);
			  // The tapped cell is kept as the input's tag so the OK handler can change its text
			  // and reach the point handle that getTextCell stored in the cell's own tag.
			  lEditNameInput.setTag(v);
				lEditNameInput.setSingleLine();
				// Puts the cursor after the prefilled text.
				lEditNameInput.setSelection(lEditNameInput.getText().length());
			   llayout.addView(lEditNameInput); 
			   DlgEditName.setView(llayout);
		
			  DlgEditName.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
			  {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
					 // The cell text is set directly rather than by refreshing the adapter, and
					 // the name is written to the native point through its handle.
					 String l_sNewPntName = lEditNameInput.getText().toString();
					((TextView)lEditNameInput.getTag()).setText(l_sNewPntName);
					long l_pPunTop = (Long)((TextView)lEditNameInput.getTag()).getTag();
					NativeLibGmw2dtgn.Egn_SetNome(l_pPunTop, l_sNewPntName);
				 }
			  });
			  DlgEditName.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
			  {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
					 dialog.cancel();
				 }
			  });
		
			  DlgEditName.show();
			  
			  return false;	// l'evento va anche all'onclick
		   }
		};
		
		View.OnTouchListener OnEditDescTouchListener = new View.OnTouchListener()
		{
		   @Override
		   public boolean onTouch(View v, MotionEvent event)
		   {
			  if (event.getAction()==MotionEvent.ACTION_DOWN)
				 return true;
			  else if (event.getAction() != MotionEvent.ACTION_UP)
				 return false;
	
			  String sText = ((TextView)v).getText().toString();
	
			  Activity host = (Activity)v.getContext();
			  final AlertDialog.Builder DlgEditDesc = new AlertDialog.Builder(host);
			  DlgEditDesc.setTitle(R.string.DlgEditTopoPntDesc);
			  DlgEditDesc.setView(v);
			final LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
			final LinearLayout llayout = new LinearLayout(host); 
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(lContainerParams);
			lContainerParams.setMargins(30, 20, 30, 20);
			  final JAutoFromFileDescrEditTextView lEditDescInput = new JAutoFromFileDescrEditTextView(host);
			  lEditDescInput.setType(JAutoFromFileDescrEditTextView.eTypeDescr.eEdit);
			  lEditDescInput.setLayoutParams(lContainerParams);
			  // Suggestions are loaded from the description file set in the general options,
			  // starting from the cell's current text.
			  lEditDescInput.reloadSpecificSuggestions(m_MainDlg, sText, NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
			  lEditDescInput.setTag(v);
			  lEditDescInput.setSingleLine();
			  // Suggestions appear after a single typed character.
			  lEditDescInput.setThreshold(1);
			  lEditDescInput.setSelection(lEditDescInput.getText().length());
			   llayout.addView(lEditDescInput); 
			   DlgEditDesc.setView(llayout);
		
			  DlgEditDesc.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
			  {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
					 String l_sNewPntDesc = lEditDescInput.getText().toString();
					 // The new text is added to the suggestions and the list is saved back to the
					 // same file before the point's description is changed.
					 lEditDescInput.updateSpecificSuggestions(l_sNewPntDesc);
					 lEditDescInput.saveSpecificSuggestions(NativeLibGdk2supp.StoreOpzGeneral_GetFileDesc());
					 ((TextView)lEditDescInput.getTag()).setText(l_sNewPntDesc);
					long l_pPunTop = (Long)((TextView)lEditDescInput.getTag()).getTag();
					NativeLibGmw2dtgn.Egn_SetSecScri(l_pPunTop, l_sNewPntDesc);
				 }
			  });
			  DlgEditDesc.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
			  {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
					 dialog.cancel();
				 }
			  });
		
			  DlgEditDesc.show();
			  
			  return false;	// l'evento va anche all'onclick
		   }
		};

		View.OnTouchListener OnEditHPrismTouchListener = new View.OnTouchListener()
		{
		   @Override
		   public boolean onTouch(View v, MotionEvent event)
		   {
			  if (event.getAction()==MotionEvent.ACTION_DOWN)
				 return true;
			  else if (event.getAction() != MotionEvent.ACTION_UP)
				 return false;
	
			  String sText = ((TextView)v).getText().toString();
	
			  Activity host = (Activity)v.getContext();
			  final AlertDialog.Builder DlgEditHAnt = new AlertDialog.Builder(host);
			  DlgEditHAnt.setTitle(R.string.DlgEditTopoPntHPrism);
			  DlgEditHAnt.setView(v);
			final LinearLayout.LayoutParams lContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
			final LinearLayout llayout = new LinearLayout(host); 
			llayout.setOrientation(LinearLayout.VERTICAL);
			llayout.setLayoutParams(lContainerParams);
			lContainerParams.setMargins(30, 20, 30, 20);
			  final GEditText lEditHAntInput = new GEditText(host);
			  lEditHAntInput.setLayoutParams(lContainerParams);
			  // Numeric keyboard that allows a sign and a decimal point.
			  lEditHAntInput.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_SIGNED | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
			  lEditHAntInput.setText(sText);
			  lEditHAntInput.setTag(v);
			  lEditHAntInput.setSingleLine();
			  lEditHAntInput.setSelection(lEditHAntInput.getText().length());
			   llayout.addView(lEditHAntInput); 
			   DlgEditHAnt.setView(llayout);
		
			  DlgEditHAnt.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener()
			  {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
					 String l_sNewPntHPrism = lEditHAntInput.getText().toString();
					((TextView)lEditHAntInput.getTag()).setText(l_sNewPntHPrism);
					long l_pPunTop = (Long)((TextView)lEditHAntInput.getTag()).getTag();
					// The text is parsed by the native library, and the parsed value, not the
					// typed text, becomes the prism height.
					double l_dNewHPrism = NativeLibMercurio.doubleDaString(l_sNewPntHPrism);
					NativeLibGmw3dtlc.Pun_SetAltPrisma(l_pPunTop, l_dNewHPrism);
						// Absolute coordinates are recomputed after the height changes, using the
						// file's 3D flag, and the whole table is refreshed so the coordinate
						// columns show the new values.
						long pLibCmp = NativeLibGmw8flce.GetLibCmp();
						NativeLibGmw3dtlc.Pun_CalcolaCoordAssolute(l_pPunTop, NativeLibGmw3dtlc.LibCmp_IsFile3D(pLibCmp), pLibCmp);
						TopoDoneMeasuresAdapter.this.notifyDataSetChanged();
				 }
			  });
			  DlgEditHAnt.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener()
			  {
				 public void onClick(DialogInterface dialog, int whichButton)
				 {
					 dialog.cancel();
				 }
			  });
		
			  DlgEditHAnt.show();
			  
			  return false;	// l'evento va anche all'onclick
		   }
		};

		OnSingleClickListener OnInfoClickListener = new OnSingleClickListener()
		{
			@Override
			public void onSingleClick(View v)
			{
				// The tag is the point handle that getImageCell stored when the row was bound.
				long l_pPunTop = (Long)v.getTag();
				long l_pPun_CloudItem = NativeLibGmw3dtlc.Pun_CloudItem(l_pPunTop);
				m_MainDlg.startInfoPointTopoActivity(l_pPunTop, l_pPun_CloudItem, true);	
				return;
			}
		};
		
		CompoundButton.OnCheckedChangeListener OnSelCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Only user taps count: getFixCol calls setChecked while binding recycled
				// checkboxes, and those changes must not rewrite the selection flags.
				if (!buttonView.isPressed())
					return;
				// A null tag marks the header checkbox at row -1, which checks or unchecks every
				// row and then redraws them.
				if (buttonView.getTag()==null)
				{
					JTopoAcqPageMisure.this.m_bAllSelected = isChecked;
						TopoDoneMeasuresAdapter l_myTblAdapter = (TopoDoneMeasuresAdapter)m_TableMeas.getAdapter();
						for (int i=0; i<l_myTblAdapter.getRowCount(); ++i)
							l_myTblAdapter.m_myData.get(i).selection = isChecked;
						l_myTblAdapter.notifyDataSetChanged();
				}
				else
				{
					TopoDoneMeasuresAdapter l_myTblAdapter = (TopoDoneMeasuresAdapter)m_TableMeas.getAdapter();
					// Row checkboxes carry their row index as tag.
					int l_nIndex = (Integer)buttonView.getTag();
					l_myTblAdapter.m_myData.get(l_nIndex).selection = isChecked;
				}
				return;
			}
		};
		
		private ArrayList<Measure> m_myData = new ArrayList<Measure>();

		public TopoDoneMeasuresAdapter(Context context) 
		{
			density = context.getResources().getDisplayMetrics().density;
		}

		public void addMeasure(long a_pPunTop) 
		{
			Measure l_pNewMeasure = new Measure(false, a_pPunTop);
			m_myData.add(l_pNewMeasure);
		}

		@Override
		public int getRowCount() 
		{
			return m_myData.size();
		}

		@Override
		public int getColumnCount() 
		{
			return TABLE_MEASURES_COLUMNS_COUNT;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) 
		{
			View view;

			// getItemViewType maps cells to types 0 to 11, one per body column, so a recycled view
			// always comes back to the same kind of column.
			switch (getItemViewType(row, column)) 
			{
				case 0:
					view = getFixCol(row, column, convertView, parent);
					break;
				case 1:
					view = getHeader(row, column, convertView, parent);
					break;
				case 2:
					view = getBodyInfo(row, column, convertView, parent);
					break;
				case 3:
					view = getBodyName(row, column, convertView, parent);
					break;
				case 4:
					view = getBodyDesc(row, column, convertView, parent);
					break;
				case 5:
					view = getBodyHprism(row, column, convertView, parent);
					break;
				case 6:
					view = getBodyAngO(row, column, convertView, parent);
					break;
				case 7:
					view = getBodyAngV(row, column, convertView, parent);
					break;
				case 8:
					view = getBodyDistInc(row, column, convertView, parent);
					break;
				case 9:
					view = getBodyNord(row, column, convertView, parent);
					break;
				case 10:
					view = getBodyEst(row, column, convertView, parent);
					break;
				case 11:
					view = getBodyQuota(row, column, convertView, parent);
					break;
				default:
					// Not reached for any type that getItemViewType returns.
					throw new RuntimeException("wtf?");
			}

			return view;
		}

		private View getBodyName(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_NAME);
		}

		private View getBodyDesc(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_DESC);
		}

		private View getBodyHprism(int row, int column, View convertView, ViewGroup parent)
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_HPRISM);
		}

		private View getBodyInfo(int row, int column, View convertView, ViewGroup parent)
		{
			return getImageCell(row, column, convertView, parent);
		}

		private View getBodyAngO(int row, int column, View convertView, ViewGroup parent) 
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
		}

		private View getBodyAngV(int row, int column, View convertView, ViewGroup parent) 
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
		}

		private View getBodyDistInc(int row, int column, View convertView, ViewGroup parent) 
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
		}

		private View getBodyNord(int row, int column, View convertView, ViewGroup parent) 
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
		}

		private View getBodyEst(int row, int column, View convertView, ViewGroup parent) 
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
		}

		private View getBodyQuota(int row, int column, View convertView, ViewGroup parent) 
		{
			return getTextCell(row, column, convertView, parent, TABLE_EDITCELL_READONLY);
		}

		/**
		 * Header text comes from m_sHeaders by body column; styling is applied only when the view
		 * is created because recycled header views already carry it.
		 */
		private View getHeader(int row, int column, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				convertView = new TextView(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Large);
				((TextView) convertView).setTypeface(null, Typeface.BOLD);
				((TextView) convertView).setTextIsSelectable(false);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextColor(Color.WHITE);
			}

			((TextView) convertView).setText(m_sHeaders[column]);
			return convertView;
		}

		/**
		 * Background and touch listener are set only on creation, which holds because convertView
		 * always has the same view type, hence the same column and edit mode. On every bind the
		 * text is read from the native point for this column, and the point handle is stored as
		 * the tag that the edit dialogs read back.
		 */
		private View getTextCell(int row, int column, View convertView, ViewGroup parent, int nEditMode)
		{
			if (convertView == null) 
			{
				convertView = new TextView(parent.getContext());
				((TextView) convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
				((TextView) convertView).setGravity(Gravity.CENTER);
				if (nEditMode != TABLE_EDITCELL_READONLY)
				{
					convertView.setBackgroundResource(R.drawable.cell_editable);
					switch (nEditMode)
					{
						case TABLE_EDITCELL_NAME:
							convertView.setOnTouchListener(OnEditNameTouchListener);
							break;
						case TABLE_EDITCELL_DESC:
							convertView.setOnTouchListener(OnEditDescTouchListener);
							break;
						case TABLE_EDITCELL_HPRISM:
							convertView.setOnTouchListener(OnEditHPrismTouchListener);
							break;
					}
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.cell_readonly);
				}
			}

			// Rows outside the list are returned unchanged.
			if (row >= 0 && row < m_myData.size()) 
			{
				Measure l_CurrMeas = m_myData.get(row);
				TextView l_myTextCell = (TextView)convertView;
				if (l_myTextCell != null)
				{
					String l_sDataText = "";
					// Column 7 shows the Y coordinate and column 8 the X coordinate, matching the
					// Nord and Est getters that route here; column 0 never reaches this method,
					// and an unmatched column shows an empty string.
					switch (column)
					{
						case 1:
							l_sDataText = NativeLibGmw2dtgn.Egn_GetNome(l_CurrMeas.getPunTop());
							break;
						case 2:
							l_sDataText = NativeLibGmw2dtgn.Egn_GetSecScri(l_CurrMeas.getPunTop());
							break;
						case 3:
							l_sDataText = NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetAltPrisma(l_CurrMeas.getPunTop()), 0, 3);
							break;
						case 4:
							l_sDataText = NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetAngOriz(l_CurrMeas.getPunTop()), 0, 3);
							break;
						case 5:
							l_sDataText = NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetAngVert(l_CurrMeas.getPunTop()), 0, 3);
							break;
						case 6:
							l_sDataText = NativeLibMercurio.stringDaDouble(NativeLibGmw3dtlc.Pun_GetDistInc(l_CurrMeas.getPunTop()), 0, 3);
							break;
						case 7:
							l_sDataText = NativeLibMercurio.stringDaDouble(NativeLibGmw2dtgn.Egn_GetCoordY(l_CurrMeas.getPunTop()), 0, 3);
							break;
						case 8:
							l_sDataText = NativeLibMercurio.stringDaDouble(NativeLibGmw2dtgn.Egn_GetCoordX(l_CurrMeas.getPunTop()), 0, 3);
							break;
						case 9:
							l_sDataText = NativeLibMercurio.stringDaDouble(NativeLibGmw2dtgn.Egn_GetCoordZ(l_CurrMeas.getPunTop()), 0, 3);
							break;
					}
					l_myTextCell.setText(l_sDataText);
					l_myTextCell.setTag(l_CurrMeas.getPunTop());
				}
			}

			return convertView;
		}

		/**
		 * Image cell for column 0 with a fixed icon whose click opens point info; its tag first
		 * holds the row, then each bind in range replaces it with the point handle that
		 * OnInfoClickListener reads.
		 */
		private View getImageCell(int row, int column, View convertView, ViewGroup parent)
		{
			if (convertView == null) 
			{
				convertView = new ImageView(parent.getContext());
				((ImageView) convertView).setBackgroundResource(R.drawable.cell_editable);
				((ImageView) convertView).setScaleType(ScaleType.CENTER);
				((ImageView) convertView).setTag(row);
				((ImageView) convertView).setImageResource(R.drawable.mer_gridmodify_enable);
				((ImageView) convertView).setOnClickListener(OnInfoClickListener);
			}

			if (row >= 0 && row < m_myData.size()) 
			{
				Measure l_CurrMeas = m_myData.get(row);
				((ImageView) convertView).setTag(l_CurrMeas.getPunTop());
			}

			return convertView;
		}

		/**
		 * Row -1 is the header box, which shows m_bAllSelected and has a null tag; body rows carry
		 * their index as tag and show their Measure's selection flag.
		 */
		private View getFixCol(int row, int column, View convertView, ViewGroup parent)
		{
			if (convertView == null) 
			{
				convertView = new CheckBox(parent.getContext());
				convertView.setBackgroundColor(m_nHeaderColor);
				((CheckBox)convertView).setButtonDrawable(R.drawable.menu_checkbox_selector);
				((CheckBox)convertView).setGravity(Gravity.CENTER_VERTICAL);
				((CheckBox)convertView).setOnCheckedChangeListener(OnSelCheckedChangeListener);
			}

			CheckBox l_MyCheck = (CheckBox)convertView;
			if (row == -1)
			{
				l_MyCheck.setTag(null);
				l_MyCheck.setChecked(m_bAllSelected);
			}
			else
			{
				Measure l_CurrMeas = m_myData.get(row);
				l_MyCheck.setTag(row);
				l_MyCheck.setChecked(l_CurrMeas.selection);
			}
			return convertView;
		}

		@Override
		public int getWidth(int column) 
		{
			// Column -1 reads widths[0] = 60 dp, which is 120 px at density 2.0; column 2 reads
			// widths[3] = 180 dp, which is 360 px.
			return Math.round(widths[column + 1] * density);
		}

		@Override
		public int getHeight(int row) 
		{
			// Body rows are 45 dp and the header row 35 dp; at density 1.5 these round to 68 and
			// 53 px.
			int height = 45; 
			if (row == -1) 
				height = 35;
			return Math.round(height * density);
		}

		@Override
		public int getItemViewType(int row, int column) 
		{
			// Column -1 is tested first, so the corner cell at row -1, column -1 is a checkbox,
			// the select-all box, not a header; row 4, column 3 gives type 5, the prism-height
			// cell.
			if (column == -1) 
				return 0;
			if (row == -1) 
				return 1;

			return 2 + column;
		}

		@Override
		public int getViewTypeCount() 
		{
			// Two fixed types plus one per body column gives 12, covering types 0 through 11.
			return 2 + TABLE_MEASURES_COLUMNS_COUNT;
		}

		/**
		 * One table row: a selection flag and the native point handle used for every native call
		 * on that row.
		 */
		private class Measure
		{
			private boolean selection;
			private long pPunTop;
			
			private Measure(boolean a_bSel, long a_pPunTop)
			{
				selection = a_bSel;
				pPunTop = a_pPunTop;
			}
			
			public long getPunTop()		{ return pPunTop; }
		}
	}
}
