/*
 * Builds and shows an AlertDialog that edits one value chosen by cmdId, then hands the edited
 * string to a fragment or an activity through onCommandSelected. cmdId picks the title and a
 * GEditMeasUnit subtype; that object is never put on screen and only supplies the keyboard type,
 * edit type and display size. With the feet/inch keyboard type the dialog shows a row of feet,
 * inch and fraction-numerator fields filled by parsing prevValue through the native measure-unit
 * library; otherwise it shows one text field holding prevValue. On OK the fields are joined back
 * into a single string, while Cancel only dismisses.
 */
package lannebex.mercurio.basesupport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import lannebex.mercurio.basesupport.component.GTextViewMedium;
import lannebex.mercurio.basesupport.component.edit.GEditCoord1;
import lannebex.mercurio.basesupport.component.edit.GEditCoord2;
import lannebex.mercurio.basesupport.component.edit.GEditDist;
import lannebex.mercurio.basesupport.component.edit.GEditDist_XS_XS;
import lannebex.mercurio.basesupport.component.edit.GEditDouble;
import lannebex.mercurio.basesupport.component.edit.GEditInt;
import lannebex.mercurio.basesupport.component.edit.GEditMeasUnit;
import lannebex.mercurio.basesupport.component.edit.GEditQuote;
import lannebex.mercurio.basesupport.component.edit.GEditTxt;
import lannebex.mercurio.main.R;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibMercurio;

public class CoordEditDialog {

    public void show(final String prevValue, final int cmdId, View cmdLayout, boolean swapcoord, final BaseFragment baseFragment, final ActionBarActivity actionBarActivity )
    {
        // The cast needs the layout's context to be an Activity, otherwise it throws
        // ClassCastException before any dialog is built.
        Activity context = (Activity) cmdLayout.getContext();

        AlertDialog.Builder builder = new AlertDialog.Builder( context );

        final int txtResId;
        // Ids 1 to 7 each get their own title; 0 and any unknown id fall back to the point-name
        // title.
        switch( cmdId )
        {
            case 1:txtResId = R.string.DlgEditPntPiccNord; break;
            case 2:txtResId = R.string.DlgEditPntPiccEst; break;
            case 3:txtResId = R.string.DlgEditPntPiccQuo; break;
            case 4:txtResId = R.string.DlgEditPrismAlt; break;
            case 5:txtResId = R.string.DlgEditPrismCost; break;
            case 6:txtResId = R.string.DlgEditPrismApert; break;
            case 7:txtResId = R.string.DlgEditPrismOffV; break;
            default:txtResId = R.string.DlgEditPntPiccName; break;
        }

        builder.setTitle(txtResId);
        // This view is later replaced by the row built below, because the second setView call on
        // the builder wins.
        builder.setView(cmdLayout);

        // LinearLayout
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 6f );
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f );
        param2.setMargins( 30, 20, 30, 20 );

        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f );
        param3.setMargins(0, 20, 0, 20 );

        LinearLayout.LayoutParams param4 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, .5f );
        param4.setMargins(0, 20, 0, 20 );

        LinearLayout linearl = new LinearLayout( cmdLayout.getContext());
        linearl.setOrientation( LinearLayout.HORIZONTAL );
        linearl.setLayoutParams( param1 );

        GEditMeasUnit pEditTxt; // Viene istanziato in base al tipo di abbinamento con il cmd id
        final GEditTxt pEditTxtPlain;
        final GEditInt pEditTxtFeet;
        final GEditInt pEditTxtInch;
        final GEditDouble pEditTxtDec;
        final GTextViewMedium pEditBlankDen;
        final GTextViewMedium pEditBlankFeet;
        final GTextViewMedium pEditBlankInch;

         // The chosen subtype decides the layout and parsing below. For ids 1 and 2, swapcoord
         // exchanges GEditCoord1 and GEditCoord2. Ids 6 and 7 share the same subtype.
         switch( cmdId ) {
             case 0:
                 pEditTxt = new GEditTxt( cmdLayout.getContext());
                 break;

             case 1:
                 if( !swapcoord )
                    pEditTxt = new GEditCoord1( cmdLayout.getContext());
                 else
                    pEditTxt = new GEditCoord2( cmdLayout.getContext());
                 break;

             case 2:
                 if( !swapcoord )
                     pEditTxt = new GEditCoord2( cmdLayout.getContext());
                 else
                     pEditTxt = new GEditCoord1( cmdLayout.getContext());
                 break;

             case 3:
                 pEditTxt = new GEditQuote( cmdLayout.getContext());
                 break;

             case 4:
                 pEditTxt = new GEditDist( cmdLayout.getContext());
                 break;

             case 5:
                 pEditTxt = new GEditDouble( cmdLayout.getContext());
                 break;

             case 6:
                 pEditTxt = new GEditDist_XS_XS( cmdLayout.getContext());
                 break;

             case 7:
                 pEditTxt = new GEditDist_XS_XS( cmdLayout.getContext());
                 break;

             default:
                 pEditTxt = null;
                 break;
        }

        // In feet/inch mode the value is edited in separate feet, inch and decimal fields
        if( pEditTxt.getKeybType() == NativeLibGdk0lang.enumKeybType.eKeybDistFI )
        {
            // Feet is a signed integer, while inch and numerator accept only digits until the
            // very-small case below makes inch signed.
            pEditTxtFeet = new GEditInt( cmdLayout.getContext() );
            pEditTxtInch = new GEditInt( cmdLayout.getContext() );
            pEditTxtDec = new GEditDouble( cmdLayout.getContext() );

            pEditTxtFeet.setShowSoftInputOnFocus(true);
            pEditTxtInch.setShowSoftInputOnFocus(true);
            pEditTxtDec.setShowSoftInputOnFocus(true);

            // Selecting all on focus makes the first keystroke replace the prefilled number.
            pEditTxtFeet.setSelectAllOnFocus(true);
            pEditTxtInch.setSelectAllOnFocus(true);
            pEditTxtDec.setSelectAllOnFocus(true);

            pEditBlankFeet = new GTextViewMedium( cmdLayout.getContext() );
            pEditBlankInch = new GTextViewMedium( cmdLayout.getContext() );
            pEditBlankDen = new GTextViewMedium( cmdLayout.getContext() );

            pEditTxtFeet.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED );
            pEditTxtFeet.setLayoutParams( param3 );
            pEditTxtFeet.setTag( cmdLayout );

            pEditTxtInch.setInputType( InputType.TYPE_CLASS_NUMBER );
            pEditTxtInch.setLayoutParams( param3 );
            pEditTxtInch.setTag( cmdLayout );

            pEditTxtDec.setInputType( InputType.TYPE_CLASS_NUMBER );
            pEditTxtDec.setLayoutParams( param3 );
            pEditTxtDec.setTag( cmdLayout );

            pEditBlankFeet.setLayoutParams( param4 );
            pEditBlankFeet.setTag( cmdLayout );

            pEditBlankInch.setLayoutParams( param4 );
            pEditBlankInch.setTag( cmdLayout );

            pEditBlankDen.setLayoutParams( param4 );
            pEditBlankDen.setTag( cmdLayout );

            pEditTxtFeet.setSelection(pEditTxtFeet.getText().length());

            pEditBlankFeet.setText( R.string.InputDistInch_LblFeet );
            pEditBlankInch.setText( R.string.InputDistInch_LblInch );

            // A null plain field is what the OK handler tests first to tell plain mode from
            // feet/inch mode.
            pEditTxtPlain = null;
        }
        else
        {
            // In plain mode prevValue is shown exactly as given, with no parsing.
            pEditTxtPlain = new GEditTxt( cmdLayout.getContext() );
            pEditTxtPlain.setLayoutParams( param2 );
            pEditTxtPlain.setTag( cmdLayout );
            pEditTxtPlain.setText( prevValue );
            // Every feet/inch view is nulled so the null checks below pick plain mode and each
            // final local is definitely assigned.
            pEditTxtFeet = null; pEditTxtInch = null; pEditTxtDec = null; pEditBlankDen = null; pEditBlankFeet = null; pEditBlankInch = null;
        }

        // Se sono feet/Inch le cose si complicano ahimè
        if( pEditTxtFeet != null && pEditTxtInch != null && pEditTxtDec != null )
        {
            // A native measure-unit system handle is created and filled with the current settings;
            // it is only read for inch-fraction precision.
            long pMeasUnitSystem = NativeLibGdk0lang.MeasUnitSystem_New();
            NativeLibGdk0lang.CurrMeasUnitInfo_GetCurrMeasUnitSystem( pMeasUnitSystem );

            // eIdp4 stays in effect for any edit type other than distance, quote or coordinate.
            NativeLibGdk0lang.enumInchDecPrec iPrec = NativeLibGdk0lang.enumInchDecPrec.eIdp4;
            switch( pEditTxt.getEditType() )
            {
                case eMuvDist: iPrec = NativeLibGdk0lang.enumInchDecPrec.ValtoEnum( NativeLibGdk0lang.MeasUnitSystem_GetDistInchDecPrec(pMeasUnitSystem) ); break;
                case eMuvQuote: iPrec = NativeLibGdk0lang.enumInchDecPrec.ValtoEnum( NativeLibGdk0lang.MeasUnitSystem_GetQuoteInchDecPrec(pMeasUnitSystem) ); break;
                case eMuvCoord1:
                case eMuvCoord2: iPrec = NativeLibGdk0lang.enumInchDecPrec.ValtoEnum( NativeLibGdk0lang.MeasUnitSystem_GetCoordInchDecPrec(pMeasUnitSystem) ); break;
                default: assert false;
            }

            // Leggo il valore di prevalue
            long aFeetInch;
            boolean bVerysmall = false;
            // A very small display size means prevValue is an inch-only string; every other size
            // is parsed as a feet-and-inch string at the same precision.
            if( pEditTxt.getDisplaySize() == NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall )
            {
                // Parsed with the same precision as the displayed denominator.
                aFeetInch = NativeLibGdk0lang.MeasUnitUtils_InchStringToFeetInch(prevValue, iPrec.m_iValue  );
                bVerysmall = true;
            }
            else
                aFeetInch = NativeLibGdk0lang.MeasUnitUtils_StringToFeetInch( prevValue, iPrec.m_iValue );

            // In very-small mode all of the value sits in the inch field, so feet is disabled and
            // inch becomes signed and takes focus; otherwise inch stays unsigned.
            pEditTxtFeet.setEnabled( !bVerysmall );
            pEditTxtInch.setInputType(InputType.TYPE_CLASS_NUMBER | (bVerysmall ? InputType.TYPE_NUMBER_FLAG_SIGNED : 0) );
            if( bVerysmall )
                pEditTxtInch.requestFocus();

            // The sign is stored apart from the magnitudes and is shown as a "-" prefix on the
            // feet text, or on the inch text when very small.
            String sTest = ( !bVerysmall && NativeLibGdk0lang.TFeetInch_GetNegative(aFeetInch) ? "-" : "" );
            sTest = sTest.concat( NativeLibMercurio.formatDouble( NativeLibGdk0lang.TFeetInch_GetFeet(aFeetInch), 0, 0 ));

            pEditTxtFeet.setText( sTest );
            pEditTxtInch.setText( ( bVerysmall && NativeLibGdk0lang.TFeetInch_GetNegative(aFeetInch) ? "-" : "" ) + NativeLibMercurio.formatDouble( NativeLibGdk0lang.TFeetInch_GetInch(aFeetInch), 0, 0 ) );
            // The numerator is shown alone; its denominator goes in the label after it.
            pEditTxtDec.setText( NativeLibMercurio.formatDouble( NativeLibGdk0lang.TFeetInch_GetDec(aFeetInch), 0, 0 ));


            // The denominator label is read back on OK and appended verbatim, so this text becomes
            // part of the returned value.
            pEditBlankDen.setText( "/" + NativeLibMercurio.formatDouble( NativeLibGdk0lang.getInchDecPrecDigits( iPrec ), 0, 0 )  );

        }

        // pEditTxt is not final because the switch assigns it, so it and its siblings get final
        // copies that the OK listener can capture.
        final GEditTxt pEditTxtFinal = pEditTxtPlain;
        final GEditInt pEditTxtFeetFinal = pEditTxtFeet;
        final GEditInt pEditTxtInchFinal = pEditTxtInch;
        final GEditDouble pEditTxtDecFinal = pEditTxtDec;
        final GTextViewMedium pEditBlankDenFinal = pEditBlankDen;
        final GEditMeasUnit pEditMeasUnitFinal = pEditTxt;

        // Row order: spacer, feet, feet label, inch, inch label, numerator, denominator label,
        // spacer. The spacers use weight .25 to pad both ends.
        if( pEditTxtFeet != null && pEditTxtInch != null && pEditTxtDec != null ) {

            LinearLayout.LayoutParams param5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, .25f);

            Space textView_1 = new Space(cmdLayout.getContext());
            textView_1.setLayoutParams( param5 );

            Space textView_5 = new Space(cmdLayout.getContext());
            textView_5.setLayoutParams( param5 );

            linearl.addView( textView_1 );
            linearl.addView( pEditTxtFeet );
            linearl.addView( pEditBlankFeet );
            linearl.addView( pEditTxtInch );
            linearl.addView( pEditBlankInch );
            linearl.addView( pEditTxtDec );
            linearl.addView( pEditBlankDen );
            linearl.addView( textView_5 );

        }
        else
            linearl.addView( pEditTxtPlain );

        builder.setView( linearl );

        builder.setPositiveButton(R.string.GenBtnOkay, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    // cmdS stays empty when neither branch below applies, and the empty string is
                    // still passed on.
                    String cmdS = "";

                    if( pEditTxtFinal != null )
                    {
                        cmdS = pEditTxtFinal.getTextValue();
                    }
                    else
                        if( pEditTxtFeetFinal != null && pEditTxtInchFinal != null && pEditTxtDecFinal != null )
                        {

                            final String sFeet = pEditTxtFeetFinal.getText().toString();
                            final String sInch = pEditTxtInchFinal.getText().toString();
                            final String sDec = pEditTxtDecFinal.getText().toString();
                            final String sDen = pEditBlankDenFinal.getText().toString();

                            // Se foot/inch mode e' settato, il size della misura verra' considerato eMusVerySmall il valore numerico reale verra' scritto sull'inches
                            // come i blueprint d'altri tempi
                            final boolean bVerysmall = pEditMeasUnitFinal.getDisplaySize() == NativeLibGdk0lang.enumMeasUnitSize.eMusVerySmall;

                            // The sign and dot check applies to the field that carries the sign:
                            // inch in very-small mode, feet otherwise.
                            final String sTestEditTxt = ( bVerysmall ? sInch : sFeet );
                            final int iPosDot = sTestEditTxt.indexOf( '.' );
                            final int iPosDotLast = sTestEditTxt.lastIndexOf( '.' );
                            final int iPosSignMinus = sTestEditTxt.indexOf( '-' );
                            final int iPosSignMinusLast = sTestEditTxt.lastIndexOf( '-' );

                            // At most one '.' and one '-', the '-' only in first position
                            boolean bInvalidSign = !( iPosDot == iPosDotLast && iPosSignMinus == iPosSignMinusLast && iPosSignMinus <= 0 );

                            // Any empty field or a rejected sign produces an empty result instead
                            // of a partial string. For example "1-2" fails because its '-' is at
                            // index 1, and "--1" fails because first and last '-' differ.
                            if( sFeet.isEmpty() || sInch.isEmpty() || sDec.isEmpty() || bInvalidSign )
                                cmdS = "";
                            else
                            {
                                // Example: feet "5", inch "3", numerator "7", label "/16" give
                                // 5'3"7/16. In very-small mode with inch "-3" the result is
                                // -3"7/16, with no feet part.
                                cmdS = ( !bVerysmall ? cmdS.concat( sFeet ).concat("'" ) : "" ).concat( sInch ).concat("\"").concat(sDec).concat(sDen);
                            }
                        }

                    // When both receivers are given the fragment takes the value; the activity is
                    // used only when no fragment is given.
                    if(( baseFragment != null )) {
                        baseFragment.onCommandSelected(cmdS, cmdId);
                    }
                    else
                        actionBarActivity.onCommandSelected( cmdS, cmdId );

                }
        });

        // Cancel only dismisses and never calls onCommandSelected.
        builder.setNegativeButton(R.string.GenBtnCancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // User cancelled the dialog
                dialog.cancel();
            }
        });

        // show returns at once; the edited value arrives later through the positive-button
        // listener.
        builder.show();
    }

    /**
     * Fragment variant: passes a null activity, so the result always goes to the fragment.
     */
    public void show(final String prevValue, final int cmdId, View cmdLayout, boolean swapcoord, final BaseFragment baseFragment)
    {
        show( prevValue, cmdId, cmdLayout, swapcoord, baseFragment, null );
    }

    /**
     * Activity variant: passes a null fragment, so the result goes to the activity.
     */
    public void show(final String prevValue, final int cmdId, View cmdLayout, boolean swapcoord, final ActionBarActivity actionBarActivity)
    {
        show( prevValue, cmdId, cmdLayout, swapcoord, null, actionBarActivity );
    }
}
