/*
 * Shows a titled list of CAD commands in a fixed-width alert dialog placed near a touch point, and
 * reports the picked command to registered listeners. The constructor turns the requested command
 * IDs into display labels and a parallel ID array, and works out the window position.
 * createFileDialog, or showDialog, then builds, shows and positions the dialog. A row click sends
 * that row's command ID to every listener and cancels the dialog, and the cancel and dismiss
 * callbacks then pass -1 to the first listener.
 */
package lannebex.mercurio.basesupport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import lannebex.mercurio.main.R;

@SuppressLint("DefaultLocale")
public class PopupDialog implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener
{
    /**
     * Command IDs accepted in a_vCmds and passed back through CommandSelectedListener; each of
     * them is matched to its own label in getCommandStringFromID.
     */
    public static final int CommandCopy_ID = 0;
    public static final int CommandDelete_ID = 1;
    public static final int CommandMove_ID = 2;
    public static final int CommandRotate_ID = 3;
    public static final int CommandScale_ID = 4;
    public static final int CommandCOGO_ID = 5;
    public static final int CommandProperty_ID = 6;
    public static final int CommandPicchPnt_ID = 7;
    public static final int CommandPiccLine_ID = 8;
    public static final int CommandPiccPolyLine_ID = 9;

    public static final int CommandPiccArc_ID = 10;
    public static final int CommandModPtLib_ID = 11;

    /**
     * Dialog width in pixels, applied through Window.setLayout; the vertical offset derived from
     * it is 300 * 4 / 5 = 240.
     */
    private static final int iPopupWidth = 300;
    private static final int iPopupHeightOffset = iPopupWidth * 4 / 5;
    private static final int iPopupOffset = 100;
    private final Activity mActivity;
    private float m_x;
    private float m_y;

    /**
     * Set by createFileDialog and read by the row click handler, which cancels m_dialog.
     */
    ListView m_list;
    Dialog m_dialog;
    /**
     * Parallel arrays: index i holds the label and the command ID of list row i, so a clicked
     * position indexes straight into mCommandIDList.
     */
    private String[] mCommandStrList;
    private int[] mCommandIDList;


    public PopupDialog(Activity activity, float x, float y, int[] a_vCmds)
    {
        mActivity = activity;

        float fLeft = x - iPopupWidth;
        float fTop = y - iPopupHeightOffset;

        // If the popup would start left of zero it is shifted right by iPopupOffset, otherwise a
        // further 250 left; e.g. x = 250 gives fLeft = -50 and m_x = 50, while x = 600 gives fLeft
        // = 300 and m_x = 300 - (150 + 100) = 50, and y = 500 gives m_y = 260.
        m_x = fLeft < 0 ? fLeft + iPopupOffset : fLeft - (iPopupWidth / 2 + iPopupOffset);
        m_y = fTop;

        //create command string list
        mCommandStrList = new String[a_vCmds.length];
        mCommandIDList = new int[a_vCmds.length];
        // The order of a_vCmds sets the row order, and labels are resolved once here rather than
        // each time the dialog is built.
        for (int iCommand = 0; iCommand < a_vCmds.length; ++iCommand)
        {
            mCommandStrList[iCommand] = getCommandStringFromID(a_vCmds[iCommand]);
            mCommandIDList[iCommand] = a_vCmds[iCommand];
        }
    }

    private String getCommandStringFromID(int a_iCommandID)
    {
        int iStrID;

        //get command string res ID
        switch (a_iCommandID)
        {
            case CommandCopy_ID:
                iStrID = R.string.CommandCopy_Str;
                break;
            case CommandDelete_ID:
                iStrID = R.string.CommandDelete_Str;
                break;
            case CommandMove_ID:
                iStrID = R.string.CommandMove_Str;
                break;
            case CommandRotate_ID:
                iStrID = R.string.CommandRotate_Str;
                break;
            case CommandScale_ID:
                iStrID = R.string.CommandScale_Str;
                break;
            case CommandCOGO_ID:
                iStrID = R.string.CommandCOGO_Str;
                break;
            case CommandProperty_ID:
                iStrID = R.string.CommandProperty_Str;
                break;
            case CommandPicchPnt_ID:
                iStrID = R.string.CommandPicchPnt_Str;
                break;
            case CommandPiccLine_ID:
                iStrID = R.string.CommandPiccLine_Str;
                break;
            case CommandPiccPolyLine_ID:
                iStrID = R.string.CommandPiccPolyLine_Str;
                break;
            case CommandPiccArc_ID:
                iStrID = R.string.CommandPiccArc_Str;
                break;
            case CommandModPtLib_ID:
                iStrID = R.string.CommandModPtLib_Str;
                break;
            default:
                iStrID = R.string.CommandPiccArc_Str;
                break;
        }

        // Resolved against the activity's current resources, so labels follow its configuration
        // such as locale.
        return new String(mActivity.getResources().getString(iStrID));
    }

    @SuppressLint("InflateParams")
    public Dialog createFileDialog()
    {
        // Both views are inflated with no parent because the builder attaches them as the custom
        // title and the content view.
        m_dialog = null;

        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialoglayoutTitle = inflater.inflate(R.layout.lbs_popup_cad_title, null);
        View dialoglayoutListView = inflater.inflate(R.layout.lbs_popup_cad_listview, null);

        // title
        TextView textTitle = (TextView) dialoglayoutTitle.findViewById(R.id.cad_popup_Title);
        textTitle.setText(R.string.PopupTitle);

        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // set layout
        builder.setCustomTitle(dialoglayoutTitle);
        builder.setView(dialoglayoutListView);
        dialoglayoutListView.setBackgroundResource(R.color.color_transparent);

        // list view
        m_list = (ListView) dialoglayoutListView.findViewById(R.id.cad_popup_listview);

        // set adapter
        ArrayAdapter<String> arList = new ArrayAdapter<String>(mActivity, R.layout.lbs_popup_listrow);
        for (int i = 0; i < mCommandStrList.length; i++)
        {
            arList.add(mCommandStrList[i]);
        }

        m_list.setAdapter(arList);
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, int position, long itemId)
            {
                // The command is reported before cancel(), whose cancel and dismiss callbacks then
                // report -1.
                PopupDialog.this.fireCommandSelectedEvent(position);
                PopupDialog.this.m_list.setSelection(position);
                PopupDialog.this.m_dialog.cancel();
            }
        });

        // show
        m_dialog = builder.show();
        m_dialog.setOnDismissListener(this);
        m_dialog.setOnCancelListener(this);

        // get window
        Window rWindow = m_dialog.getWindow();
        // Width is fixed at 300 pixels and height follows the list; the x and y worked out in the
        // constructor go into the window's layout params.
        rWindow.setLayout(iPopupWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        WindowManager.LayoutParams winParams = rWindow.getAttributes();
        winParams.x = (int) m_x;
        winParams.y = (int) m_y;
        rWindow.setAttributes(winParams);

        return m_dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Reports -1, meaning no command, to the first listener only, so at least one listener
        // must have been added before the dialog closes.
        mCmdListenerList.getItems().get(0).commandSelected(-1);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Same -1 report as onDismiss.
        mCmdListenerList.getItems().get(0).commandSelected(-1);
    }

    /**
     * Listeners called by fireCommandSelectedEvent; the first one also receives -1 on cancel or
     * dismiss.
     */
    private ItemList<CommandSelectedListener> mCmdListenerList = new ItemList<CommandSelectedListener>();
    /*
     * Listeners
     */

    public interface CommandSelectedListener
    {
        /**
         * Receives one of this class's command ID constants, or -1 when the dialog closes.
         */
        void commandSelected(int a_iCommandId);
    }
    // add listener
    public void addCmdListener(CommandSelectedListener listener)
    {
        mCmdListenerList.add(listener);
    }
    // show dialog
    public void showDialog()
    {
        // Builds and positions a new dialog on each call, replacing m_dialog and m_list.
        createFileDialog().show();
    }

    /**
     * a_iCommandIdx is a list row position, turned into the command ID through mCommandIDList
     * before each listener is called.
     */
    private void fireCommandSelectedEvent(final int a_iCommandIdx)
    {
        mCmdListenerList.forEachItem(new ItemList.Visitor<CommandSelectedListener>()
        {
            @Override
            public void accept(CommandSelectedListener listener)
            {
                listener.commandSelected(mCommandIDList[a_iCommandIdx]);
            }
        });
    }
}
