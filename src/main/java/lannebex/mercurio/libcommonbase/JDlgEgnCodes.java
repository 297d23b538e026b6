/*
 * Lets the user edit a list of code rows, each holding a code, a linework or area name and a
 * vertex type, stored in a native temporary-code vector whose handle arrives in the "vTmpCodes"
 * extra. On create, rebuildRows turns that vector into rows through addRow, which appends a
 * RowState to CodeRowAdapter and a CodeAdapters entry to rowData at the same index; every add and
 * remove must touch both lists. OK validates each row with fillTmpCode and checkDuplicate, then
 * copies the result into the caller's vector, while Cancel and Back return the handle unchanged.
 * The library button opens a code library dialog on a cloned library. Its result commits the
 * changes, saves a temp file in the background, drops rows whose code vanished or changed type,
 * and rebuilds the list.
 */
package lannebex.mercurio.libcommonbase;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import lannebex.mercurio.basesupport.ActionBarActivity;
import lannebex.mercurio.basesupport.PairArrayAdapter;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.CancelableProgressDialog;
import lannebex.mercurio.basesupport.component.CustomToast;
import lannebex.mercurio.basesupport.component.GButton;
import lannebex.mercurio.basesupport.component.GCheckBox;
import lannebex.mercurio.basesupport.component.GSpinner;
import lannebex.mercurio.basesupport.component.JAutoFromFileEditTextView;
import lannebex.mercurio.libcad.JDlgEgnDis;
import lannebex.mercurio.main.ICadInterface;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn.enumCodeType;
import lannebex.mercurio.wrapper.NativeLibGmw2dtgn.enumCodeVrtType;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

import java.util.ArrayList;

public class JDlgEgnCodes
   extends ActionBarActivity implements ICadInterface
{
   protected ListView listView;
   protected GButton  btnDel, btnAdd, btnLibrary, btnCancel, btnOk;
   /**
    * Arrays passed to the library dialog. origCodes gets a single slot only when the library holds
    * at least one code, and newCodes is an element-by-element copy of the same length. libCodes is
    * the handle of the cloned library, 0 when no clone is pending.
    */
   long[]             origCodes, newCodes;
   long               libCodes;
   
   /**
    * Adds a row for the library's first code (index 0), with an empty name and no vertex type;
    * when the library is empty it shows an error toast and adds nothing.
    */
   ThrottledClickListener addListener = new ThrottledClickListener()
   {
      @Override
      public void onThrottledClick(View v)
      {
         long hFce = NativeLibGmw8flce.GetLibCodes();
         if (NativeLibGmw2dtgn.LibCodes_GetNumCodes(hFce) <= 0)
         {
            CustomToast.makeErrorToast(JDlgEgnCodes.this, R.string.ToastMsgErrCodeArchiveEmpty, Toast.LENGTH_LONG).show();
            return;
         }
         long hTmpCode = NativeLibGmw2dtgn.LibCodes_GetCodeAt(hFce, 0);
         long hTmpData = NativeLibGmw2dtgn.TEgnCodeTmpData_New();
         NativeLibGmw2dtgn.TEgnCodeTmpData_SetCode(hTmpData, hTmpCode);
         NativeLibGmw2dtgn.TEgnCodeTmpData_SetName(hTmpData, "");
         NativeLibGmw2dtgn.TEgnCodeTmpData_SetVrtType(hTmpData, NativeLibGmw2dtgn.enumCodeVrtType.eCvtNone.m_iValue);
         // addRow only reads values out of hTmpData and stores adapter positions, so the temporary
         // object can be deleted right after the call.
         addRow(-1, hTmpData);
         NativeLibGmw2dtgn.TEgnCodeTmpData_Delete(hTmpData);
      }
   };
   
   /**
    * Walks rows from last to first so that removing one does not shift the indices of rows not yet
    * visited. For example, with rows 0 to 3 and rows 1 and 3 checked, row 3 goes first and then
    * row 1, leaving old rows 0 and 2. rowData is removed at the same index so it stays paired with
    * the adapter rows.
    */
   ThrottledClickListener delListener = new ThrottledClickListener()
   {
      @Override
      public void onThrottledClick(View v)
      {
         for (int iRow = rowAdapter.getCount() - 1; iRow >= 0; iRow--)
         {
            CodeRowAdapter.RowState rs = rowAdapter.rows.get(iRow);
            if (rs.selected)
            {
               rowData.remove(iRow);
               rowAdapter.removeRow(iRow);
            }
         }
      }
   };
   
   ThrottledClickListener libListener = new ThrottledClickListener()
   {
      @Override
      public void onThrottledClick(View v)
      {
         long hFceDocCen = NativeLibGmw8flce.GetDocSymMgr();
         // Clears what an earlier library dialog left, so the clone below starts from a fresh
         // state.
         JDlgEgnCodes.this.libCodes = 0;
         JDlgEgnCodes.this.newCodes = null;
         JDlgEgnCodes.this.origCodes = null;
         long hFce = NativeLibGmw8flce.GetLibCodes();
         if (NativeLibGmw2dtgn.LibCodes_GetNumCodes(hFce) > 0)
            JDlgEgnCodes.this.origCodes = new long[1];
         // The clone call receives origCodes, which is null when the library is empty; newCodes is
         // copied afterwards, so it holds whatever the call left in origCodes.
         JDlgEgnCodes.this.libCodes = NativeLibGmw2dtgn.LibCodes_CloneCodes(hFce, JDlgEgnCodes.this.origCodes);
         Intent intCad = new Intent(JDlgEgnCodes.this, JDlgEgnDis.class);
         intCad.putExtra("EgnListOrig", JDlgEgnCodes.this.origCodes);
         if (JDlgEgnCodes.this.origCodes != null)
         {
            JDlgEgnCodes.this.newCodes = new long[JDlgEgnCodes.this.origCodes.length];
            for (int i = 0; i < JDlgEgnCodes.this.origCodes.length; i++)
               JDlgEgnCodes.this.newCodes[i] = JDlgEgnCodes.this.origCodes[i];
         }
         intCad.putExtra("EgnListNew", JDlgEgnCodes.this.newCodes);
         // The symbol manager and the clone travel as long handles, not as copied data.
         intCad.putExtra("EgnSymbMgr", hFceDocCen);
         intCad.putExtra("EgnLibCodes", JDlgEgnCodes.this.libCodes);
         // 146: request code of the code library dialog
         startActivityForResult(intCad, 146);
      }
   };
   
   /**
    * In multi mode each list row becomes a temporary code object and is validated. The first
    * failing row stops everything: the working vector is deleted and the activity stays open, and
    * the helper has already shown the toast. Rows whose code is 0 are not pushed. Only when every
    * row passes is the working vector copied into tmpCodesVec. In single mode the loop is skipped
    * and the empty working vector is copied.
    */
   ThrottledClickListener okListener = new ThrottledClickListener()
   {
      @Override
      public void onThrottledClick(View v)
      {
         long hTmpCodes = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New(), hTmpData;
         if (JDlgEgnCodes.this.multiMode)
         {
            int iItems = JDlgEgnCodes.this.listView.getCount();
            for (int i = 0; i < iItems; i++)
            {
               hTmpData = NativeLibGmw2dtgn.TEgnCodeTmpData_New();
               if (!fillTmpCode(hTmpData, i))
               {
                  NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(hTmpCodes);
                  return;
               }
               // Each row is checked only against rows already accepted, so of two clashing rows
               // the later one raises the error.
               if (!checkDuplicate(hTmpData, hTmpCodes))
               {
                  NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(hTmpCodes);
                  return;
               }
               if (NativeLibGmw2dtgn.TEgnCodeTmpData_GetCode(hTmpData) != 0)
               {
                  NativeLibGmw2dtgn.TEgnCodeTmpDataVec_PushBackCodeData(hTmpCodes, hTmpData);
                  NativeLibGmw2dtgn.TEgnCodeTmpData_Delete(hTmpData);
               }
            }
         }
         // Copy writes the accepted rows into the vector the caller owns; the working vector is
         // then deleted because only its contents are needed.
         NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(hTmpCodes, JDlgEgnCodes.this.tmpCodesVec);
         NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(hTmpCodes);
         Intent iRes = new Intent();
         iRes.putExtra("vTmpCodes", JDlgEgnCodes.this.tmpCodesVec);
         // The caller gets back the same vector handle it passed in, now holding the edited rows.
         JDlgEgnCodes.this.setResult(Activity.RESULT_OK, iRes);
         JDlgEgnCodes.this.finish();
      }
   };
   
   ThrottledClickListener cancelListener = new ThrottledClickListener()
   {
      @Override
      public void onThrottledClick(View v)
      {
         Intent iRes = new Intent();
         iRes.putExtra("vTmpCodes", JDlgEgnCodes.this.tmpCodesVec);
         // The handle is returned as it is, without copying the rows from the list.
         JDlgEgnCodes.this.setResult(Activity.RESULT_CANCELED, iRes);
         JDlgEgnCodes.this.finish();
      }
   };
   /**
    * rowAdapter.rows and rowData run in parallel: index i of rowData holds the spinner adapters
    * for row i of rowAdapter.
    */
   private CodeRowAdapter rowAdapter;
   private ArrayList<CodeAdapters> rowData;
   /**
    * Native vector handle received from the caller. This activity reads it to build rows and
    * writes it on OK and after library changes.
    */
   protected long          tmpCodesVec = 0;
   protected boolean       multiMode   = true;
   
   /**
    * Handle returned by RegMySelf; 0 means nothing is registered.
    */
   private long            regHandle;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      
      // Registers this instance with the native side under its hash code; onDestroy undoes it.
      regHandle = RegMySelf(hashCode());
      setContentView(R.layout.lcb_activity_mercurio_multicode);
      rowData = new ArrayList<CodeAdapters>();
      
      listView = (ListView) findViewById(R.id.multicode_listCodes);
      btnDel = (GButton) findViewById(R.id.multicode_btnDel);
      btnAdd = (GButton) findViewById(R.id.multicode_btnAdd);
      btnLibrary = (GButton) findViewById(R.id.multicode_btnLibrary);
      btnCancel = (GButton) findViewById(R.id.multicode_btnCanc);
      btnOk = (GButton) findViewById(R.id.multicode_btnOk);
      
      // Both branches read the intent extras the same way. On re-creation the rows are rebuilt
      // from the native vector, not from the saved bundle.
      if (savedInstanceState == null)
      {
         tmpCodesVec = getIntent().getLongExtra("vTmpCodes", 0);
         multiMode = getIntent().getBooleanExtra("bMultiCodes", true);
         rowAdapter = new CodeRowAdapter(this);
      }
      else
      {
         tmpCodesVec = getIntent().getLongExtra("vTmpCodes", 0);
         multiMode = getIntent().getBooleanExtra("bMultiCodes", true);
         rowAdapter = new CodeRowAdapter(this);
      }
      btnAdd.setOnClickListener(addListener);
      btnDel.setOnClickListener(delListener);
      btnLibrary.setOnClickListener(libListener);
      btnCancel.setOnClickListener(cancelListener);
      btnOk.setOnClickListener(okListener);
      
      // Rows are filled before the adapter is attached to the list.
      if (multiMode)
         fillMultiRows();
      else
         fillSingleRows();
      listView.setAdapter(rowAdapter);
   }
   
   /**
    * find the first occurrence of a string in one of the two adapters, return its position.
    * 
    * @param sAdapter
    *           may be null, if not find the string in this adapter.
    * @param pAdapter
    *           may be null, if not it is searched instead of sAdapter.
    * @param iExcludeInd
    *           If the string is first found at this index, -1 is returned.
    *           Set iExcludeInd to -1 to avoid.
    * @param sSearch
    *           The string to find.
    * @return first position where found, or -1 if not found (or if excluded)
    */
   public int findIndexOf(ArrayAdapter<String> sAdapter, PairArrayAdapter<Integer> pAdapter, int iExcludeInd,
         String sSearch)
   {
      int iItems = 0;
      if (pAdapter != null)
         iItems = pAdapter.getCount();
      else if (sAdapter != null)
         iItems = sAdapter.getCount();
      // When both adapters are null, iItems stays 0 and the result is -1.
      for (int i = 0; i < iItems; i++)
      {
         String sStr = "";
         if (pAdapter != null)
            sStr = pAdapter.getItem(i).first;
         else if (sAdapter != null)
            sStr = sAdapter.getItem(i).toString();
         // Comparison is exact and case-sensitive, and only the first match counts. With items A,
         // B, A, an exclude index of 0 and a search for "A", the first match is at 0, so the
         // result is -1 even though index 2 also matches.
         if (sStr.compareTo(sSearch) == 0)
         {
            if (i == iExcludeInd)
               return -1;
            return i;
         }
      }
      return -1;
   }
   
   /**
    * Returns the IDs in library order, so a position in a code adapter built from this list equals
    * the code's index in the library.
    */
   public ArrayList<String> getCodeIds()
   {
      ArrayList<String> sNames = new ArrayList<String>();
      long hFce = NativeLibGmw8flce.GetLibCodes();
      int numCodes = NativeLibGmw2dtgn.LibCodes_GetNumCodes(hFce);
      for (int i = 0; i < numCodes; i++)
      {
         long pCode = NativeLibGmw2dtgn.LibCodes_GetCodeAt(hFce, i);
         sNames.add(NativeLibGmw2dtgn.Code_GetCodeId(pCode));
      }
      return sNames;
   }
   
   /**
    * Returns the names of the library's lineworks for a linework code, or of its areas for an area
    * code. For point or other code types, and for pCode 0, the list is empty.
    */
   public ArrayList<String> listCodeNames(long pCode)
   {
      ArrayList<String> sNames = new ArrayList<String>();
      if (pCode == 0)
         return sNames;
      long hFce = NativeLibGmw8flce.GetLibCodes();
      long pObj;
      if (NativeLibGmw2dtgn.Code_GetCodeType(pCode) == NativeLibGmw2dtgn.enumCodeType.eCtLinework.m_iValue)
      {
         long[] pLines = NativeLibGmw2dtgn.LibCodes_FindCodeLineworks(hFce, pCode);
         for (int i = 0, iLength = pLines.length; i < iLength; i++)
         {
            pObj = pLines[i];
            sNames.add(NativeLibGmw2dtgn.CodeLinework_GetName(pObj));
         }
      }
      else if (NativeLibGmw2dtgn.Code_GetCodeType(pCode) == NativeLibGmw2dtgn.enumCodeType.eCtArea.m_iValue)
      {
         long[] pAreas = NativeLibGmw2dtgn.LibCodes_FindCodeAreas(hFce, pCode);
         for (int i = 0, iLength = pAreas.length; i < iLength; i++)
         {
            pObj = pAreas[i];
            sNames.add(NativeLibGmw2dtgn.CodeArea_GetName(pObj));
         }
      }
      return sNames;
   }
   
   public ArrayAdapter<String> createCodeAdapter()
   {
      ArrayList<String> items = getCodeIds();
      return new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
   }
   
   public ArrayAdapter<String> createNameAdapter(long pCode)
   {
      ArrayList<String> sRows = listCodeNames(pCode);
      return new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, sRows);
   }
   
   /**
    * Asks the native side for the allowed vertex types, passing true only for area codes. Each
    * type is stored as a pair of display name and numeric value, so a spinner position can later
    * be mapped back to the value with getItemValue.
    */
   public PairArrayAdapter<Integer> createVrtTypeAdapter(enumCodeType mCodeType)
   {
      PairArrayAdapter<Integer> vAdapter = new PairArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item);
      int[] iVrtTypes = NativeLibGmw2dtgn.FCodeUtils_GetLineworkVrtTypes(mCodeType == enumCodeType.eCtArea);
      for (int i = 0; i < iVrtTypes.length; i++)
      {
         enumCodeVrtType e = enumCodeVrtType.ValtoEnum(iVrtTypes[i]);
         vAdapter.addItem(NativeLibGmw2dtgn.FCodeUtils_ConvertVrtTypeToName(e.m_iValue), e.m_iValue);
      }
      return vAdapter;
   }
   
   /**
    * Turns stored values into spinner positions for one new row. The row is silently dropped when
    * its code ID is not in the current library. Point rows get only a code adapter, with -1 for
    * the name and vertex type positions, and getView hides those widgets.
    */
   public void addRow(int iRow, long hTmpData)
   {
      ArrayAdapter<String> cAdapter = createCodeAdapter();
      int iCodePos = findIndexOf(cAdapter, null, -1, NativeLibGmw2dtgn.TEgnCodeTmpData_GetCodeId(hTmpData));
      if (iCodePos < 0)
         return;
      enumCodeType mType = enumCodeType.ValtoEnum(NativeLibGmw2dtgn.TEgnCodeTmpData_GetCodeType(hTmpData));
      if (mType == enumCodeType.eCtPoint)
      {
         rowData.add(new CodeAdapters(cAdapter, null, null));
         rowAdapter.addRow(mType.m_iValue, iCodePos, -1, -1);
      }
      else
      {
         long pCode = NativeLibGmw2dtgn.TEgnCodeTmpData_GetCode(hTmpData);
         ArrayAdapter<String> lAdapter = createNameAdapter(pCode);
         String sName = NativeLibGmw2dtgn.TEgnCodeTmpData_GetName(hTmpData);
         long hFceCodes = NativeLibGmw8flce.GetLibCodes();
         long pObj;
         boolean bAdd = false;
         
         if (mType == enumCodeType.eCtLinework)
         {
            pObj = NativeLibGmw2dtgn.LibCodes_FindCodeLinework(hFceCodes, sName);
            if (pObj == 0)
               bAdd = true;
         }
         else if (mType == enumCodeType.eCtArea)
         {
            pObj = NativeLibGmw2dtgn.LibCodes_FindCodeArea(hFceCodes, sName);
            if (pObj == 0)
               bAdd = true;
         }
         // A name the library does not know at all is appended so it can still be shown. For
         // example, lineworks L1 and L2 plus a stored name L9 give the list L1, L2, L9 and an
         // iNamePos of 2.
         if (bAdd)
            lAdapter.add(sName);
         int iNamePos = findIndexOf(lAdapter, null, -1, sName);
         PairArrayAdapter<Integer> vAdapter = createVrtTypeAdapter(mType);
         String sVrtType = NativeLibGmw2dtgn.FCodeUtils_ConvertVrtTypeToName(NativeLibGmw2dtgn.TEgnCodeTmpData_GetVrtType(hTmpData));
         // -1 when the stored type's name is not among the allowed types, which hides the vertex
         // type spinner.
         int iVrtType = findIndexOf(null, vAdapter, -1, sVrtType);
         
         rowData.add(new CodeAdapters(cAdapter, lAdapter, vAdapter));
         rowAdapter.addRow(mType.m_iValue, iCodePos, iNamePos, iVrtType);
      }
   }
   
   /**
    * Clears both parallel lists, then adds one row per vector element in order. Elements whose
    * code is no longer in the library are skipped, so the list can be shorter than the vector.
    */
   public void rebuildRows()
   {
      rowData.clear();
      rowAdapter.clearRows();
      int iItems = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(tmpCodesVec);
      for (int i = 0; i < iItems; i++)
      {
         long hTmpData = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetAt(tmpCodesVec, i);
         addRow(i, hTmpData);
      }
   }
   
   public void fillMultiRows()
   {
      rebuildRows();
   }
   
   public void fillSingleRows()
   {
   }
   
   /**
    * These three getters return empty or -1 outside multi mode, which fillTmpCode treats as an
    * empty row.
    */
   public String getRowCode(int iRow)
   {
      if (multiMode)
         return rowAdapter.getCodeName(iRow);
      return "";
   }
   
   public String getRowName(int iRow)
   {
      if (multiMode)
         return rowAdapter.getRowText(iRow);
      return "";
   }
   
   public int vrtTypeAt(int iRow)
   {
      if (multiMode)
         return rowAdapter.getVrtTypeAt(iRow);
      return -1;
   }
   
   /**
    * Fills hTmpData from row iRow and validates it; it returns false after showing a toast. A row
    * with no code selected is reset and accepted, and a code not found by name is rejected.
    * Linework and area rows need a non-empty name. A library object of that name, if one exists,
    * must belong to the same code: naming a row of code A "Fence" fails when "Fence" is a linework
    * of code B. Point rows skip the name and vertex type.
    */
   public boolean fillTmpCode(long hTmpData, int iRow)
   {
      String sCodeName, sRowName;
      
      sCodeName = getRowCode(iRow);
      if (sCodeName.isEmpty())
      {
         NativeLibGmw2dtgn.TEgnCodeTmpData_Reset(hTmpData);
         return true;
      }
      long hFceCodes = NativeLibGmw8flce.GetLibCodes();
      long pCode = NativeLibGmw2dtgn.LibCodes_FindCode(hFceCodes, sCodeName);
      NativeLibGmw2dtgn.TEgnCodeTmpData_SetCode(hTmpData, pCode);
      if (pCode == 0)
      {
         CustomToast.makeErrorToast(JDlgEgnCodes.this, R.string.ToastMsgErrNoCode, Toast.LENGTH_LONG).show();
         return false;
      }
      
      if (NativeLibGmw2dtgn.Code_GetCodeType(pCode) == enumCodeType.eCtLinework.m_iValue
            || NativeLibGmw2dtgn.Code_GetCodeType(pCode) == enumCodeType.eCtArea.m_iValue)
      {
         sRowName = getRowName(iRow);
         NativeLibGmw2dtgn.TEgnCodeTmpData_SetName(hTmpData, sRowName);
         if (sRowName.isEmpty())
         {
            CustomToast.makeErrorToast(JDlgEgnCodes.this, R.string.ToastMsgErrNoName, Toast.LENGTH_LONG).show();
            return false;
         }
         // The type is read back from hTmpData after SetCode, so it reflects the code just looked
         // up.
         if (NativeLibGmw2dtgn.TEgnCodeTmpData_GetCodeType(hTmpData) == enumCodeType.eCtLinework.m_iValue)
         {
            long pTmpDataObj = NativeLibGmw2dtgn.LibCodes_FindCodeLinework(hFceCodes, sRowName);
            if (pTmpDataObj != 0 && NativeLibGmw2dtgn.CodeLinework_GetCode(pTmpDataObj) != pCode)
            {
               CustomToast
                     .makeErrorToast(JDlgEgnCodes.this, R.string.ToastMsgErrLineNameAlreadyUsed, Toast.LENGTH_LONG)
                     .show();
               return false;
            }
         }
         else if (NativeLibGmw2dtgn.TEgnCodeTmpData_GetCodeType(hTmpData) == enumCodeType.eCtArea.m_iValue)
         {
            long pTmpDataObj = NativeLibGmw2dtgn.LibCodes_FindCodeArea(hFceCodes, sRowName);
            if (pTmpDataObj != 0 && NativeLibGmw2dtgn.CodeArea_GetCode(pTmpDataObj) != pCode)
            {
               CustomToast
                     .makeErrorToast(JDlgEgnCodes.this, R.string.ToastMsgErrAreaNameAlreadyUsed, Toast.LENGTH_LONG)
                     .show();
               return false;
            }
         }
         NativeLibGmw2dtgn.TEgnCodeTmpData_SetVrtType(hTmpData, vrtTypeAt(iRow));
      }
      return true;
   }
   
   /**
    * Compares hTmpData with the entries already in hTmpCodes. A point code is a duplicate when the
    * same code handle is already present. A linework or area is a duplicate when an earlier entry
    * of the same code type has the same name, whatever its code, so two linework rows named
    * "Fence" under different codes are rejected. A row with code 0 always passes.
    */
   public boolean checkDuplicate(long hTmpData, long hTmpCodes)
   {
      long pCode = NativeLibGmw2dtgn.TEgnCodeTmpData_GetCode(hTmpData);
      if (pCode == 0)
         return true;
      enumCodeType mCodeType = enumCodeType.ValtoEnum(NativeLibGmw2dtgn.TEgnCodeTmpData_GetCodeType(hTmpData));
      int iRows = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Size(hTmpCodes);
      for (int i = 0; i < iRows; i++)
      {
         if (pCode == NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeAt(hTmpCodes, i)
               && mCodeType == enumCodeType.eCtPoint)
         {
            CustomToast.makeErrorToast(JDlgEgnCodes.this, R.string.ToastMsgErrTwiceCode, Toast.LENGTH_LONG).show();
            return false;
         }
         else if ((mCodeType != enumCodeType.eCtPoint)
               && (mCodeType.m_iValue == NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetCodeType(hTmpCodes, i)
                     && NativeLibGmw2dtgn.TEgnCodeTmpData_GetName(hTmpData).compareTo(
                           NativeLibGmw2dtgn.TEgnCodeTmpDataVec_GetName(hTmpCodes, i)) == 0))
         {
            CustomToast.makeErrorToast(JDlgEgnCodes.this, R.string.ToastMsgErrTwiceCode, Toast.LENGTH_LONG).show();
            return false;
         }
      }
      return true;
   }
   
   /**
    * Back behaves like Cancel: the handle goes back unchanged with RESULT_CANCELED.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
         Intent iRes = new Intent();
         iRes.putExtra("vTmpCodes", tmpCodesVec);
         setResult(Activity.RESULT_CANCELED, iRes);
         finish();
         return true;
      }
      else
         return super.onKeyDown(keyCode, event);
   }
   
   /**
    * Saves the temp file off the UI thread. onPreExecute shows a progress dialog on the UI thread
    * before doInBackground runs, and onPostExecute dismisses it.
    */
   public class SaveTmpFileTask
      extends
         AsyncTask
   {
      private int                   requestCode = -1;
      private CancelableProgressDialog waitDialog  = null;
      
      @Override
      protected Object doInBackground(Object[] params)
      {
         // The cast holds because onActivityResult starts the task with an Integer array.
         return save((Integer[]) params);
      }
      
      @Override
      protected void onPostExecute(Object result)
      {
         dismissDialog((Boolean) result);
      }
      
      protected Boolean save(Integer... params)
      {
         // Only request code 146 triggers a save; any other code returns false without saving.
         requestCode = params[0];
         if (requestCode == 146)
            return NativeLibGmw8flce.SalvaTmpFileFCE();
         
         return false;
      }
      
      protected void dismissDialog(Boolean Result)
      {
         waitDialog.dismiss();
      }
      
      @Override
      protected void onPreExecute()
      {
         waitDialog = new CancelableProgressDialog(JDlgEgnCodes.this);
         
         waitDialog.setTitle(R.string.app_name);
         waitDialog.setMessage(getResources().getString(R.string.GenMsgWait));
         waitDialog.show();
      }
   }
   
   /**
    * Adapters for one row: code IDs, the linework or area names, and the vertex types. The last
    * two are null for point codes. setAdapters replaces them after a code change.
    */
   public class CodeAdapters
   {
      protected ArrayAdapter<String>    codeAdapter;
      protected ArrayAdapter<String>    lineAdapter;
      protected PairArrayAdapter<Integer> vrtAdapter;
      
      CodeAdapters(ArrayAdapter<String> codeAdapter, ArrayAdapter<String> lineAdapter,
            PairArrayAdapter<Integer> vrtAdapter)
      {
         this.codeAdapter = codeAdapter;
         this.lineAdapter = lineAdapter;
         this.vrtAdapter = vrtAdapter;
      }
      
      public void setAdapters(ArrayAdapter<String> codeAdapter, ArrayAdapter<String> lineAdapter,
            PairArrayAdapter<Integer> vrtAdapter)
      {
         this.codeAdapter = codeAdapter;
         this.lineAdapter = lineAdapter;
         this.vrtAdapter = vrtAdapter;
      }
   }
   
   /**
    * Views are recycled, so getView rebinds every listener and tag to the current position each
    * time, and the listeners use the tag to find the RowState they update.
    */
   public class CodeRowAdapter
      extends
         BaseAdapter
   {
      private ArrayList<RowState> rows        = new ArrayList<RowState>();
      private Activity            activity;
      
      CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
                                                         {
                                                            @Override
                                                            public void onCheckedChanged(CompoundButton buttonView,
                                                                  boolean isChecked)
                                                            {
                                                               int dataPosition = (Integer) buttonView.getTag();
                                                               RowState rs = rows.get(dataPosition);
                                                               rs.selected = isChecked;
                                                            }
                                                         };
      
      /**
       * TextWatcher receives no view, so the row whose name field gained focus is remembered here
       * for textListener to update.
       */
      View.OnFocusChangeListener  focusListener          = new View.OnFocusChangeListener()
                                                         {
                                                            @Override
                                                            public void onFocusChange(View v, boolean hasFocus)
                                                            {
                                                               if (hasFocus)
                                                                  focusedRow = (Integer) v.getTag();
                                                            }
                                                         };
      
      TextWatcher                 textListener           = new TextWatcher()
                                                         {
                                                            
                                                            @Override
                                                            public void afterTextChanged(Editable arg0)
                                                            {
                                                            }
                                                            
                                                            @Override
                                                            public void beforeTextChanged(CharSequence s, int start,
                                                                  int count, int after)
                                                            {
                                                            }
                                                            
                                                            @Override
                                                            public void onTextChanged(CharSequence s, int start,
                                                                  int before, int count)
                                                            {
                                                               // Clamps after rows were removed. A focusedRow of 4
                                                               // with 3 rows becomes 2, and with no rows it becomes
                                                               // -1, so nothing is written.
                                                               if (focusedRow >= rows.size())
                                                                  focusedRow = rows.size() - 1;
                                                               if (focusedRow != -1)
                                                                  rows.get(focusedRow).name = s.toString();
                                                            }
                                                         };
      
      /**
       * Tells the three widgets apart by the id of the spinner containing the selected item view.
       * A new code resets the row's name and vertex type through selectCode and refreshes the
       * list, while name and vertex changes only store the position. Comparing before storing
       * ignores callbacks that repeat the current position during rebinding.
       */
      AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
                                                         {
                                                            @Override
                                                            public void onItemSelected(AdapterView<?> parent, View view,
                                                                  int position, long idMonth)
                                                            {
                                                               
                                                               boolean notifyList = false;
                                                               int dataPosition = (Integer) parent.getTag();
                                                               RowState rs = rows.get(dataPosition);
                                                               int wid = ((GSpinner) view.getParent()).getId();
                                                               if (wid == R.id.multicode_list_cmb0)
                                                               {
                                                                  if (rs.selections[0] != position)
                                                                  {
                                                                     rs.selections[0] = position;
                                                                     selectCode(dataPosition, position);
                                                                     notifyList = true;
                                                                  }
                                                               }
                                                               else if (((GSpinner) view.getParent()).getId() == R.id.multicode_list_cmb1)
                                                               {
                                                                  if (rs.selections[1] != position)
                                                                  {
                                                                     rs.selections[1] = position;
                                                                  }
                                                               }
                                                               else if (((GSpinner) view.getParent()).getId() == R.id.multicode_list_cmb2)
                                                               {
                                                                  if (rs.selections[2] != position)
                                                                  {
                                                                     rs.selections[2] = position;
                                                                  }
                                                               }
                                                               
                                                               if (notifyList)
                                                                  notifyDataSetChanged();
                                                            }
                                                            
                                                            @Override
                                                            public void onNothingSelected(AdapterView<?> parent)
                                                            {
                                                            }
                                                         };
      
      /**
       * These fields hold only the views of the row most recently bound in getView.
       */
      private GCheckBox           checkBox               = null;
      private GSpinner            spinner0               = null;
      private JAutoFromFileEditTextView  edit1                  = null;
      private int                 focusedRow             = -1;
      private GSpinner            spinner2               = null;
      
      public CodeRowAdapter(Activity a)
      {
         activity = a;
         rows = new ArrayList<RowState>();
      }
      
      public void addRow(int codeType, int cPos, int lPos, int ltype)
      {
         RowState r = new RowState(codeType, cPos, lPos, ltype);
         rows.add(r);
         notifyDataSetChanged();
      }
      
      public void removeRow(int iRow)
      {
         rows.remove(iRow);
         notifyDataSetChanged();
      }
      
      public void clearRows()
      {
         rows.clear();
         notifyDataSetChanged();
      }
      
      /**
       * Indices outside the list are ignored.
       */
      public void updateRow(int iRow, int codeType, String name, int cPos, int lPos, int ltype)
      {
         int iRows = rows.size();
         if (iRow < 0 || iRow >= iRows)
            return;
         RowState rs = rows.get(iRow);
         rs.codeType = codeType;
         rs.name = name;
         rs.selections[0] = cPos;
         rs.selections[1] = lPos;
         rs.selections[2] = ltype;
         notifyDataSetChanged();
      }
      
      @Override
      public int getCount()
      {
         return rows.size();
      }
      
      @Override
      public Object getItem(int position)
      {
         return rows.get(position);
      }
      
      @Override
      public long getItemId(int position)
      {
         return position;
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
         
         if (convertView == null)
         {
            LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.lcb_list_row_multicode, parent, false);
         }
         checkBox = (GCheckBox) convertView.findViewById(R.id.multicode_list_chkSel);
         spinner0 = (GSpinner) convertView.findViewById(R.id.multicode_list_cmb0);
         edit1 = (JAutoFromFileEditTextView) convertView.findViewById(R.id.multicode_list_cmb1);
         spinner2 = (GSpinner) convertView.findViewById(R.id.multicode_list_cmb2);
         
         RowState rs = rows.get(position);
         // The listener is detached before setChecked, so restoring a recycled view's state does
         // not fire checkListener and overwrite a row's selection.
         checkBox.setOnCheckedChangeListener(null);
         checkBox.setTag(Integer.valueOf(position));
         checkBox.setChecked(rs.selected);
         checkBox.setOnCheckedChangeListener(checkListener);
         
         spinner0.setAdapter(rowData.get(position).codeAdapter);
         if (rowData.get(position).lineAdapter != null)
         {
            // The names are copied into a new adapter on each bind, so the edit view never holds
            // the row's own lineAdapter.
            ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(JDlgEgnCodes.this,
                  android.R.layout.simple_dropdown_item_1line);
            for (int i = 0; i < rowData.get(position).lineAdapter.getCount(); i++)
            {
               lAdapter.add(rowData.get(position).lineAdapter.getItem(i));
            }
            edit1.setAdapter(lAdapter);
         }
         else
            edit1.setAdapter((ArrayAdapter<String>) null);
         if (rowData.get(position).vrtAdapter != null)
         {
            spinner2.setAdapterItemValue(rowData.get(position).vrtAdapter);
         }
         else
         {
            spinner2.setAdapter(rowData.get(position).vrtAdapter);
         }
         // A position of -1 hides the widget and removes its adapter.
         if (rs.selections[0] != -1)
         {
            spinner0.setSelection(rs.selections[0]);
            spinner0.setVisibility(View.VISIBLE);
         }
         else
         {
            spinner0.setAdapter((ArrayAdapter<String>) null);
            spinner0.setVisibility(View.GONE);
         }
         spinner0.setTag(Integer.valueOf(position));
         spinner0.setOnItemSelectedListener(spinnerListener);
         // The watcher is detached before setText. Otherwise the programmatic text would be
         // written into whichever row focusedRow points at.
         edit1.removeTextChangedListener(textListener);
         if (rs.selections[1] != -1)
         {
            // An empty name is taken from the name list at the stored position. After selectCode
            // that is the last entry, such as a newly generated name.
            if (rs.name.isEmpty())
            {
               rs.name = rowData.get(position).lineAdapter.getItem(rs.selections[1]);
            }
            edit1.setText(rs.name);
            edit1.setVisibility(View.VISIBLE);
         }
         else
         {
            edit1.setAdapter((ArrayAdapter<String>) null);
            edit1.setVisibility(View.GONE);
         }
         edit1.setTag(Integer.valueOf(position));
         edit1.setOnItemSelectedListener(spinnerListener);
         edit1.addTextChangedListener(textListener);
         edit1.setOnFocusChangeListener(focusListener);
         
         if (rs.selections[2] != -1)
         {
            spinner2.setSelection(rs.selections[2]);
            spinner2.setVisibility(View.VISIBLE);
         }
         else
         {
            spinner2.setAdapter((ArrayAdapter<String>) null);
            spinner2.setVisibility(View.GONE);
         }
         spinner2.setTag(Integer.valueOf(position));
         spinner2.setOnItemSelectedListener(spinnerListener);
         
         return convertView;
      }
      
      public String getCodeName(int iRow)
      {
         RowState rs = rows.get(iRow);
         if (rs.selections[0] != -1)
         {
            int iCode = rs.selections[0];
            return rowData.get(iRow).codeAdapter.getItem(iCode).toString();
         }
         return "";
      }
      
      public String getRowText(int iRow)
      {
         RowState rs = rows.get(iRow);
         if (rs.selections[1] != -1)
         {
            return rs.name;
         }
         return "";
      }
      
      public int getVrtTypeAt(int iRow)
      {
         RowState rs = rows.get(iRow);
         if (rs.selections[2] != -1)
         {
            int iVrtType = rs.selections[2];
            return rowData.get(iRow).vrtAdapter.getItemValue(iVrtType);
         }
         return -1;
      }
      
      /**
       * Clears the row's old name and type adapters in place, then looks the selected code up by
       * ID. Points and unknown codes drop the name and type widgets (positions -1). Lineworks and
       * areas get a fresh name list, and a generated new name is added when it is empty, so there
       * is always one choice. The name position is the last entry and the vertex type position is
       * the first, with the name reset to "" so getView fills it from the list.
       */
      public void selectCode(int iRow, int position)
      {
         CodeAdapters ads = rowData.get(iRow);
         String cname = ads.codeAdapter.getItem(position).toString();
         if (ads.lineAdapter != null)
            ads.lineAdapter.clear();
         if (ads.vrtAdapter != null)
            ads.vrtAdapter.clear();
         ArrayAdapter<String> lAdapter;
         PairArrayAdapter<Integer> vAdapter;
         long hFce = NativeLibGmw8flce.GetLibCodes();
         long pCode = NativeLibGmw2dtgn.LibCodes_FindCode(hFce, cname);
         enumCodeType mType = enumCodeType.ValtoEnum(NativeLibGmw2dtgn.Code_GetCodeType(pCode));
         if (pCode == 0 || mType == enumCodeType.eCtPoint)
         {
            ads.setAdapters(ads.codeAdapter, (ArrayAdapter<String>) null, (PairArrayAdapter<Integer>) null);
            rowAdapter.updateRow(iRow, mType.m_iValue, "", position, -1, -1);
         }
         else
         {
            lAdapter = createNameAdapter(pCode);
            if (lAdapter.getCount() == 0)
               lAdapter.add(mType == enumCodeType.eCtLinework ? NativeLibGmw2dtgn
                     .LibCodes_GenerateNewLineworkName(hFce, pCode) : NativeLibGmw2dtgn.LibCodes_GenerateNewAreaName(
                     hFce, pCode));
            vAdapter = createVrtTypeAdapter(mType);
            ads.setAdapters(ads.codeAdapter, lAdapter, vAdapter);
            rowAdapter.updateRow(iRow, mType.m_iValue, "", position, lAdapter.getCount() - 1, 0);
            // With focusedRow at -1, textListener ignores edits until a name field gains focus
            // again.
            focusedRow = -1;
         }
      }
      
      /**
       * selections holds positions in the code, name and vertex-type adapters; -1 means that
       * widget is hidden.
       */
      public class RowState
      {
         public boolean    selected  = false; // keep state if it is checked or not
         public int        codeType  = -1;    // linework or area or point
         public String     name      = "";    // Name of linework / area, if necessary
         public Integer[]  selections = new Integer[3];
         
         private RowState(int codeType, int cPos, int lPos, int vrtType)
         {       // init RowState
            selected = false;
            name = "";
            this.codeType = codeType;
            selections[0] = cPos;
            selections[1] = lPos;
            selections[2] = vrtType;
         }
      }
   }
   
   /**
    * Handles the library dialog result; results without data skip all of this. On OK, the arrays
    * are zeroed, the clone's changes are committed to the library and the temp file is saved in
    * the background. Either way the clone is freed. Rows whose code disappeared or changed type
    * are then removed, the survivors are written into tmpCodesVec, and the list is rebuilt from
    * it.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      if (requestCode == 146 && data != null)
      {
         int i;
         if (resultCode == Activity.RESULT_OK)
         {
            if (newCodes != null)
            {
               for (i = 0; i < newCodes.length; i++)
               {
                  // origCodes can be indexed with newCodes.length because libListener gives both
                  // arrays the same length.
                  origCodes[i] = 0;
                  newCodes[i] = 0;
               }
            }
            
            NativeLibGmw2dtgn.LibCodes_DoCommitDlgModifies(NativeLibGmw8flce.GetLibCodes(), libCodes);
            SaveTmpFileTask tmpSaveTask = new SaveTmpFileTask();
            tmpSaveTask.execute(new Integer[] { requestCode });
         }

         if (libCodes != 0)
         {
            NativeLibGmw2dtgn.ListCodes_DeleteCodes(libCodes);
            libCodes = 0;
            origCodes = null;
            newCodes = null;
         }

         long hFce = NativeLibGmw8flce.GetLibCodes();
         int iRows = rowAdapter.getCount();
         // remove rows where codes has been deleted, or that have changed type
         long hCode;
         int iCodeType;
         // Backward, so removing a row does not shift the indices still to be visited.
         for (i = iRows - 1; i >= 0; i--)
         {
            hCode = NativeLibGmw2dtgn.LibCodes_FindCode(hFce, rowAdapter.getCodeName(i));
            if (hCode == 0)
            {
               rowData.remove(i);
               rowAdapter.removeRow(i);
            }
            else
            {
               iCodeType = NativeLibGmw2dtgn.Code_GetCodeType(hCode);
               // For example, a code changed from linework to area in the dialog loses its rows.
               if (iCodeType != rowAdapter.rows.get(i).codeType)
               {
                  rowData.remove(i);
                  rowAdapter.removeRow(i);
               }
            }
         }

         // now create tmpCodes.
         iRows = rowAdapter.getCount();
         // Names and vertex types are taken from the rows as they are, without the checks that OK
         // applies.
         long vTmpCodes = NativeLibGmw2dtgn.TEgnCodeTmpDataVec_New();
         for (i = 0; i < iRows; i++)
         {
            long hTmpData = NativeLibGmw2dtgn.TEgnCodeTmpData_New();
            hCode = NativeLibGmw2dtgn.LibCodes_FindCode(hFce, getRowCode(i));
            NativeLibGmw2dtgn.TEgnCodeTmpData_SetCode(hTmpData, hCode);
            NativeLibGmw2dtgn.TEgnCodeTmpData_SetName(hTmpData, rowAdapter.getRowText(i));
            NativeLibGmw2dtgn.TEgnCodeTmpData_SetVrtType(hTmpData, vrtTypeAt(i));
            NativeLibGmw2dtgn.TEgnCodeTmpDataVec_PushBackCodeData(vTmpCodes, hTmpData);
            NativeLibGmw2dtgn.TEgnCodeTmpData_Delete(hTmpData);
         }

         // now copy tmpCodes
         NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Copy(vTmpCodes, tmpCodesVec);
         // Rebuilds the rows from the vector just written, dropping any whose code ID is no longer
         // found.
         fillMultiRows();
         // and delete tmpCodes.
         NativeLibGmw2dtgn.TEgnCodeTmpDataVec_Delete(vTmpCodes);
      }
      super.onActivityResult(requestCode, resultCode, data);
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      // regHandle is zeroed after unregistering, so unregistration runs at most once.
      if (regHandle != 0)
         UnregMySelf(regHandle);
      regHandle = 0;
   }
   
   public native long RegMySelf(int regId);
   
   public native void UnregMySelf(long regHandle);
   
   /**
    * Posts to the UI thread, so callers on any thread can show the toast.
    */
   @Override
   public void showToast(final String message)
   {
      runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            CustomToast.makeErrorTextToast(JDlgEgnCodes.this, message, Toast.LENGTH_LONG).show();
         }
      });
      
   }
}
