/*
 * Edit page for one GPS point held in native memory, whose handle arrives in the arguments as
 * pItemData. onCreateView fills a working vector with the point's codes, then shows group, name,
 * description, latitude, longitude, antenna altitude and elevations, taken either from the native
 * point or from strings kept by onSaveInstanceState. loadTmpCodes, applyTmpCodes and resetDescr
 * move codes between that vector and other native vectors. save writes name, description and
 * antenna altitude back, recomputes plane coordinates in storeCoords, and sends the codes either
 * to the caller's temporary vector or into the point itself.
 */
package lannebex.mercurio.gpsbase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lannebex.mercurio.basesupport.component.JAutoFromFileDescrEditTextView;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.label.GStaticLat;
import lannebex.mercurio.basesupport.component.label.GStaticLon;
import lannebex.mercurio.basesupport.component.label.GStaticQuote;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGc2cogr;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgis;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class PunGpsEditFragment
  extends GpsBaseFragment
{
  protected TextView mGroupName;
  protected GStaticLat mLatitude;
  protected GStaticLon mLongitude;
  protected GEditQuote mAltAnt;
  protected GStaticQuote mQuotaDaTerr;
  protected GStaticQuote mQuotaCf;
  /**
   * Working vector of code data owned by this fragment, allocated with the fragment and freed at
   * the end of save.
   */
  private long pnVecTmpCd = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
  
  @Override
  public boolean canGoBack()
  {
    // Going back is allowed only when validateCodeName returns false.
    return !validateCodeName();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    long pItemData = getArguments().getLong("pItemData");
    boolean bIsTmpPnt = getArguments().getBoolean("bIsTmpPnt");
    // A temporary point takes its codes from the caller's vector pCodeTmpData; a stored point has
    // them extracted from the native item. Either way the working vector is filled before
    // super.onCreateView runs.
    if (bIsTmpPnt)
    {
      long tmp =  getArguments().getLong("pCodeTmpData");
      NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy( tmp, pnVecTmpCd );
    }
    else
    {
      NativeLibGmw2dtgn.FCodeUtils_GetEgnCodesTmpData(pItemData, pnVecTmpCd );
    }
    
    View view = super.onCreateView(inflater, container, savedInstanceState);
    

    String strTitolo = getResources().getString( R.string.ModifyData_DlgTitle) + " - " +
                       getResources().getString( R.string.PunGps_DlgTitle);
    getActivity().setTitle(strTitolo);
    
    mGroupName = (TextView)view.findViewById( R.id.pungps_pagepun_txtGrp );
    mLatitude = (GStaticLat)view.findViewById( R.id.pungps_pagepun_txtLat );
    mLongitude = (GStaticLon)view.findViewById( R.id.pungps_pagepun_txtLong );
    mQuotaCf = (GStaticQuote)view.findViewById( R.id.pungps_pagepun_txtQuotaAnt );
    mQuotaDaTerr = (GStaticQuote)view.findViewById( R.id.pungps_pagepun_txtQuotaTerr );
    mAltAnt = (GEditQuote)view.findViewById( R.id.pungps_pagepun_edtAltAnt );
    
    // On a first creation values come from the native point; after a recreation the texts saved in
    // onSaveInstanceState are restored under the same keys without reading native data.
    if( null == savedInstanceState )
    {
      long pLibGps = NativeLibGmw8flce.GetLibGps();
    
      int[] nCurPun = new int[2];
      // Fills nCurPun with the point's indices; only element 0, the group index, is used to fetch
      // the group.
      NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(pLibGps, pItemData, nCurPun);
    
      long pGrpTmp = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGps, nCurPun[0]);
      String strNomeGrp = NativeLibGmw3dtgp.GrpGps_GetNomeGrp(pGrpTmp);
      mGroupName.setText(strNomeGrp);
      
      nameEdit.setText( NativeLibGmw2dtgn.Egn_GetNome( pItemData  ) );
      descrEdit.setText( NativeLibGmw2dtgn.Egn_GetSecScri( pItemData  ) );
    
      mLatitude.setValue (NativeLibGmw3dtgp.PunGps_GetLat (pItemData) );
      mLongitude.setValue (NativeLibGmw3dtgp.PunGps_GetLong (pItemData) );
      double dElevCF = NativeLibGmw3dtgp.PunGps_GetElev (pItemData);
      
      double dAltAnt = NativeLibGmw3dtgp.PunGps_GetAltAnt (pItemData);
      // 1.7E200 marks an undefined value
      double dQuotaTerr = NativeLibMercurio.isWithinLimit( dElevCF) && NativeLibMercurio.isWithinLimit(dAltAnt) ? dElevCF - dAltAnt : 1.7E200;
      mQuotaCf.setValue (dElevCF);
      mQuotaDaTerr.setValue (dQuotaTerr);
      mAltAnt.setValue (dAltAnt);
    }
    else
    {
      mGroupName.setText( savedInstanceState.getString("sNomeGrp") );
      mLatitude.setText( savedInstanceState.getString("sLatit") );
      mLongitude.setText( savedInstanceState.getString("sLongit") );
      mQuotaCf.setText( savedInstanceState.getString("sQuotaCf") );
      mQuotaDaTerr.setText( savedInstanceState.getString("sQuotaTerr") );
      mAltAnt.setTextValue( savedInstanceState.getString("sAltAnt") );
    }
    // Antenna altitude can be edited only for points that are not temporary.
    mAltAnt.setEnabled( !bIsTmpPnt);
    
    descrEdit.setType(JAutoFromFileDescrEditTextView.Mode.eEdit);
    
    // Runs last so it acts on widgets that were just filled.
    applyEditableState();
    return view;
  }
  
  @Override
  public String getDescrText()
  {
    // Reads the description stored in the native item, not the text currently in the field.
    return NativeLibGmw2dtgn.Egn_GetSecScri( getArguments().getLong("pItemData") );
  }
  
  /**
   * Recomputes the point's plane coordinates from latitude, longitude, elevation and antenna
   * altitude with the converter of the point's group. Nothing is written when GrpGps_IsCdElabValid
   * is false; if any input is out of limits or the conversion fails, all three coordinates get
   * 1.7E200.
   */
  public void storeCoords( long pItem )
  {
    
    int[] nCurPun = new int[2];
    long pLibGps = NativeLibGmw8flce.GetLibGps();
    NativeLibGmw3dtgp.LibGps_GetIndiciDiPun(pLibGps, pItem, nCurPun);
    long pGrpTmp = NativeLibGmw3dtgp.LibGps_GetGrpAt(pLibGps, nCurPun[0]);
    long pConvCoord = NativeLibGmw3dtgp.GrpGps_GetConvCoord(pGrpTmp);
    
    double dLatit = NativeLibGmw3dtgp.PunGps_GetLat( pItem );
    double dLongit = NativeLibGmw3dtgp.PunGps_GetLong(pItem);
    double dElevCF = NativeLibGmw3dtgp.PunGps_GetElev(pItem);
    double dAltAnt = NativeLibGmw3dtgp.PunGps_GetAltAnt(pItem);
    // Receives the three converted coordinates, passed to Egn_SetCoord in the same order.
    double nvNord[] = new double[3];
    
    if( NativeLibGmw3dtgp.GrpGps_IsCdElabValid( pGrpTmp ) )
    {
      if( NativeLibMercurio.isWithinLimit( dLatit ) && NativeLibMercurio.isWithinLimit( dLongit ) && 
          NativeLibMercurio.isWithinLimit( dElevCF) && NativeLibMercurio.isWithinLimit(dAltAnt) )
      {
        if(NativeLibGc2cogr.ConvCoord_GrafGpsToPlanAtt( pConvCoord,  dLatit, dLongit, dElevCF, dAltAnt, nvNord, false) )
        {
          NativeLibGmw2dtgn.Egn_SetCoord(pItem, nvNord[0], nvNord[1], nvNord[2]);
        }
        else
        {
          // undefined coordinates
          NativeLibGmw2dtgn.Egn_SetCoord(pItem, 1.7E200, 1.7E200, 1.7E200);
        }
      }
      else
      {
        NativeLibGmw2dtgn.Egn_SetCoord(pItem, 1.7E200, 1.7E200, 1.7E200);
      }
    }
  }
  
  @Override
  public String getThemeName()
  {
    long pItemdata = getArguments().getLong("pItemData");
    long pEntVert = NativeLibGmw2dtgn.Egn_GetEntVert( pItemdata );
    String strThemeName = "";
    // A zero handle from Egn_GetEntVert leaves the theme name empty; otherwise the entity, then
    // its theme, are looked up to get the name.
    if( pEntVert != 0 )
    {
      long pLibGisTmp = NativeLibGmw8flce.GetLibGis();
      long pTmpEnt = NativeLibGmw2dtgis.LibGis_GetEnt( pLibGisTmp, pEntVert );
      long pTmpThemeX = NativeLibGmw2dtgis.LibGis_GetThemeFromEnt( pLibGisTmp, pTmpEnt );
      strThemeName = NativeLibGmw2dtgis.LibGis_GetThemeNameFromTheme( pLibGisTmp, pTmpThemeX );
    }
    return strThemeName;
  }
  
  @Override
  public long getNoteHandle()
  {
    long pItemdata = getArguments().getLong("pItemData");
    // Writes the name currently in the field into the native item and sets the cloud item from the
    // arguments before handing out the item handle.
    NativeLibGmw2dtgn.Egn_SetNome( pItemdata, nameEdit.getText().toString());
    setCloudItem( getArguments().getLong("pCloudItem"));
    return pItemdata;
  }

  @Override
  public void refreshNote()
  {
    
  }
  @Override
  public void save()
  {
    // Nothing is written until isReady reports true.
    if( !isReady() )
    {
      return;
    }
    long pLibGps = NativeLibGmw8flce.GetLibGps();
    // The sentinel on the GPS library's source event is created first and deleted as the last
    // step, so it spans every native change below.
    long pEvtSentinel = NativeLibGdk0lang.SourceEventSentinel_CreateInstance( NativeLibGmw3dtgp.LibGps_GetGpsSourceEvent( pLibGps ));
    
    long pItemData = getArguments().getLong( "pItemData");

    // saveDescr and resetDescr run before the saved name and description are read; resetDescr here
    // also collects the edited codes into pnVecTmpCd.
    saveDescr();
    resetDescr();
    String sTmpName = getSavedName();

    
    String sTmpDescr = getSavedDescr();
    
    
    NativeLibGmw2dtgn.Egn_SetNome( pItemData, sTmpName );
    NativeLibGmw2dtgn.Egn_SetSecScri( pItemData, sTmpDescr );
    
    double dAltAnt = mAltAnt.getValue();
    // The antenna altitude must be stored before storeCoords, which reads it back from the item to
    // compute the coordinates.
    NativeLibGmw3dtgp.PunGps_SetAltAnt( pItemData, dAltAnt );
    storeCoords( pItemData );
    // A temporary point returns its codes to the caller's vector; a stored point has them written
    // into the item.
    if( getArguments().getBoolean("bIsTmpPnt")
     )
    {
      
      long ptr = getArguments().getLong("pCodeTmpData");
      NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(  pnVecTmpCd, ptr);
    }
    else
    {
      NativeLibGmw2dtgn.FCodeUtils_UpdateEgnCodes(pItemData, pnVecTmpCd);
    }
    // The point is flagged modified and passed to LibGps_SaveTmpPunGps only after every field and
    // code update.
    NativeLibGmw3dtgp.LibGps_SetModifiedFlag(pLibGps, true);
    NativeLibGmw3dtgp.LibGps_SaveTmpPunGps( pLibGps, pItemData );

    // Frees the working code vector allocated with the fragment.
    NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete( pnVecTmpCd );
    NativeLibGdk0lang.SourceEventSentinel_DeleteInstance( pEvtSentinel );

  }
  @Override
  public void onInfoClicked()
  {
  }
    
  @Override
  public void onSaveInstanceState( Bundle outState )
  {
    super.onSaveInstanceState( outState );
    // Stores the displayed texts under the keys onCreateView reads back; mAltAnt uses getTextValue
    // to match setTextValue there.
    outState.putString( "sNomeGrp",  mGroupName.getText().toString());
    outState.putString( "sLatit",  mLatitude.getText().toString() );
    outState.putString( "sLongit",  mLongitude.getText().toString());
    outState.putString( "sQuotaCf",  mQuotaCf.getText().toString() );
    outState.putString( "sQuotaTerr",  mQuotaDaTerr.getText().toString() );
    outState.putString( "sAltAnt",  mAltAnt.getTextValue());
  }
  
  /**
   * Disables the page when CCloudManager_IsEditable is false for pCloudItem from the arguments;
   * when it is true the method returns before touching any widget.
   */
  private void applyEditableState()
  {
    final long pCloudItem = getArguments().getLong("pCloudItem");
    boolean editable = NativeLibGmw2dtgn.CCloudManager_IsEditable( pCloudItem );
    if(true == editable)
    {
      return;
    }

    mGroupName.setEnabled( editable );
    nameEdit.setEnabled( editable );
    gisButton.setEnabled( editable );

    // Past the early return editable is false, so iDrop is 0 and the dropdowns below get zero
    // height.
    int iDrop = editable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
    
    descrEdit.setEnabled( editable );
    descrEdit.setDropDownHeight( iDrop );
    descrButton.setEnabled( editable );

    codeEdit.setEnabled( editable );
    codeEdit.setDropDownHeight( iDrop );
    
    lineAreaEdit.setEnabled( editable );
    lineAreaEdit.setDropDownHeight( iDrop );

    varTypeSpinner.setEnabled( editable );
    codeButton.setEnabled( editable );
    
    mLatitude.setEnabled( editable );
    mLongitude.setEnabled( editable );
    mQuotaCf.setEnabled( editable );
    mQuotaDaTerr.setEnabled( editable );
    mAltAnt.setEnabled( editable );
  }

  @Override
  public void initViews()
  {
    // Supplies the layout and view ids the base class works with; infoButtonViewId alone gets -1
    // instead of a resource id.
    layoutId = R.layout.lgb_fragment_mercurio_pungps_pagepun;
    nameViewId = R.id.pungps_pagepun_edtNome; 
    descrViewId = R.id.pungps_pagepun_edtDesc; 
    infoButtonViewId = -1;
    gisButtonViewId = R.id.pungps_pagepun_btnNote; 
    descrButtonViewId = R.id.pungps_pagepun_btnDesc; 
    codeSummaryViewId = R.id.pungps_pagepun_edtCodeSummary;
    codeButtonViewId = R.id.pungps_pagepun_btnCode; 
    codeViewId = R.id.pungps_pagepun_cmbCode; 
    lineAreaViewId = R.id.pungps_pagepun_cmbLw; 
    spinnerViewId = R.id.pungps_pagepun_cmbVrtType; 
    codeDescViewId = R.id.pungps_pagepun_lblLw; 
  }
  
  @Override
  public boolean allowAutoFill()
  {
    // Auto fill is offered only for temporary points.
    return getArguments().getBoolean("bIsTmpPnt");
  }

  @Override
  public void loadTmpCodes(long data)
  {
    // Copies the fragment's working codes into data, with the argument order used in save.
    NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy( pnVecTmpCd, data);
  }

  @Override
  public void applyTmpCodes(long data)
  {
    // Copies data into the fragment's working codes, replacing what they held.
    NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy( data, pnVecTmpCd);
  }

  @Override
  public void applyThemeName(String newThemeName)
  {
  }
  
  @Override
  public void resetDescr()
  {
    super.resetDescr();
    // After the base reset the codes are gathered into the working vector, so save writes the
    // edited codes.
    collectCodes(pnVecTmpCd);

  }
}
