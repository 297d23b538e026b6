/*
 * Lets the user maintain the prism list kept by the native prism archive. Rows are loaded from the
 * archive and shown in a ListView through the inner adapter. Each edit, type change, current-prism
 * change, swap or deletion is written to the archive at once and mirrored in the adapter's items
 * list. The activity fields currPrism, savedCurrPrism and selectedPrism are shared by the adapter,
 * its row listeners and the button listener, and must stay valid indexes into items, except that
 * selectedPrism may be -1. Field edits go out through launchActivity with a numeric code and come
 * back through onCommandSelected to setValueFromText, which uses the editingRow recorded when the
 * edit began; new prisms come from JDlgNewPrism under request code 101.
 */
package lannebex.mercurio.profilistrum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.label.GStaticDist;
import lannebex.mercurio.basesupport.component.label.GStaticDist_XS_XS;
import lannebex.mercurio.basesupport.component.label.GStaticDouble;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw6cmsa;

import java.util.ArrayList;

//*****************************************************************************
//** JDlgPrismMgr
//*****************************************************************************
//*****************************************************************************
public class JDlgPrismMgr extends ActionBarActivity {

	/**
	 * Index in items of the row flagged current; each change made here also stores it in the
	 * archive as the current-prism number.
	 */
	protected int currPrism;
	/**
	 * Current-prism index captured when the list is loaded from the archive; onBackPressed writes
	 * it back, so leaving by Back restores the archive's current number to this index.
	 */
	protected int savedCurrPrism;
	/**
	 * Index of the single checked row, or -1 when none is checked; Delete, Up and Down depend on
	 * it.
	 */
	protected int selectedPrism;
	
	/**
	 * Loaded once in onCreate and shared by every row view.
	 */
	protected Drawable uncurrentIcon, prismaIcon, prismRoundIcon, prismNoPrismaIcon, prismNoPrismaLunIcon, targetIcon, sphereIcon, okIcon;
	
	protected ImageButton newButton, deleteButton, upButton, downButton;
	protected Button okButton;

	protected TextView heightLabel, apertureLabel, offsetVLabel;	

	protected ListView prismList;
	private PrismListAdapter adapter;
	
//*****************************************************************************
//** onCreate
//*****************************************************************************
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.lps_activity_mercurio_prismmgr);
	
	//Recuperiamo le icone necessarie...
	uncurrentIcon=getResources().getDrawable(R.drawable.lcad_uncurrent);
	prismaIcon=getResources().getDrawable(R.drawable.lcb_prismprisma);
	prismRoundIcon=getResources().getDrawable(R.drawable.lcb_prismround);
	prismNoPrismaIcon=getResources().getDrawable(R.drawable.lcb_prismnoprisma);
	prismNoPrismaLunIcon=getResources().getDrawable(R.drawable.lcb_prismnoprismalun);
	targetIcon=getResources().getDrawable(R.drawable.lcb_prismtarget);
	sphereIcon=getResources().getDrawable(R.drawable.lcb_prismsphere);
	okIcon=getResources().getDrawable(R.drawable.lcad_menuok);
	
	newButton=(ImageButton)this.findViewById(R.id.prismmgr_btnNew);
	deleteButton=(ImageButton)this.findViewById(R.id.prismmgr_btnDel);
	upButton=(ImageButton)this.findViewById(R.id.prismmgr_btnUp);
	downButton=(ImageButton)this.findViewById(R.id.prismmgr_btnDown);
	okButton=(Button)this.findViewById(R.id.prismmgr_btnOk);

	heightLabel=(TextView)this.findViewById(R.id.prismmgr_lblHPrisma);
	apertureLabel=(TextView)this.findViewById(R.id.prismmgr_lblApert);
	offsetVLabel=(TextView)this.findViewById(R.id.prismmgr_lblOffsetV);
	
	prismList=(ListView)this.findViewById(R.id.prismmgr_listview);
	
	// Each header gets its text from the native unit helper with the same size class that
	// setValueFromText parses with: medium for height, very small for aperture and vertical
	// offset.
	String sStr=getResources().getString(R.string.prismmgr_lblHPrisma);
	heightLabel.setText(NativeLibGdk0lang.MeasUnitUtils_GetDistLabel(sStr,NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,true));
	sStr=getResources().getString(R.string.prismmgr_lblApert);
	apertureLabel.setText(NativeLibGdk0lang.MeasUnitUtils_GetDistLabel(sStr,NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue,true));
	sStr=getResources().getString(R.string.prismmgr_lblOffsetV);
	offsetVLabel.setText(NativeLibGdk0lang.MeasUnitUtils_GetDistLabel(sStr,NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue,true));

	// A fresh start reads the archive; after recreation the rows, the checked row and the indexes
	// are rebuilt from the Bundle written by saveState instead.
	if (savedInstanceState==null) {
		adapter=new PrismListAdapter(); 
	}
	else {
		adapter=new PrismListAdapter(savedInstanceState);
	}
	prismList.setAdapter(adapter);
	
	// One listener serves all five buttons and dispatches on the view id.
	newButton.setOnClickListener(buttonListener);
	deleteButton.setOnClickListener(buttonListener);
	upButton.setOnClickListener(buttonListener);
	downButton.setOnClickListener(buttonListener);
	okButton.setOnClickListener(buttonListener);
	
	// With selectedPrism at -1, this leaves only New and OK enabled.
	updateButtons();
}

//*****************************************************************************
//** PrismListAdapter
//*****************************************************************************
class PrismListAdapter extends BaseAdapter {
	/**
	 * editingView and editingRow record which row field an edit was started from; setValueFromText
	 * applies the returned text to items at editingRow.
	 */
	View editingView;
	int editingRow;

	/**
	 * Row order matches the archive's prism order, because swaps and deletions are applied to both
	 * with the same indexes.
	 */
	public ArrayList<PrismEntry> items=new ArrayList<PrismEntry>();
	
	//*****************************************************************************
	//** PrismEntry
	//*****************************************************************************
	public class PrismEntry {
		public Long prismId;
		public String name;
		public int type;
		public double height;
		public double constant;
		public double aperture;
		public double offsetV;
		public boolean current;
		public boolean selected;
		
		/**
		 * new String(nme) makes a separate String object; a null name throws NullPointerException
		 * here.
		 */
		private PrismEntry(long pId,String nme,int tp,double ht,double cnst,double app,double ofsv,boolean crrnt,boolean sel) {
			prismId=pId;
			name=new String(nme);
			type=tp;
			height=ht;
			constant=cnst;
			aperture=app;
			offsetV=ofsv;
			current=crrnt;
			selected=sel;
		}
	}
	
	//*****************************************************************************
	//** PrismListAdapter ()
	//*****************************************************************************
	public PrismListAdapter() {
		// Fills items from the archive, which also sets currPrism and savedCurrPrism, and then
		// starts with no row checked.
		loadFromArchive(0);
	  selectedPrism=-1;
	}
	
	//*****************************************************************************
	//** PrismListAdapter (Bundle)
	//*****************************************************************************
	public PrismListAdapter(Bundle savedInstanceState) {
		// Reset before restoreState so it stays -1 unless a saved row was checked.
		selectedPrism=-1;
		restoreState(savedInstanceState);
	}
	
	//*****************************************************************************
	//** addItem
	//*****************************************************************************
	public void addItem(long id,String nme,int tp,double ht,double cnst,double apert,double ofs,boolean crnt,boolean sel) {
    // Appends to items only; callers must call notifyDataSetChanged for the list to redraw.
    items.add(new PrismEntry(id,nme,tp,ht,cnst,apert,ofs,crnt,sel));
	}

	//*****************************************************************************
	//** addPrismFromArchive
	//*****************************************************************************
	public void addPrismFromArchive(long prism,boolean current,boolean selected) {
    // Reads each field of the archive record with the given id; the current and selected flags
    // come from the caller and are not read from the archive.
    addItem(prism,NativeLibGmw6cmsa.PrismArchive_GetPrismName(prism),
							NativeLibGmw6cmsa.PrismArchive_GetPrismType(prism),
							NativeLibGmw6cmsa.PrismArchive_GetPrismHeight(prism),
							NativeLibGmw6cmsa.PrismArchive_GetPrismConst(prism),
							NativeLibGmw6cmsa.PrismArchive_GetPrismAperture(prism),
							NativeLibGmw6cmsa.PrismArchive_GetPrismOffsetV(prism),
							current,selected);
	}

	//*****************************************************************************
	//** size
	//*****************************************************************************
	public int size() {
		return items.size();
	}

	//*****************************************************************************
	//** saveState
	//*****************************************************************************
	public void saveState(Bundle outState) {
		// Stores the rows as parallel arrays, one per field, all of length size(); the current
		// flag is not stored per row but rebuilt in restoreState from iIsCurrent.
		int total=size();
		long pPrism[]=new long[total];
		String sName[]=new String[total];
		int iType[]=new int[total];
		double dAltez[]=new double[total];
		double dConst[]=new double[total];
		double dApert[]=new double[total];
		double dOffsetV[]=new double[total];
		boolean bIsSelected[]=new boolean[total];
		
		for (int i=0;i<total;i++) {
			PrismEntry entry=items.get(i); 
			pPrism[i]=entry.prismId;
			sName[i]=entry.name;
			iType[i]=entry.type;
			dAltez[i]=entry.height;
			dConst[i]=entry.constant;
			dApert[i]=entry.aperture;
			dOffsetV[i]=entry.offsetV;
			bIsSelected[i]=entry.selected;
		}
		
		outState.putLongArray("pPrism",pPrism);		
		outState.putStringArray("sName",sName);		
		outState.putIntArray("iType",iType);		
		outState.putDoubleArray("dAltez",dAltez);		
		outState.putDoubleArray("dConst",dConst);		
		outState.putDoubleArray("dApert",dApert);		
		outState.putDoubleArray("dOffsetV",dOffsetV);		
		outState.putBooleanArray("iIsSelected",bIsSelected);		

		// editingRow is kept so that setValueFromText after recreation still applies to the same
		// row index.
		outState.putInt("iIsCurrent",currPrism);		
		outState.putInt("iSavedCurrent",savedCurrPrism);
		outState.putInt("iEditingRow",editingRow);
	}
	
	//*****************************************************************************
	//** handleNewPrismResult
	//*****************************************************************************
	public void handleNewPrismResult(int requestCode,int resultCode,Intent intent) {
		// Only a result for request 101 with RESULT_OK is handled; a null intent skips the whole
		// result.
		if (intent!=null)
    if ((requestCode==101)&&(resultCode==RESULT_OK)) {
    	// An id of 0, which is also the default when the extra is absent, means no prism was
    	// created and shows the alert instead.
    	long idNewPrism=intent.getLongExtra("iNewPrism",0);
    	if (idNewPrism!=0) {
    		// The new row is appended unchecked and not current, so selectedPrism and currPrism
    		// keep pointing at the same rows.
    		addPrismFromArchive(idNewPrism,false,false);
    		adapter.notifyDataSetChanged();
    	}
    	else {
    		AlertDialog.Builder builder=new AlertDialog.Builder(JDlgPrismMgr.this);
  		  builder.setTitle(R.string.app_name);
  		  builder.setMessage(R.string.AlertNewPrismMsgMaxNoPrisms);
  		  builder.setIcon(android.R.drawable.ic_dialog_alert);
  		  builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing, but close the dialog
                        dialog.dismiss();
                    }
                });
  		  AlertDialog alert=builder.create();
  		  alert.show();
    	}
    }
	}
	
	//*****************************************************************************
	//** loadFromArchive
	//*****************************************************************************
	public void loadFromArchive(int curr) {
		int i;

		// Empties the list before reloading, so a second load replaces the rows instead of
		// appending duplicates.
		for (i=items.size()-1;i>=0;i--) {
	    items.remove(i);
		}
		clearItems();
		
		int prisms=NativeLibGmw6cmsa.PrismArchive_GetNoPrisms();
		// Both the working and the saved current index come from the archive, so Back after a
		// reload restores the number read here.
		savedCurrPrism=currPrism=NativeLibGmw6cmsa.PrismArchive_GetCurrPrismNum();
		
		for (i=0;i<prisms;i++) {
			// Only the row whose index equals the archive's current number is flagged; for
			// example, with 3 prisms and current number 1, only the second row gets current=true.
			boolean current=(currPrism==i);
			Long prism=NativeLibGmw6cmsa.PrismArchive_GetPrismAt(i);
			addPrismFromArchive(prism,current,false);
		}
		notifyDataSetChanged();
	}

	//*****************************************************************************
	//* restoreState
	//*****************************************************************************
	protected void restoreState(Bundle savedInstanceState) {
		// Expects every key written by saveState; the loop length comes from pPrism, so the other
		// arrays must be at least as long.
		long pPrism[]=savedInstanceState.getLongArray("pPrism");		
		String sName[]=savedInstanceState.getStringArray("sName");		
		int iType[]=savedInstanceState.getIntArray("iType");		
		double dAltez[]=savedInstanceState.getDoubleArray("dAltez");		
		double dConst[]=savedInstanceState.getDoubleArray("dConst");		
		double dApert[]=savedInstanceState.getDoubleArray("dApert");		
		double dOffsetV[]=savedInstanceState.getDoubleArray("dOffsetV");
		boolean bIsSelected[]=savedInstanceState.getBooleanArray("iIsSelected");		

		currPrism=savedInstanceState.getInt("iIsCurrent");		
		// When iSavedCurrent is absent, it falls back to currPrism.
		savedCurrPrism=savedInstanceState.getInt("iSavedCurrent",currPrism);
		editingRow=savedInstanceState.getInt("iEditingRow");

		for (int i=0,tot=pPrism.length;i<tot;i++) {
			long pId=pPrism[i];
			String nme=sName[i];
			int tp=iType[i];
			double ht=dAltez[i];
			double cnst=dConst[i];
			double apert=dApert[i];
			double ofs=dOffsetV[i];
			// The current flag is recomputed from the saved index, not stored per row.
			boolean crnt=(currPrism==i);
			boolean sel=bIsSelected[i];

			// If several rows were saved as checked, selectedPrism ends at the last of them.
			if (sel)
				selectedPrism=i;

			addItem(pId,nme,tp,ht,cnst,apert,ofs,crnt,sel);
		}

		notifyDataSetChanged();
	}
	
	//*****************************************************************************
	//** clearItems
	//*****************************************************************************
	public void clearItems() {
    items.clear();
	}
	
  //*****************************************************************************
	//** getCount
  //*****************************************************************************
	@Override
	public int getCount() {
		return items.size();
	}

  //*****************************************************************************
	//** getItem
  //*****************************************************************************
	@Override
	public Object getItem(int position) {
		// getItem and getItemId both return the archive id, not the PrismEntry; getItem returns it
		// boxed as a Long.
		return items.get(position).prismId;
	}

  //*****************************************************************************
	//** getItemId
  //*****************************************************************************
	@Override
	public long getItemId(int position) {
		return items.get(position).prismId;
	}
	
  //*****************************************************************************
	//** getView
  //*****************************************************************************
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled row views are reused, so each widget is reset and its tag rewritten with the
		// current position on every call.
		if (convertView == null){
    	convertView=getLayoutInflater().inflate(R.layout.lps_prism_listrow,parent,false);
    }

    final ImageView imgType=(ImageView)convertView.findViewById(R.id.row_prism_imgType);
    final CheckBox chkSelect=(CheckBox)convertView.findViewById(R.id.row_prism_chkSel);
    final TextView lblName=(TextView)convertView.findViewById(R.id.row_prism_nome);
    final ImageView imgCur=(ImageView)convertView.findViewById(R.id.row_prism_imgCur);
    
		final Spinner spnType=(Spinner)convertView.findViewById(R.id.row_prism_tipo);
    
    final GStaticDist lblHeight=(GStaticDist)convertView.findViewById(R.id.row_prism_altez);
    final GStaticDouble lblConst=(GStaticDouble)convertView.findViewById(R.id.row_prism_const);
    final GStaticDist_XS_XS lblApertura=(GStaticDist_XS_XS)convertView.findViewById(R.id.row_prism_apert);
    final GStaticDist_XS_XS lblOffsetV=(GStaticDist_XS_XS)convertView.findViewById(R.id.row_prism_offsetv);
    
    PrismEntry prismMember=items.get(position);

    // This position tag is how selectRowListener, the edit listeners and the spinner listener find
    // their row.
    chkSelect.setTag(position);        
    chkSelect.setChecked(prismMember.selected);
    chkSelect.setOnClickListener(selectRowListener);

    // getDrawableFromType maps type codes 1 to 6 to the type icons.
    imgType.setImageDrawable(getDrawableFromType(prismMember.type));
    imgType.setTag(position);        

    // Types are numbered from 1 and spinner positions from 0, so type 3 selects position 2.
    spnType.setSelection(prismMember.type-1);
    spnType.setTag(position);        
    spnType.setOnItemSelectedListener(typeSelectedListener);

    lblName.setText(prismMember.name);
    lblName.setTag(position);        
    lblName.setOnClickListener(editNameListener);

    imgCur.setTag(position);        
    // okIcon marks the current prism and every other row shows uncurrentIcon; tapping that icon
    // makes the row current.
    imgCur.setImageDrawable(prismMember.current ? okIcon : uncurrentIcon);
    imgCur.setOnClickListener(selectImageListener);
    
    // Each value label shows the stored double, and a click on it starts an edit through the
    // listener for that field.
    lblHeight.setValue(prismMember.height);
    lblHeight.setTag(position);        
    lblHeight.setOnClickListener(editHeightListener);
    lblConst.showValue(prismMember.constant,1);
    lblConst.setTag(position);        
    lblConst.setOnClickListener(editConstListener);
    lblApertura.setValue(prismMember.aperture);
    lblApertura.setTag(position);        
    lblApertura.setOnClickListener(editApertureListener);
    lblOffsetV.setValue(prismMember.offsetV);
    lblOffsetV.setTag(position);        
    lblOffsetV.setOnClickListener(editOffsetListener);

    return convertView;
  }

	//************************************************
	// C.onItemSelected
	//***************************************************************** 
	AdapterView.OnItemSelectedListener typeSelectedListener=new AdapterView.OnItemSelectedListener() {
		// The row comes from the spinner's tag. The entry and archive change only when the chosen
		// position differs from the stored type, so the selection set in getView writes nothing.
		@Override
		public void onItemSelected(AdapterView<?> parent,
				android.view.View v,
           int position,long id) {
    	//Quale è la riga in cui è avvenuto l'evento?
    	Integer ipos=(Integer)((Spinner)parent).getTag();
    	// iroweff ends up equal to the tag in both branches; a tag of 0 leaves it at 0.
    	int iroweff=0;
    	if (ipos.intValue()!=0)
    		iroweff=ipos.intValue();

    	PrismEntry prismMember=items.get(iroweff);
    	
      if (position!=prismMember.type-1) {
      	// La posizione selezionata è diversa da quella precedente..
      	//  aggiorniamo la struttura e il db.
      	prismMember.type=position+1;
      	// Position p is stored as type p+1; for example, position 0 becomes type 1, matching the
      	// offset used in getView.
      	NativeLibGmw6cmsa.PrismArchive_SetPrismType(prismMember.prismId,prismMember.type);
        items.set(iroweff,prismMember);
        // Redraws so the row's type icon follows the new type.
        notifyDataSetChanged();
      }
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
		}
	};

	//************************************************
	// C.OnClickListener
	//***************************************************************** 
	protected ThrottledClickListener selectImageListener=new ThrottledClickListener() {
		// Makes the tapped row current: it clears the flag on the row at currPrism, sets it on the
		// tapped row, then stores the new index in the archive and in currPrism. currPrism must be
		// a valid index into items here, and tapping the row that is already current does nothing.
		@Override
		public void onThrottledClick(final View v) {
			//Quale è la riga in cui è avvenuto l'evento?
			int iroweff=(Integer)v.getTag();
			PrismEntry prismMember=items.get(iroweff);
			int id=v.getId();

      if (id==R.id.row_prism_imgCur) {
      	if (!prismMember.current) {
					//Stacchiamo il vecchio prisma "current"
      		prismMember=items.get(currPrism);
      		prismMember.current=false;
					items.set(currPrism,prismMember);
					// E spostiamo CURRENT all'interno dell'array!
					prismMember=items.get(iroweff);
          prismMember.current=true;
          items.set(iroweff,prismMember);
					adapter.notifyDataSetChanged();
					//Aggiorniamo l'archivio
					NativeLibGmw6cmsa.PrismArchive_SetCurrPrismNum(iroweff);
					currPrism=iroweff;
      	}
      }
		}
	};

	//*****************************************************************************
  //** C.OnClickListener
  //*****************************************************************************
  View.OnClickListener selectRowListener=new View.OnClickListener() {
  	// Keeps at most one row checked. With row 0 checked, tapping row 2 unchecks row 0, toggles row
  	// 2 on and sets selectedPrism to 2; tapping row 2 again toggles it off and selectedPrism
  	// returns to -1.
  	@Override
  	public void onClick(View v) {
    	//Quale è la riga in cui è avvenuto l'evento?
    	int iroweff=((Integer)v.getTag()).intValue();
    	PrismEntry prismMember=items.get(iroweff);
    	int id=v.getId();
 
      if (id==R.id.row_prism_chkSel) {
      	// Si è deselezionato il precedente e selezionato quello nuovo.
      	if ((selectedPrism!=iroweff)&&(selectedPrism!=-1)) {
      		// Deseleziona la riga selezionata in precedenza
  				PrismEntry oldSelect=items.get(selectedPrism);
  				oldSelect.selected=false;
        	items.set(selectedPrism,oldSelect);
      	}
      	//Ora applicare la selezione alla riga
      	prismMember.selected=!prismMember.selected;
        items.set(iroweff,prismMember);
	  		adapter.notifyDataSetChanged();
	  		// selectedPrism must be set before updateButtons, which reads it.
	  		selectedPrism=(prismMember.selected ? iroweff : -1);
				updateButtons();
      }
    }
  };

	//*****************************************************************************
  //** C.OnClickListener
  //*****************************************************************************
  ThrottledClickListener editNameListener=new ThrottledClickListener() {
    // Records the row and view, then passes the label text and code 0 to launchActivity; code 0 is
    // the name branch of setValueFromText, reached again through onCommandSelected.
    @Override
    public void onThrottledClick(final View v) {
    	editingRow=((Integer)v.getTag()).intValue();
    	
    	TextView lblEd=(TextView)v;
    	String valueText=lblEd.getText().toString();

    	editingView=v;
    	launchActivity(valueText,0,editingView,true,JDlgPrismMgr.this);
    }
  };

	//*****************************************************************************
  //** C.OnClickListener
  //*****************************************************************************
  ThrottledClickListener editHeightListener=new ThrottledClickListener() {
    // Same as the name edit, with code 4, which setValueFromText parses as a medium-size distance
    // into height.
    @Override
    public void onThrottledClick(final View v) {
    	editingRow=((Integer)v.getTag()).intValue();
    	
    	TextView lblEd=(TextView)v;
    	String valueText=lblEd.getText().toString();

    	editingView=v;
    	launchActivity(valueText,4,editingView,true,JDlgPrismMgr.this);
    }
  };

	//*****************************************************************************
  //** C.OnClickListener
  //*****************************************************************************
  ThrottledClickListener editConstListener=new ThrottledClickListener() {
    // Same as the name edit, with code 5, which setValueFromText parses as a plain double into the
    // constant.
    @Override
    public void onThrottledClick(final View v) {
    	editingRow=((Integer)v.getTag()).intValue();
    	
    	TextView lblEd=(TextView)v;
    	String valueText=lblEd.getText().toString();

    	editingView=v;
    	launchActivity(valueText,5,editingView,true,JDlgPrismMgr.this);
    }
  };

	//*****************************************************************************
  //** C.OnClickListener
  //*****************************************************************************
  ThrottledClickListener editApertureListener=new ThrottledClickListener() {
    // Same as the name edit, with code 6, which setValueFromText parses as a very small distance
    // into aperture.
    @Override
    public void onThrottledClick(final View v) {
    	editingRow=((Integer)v.getTag()).intValue();
    	
    	TextView lblEd=(TextView)v;
    	String valueText=lblEd.getText().toString();

    	editingView=v;
    	launchActivity(valueText,6,editingView,true,JDlgPrismMgr.this);
    }
  };

	//*****************************************************************************
  //** C.OnClickListener
  //*****************************************************************************
  ThrottledClickListener editOffsetListener=new ThrottledClickListener() {
    // Same as the name edit, with code 7, which setValueFromText parses as a very small distance
    // into offsetV.
    @Override
    public void onThrottledClick(final View v) {
    	editingRow=((Integer)v.getTag()).intValue();
    	
    	TextView lblEd=(TextView)v;
    	String valueText=lblEd.getText().toString();

    	editingView=v;
    	launchActivity(valueText,7,editingView,true,JDlgPrismMgr.this);
    }
  };

	//*****************************************************************************
  //** getDrawableFromType
  //*****************************************************************************
  private Drawable getDrawableFromType(int type) {
    // Type codes 1 to 6 select the type icons; 0 and any other value fall back to uncurrentIcon.
    if (type==0) {
      return uncurrentIcon;
    }
    else
  	if (type==1) {
    	return prismaIcon;
    }
  	else
  		if (type==2) {
  			return prismRoundIcon;
  		}
  		else
  			if (type==3) {
  				return prismNoPrismaIcon;
  			}
  			else
  				if (type==4) {
  					return prismNoPrismaLunIcon;
  				}
  				else
  					if (type==5) {
  						return targetIcon;
  					}
  					else
  						if (type==6) {
    						return sphereIcon;
  						}
  						else {
  							return uncurrentIcon;
  						}
  }
  
	//*****************************************************************************
  //** setValueFromText
  //*****************************************************************************
  public void setValueFromText(String valueText,int id) {
    
    // Applies text returned for editingRow. The name is stored as given. The numeric fields are
    // parsed by the native unit helper with the unit class and size used for their column headers,
    // and each new value is written to the archive by prism id. A code with no branch changes
    // nothing but still redraws.
    PrismEntry prismMember=items.get(editingRow);
    
    if (id==0) {
      prismMember.name=valueText;
      NativeLibGmw6cmsa.PrismArchive_SetPrismName(prismMember.prismId,valueText);
    }
  	else
  		if (id==4) {
  			prismMember.height=NativeLibGdk0lang.MeasUnitUtils_StringToValue(valueText,NativeLibGdk0lang.enumMeasUnitValue.eMuvDist.m_iValue,
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,false);
  			NativeLibGmw6cmsa.PrismArchive_SetPrismHeight(prismMember.prismId,prismMember.height);
    	}
  		else
  			if (id==5) {
  				prismMember.constant=NativeLibGdk0lang.MeasUnitUtils_StringToValue(valueText,NativeLibGdk0lang.enumMeasUnitValue.eMuvDouble.m_iValue,
					NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,NativeLibGdk0lang.enumMeasUnitSize.eMusMedium.m_iValue,false);
      		NativeLibGmw6cmsa.PrismArchive_SetPrismConst(prismMember.prismId,prismMember.constant);
    		}
    		    	else
      			if (id==6) {
      				prismMember.aperture=NativeLibGdk0lang.MeasUnitUtils_StringToValue(valueText,NativeLibGdk0lang.enumMeasUnitValue.eMuvDist.m_iValue,
    					NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue,NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue,false);
        			NativeLibGmw6cmsa.PrismArchive_SetPrismAperture(prismMember.prismId,prismMember.aperture);
      			}
      			else
          		if (id==7) {
          			prismMember.offsetV=NativeLibGdk0lang.MeasUnitUtils_StringToValue(valueText,NativeLibGdk0lang.enumMeasUnitValue.eMuvDist.m_iValue,
    					NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue,NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall.m_iValue,false);
          			NativeLibGmw6cmsa.PrismArchive_SetPrismOffsetV(prismMember.prismId,prismMember.offsetV);
          		}

    // Puts back the same object that was changed in place above.
    items.set(editingRow,prismMember);
	  adapter.notifyDataSetChanged();
	}
	
}

//*****************************************************************************
//** onCommandSelected
//*****************************************************************************
@Override
public void onCommandSelected(String valueText,int id) {
	// Forwards the edited text and its field code to the adapter; the row comes from the
	// editingRow set when the edit began.
	adapter.setValueFromText(valueText,id);
}

//*****************************************************************************
//** buttonListener
//*****************************************************************************
ThrottledClickListener buttonListener=new ThrottledClickListener() {
  // Dispatches on the clicked view id to New, Delete, Up, Down or OK; any other id does nothing.
  @Override
  public void onThrottledClick(final View v) {
  	final int id=v.getId();
  	boolean isNew=(id==R.id.prismmgr_btnNew);
  	boolean isDel=(id==R.id.prismmgr_btnDel);
  	final boolean isUp=(id==R.id.prismmgr_btnUp);
  	final boolean isDown=(id==R.id.prismmgr_btnDown);
  	//Il bottone di uscire dal wizard...
  	boolean isOk=(id==R.id.prismmgr_btnOk);

    if (isNew) {
  		// NUOVO PRISMA
  		Intent prismWizard=new Intent(getBaseContext(),JDlgNewPrism.class);
    	// Request code 101 is the one handleNewPrismResult checks for.
    	startActivityForResult(prismWizard,101);
  	}
  	else
  		if (isDel) {
       	//CANCELLA il prisma se ce n'è uno selezionato...
      	int count=adapter.size();
      	// Deleting is refused when only one prism remains or no row is checked; when both hold,
      	// the single-prism message is shown.
      	if ((count==1)||(selectedPrism==-1)) {
      		int messIdx=
      			count==1			
      					? R.string.PrismMgrDelErr1
      							: R.string.PrismMgrDelErr2;
      		AlertDialog.Builder builder=new AlertDialog.Builder(JDlgPrismMgr.this);
      		builder.setTitle(R.string.PrismMgrDelTitle);
      		builder.setMessage(messIdx);
      		builder.setIcon(android.R.drawable.ic_dialog_alert);
      		builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                   // Do nothing, but close the dialog
                  dialog.dismiss();
                 }
                });
      		AlertDialog alert=builder.create();
      		alert.show();
      		return;
      	}
      	else
      		if (selectedPrism!=-1) {
      			AlertDialog.Builder builder=new AlertDialog.Builder(JDlgPrismMgr.this);
      			builder.setTitle(R.string.PrismMgrDelTitle);
      			builder.setMessage(R.string.PrismMgrDelQue);
      			builder.setIcon(android.R.drawable.ic_dialog_alert);
      			builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                   // selectedPrism is an int, so this removes the row at that index; the archive
                   // deletes the same index.
                   adapter.items.remove(selectedPrism);
                   NativeLibGmw6cmsa.PrismArchive_DeletePrismAt(selectedPrism);
                   // Keeps currPrism on a valid row after removal. With 4 rows and current 3,
                   // deleting row 1 makes current 2. With current 2, deleting row 2 makes row 1
                   // current. Deleting row 0 while it is current leaves 0, so the row that moved
                   // up becomes current.
                   if (currPrism>=selectedPrism) {
                  	// Quando si cancella un prisma con un index <currPrism, currPrism va decrementato. 
                  	if (currPrism>0)
                  		currPrism--;
                  	NativeLibGmw6cmsa.PrismArchive_SetCurrPrismNum(currPrism);
                  	PrismListAdapter.PrismEntry prismMember=adapter.items.get(currPrism);
                  	prismMember.current=true;
                  	adapter.items.set(currPrism,prismMember);
                   }
                   // The checked row is gone, so the selection is cleared.
                   selectedPrism=-1;
                   adapter.notifyDataSetChanged();
                  dialog.dismiss();
                 }
                });
      			AlertDialog alert=builder.create();
      			alert.show();
      		}
        //Aggiorniamo i pulsanti
      	updateButtons();
  	}
  	else
  		if (isUp||isDown) {
    	  //RUOTA
    	  // Controllare che la riga possa effettivamente spostarsi
    	  // Intanto se non c'è nessuna riga selezionata....
      	int count=adapter.items.size();
    		// Nothing moves when no row is selected, when Up is pressed on the first row, or when
    		// Down is pressed on the last row. This is the same rule updateButtons uses to
    		// enable the buttons.
    		if (!((selectedPrism==-1)||(isUp&&(selectedPrism==0))||(isDown&&(selectedPrism>=count-1)))) {
    			// Up swaps the checked row with the one above it and Down with the one below. For
    			// selectedPrism 2, Up gives src 1 and dest 2, while Down gives src 2 and dest 3.
    			int src=isUp ? selectedPrism-1 : selectedPrism;
    			int dest=isUp ? selectedPrism : selectedPrism+1;
    			PrismListAdapter.PrismEntry prismMemberSrc=adapter.items.get(src);
    			PrismListAdapter.PrismEntry prismMemberDest=adapter.items.get(dest);
  				//Attraverso adapter.items copiamo l'array su se stesso...
					adapter.items.set(src,prismMemberDest);
					adapter.items.set(dest,prismMemberSrc);
					adapter.notifyDataSetChanged();
					//Notifica all'archivio lo spostamento
					NativeLibGmw6cmsa.PrismArchive_SwapPrism(src,dest);
					//Se current era uno dei due...
					if ((currPrism==src)||(currPrism==dest)) {
						// If the current row took part in the swap, currPrism follows it to its
						// new index: with current 1, src 1 and dest 2, current becomes 2.
						currPrism=(currPrism==src ? dest : src);
						NativeLibGmw6cmsa.PrismArchive_SetCurrPrismNum(currPrism);
					}
					// The checked row moved, so selectedPrism moves with it before the buttons are
					// refreshed.
					selectedPrism=isUp ? selectedPrism-1 : selectedPrism+1;
					//Se è stato effettivamente spostato aggiorniamo i pulsanti
					updateButtons();
    		}
  	}
  	else
  		if (isOk) {
  			// The archive is written to file only here; Back finishes without this call.
  			NativeLibGmw6cmsa.PrismArchive_SaveDataIntoFile();
  			setResult(RESULT_OK);
  			finish();
  		}
    }
};

//*****************************************************************************
//** updateButtons
//*****************************************************************************
protected void updateButtons() {
  // With 3 rows, selectedPrism 0 enables Down only, 1 enables both arrows and 2 enables Up only;
  // -1 disables Delete, Up and Down.
  newButton.setEnabled(true);
  deleteButton.setEnabled(selectedPrism!=-1);
  
  // bottone Up..
  // In negativo perchè selectedPrism parte da -1
  boolean enable=selectedPrism>0;
  upButton.setEnabled(enable);
  // Disabled arrows are also dimmed to alpha 0.2.
  upButton.setAlpha(enable ? 1.0f : 0.2f);
  
  // bottone Down..
  // In positivo perchè selectedPrism può finire ad un valore<prismCount
  enable=selectedPrism!=-1&&selectedPrism<adapter.items.size()-1;
  downButton.setEnabled(enable);
  downButton.setAlpha(enable ? 1.0f : 0.2f);
  
  okButton.setEnabled(true);
}

//*****************************************************************************
//** onSaveInstanceState
//*****************************************************************************
@Override
public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// The adapter adds its rows and indexes to the same Bundle that onCreate later passes to its
	// restoring constructor.
	adapter.saveState(outState);
}

//*****************************************************************************
//** onActivityResult
//*****************************************************************************
@Override
public void onActivityResult(int requestCode,int resultCode,Intent intent) {
	super.onActivityResult(requestCode,resultCode,intent);
	
	// The adapter ignores results other than request 101 with RESULT_OK.
	adapter.handleNewPrismResult(requestCode,resultCode,intent);
	
	if (resultCode==RESULT_OK) {
		// Buttons are refreshed after any successful result, whatever its request code.
		updateButtons();
	}
}

//*****************************************************************************
//** onBackPressed
//*****************************************************************************
@Override
public void onBackPressed() {
	// Before finishing, the archive's current-prism number is set back to savedCurrPrism. No
	// result is set here, unlike the OK button, so the caller gets the default RESULT_CANCELED.
	NativeLibGmw6cmsa.PrismArchive_DoSetPrismArchiveType();
	NativeLibGmw6cmsa.PrismArchive_SetCurrPrismNum(savedCurrPrism);
	finish();
}

}
