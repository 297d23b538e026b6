/*
 * Runs the CAD command bar in two forms that use largely the same integer command ids: a
 * scrollable toolbar of icon buttons showing one command group at a time, and a menu tree holding
 * every group. Group ids are 0, 65536, 131072, 262144, 524288 and 1048576, and each command id is
 * its group id plus a small offset, for example 65537 = 65536 + 1. selectCommandGroup rebuilds the
 * toolbar, tells cadView which group is active and restores that group's saved scroll offset.
 * updateToolbarState and setupMenu then read enable and check flags from cadView and the native
 * libraries. Button clicks hand the command id back to cadView.dispatchCommand, and setCadView
 * must run before any of these.
 */
package lannebex.mercurio.main;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import lannebex.mercurio.basesupport.BaseFragment;
import lannebex.mercurio.basesupport.ThrottledClickListener;
import lannebex.mercurio.basesupport.component.GButtonToolbar;
import lannebex.mercurio.wrapper.NativeLibGdk0lang;
import lannebex.mercurio.wrapper.NativeLibGmw3dtgp;
import lannebex.mercurio.wrapper.NativeLibGmw3dtlc;
import lannebex.mercurio.wrapper.NativeLibGmw8flce;

/**
 * A fragment whose view is a ScrollView around a LinearLayout of toolbar buttons. The menu half
 * works on a Menu supplied by the caller and needs no view, only cadView and the native libraries.
 */
public class JCADMenuBarCommands extends BaseFragment {
    /**
     * Owns the commands and answers every enable and check query. It is set only through
     * setCadView and is used without a null check by clicks, group selection and every update
     * method.
     */
    JDlgMercurioCADView cadView;
    /**
     * Id of the group whose buttons the toolbar shows, or -1 right after onCreateView. It is
     * static, so every instance of this fragment reads and writes the same value, and each new
     * view resets it.
     */
    public static int currentGroup;
    /**
     * Vertical scroll offset per group, indexed by groupIndexOf (0 to 5). A value of -1 means
     * nothing has been saved yet, and in that case the scroll is left wherever the rebuild puts
     * it. It is static and shared in the same way as currentGroup.
     */
    public static int[] savedScrollPositions;
    /**
     * Receives the generated buttons. The child at position i matches index i of the group's id,
     * icon, text and state arrays.
     */
    LinearLayout toolbarContainer;
    ScrollView scrollView;
    /**
     * A single LayoutParams object reused for every button. It is built in onCreateView from the
     * medium toolbar button dimensions with weight 1.
     */
    LinearLayout.LayoutParams buttonLayoutParams;

    /**
     * One listener instance serves every toolbar button. It takes the command from the clicked
     * view's tag and keeps no per-button state.
     */
    ThrottledClickListener toolbarClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // The tag is the Integer command id stored by addToolbarButton. A view without such a
            // tag would fail this cast or the unboxing.
            int commandId = (Integer)v.getTag();
            cadView.dispatchCommand(commandId);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, as a fragment view must be; the
        // framework adds it to the parent itself.
        View view = inflater.inflate(R.layout.mer_fragment_mercurio_cadmenubar_commands, container, false);
        toolbarContainer = view.findViewById(R.id.CADCommands);
        scrollView = view.findViewById(R.id.CommandsScrollView);

        // The base class result is ignored; this fragment always returns its own inflated view.
        super.onCreateView(inflater, container, savedInstanceState);

        // Each new view starts with no group selected and no saved scroll, so the first
        // selectCommandGroup always builds its toolbar. The static state is overwritten here, not
        // merged.
        currentGroup = -1;
        savedScrollPositions = new int[6];
        for (int i = 0; i < 6; i++) {
            savedScrollPositions[i] = -1;
        }
        // Width and height come from dimension resources and are truncated from float pixels to
        // int. The trailing 1 is the layout weight along the container's orientation.
        buttonLayoutParams = new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.CADMediumBtnToolbarCommandWidth), (int) getResources().getDimension(R.dimen.CADMediumBtnToolbarHeight),
                1
        );

        return view;
    }


    /**
     * Maps a group id to its slot in savedScrollPositions: 0→0, 65536→1, 131072→2, 262144→3,
     * 524288→4 and 1048576→5. Any other id, -1 included, keeps the initial value and yields 0, so
     * the result is always an index from 0 to 5.
     */
    private int groupIndexOf(int itemId) {
        int index = 0;
        switch (itemId) {
            case 0:
                index = 0;
                break;
            case 65536:
                index = 1;
                break;
            case 131072:
                index = 2;
                break;
            case 262144:
                index = 3;
                break;
            case 524288:
                index = 4;
                break;
            case 1048576:
                index = 5;
                break;
        }
        return index;
    }

    /**
     * Marks a group id as on or off in cadView's menu bar. selectCommandGroup uses it to move the
     * active mark from the old group to the new one.
     */
    void setCadCommandState(int itemId, boolean ena) {
        cadView.setMenuBarItem(itemId, ena);
    }

    /**
     * Switches the toolbar to group itemId, and the order of steps matters. The old group's offset
     * is saved before the rebuild clears the buttons. The build methods compare against the
     * still-old currentGroup, so reselecting the current group keeps its buttons. currentGroup
     * changes only after the old group is switched off. Example, from 0 to 65536: slot 0 gets the
     * offset, the mod buttons are built, group 0 is turned off, 65536 is selected and turned on,
     * and slot 1's offset is restored if one was saved.
     */
    public void selectCommandGroup(int itemId) {
        // Captured before currentGroup changes, because both the scroll save and the later
        // setCadCommandState call need the outgoing id.
        int oldItemId = currentGroup;
        int oldItemGroup = groupIndexOf(oldItemId);
        if (oldItemGroup != -1) {
            savedScrollPositions[oldItemGroup] = scrollView.getScrollY();
        }

        // Each build method returns early when currentGroup already equals its group. An id not
        // listed here builds nothing and leaves the old buttons in place.
        switch (itemId) {
            case 0:
                buildFileToolbar();
                break;
            case 65536:
                buildModToolbar();
                break;
            case 131072:
                buildViewToolbar();
                break;
            case 262144:
                buildDisplayToolbar();
                break;
            case 524288:
                buildStructureToolbar();
                break;
            case 1048576:
                buildOptionsToolbar();
                break;
        }

        // Turns the outgoing group off while currentGroup still holds it. The step is skipped when
        // no group was selected.
        if (currentGroup != -1) {
            setCadCommandState(currentGroup, false);
        }

        // From here on the new id counts as current, including an id that matched no build case.
        currentGroup = itemId;

        // Passes the new group id to cadView.selectMenuBarItem. Nothing is passed while no group is
        // selected.
        if (currentGroup != -1) {
            runCadCommand(currentGroup);
        }

        // The saved offset for the new group. A value of -1 means this is the first visit since
        // onCreateView, so no restore is done.
        int newItemGroup = groupIndexOf(currentGroup);
        final int newItemScrollY = savedScrollPositions[newItemGroup];
        if (newItemScrollY != -1) {
            // Hides the rebuilt toolbar so it is not shown at its initial scroll position before
            // the saved offset is applied.
            toolbarContainer.setVisibility(View.INVISIBLE);
        }

        // Turns the old id off and the new group on, both through cadView.setMenuBarItem. When
        // nothing was selected before, -1 is passed as the old id.
        setCadCommandState(oldItemId, false);
        setCadCommandState(currentGroup, true);

        if (newItemScrollY != -1) {
            // Handler() binds to the calling thread's Looper, here the UI thread. The 100 ms delay
            // lets the newly added buttons be laid out before setScrollY runs, and then the
            // container is made visible again. The offset is held in a final local, so a later
            // group change does not alter the value restored here.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.setScrollY(newItemScrollY);
                    toolbarContainer.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    /**
     * Returns the static value, so it reflects the last selection made through any instance.
     */
    public int getCurrentGroup() {
        return currentGroup;
    }

    /**
     * Forwards the group id to cadView.selectMenuBarItem, nothing more.
     */
    public void runCadCommand(int itemId) {
        cadView.selectMenuBarItem(itemId);
    }

    /**
     * Refreshes the toolbar's enable and check flags for a group id. The update methods apply
     * flags by button position to whatever the container holds, so the id should be the group last
     * built, normally currentGroup. An unknown id does nothing.
     */
    public void updateToolbarState(int itemId) {
        switch (itemId) {
            case 0:
                updateFileState();
                break;
            case 65536:
                updateModState();
                break;
            case 131072:
                updateViewState();
                break;
            case 262144:
                updateDisplayState();
                break;
            case 524288:
                updateStructureState();
                break;
            case 1048576:
                updateOptionsState();
                break;
        }
    }

    /**
     * Builds one button: the label comes from the string resource id, the icon is drawn at the
     * left and the command id goes in the tag. The button is appended at the end of the container,
     * so the order follows the calling arrays.
     */
    private void addToolbarButton(int iconId, int textId, int cmd) {
        // getView() is null before onCreateView returns and after the view is destroyed, so this
        // works only while the view exists.
        GButtonToolbar cadBarBtn = new GButtonToolbar(getView().getContext(), textId);

        // All buttons share the same LayoutParams instance from onCreateView.
        cadBarBtn.setLayoutParams(buttonLayoutParams);
        cadBarBtn.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        cadBarBtn.setTag(cmd);
        cadBarBtn.setOnClickListener(toolbarClickListener);
        toolbarContainer.addView(cadBarBtn);
    }

    /**
     * Dims disabled buttons to half opacity and restores enabled ones to full, so it can be called
     * repeatedly with either state.
     */
    private void setButtonEnabled(Button btn, boolean ena) {
        btn.setEnabled(ena);
        if (!ena) {
            btn.setAlpha(0.5f);
        } else {
            btn.setAlpha(1.0f);
        }
    }

    /**
     * Used for the structure group, where a button can also be the active choice. A null button is
     * ignored. Disabled buttons drop to 0.15 opacity, darker than the 0.5 used by
     * setButtonEnabled. The checked flag, not the enabled one, picks the background colour.
     */
    private void setButtonState(Button btn, boolean ena, boolean checked) {
        if (btn != null) {
            btn.setEnabled(ena);

            // * Set Alpha
            if (!ena) {
                btn.setAlpha(0.15f);
            } else {
                btn.setAlpha(1.0f);
            }

            // * Set Background
            if (!checked) {
                // Unchecked buttons get the plain toolbar background, which also clears a
                // highlight left from an earlier checked state.
                btn.setBackgroundColor(btn.getResources().getColor(R.color.color_background_toolbar));
            } else {
                btn.setBackgroundColor(btn.getResources().getColor(R.color.color_40));
            }
        }
    }

    /**
     * Removes every button, so the following addToolbarButtons call refills the container from
     * index 0.
     */
    private void clearToolbar() {
        toolbarContainer.removeAllViews();
    }

    /**
     * Walks the three parallel arrays by index. cmds, btnBmp and btnText each need at least count
     * entries, or an ArrayIndexOutOfBoundsException is thrown. If their orders differ, a command
     * gets the wrong icon or label.
     */
    private void addToolbarButtons(int count, int[] cmds, int[] btnBmp, int[] btnText) {
        for (int i = 0; i < count; i++) {
            addToolbarButton(btnBmp[i], btnText[i], cmds[i]);
        }
    }

    /**
     * Applies states[i] to the i-th child and stops at the shorter of the two, so a state array of
     * a different length never indexes past the buttons or the array. Every child is cast to
     * Button, so the container must hold only buttons.
     */
    private void setButtonsEnabled(boolean[] states) {
        int totalButtons = toolbarContainer.getChildCount();
        int totalStates = states.length;
        // Example: 16 buttons and 18 states give maxIter 16, and 19 buttons with 16 states also
        // give 16, leaving the last three buttons untouched.
        int maxIter = (totalStates > totalButtons) ? totalButtons : totalStates;
        for (int i = 0; i < maxIter; i++) {
            setButtonEnabled((Button) toolbarContainer.getChildAt(i), states[i]);
        }
    }

    /**
     * Clamps like setButtonsEnabled but sizes the loop by states only. checks is read at the same
     * indices, so it must be at least as long as the iteration count.
     */
    private void setButtonsState(boolean[] states, boolean[] checks) {
        int totalButtons = toolbarContainer.getChildCount();
        int totalStates = states.length;
        int maxIter = (totalStates > totalButtons) ? totalButtons : totalStates;

        for (int i = 0; i < maxIter; i++) {
            // Each child must be a Button, for the same reason as in setButtonsEnabled.
            setButtonState((Button) toolbarContainer.getChildAt(i), states[i], checks[i]);
        }
    }

    /* FILE COMMANDS */
    static final int[] CADBarFileButtons = {
            1,
            2,
            3,
            4,
            5,
            6,
    };

    /**
     * Builds the six file buttons with ids 1 to 6. The icon and label arrays follow
     * CADBarFileButtons index by index.
     */
    private void buildFileToolbar() {
        int totalCommands = CADBarFileButtons.length;
        // Skipped when the file group is already on screen, which is the case when
        // selectCommandGroup is called with 0 while currentGroup is still 0.
        if (currentGroup != 0) {
            clearToolbar();
            addToolbarButtons(
                    totalCommands,
                    CADBarFileButtons,
                    new int[]{
                            R.drawable.mer_filesave,
                            R.drawable.mer_filesaveas,
                            R.drawable.mer_fileimport,
                            R.drawable.mer_fileexport,
                            R.drawable.mer_filegmap,
                            R.drawable.mer_back,
                    },
                    new int[]{
                            R.string.FileSave,
                            R.string.FileSaveAs,
                            R.string.FileImport,
                            R.string.FileExport,
                            R.string.FileImgWeb,
                            R.string.FileExitCAD,
                    }
            );
        }
    }

    /**
     * Every file command is enabled. The array still has one entry per button, so the positions
     * stay aligned with CADBarFileButtons.
     */
    private void updateFileState() {
        boolean enableAll = true;
        setButtonsEnabled(
                new boolean[]{
                        enableAll, // CAD_BAR_FILE_SAVE,
                        enableAll, // CAD_BAR_FILE_SAVE_AS,
                        enableAll, // CAD_BAR_FILE_IMPORT,
                        enableAll, // CAD_BAR_FILE_EXPORT,
                        enableAll, // CAD_BAR_FILE_WEB_IMG,
                        enableAll, // CAD_BAR_FILE_EXIT,
                }
        );
    }

    /* MOD COMMANDS */
    static final int[] CADBarModButtons = {
            65537,
            65538,
            65539,
            65540,
            65541,
            65542,
            65543,
            65544,
            65545,
            65546,
            65547,
            65548,
            65549,
            65550,
            65551,
    };

    /**
     * Builds fifteen buttons for ids 65537 to 65551 in numeric order. The first two are the ones
     * updateModState ties to canUndo and canRedo.
     */
    private void buildModToolbar() {
        int totalCommands = CADBarModButtons.length;
        if (currentGroup != 65536) {
            clearToolbar();
            addToolbarButtons(
                    totalCommands,
                    CADBarModButtons,
                    new int[]{
                            R.drawable.mer_modundo,
                            R.drawable.mer_modredo,
                            R.drawable.mer_modprop,
                            R.drawable.mer_modcanc,
                            R.drawable.mer_modmove,
                            R.drawable.mer_modcopy,
                            R.drawable.mer_modscale,
                            R.drawable.mer_modrotate,
                            R.drawable.mer_modoffset,
                            R.drawable.mer_modextend,
                            R.drawable.mer_modcut,
                            R.drawable.mer_modcima,
                            R.drawable.mer_modtaglio,
                            R.drawable.mer_modexplode,
                            R.drawable.mer_modviscoord,
                    },
                    new int[]{
                            R.string.ModUndo,
                            R.string.ModRedo,
                            R.string.ModProp,
                            R.string.ModCanc,
                            R.string.ModMove,
                            R.string.ModCopy,
                            R.string.ModScale,
                            R.string.ModRotate,
                            R.string.ModOffset,
                            R.string.ModExtend,
                            R.string.ModCut,
                            R.string.ModCime,
                            R.string.ModSpez,
                            R.string.ModExplode,
                            R.string.ModVisCoord,
                    }
            );
        }
    }

    /**
     * Only positions 0 and 1 vary, following cadView.canUndo() and canRedo(); the other thirteen
     * are always enabled. Both queries run on every refresh, so those two buttons track cadView
     * after each update call.
     */
    private void updateModState() {
        boolean enableAll = true;
        setButtonsEnabled(
                new boolean[]{
                        cadView.canUndo(), // CAD_BAR_MOD_UNDO,
                        cadView.canRedo(), // CAD_BAR_MOD_REDO,
                        enableAll, // CAD_BAR_MOD_PROP,
                        enableAll, // CAD_BAR_MOD_CANC,
                        enableAll, // CAD_BAR_MOD_MOVE,
                        enableAll, // CAD_BAR_MOD_COPY,
                        enableAll, // CAD_BAR_MOD_SCALE,
                        enableAll, // CAD_BAR_MOD_ROTATE,
                        enableAll, // CAD_BAR_MOD_OFFSET,
                        enableAll, // CAD_BAR_MOD_EXTEND,
                        enableAll, // CAD_BAR_MOD_CUT,
                        enableAll, // CAD_BAR_MOD_TRIM,
                        enableAll, // CAD_BAR_MOD_INTERSECT,
                        enableAll, // CAD_BAR_MOD_EXPLODE,
                        enableAll, // CAD_BAR_MOD_PROP_COORD,
                }
        );
    }

    /* VIEW COMMANDS */
    static final int[] CADBarViewButtons = {
            131079,
            131075,
            131076,
            131092,
            131093,
            131085,
            131086,
            131087,
            131088,
            131089,
            131090,
            131091,
            131077,
            131078,
            131073,
            131074,
            131080,
            131081,
            131082,
            131083,
            131084,
    };

    /**
     * The 21 view ids are not in numeric order: 131079 comes first, and 131092 and 131093 sit at
     * positions 3 and 4. The icon and label arrays follow that same order, and updateViewState
     * relies on 131075 staying at position 1.
     */
    private void buildViewToolbar() {
        int totalCommands = CADBarViewButtons.length;
        if (currentGroup != 131072) {
            clearToolbar();
            addToolbarButtons(
                    totalCommands,
                    CADBarViewButtons,
                    new int[]{
                            R.drawable.lcb_viszoomext,
                            R.drawable.lcb_visundo,
                            R.drawable.lcb_viszoomrect,
                            R.drawable.mer_viswf,
                            R.drawable.mer_visflat,
                            R.drawable.mer_visorbit,
                            R.drawable.mer_vistop,
                            R.drawable.mer_visbottom,
                            R.drawable.mer_visleft,
                            R.drawable.mer_visright,
                            R.drawable.mer_visfront,
                            R.drawable.mer_visrear,
                            R.drawable.mer_viszoomin,
                            R.drawable.mer_viszoomout,
                            R.drawable.mer_viszoomrt,
                            R.drawable.mer_vispanrt,
                            R.drawable.mer_vispanrect,
                            R.drawable.mer_vispanleft,
                            R.drawable.mer_vispanright,
                            R.drawable.mer_vispantop,
                            R.drawable.mer_vispanbot,
                    },
                    new int[]{
                            R.string.ZoomExt,
                            R.string.VisUndo,
                            R.string.ZoomRect,
                            R.string.ViewWF,
                            R.string.ViewFlat,
                            R.string.ViewOrbit,
                            R.string.ViewTop,
                            R.string.ViewBottom,
                            R.string.ViewLeft,
                            R.string.ViewRight,
                            R.string.ViewFront,
                            R.string.ViewRear,
                            R.string.ZoomIn,
                            R.string.ZoomOut,
                            R.string.ZoomRt,
                            R.string.PanRT,
                            R.string.PanRect,
                            R.string.PanLeft,
                            R.string.PanRight,
                            R.string.PanTop,
                            R.string.PanBottom,
                    }
            );
        }
    }

    /**
     * Only the button at index 1 (131075) depends on cadView.isViewPrevPossible(). The other
     * 20 are always enabled.
     */
    private void updateViewState() {
        boolean enableAll = true;
        boolean enablePressPan = cadView.isViewPrevPossible();
        // The booleans follow the toolbar order of CADBarViewButtons, one per button, 21 in all.
        setButtonsEnabled(
                new boolean[]{
                        enableAll, // CAD_BAR_VIS_ZOOM_ALL,
                        enablePressPan, // CAD_BAR_VIS_UNDO,
                        enableAll, // CAD_BAR_VIS_ZOOM_RECT,
                        enableAll, // CAD_BAR_VIS_WF,
                        enableAll, // CAD_BAR_VIS_FLAT,
                        enableAll, // CAD_BAR_VIS_ORBIT,
                        enableAll, // CAD_BAR_VIS_TOP,
                        enableAll, // CAD_BAR_VIS_BOTTOM,
                        enableAll, // CAD_BAR_VIS_LEFT,
                        enableAll, // CAD_BAR_VIS_RIGHT,
                        enableAll, // CAD_BAR_VIS_FRONT,
                        enableAll, // CAD_BAR_VIS_REAR,
                        enableAll, // CAD_BAR_VIS_ZOOM_IN,
                        enableAll, // CAD_BAR_VIS_ZOOM_OUT,
                        enableAll, // CAD_BAR_VIS_ZOOM_RT,
                        enableAll, // CAD_BAR_VIS_PAN_RT,
                        enableAll, // CAD_BAR_VIS_PAN_RECT,
                        enableAll, // CAD_BAR_VIS_PAN_LEFT,
                        enableAll, // CAD_BAR_VIS_PAN_RIGHT,
                        enableAll, // CAD_BAR_VIS_PAN_TOP,
                        enableAll, // CAD_BAR_VIS_PAN_BOTTOM,
                }
        );
    }

    /* DISPLAY COMMANDS */
    static final int[] CADBarDisplayButtons = {
            262145,
            262146,
            262147,
            262148,
            262149,
            262150,
            262151,
            262152,
            262153,
            262154,
            262155,
            262156,
            262157,
            262158,
            262159,
            262160,
    };

    /**
     * Holds the same ids as CADBarDisplayButtons with 262161 and 262162 inserted at positions 8
     * and 9, giving 18 entries instead of 16.
     */
    static final int[] CADBarDisplayButtons_ITALIAN = { // * Italian has extra buttons
            262145,
            262146,
            262147,
            262148,
            262149,
            262150,
            262151,
            262152,
            262161,
            262162,
            262153,
            262154,
            262155,
            262156,
            262157,
            262158,
            262159,
            262160,
    };

    /**
     * Chooses the 16-button or the 18-button display set according to
     * NativeLibGdk0lang.IsLanguageIta(). The two icon and label lists differ only by the two extra
     * entries at positions 8 and 9.
     */
    private void buildDisplayToolbar() {
        // The count comes from the same array the branch below picks, so both calls to
        // IsLanguageIta must give the same answer. If they disagree, the count does not match the
        // arrays passed.
        int totalCommands = (NativeLibGdk0lang.IsLanguageIta()) ? CADBarDisplayButtons_ITALIAN.length : CADBarDisplayButtons.length;
        if (currentGroup != 262144) {
            clearToolbar();
            if (NativeLibGdk0lang.IsLanguageIta()) {
                addToolbarButtons(
                        totalCommands,
                        CADBarDisplayButtons_ITALIAN,
                        new int[]{
                                R.drawable.mer_dispt,
                                R.drawable.mer_disptsquad,
                                R.drawable.mer_disptlinarc,
                                R.drawable.mer_disptnome,
                                R.drawable.mer_dispoly,
                                R.drawable.mer_discer,
                                R.drawable.mer_discer3pt,
                                R.drawable.mer_discertgtg,
                                R.drawable.mer_dispregeo45,
                                R.drawable.mer_dispregeo7,
                                R.drawable.mer_disline,
                                R.drawable.mer_dislineparal,
                                R.drawable.mer_disarccenrag,
                                R.drawable.mer_disarc3pt,
                                R.drawable.mer_disparal,
                                R.drawable.mer_disangdist,
                                R.drawable.mer_disfrazarea,
                                R.drawable.mer_distext,
                        },
                        new int[]{
                                R.string.DisPt,
                                R.string.DisPtSquad,
                                R.string.DisPtLnArc,
                                R.string.DisPtNome,
                                R.string.DisPoly,
                                R.string.DisCer,
                                R.string.DisCer3Pt,
                                R.string.DisCerTgTg,
                                R.string.DisPre45,
                                R.string.DisPre7,
                                R.string.DisLine,
                                R.string.DisLineParal,
                                R.string.DisArcCenRag,
                                R.string.DisArc3Pt,
                                R.string.DisParal,
                                R.string.DisPtAngDist,
                                R.string.DisFrazArea,
                                R.string.DisText,
                        }
                );
            } else {
                addToolbarButtons(
                        totalCommands,
                        CADBarDisplayButtons,
                        new int[]{
                                R.drawable.mer_dispt,
                                R.drawable.mer_disptsquad,
                                R.drawable.mer_disptlinarc,
                                R.drawable.mer_disptnome,
                                R.drawable.mer_dispoly,
                                R.drawable.mer_discer,
                                R.drawable.mer_discer3pt,
                                R.drawable.mer_discertgtg,
                                R.drawable.mer_disline,
                                R.drawable.mer_dislineparal,
                                R.drawable.mer_disarccenrag,
                                R.drawable.mer_disarc3pt,
                                R.drawable.mer_disparal,
                                R.drawable.mer_disangdist,
                                R.drawable.mer_disfrazarea,
                                R.drawable.mer_distext,
                        },
                        new int[]{
                                R.string.DisPt,
                                R.string.DisPtSquad,
                                R.string.DisPtLnArc,
                                R.string.DisPtNome,
                                R.string.DisPoly,
                                R.string.DisCer,
                                R.string.DisCer3Pt,
                                R.string.DisCerTgTg,
                                R.string.DisLine,
                                R.string.DisLineParal,
                                R.string.DisArcCenRag,
                                R.string.DisArc3Pt,
                                R.string.DisParal,
                                R.string.DisPtAngDist,
                                R.string.DisFrazArea,
                                R.string.DisText,
                        }
                );
            }
        }
    }

    /**
     * Every display command is enabled. The language check only picks an array long enough for the
     * buttons built: 18 entries for the IsLanguageIta set and 16 otherwise.
     */
    private void updateDisplayState() {
        boolean enableAll = true;
        if (NativeLibGdk0lang.IsLanguageIta()) {
            setButtonsEnabled(
                    new boolean[]{
                            enableAll, // CAD_BAR_DIS_PT,
                            enableAll, // CAD_BAR_DIS_PT_SQUAD,
                            enableAll, // CAD_BAR_DIS_PT_LN_ARC,
                            enableAll, // CAD_BAR_DIS_PT_NOME,
                            enableAll, // CAD_BAR_DIS_POLY,
                            enableAll, // CAD_BAR_DIS_CER,
                            enableAll, // CAD_BAR_DIS_CER_3PT,
                            enableAll, // CAD_BAR_DIS_CER_TG_TG,
                            enableAll, // CAD_BAR_DIS_PREGEO_45,
                            enableAll, // CAD_BAR_DIS_PREGEO_7,
                            enableAll, // CAD_BAR_DIS_LINE,
                            enableAll, // CAD_BAR_DIS_LINE_PARAL,
                            enableAll, // CAD_BAR_DIS_ARC_CEN_RAG,
                            enableAll, // CAD_BAR_DIS_ARC_3PT,
                            enableAll, // CAD_BAR_DIS_PARAL,
                            enableAll, // CAD_BAR_DIS_PT_DIST,
                            enableAll, // CAD_BAR_DIS_FRAZ_AREA,
                            enableAll, // CAD_BAR_DIS_TEXT,
                    }
            );
        } else {
            setButtonsEnabled(
                    new boolean[]{
                            enableAll, // CAD_BAR_DIS_PT,
                            enableAll, // CAD_BAR_DIS_PT_SQUAD,
                            enableAll, // CAD_BAR_DIS_PT_LN_ARC,
                            enableAll, // CAD_BAR_DIS_PT_NOME,
                            enableAll, // CAD_BAR_DIS_POLY,
                            enableAll, // CAD_BAR_DIS_CER,
                            enableAll, // CAD_BAR_DIS_CER_3PT,
                            enableAll, // CAD_BAR_DIS_CER_TG_TG,
                            enableAll, // CAD_BAR_DIS_LINE,
                            enableAll, // CAD_BAR_DIS_LINE_PARAL,
                            enableAll, // CAD_BAR_DIS_ARC_CEN_RAG,
                            enableAll, // CAD_BAR_DIS_ARC_3PT,
                            enableAll, // CAD_BAR_DIS_PARAL,
                            enableAll, // CAD_BAR_DIS_PT_DIST,
                            enableAll, // CAD_BAR_DIS_FRAZ_AREA,
                            enableAll, // CAD_BAR_DIS_TEXT,
                    }
            );
        }
    }

    /* STRUCTURE COMMANDS */
    static final int[] CADBarStructureButtons = {
            524289,
            524290,
            524291,
            524292,
            524293,
            524294,
            524295,
            524296,
            524297,
            524298,
            524299,
            524300,
            524301,
            524302,
            524303,
            524304,
    };

    /**
     * Builds sixteen structure buttons with ids 524289 to 524304 in numeric order. The first
     * twelve are the ones updateStructureState links to cadView's snap queries.
     */
    private void buildStructureToolbar() {
        int totalCommands = CADBarStructureButtons.length;
        if (currentGroup != 524288) {
            clearToolbar();
            addToolbarButtons(
                    totalCommands,
                    CADBarStructureButtons,
                    new int[]{
                            R.drawable.lcb_strumfree,
                            R.drawable.lcb_strumpt,
                            R.drawable.lcb_strumptmid,
                            R.drawable.lcb_strumptfin,
                            R.drawable.mer_strumptperp,
                            R.drawable.lcb_struminters,
                            R.drawable.lcb_strumcent,
                            R.drawable.lcb_strumquad,
                            R.drawable.mer_strumtg,
                            R.drawable.mer_strumins,
                            R.drawable.lcb_strumptvic,
                            R.drawable.mer_struminpcoord,
                            R.drawable.mer_strumimp,
                            R.drawable.mer_strumspostorto,
                            R.drawable.mer_strumsnap,
                            R.drawable.mer_strumclosepoly,
                    },
                    new int[]{
                            R.string.StrFree,
                            R.string.StrPt,
                            R.string.StrPtMid,
                            R.string.StrPtFin,
                            R.string.StrPtPerp,
                            R.string.StrPtInt,
                            R.string.StrCen,
                            R.string.StrQuad,
                            R.string.StrTg,
                            R.string.StrIns,
                            R.string.StrPtVic,
                            R.string.StrInpCoord,
                            R.string.StrImp,
                            R.string.StrPosOrto,
                            R.string.StrSnap,
                            R.string.StrClosePoly,
                    }
            );
        }
    }

    /**
     * Uses setButtonsState, so each button gets both an enabled flag and a highlight flag.
     * Positions 0 to 11 pair cadView's isSnap...Possible and isSnap...Current queries for the same
     * entry. Positions 12 to 15 are always enabled and never highlighted. Unlike the other update
     * methods it is public, so it can be called directly as well as through updateToolbarState.
     */
    public void updateStructureState() {
        boolean enableAll = true;
        setButtonsState(
                new boolean[]{
                        cadView.isSnapFreePossible(), // CAD_BAR_STR_FREE,
                        cadView.isSnapToPointPossible(), // CAD_BAR_STR_PT,
                        cadView.isSnapMidPointPossible(), // CAD_BAR_STR_PT_MID,
                        cadView.isSnapEndPointPossible(), // CAD_BAR_STR_PT_FIN,
                        cadView.isSnapPerpendPossible(), // CAD_BAR_STR_PT_PERP,
                        cadView.isSnapIntersPossible(), // CAD_BAR_STR_PT_INT,
                        cadView.isSnapCenterPossible(), // CAD_BAR_STR_CEN,
                        cadView.isSnapQuadrantPossible(), // CAD_BAR_STR_QUAD,
                        cadView.isSnapTangentPossible(), // CAD_BAR_STR_TG,
                        cadView.isSnapInsertPossible(), // CAD_BAR_ST_INS,
                        cadView.isSnapNearestPossible(), // CAD_BAR_STR_PT_VIC,
                        cadView.isSnapInsCoordPossible(), // CAD_BAR_STR_INP_COORD,
                        enableAll, // CAD_BAR_STR_IMP,
                        enableAll, // CAD_BAR_STR_POS_ORTO,
                        enableAll, // CAD_BAR_STR_SNAP,
                        enableAll, // CAD_BAR_STR_CLOSE_POLY,
                },
                new boolean[]{
                        cadView.isSnapFreeCurrent(), // CAD_BAR_STR_FREE,
                        cadView.isSnapToPointCurrent(), // CAD_BAR_STR_PT,
                        cadView.isSnapMidPointCurrent(), // CAD_BAR_STR_PT_MID,
                        cadView.isSnapEndPointCurrent(), // CAD_BAR_STR_PT_FIN,
                        cadView.isSnapPerpendCurrent(), // CAD_BAR_STR_PT_PERP,
                        cadView.isSnapIntersCurrent(), // CAD_BAR_STR_PT_INT,
                        cadView.isSnapCenterCurrent(), // CAD_BAR_STR_CEN,
                        cadView.isSnapQuadrantCurrent(), // CAD_BAR_STR_QUAD,
                        cadView.isSnapTangentCurrent(), // CAD_BAR_STR_TG,
                        cadView.isSnapInsertCurrent(), // CAD_BAR_ST_INS,
                        cadView.isSnapNearestCurrent(), // CAD_BAR_STR_PT_VIC,
                        cadView.isSnapInsCoordCurrent(), // CAD_BAR_STR_INP_COORD,
                        false, // CAD_BAR_STR_IMP,
                        false, // CAD_BAR_STR_POS_ORTO,
                        false, // CAD_BAR_STR_SNAP,
                        false, // CAD_BAR_STR_CLOSE_POLY,
                }
        );
    }

    /* OPTIONS COMMANDS */
    static final int[] CADBarOptionsButtons = {
            1048577,
            1048578,
            1048580,
            1048581,
            1048582,
            1048583,
            1048584,
            1048585,
            1048599,
            1048587,
            1048588,
            1048589,
            1048590,
            1048591,
            1048592,
            1048593,
            1048594,
            1048595,
            1048596,
    };

    /**
     * Builds nineteen option buttons. The ids are not contiguous: 1048579 and 1048586 are absent,
     * and 1048599 sits at position 8 between 1048585 and 1048587. The icon and label arrays follow
     * this order.
     */
    private void buildOptionsToolbar() {
        int totalCommands = CADBarOptionsButtons.length;
        if (currentGroup != 1048576) {
            clearToolbar();
            addToolbarButtons(
                    totalCommands,
                    CADBarOptionsButtons,
                    new int[]{
                            R.drawable.mer_optgen,
                            R.drawable.mer_optcur,
                            R.drawable.mer_optdraw,
                            R.drawable.mer_optlay,
                            R.drawable.mer_optlt,
                            R.drawable.mer_opttext,
                            R.drawable.mer_optcol,
                            R.drawable.mer_optpttop,
                            R.drawable.mer_optpttop,
                            R.drawable.mer_optgis,
                            R.drawable.mer_optcoord,
                            R.drawable.mer_optdist,
                            R.drawable.mer_optpntdist,
                            R.drawable.mer_optarea,
                            R.drawable.mer_opttrasftopog,
                            R.drawable.mer_opttransfori,
                            R.drawable.mer_opttransfgps,
                            R.drawable.mer_opttransfnoti,
                            R.drawable.mer_optimg,
                    },
                    new int[]{
                            R.string.OptGen,
                            R.string.OptCur,
                            R.string.OptDraw,
                            R.string.OptLay,
                            R.string.OptLt,
                            R.string.OptText,
                            R.string.OptCol,
                            R.string.OptPtTop,
                            R.string.OptCodes,
                            R.string.OptGis,
                            R.string.OptCoord,
                            R.string.OptDist,
                            R.string.OptPntDist,
                            R.string.OptArea,
                            R.string.OptTrasPtTopCmd,
                            R.string.OptTrasPtOrCmd,
                            R.string.OptTrasPtGpsCmd,
                            R.string.OptTrasPtNotiCmd,
                            R.string.OptImage,
                    }
            );
        }
    }

    /**
     * Every option button is enabled. No native library is consulted for the toolbar, unlike
     * updateOptionsMenu.
     */
    private void updateOptionsState() {
        boolean enableAll = true;
        setButtonsEnabled(
                new boolean[]{
                        enableAll, // CAD_BAR_OPT_GEN,
                        enableAll, // CAD_BAR_OPT_CUR,
                        enableAll, // CAD_BAR_OPT_DRAW,
                        enableAll, // CAD_BAR_OPT_LAY,
                        enableAll, // CAD_BAR_OPT_LT,
                        enableAll, // CAD_BAR_OPT_TEXT,
                        enableAll, // CAD_BAR_OPT_COL,
                        enableAll, // CAD_BAR_OPT_PT_TOP,
                        enableAll, // CAD_BAR_OPT_CODES,
                        enableAll, // CAD_BAR_OPT_GIS,
                        enableAll, // CAD_BAR_OPT_COORD,
                        enableAll, // CAD_BAR_OPT_DIST,
                        enableAll, // CAD_BAR_OPT_PNT_DIST,
                        enableAll, // CAD_BAR_OPT_AREA,
                        enableAll, // CAD_BAR_OPT_TRA_PT_TOP_CMD,
                        enableAll, // CAD_BAR_OPT_TRA_PT_OR_CMD,
                        enableAll, // CAD_BAR_OPT_TRA_PT_GPS_CMD,
                        enableAll, // CAD_BAR_OPT_TRA_PT_NOTI_CMD,
                        enableAll, // CAD_BAR_OPT_IMG,
                        enableAll,
                }
        );
    }

    /**
     * Must be called before the view is used or any update runs. The fragment never creates or
     * clears cadView itself.
     */
    public void setCadView(JDlgMercurioCADView view) {
        cadView = view;
    }

    /**
     * Builds the menu tree only while the menu is empty, so repeated calls with the same Menu add
     * no duplicate items. Every call then refreshes all enabled and checked flags.
     */
    public void setupMenu(Menu menu) {
        // Setup root CAD BAR items
        if (menu.size() == 0) {
            buildMenu(menu);
        }
        updateMenu(menu);
    }

    /**
     * Adds six top-level submenus, each using its group id (0, 65536, 131072, 262144, 524288 or
     * 1048576) as its item id.
     */
    protected void buildMenu(Menu menu) {
        buildFileMenu(menu);
        buildModMenu(menu);
        buildViewMenu(menu);
        buildDisplayMenu(menu);
        buildStructureMenu(menu);
        buildOptionsMenu(menu);
    }

    /**
     * Each update looks items up by id from the root menu, so every id must already exist;
     * buildMenu ensures this when setupMenu ran it on this menu. The structure entries get their
     * enabled flags first and their check marks second.
     */
    protected void updateMenu(Menu menu) {
        updateFileMenu(menu);
        updateModMenu(menu);
        updateViewMenu(menu);
        updateDisplayMenu(menu);
        updateStructureMenu(menu);
        updateStructureCheckedMenu(menu);
        updateOptionsMenu(menu);
    }

    /**
     * Walks cmds and ena in parallel up to count. findItem is called on the menu passed in, here
     * always the root. If an id cannot be found, findItem yields null and setEnabled throws a
     * NullPointerException.
     */
    private void setMenuItemsEnabled(Menu menu, int count, int[] cmds, boolean[] ena) {
        for (int i = 0; i < count; i++) {
            menu.findItem(cmds[i]).setEnabled(ena[i]);
        }
    }

    /**
     * Same walk as setMenuItemsEnabled, with the same null risk for an id that was never added,
     * but it sets check marks.
     */
    private void setMenuItemsChecked(Menu menu, int count, int[] cmds, boolean[] checked) {
        for (int i = 0; i < count; i++) {
            menu.findItem(cmds[i]).setChecked(checked[i]);
        }
    }

    /**
     * Adds plain items directly to a menu, with group and order Menu.NONE so they appear in
     * insertion order. It is used where a submenu holds direct commands next to nested submenus.
     */
    private void addMenuItems(Menu menu, int count, int[] cmds, int[] btnText) {
        for (int i = 0; i < count; i++) {
            menu.add(Menu.NONE, cmds[i], Menu.NONE, btnText[i]);
        }
    }

    /**
     * Same as addMenuItems, but typed for a SubMenu receiver.
     */
    private void addSubMenuItems(SubMenu menu, int count, int[] cmds, int[] btnText) {
        for (int i = 0; i < count; i++) {
            menu.add(Menu.NONE, cmds[i], Menu.NONE, btnText[i]);
        }
    }

    /* FILE COMMANDS */
    static final int[] CADMenuFileItems = {
            1,
            2,
            3,
            4,
            5,
            6,
    };

    /**
     * The file submenu uses item id 0, the file group id. It holds ids 1 to 6 with the same labels
     * as the file toolbar.
     */
    private void buildFileMenu(Menu menu) {
        SubMenu fileMenu = menu.addSubMenu(Menu.NONE, 0, Menu.NONE, R.string.SubMenuFile);
        addSubMenuItems(
                fileMenu, CADMenuFileItems.length, CADMenuFileItems,
                new int[]{
                        R.string.FileSave,
                        R.string.FileSaveAs,
                        R.string.FileImport,
                        R.string.FileExport,
                        R.string.FileImgWeb,
                        R.string.FileExitCAD,
                }
        );
    }

    /**
     * Every file menu item is enabled.
     */
    private void updateFileMenu(Menu menu) {
        boolean enableAll = true;
        setMenuItemsEnabled(
                menu, CADMenuFileItems.length, CADMenuFileItems,
                new boolean[]{
                        enableAll, // CAD_BAR_FILE_SAVE,
                        enableAll, // CAD_BAR_FILE_SAVE_AS,
                        enableAll, // CAD_BAR_FILE_IMPORT,
                        enableAll, // CAD_BAR_FILE_EXPORT,
                        enableAll, // CAD_BAR_FILE_WEB_IMG,
                        enableAll, // CAD_BAR_FILE_EXIT,
                }
        );
    }

    /* MOD COMMANDS */
    static final int[] CADMenuModItems = {
            65537,
            65538,
            65539,
            65540,
            65541,
            65542,
            65543,
            65544,
            65546,
            65547,
            65548,
            65549,
            65550,
            65545,
            65551,
    };

    /**
     * Spreads the fifteen mod commands over three places: 65537 and 65538 directly in the mod
     * submenu, twelve commands in a nested submenu with id 65552, and 65551 alone in another
     * nested submenu with id 65553.
     */
    private void buildModMenu(Menu menu) {
        SubMenu modMenu = menu.addSubMenu(Menu.NONE, 65536, Menu.NONE, R.string.SubMenuMod);
        int[] modCmds = {65537, 65538};
        addSubMenuItems(
                modMenu, modCmds.length, modCmds,
                new int[]{
                        R.string.ModUndo,
                        R.string.ModRedo,
                }
        );

        // 65552 and 65553 are container ids above the command range 65537 to 65551, so they clash
        // with no command.
        SubMenu modSubMenu = modMenu.addSubMenu(Menu.NONE, 65552, Menu.NONE, R.string.SubMenuModEnt);
        // 65546 comes before 65545 here, so the labels follow this order: 65546 gets ModExtend and
        // 65545 gets ModOffset, the same pairing as on the toolbar.
        int[] modEntCmds = {65539, 65540, 65541, 65542, 65543, 65544, 65546, 65545, 65547, 65548, 65549, 65550};
        addSubMenuItems(
                modSubMenu, modEntCmds.length, modEntCmds,
                new int[]{
                        R.string.ModProp,
                        R.string.ModCanc,
                        R.string.ModMove,
                        R.string.ModCopy,
                        R.string.ModScale,
                        R.string.ModRotate,
                        R.string.ModExtend,
                        R.string.ModOffset,
                        R.string.ModCut,
                        R.string.ModCime,
                        R.string.ModSpez,
                        R.string.ModExplode,
                }
        );

        SubMenu modPtLibSubMenu = modMenu.addSubMenu(Menu.NONE, 65553, Menu.NONE, R.string.SubMenuPtLib);
        int[] modPtLibCmds = {65551};
        addSubMenuItems(
                modPtLibSubMenu, modPtLibCmds.length, modPtLibCmds,
                new int[]{
                        R.string.ModVisCoord,
                }
        );
    }

    /**
     * CADMenuModItems lists all fifteen ids that buildModMenu places across its submenus. Only
     * positions 0 and 1 vary, following cadView.canUndo() and canRedo().
     */
    private void updateModMenu(Menu menu) {
        setMenuItemsEnabled(
                menu, CADMenuModItems.length, CADMenuModItems,
                new boolean[]{
                        cadView.canUndo(), // CAD_BAR_MOD_UNDO,
                        cadView.canRedo(), // CAD_BAR_MOD_REDO,
                        true, // CAD_BAR_MOD_PROP,
                        true, // CAD_BAR_MOD_CANC,
                        true, // CAD_BAR_MOD_MOVE,
                        true, // CAD_BAR_MOD_COPY,
                        true, // CAD_BAR_MOD_SCALE,
                        true, // CAD_BAR_MOD_ROTATE,
                        true, // CAD_BAR_MOD_EXTEND,
                        true, // CAD_BAR_MOD_CUT,
                        true, // CAD_BAR_MOD_TRIM,
                        true, // CAD_BAR_MOD_INTERSECT,
                        true, // CAD_BAR_MOD_EXPLODE,
                        true, // CAD_BAR_MOD_OFFSET,
                        true, // CAD_BAR_MOD_PROP_COORD,

                }
        );
    }

    /* VIEW COMMANDS */
    static final int[] CADMenuViewItems = {
            131073,
            131074,
            131075,
            131076,
            131077,
            131078,
            131079,
            131080,
            131081,
            131082,
            131083,
            131084,
            131085,
            131086,
            131087,
            131088,
            131089,
            131090,
            131091
    };

    /**
     * A single flat submenu with ids 131073 to 131091 in numeric order. The labels follow that
     * order, so the ordering differs from the toolbar's while each id keeps the same label. The
     * toolbar ids 131092 and 131093 have no menu item.
     */
    private void buildViewMenu(Menu menu) {
        SubMenu visMenu = menu.addSubMenu(Menu.NONE, 131072, Menu.NONE, R.string.SubMenuVis);
        addSubMenuItems(
                visMenu, CADMenuViewItems.length, CADMenuViewItems,
                new int[]{
                        R.string.ZoomRt,
                        R.string.PanRT,
                        R.string.VisUndo,
                        R.string.ZoomRect,
                        R.string.ZoomIn,
                        R.string.ZoomOut,
                        R.string.ZoomExt,
                        R.string.PanRect,
                        R.string.PanLeft,
                        R.string.PanRight,
                        R.string.PanTop,
                        R.string.PanBottom,
                        R.string.ViewOrbit,
                        R.string.ViewTop,
                        R.string.ViewBottom,
                        R.string.ViewLeft,
                        R.string.ViewRight,
                        R.string.ViewFront,
                        R.string.ViewRear,
                }
        );
    }

    /**
     * Booleans follow CADMenuViewItems, not the toolbar order. Here the entry tied to
     * isViewPrevPossible sits at index 2 (131075).
     */
    private void updateViewMenu(Menu menu) {
        boolean enableAll = true;
        boolean enablePressPan = cadView.isViewPrevPossible();
        setMenuItemsEnabled(
                menu, CADMenuViewItems.length, CADMenuViewItems,
                new boolean[]{
                        enableAll, // CAD_BAR_VIS_ZOOM_RT,
                        enableAll, // CAD_BAR_VIS_PAN_RT,
                        enablePressPan, // CAD_BAR_VIS_UNDO,
                        enableAll, // CAD_BAR_VIS_ZOOM_RECT,
                        enableAll, // CAD_BAR_VIS_ZOOM_IN,
                        enableAll, // CAD_BAR_VIS_ZOOM_OUT,
                        enableAll, // CAD_BAR_VIS_ZOOM_ALL,
                        enableAll, // CAD_BAR_VIS_PAN_RECT,
                        enableAll, // CAD_BAR_VIS_PAN_LEFT,
                        enableAll, // CAD_BAR_VIS_PAN_RIGHT,
                        enableAll, // CAD_BAR_VIS_PAN_TOP,
                        enableAll, // CAD_BAR_VIS_PAN_BOTTOM,
                        enableAll, // CAD_BAR_VIS_ORBIT,
                        enableAll, // CAD_BAR_VIS_TOP,
                        enableAll, // CAD_BAR_VIS_BOTTOM,
                        enableAll, // CAD_BAR_VIS_LEFT,
                        enableAll, // CAD_BAR_VIS_RIGHT,
                        enableAll, // CAD_BAR_VIS_FRONT,
                        enableAll, // CAD_BAR_VIS_REAR,
                }
        );
    }

    /* DISPLAY COMMANDS */
    static final int[] CADMenuDisplayItems = {
            262145,
            262148,
            262146,
            262158,
            262147,
            262153,
            262154,
            262159,
            262155,
            262156,
            262150,
            262151,
            262152,
            262157,
            262149,
            262160,
    };

    /**
     * The 18-entry list used when IsLanguageIta() is true. It adds 262161 and 262162 right after
     * 262152, where buildDisplayMenu inserts its extra nested submenu in build order.
     */
    static final int[] CADMenuDisplayItems_ITALIAN = { // * Italian has the Pregeo items
            262145,
            262148,
            262146,
            262158,
            262147,
            262153,
            262154,
            262159,
            262155,
            262156,
            262150,
            262151,
            262152,
            262161,
            262162,
            262157,
            262149,
            262160,
    };

    /**
     * Adds nested container submenus 262163 to 262166, plus 262167 only when IsLanguageIta() is
     * true, then three commands directly in the display submenu. The ids appear in the same
     * sequence as CADMenuDisplayItems, so updateDisplayMenu walks them in build order.
     */
    private void buildDisplayMenu(Menu menu) {
        SubMenu disMenu = menu.addSubMenu(Menu.NONE, 262144, Menu.NONE, R.string.SubMenuDis);

        // 262163 to 262167 lie above the display command ids, which end at 262162, so the
        // container ids clash with no command.
        SubMenu subDisPtMenu = disMenu.addSubMenu(Menu.NONE, 262163, Menu.NONE, R.string.SubMenuDisPt);
        int[] disPtCmds = {262145, 262148, 262146, 262158, 262147};
        addSubMenuItems(
                subDisPtMenu, disPtCmds.length, disPtCmds,
                new int[]{
                        R.string.DisPt,
                        R.string.DisPtNome,
                        R.string.DisPtSquad,
                        R.string.DisPtAngDist,
                        R.string.DisPtLnArc,
                }
        );

        SubMenu subDisLnMenu = disMenu.addSubMenu(Menu.NONE, 262164, Menu.NONE, R.string.SubMenuDisLn);
        int[] disLnCmds = {262153, 262154, 262159};
        addSubMenuItems(
                subDisLnMenu, disLnCmds.length, disLnCmds,
                new int[]{
                        R.string.DisLine,
                        R.string.DisLineParal,
                        R.string.DisFrazArea,
                }
        );

        SubMenu subDisArMenu = disMenu.addSubMenu(Menu.NONE, 262165, Menu.NONE, R.string.SubMenuDisAr);
        int[] disArCmds = {262155, 262156};
        addSubMenuItems(
                subDisArMenu, disArCmds.length, disArCmds,
                new int[]{
                        R.string.DisArcCenRag,
                        R.string.DisArc3Pt,
                }
        );

        SubMenu subDisCerMenu = disMenu.addSubMenu(Menu.NONE, 262166, Menu.NONE, R.string.SubMenuDisCer);
        int[] disCerCmds = {262150, 262151, 262152};
        addSubMenuItems(
                subDisCerMenu, disCerCmds.length, disCerCmds,
                new int[]{
                        R.string.DisCer,
                        R.string.DisCer3Pt,
                        R.string.DisCerTgTg,
                }
        );

        // The language is checked once at build time, and setupMenu does not rebuild a non-empty
        // menu. updateDisplayMenu must therefore get the same answer later, or findItem fails for
        // 262161 and 262162.
        if (NativeLibGdk0lang.IsLanguageIta()) {
            SubMenu subDisPreGeoMenu = disMenu.addSubMenu(Menu.NONE, 262167, Menu.NONE, R.string.SubMenuDisPregeo);
            int[] disPregeoCmds = {262161, 262162};
            addSubMenuItems(
                    subDisPreGeoMenu, disPregeoCmds.length, disPregeoCmds,
                    new int[]{
                            R.string.DisPre45,
                            R.string.DisPre7,
                    }
            );
        }

        // Added with addMenuItems directly to the display submenu, after all nested submenus.
        int[] disDrawCmds = {262157, 262149, 262160};
        addMenuItems(
                disMenu,
                disDrawCmds.length,
                disDrawCmds,
                new int[]{
                        R.string.DisParal,
                        R.string.DisPoly,
                        R.string.DisText,
                }
        );
    }

    /**
     * Every display item is enabled. The language check only selects the id list that matches the
     * items built.
     */
    private void updateDisplayMenu(Menu menu) {
        boolean enableAll = true;
        if (NativeLibGdk0lang.IsLanguageIta()) {
            setMenuItemsEnabled(
                    menu, CADMenuDisplayItems_ITALIAN.length, CADMenuDisplayItems_ITALIAN,
                    new boolean[]{
                            enableAll, // CADMenuDisplayItems_ITALIAN[0],
                            enableAll, // CADMenuDisplayItems_ITALIAN[1],
                            enableAll, // CADMenuDisplayItems_ITALIAN[2],
                            enableAll, // CADMenuDisplayItems_ITALIAN[3],
                            enableAll, // CADMenuDisplayItems_ITALIAN[4],
                            enableAll, // CADMenuDisplayItems_ITALIAN[5],
                            enableAll, // CADMenuDisplayItems_ITALIAN[6],
                            enableAll, // CADMenuDisplayItems_ITALIAN[7],
                            enableAll, // CADMenuDisplayItems_ITALIAN[8],
                            enableAll, // CADMenuDisplayItems_ITALIAN[9],
                            enableAll, // CADMenuDisplayItems_ITALIAN[10],
                            enableAll, // CADMenuDisplayItems_ITALIAN[11],
                            enableAll, // CADMenuDisplayItems_ITALIAN[12],
                            enableAll, // CADMenuDisplayItems_ITALIAN[13],
                            enableAll, // CADMenuDisplayItems_ITALIAN[14],
                            enableAll, // CADMenuDisplayItems_ITALIAN[15],
                            enableAll, // CADMenuDisplayItems_ITALIAN[16],
                            enableAll, // CADMenuDisplayItems_ITALIAN[17],
                    }
            );
        } else {
            setMenuItemsEnabled(
                    menu, CADMenuDisplayItems.length, CADMenuDisplayItems,
                    new boolean[]{
                            enableAll, // CADMenuDisplayItems[0],
                            enableAll, // CADMenuDisplayItems[1],
                            enableAll, // CADMenuDisplayItems[2],
                            enableAll, // CADMenuDisplayItems[3],
                            enableAll, // CADMenuDisplayItems[4],
                            enableAll, // CADMenuDisplayItems[5],
                            enableAll, // CADMenuDisplayItems[6],
                            enableAll, // CADMenuDisplayItems[7],
                            enableAll, // CADMenuDisplayItems[8],
                            enableAll, // CADMenuDisplayItems[9],
                            enableAll, // CADMenuDisplayItems[10],
                            enableAll, // CADMenuDisplayItems[11],
                            enableAll, // CADMenuDisplayItems[12],
                            enableAll, // CADMenuDisplayItems[13],
                            enableAll, // CADMenuDisplayItems[14],
                            enableAll, // CADMenuDisplayItems[15],
                    }
            );
        }
    }

    /* STRUCTURE COMMANDS */
    static final int[] CADMenuStructureItems = {
            524289,
            524290,
            524291,
            524292,
            524293,
            524294,
            524295,
            524296,
            524297,
            524298,
            524299,
            524300,
            524301,
            524302,
            524303,
            524304,
    };

    /**
     * Puts 524289 directly in the structure submenu, 524290 to 524300 in a nested submenu with id
     * 524305, and 524301 to 524304 directly after it. This matches the order of
     * CADMenuStructureItems.
     */
    private void buildStructureMenu(Menu menu) {
        SubMenu strMenu = menu.addSubMenu(Menu.NONE, 524288, Menu.NONE, R.string.SubMenuStr);
        int[] strFreeCmds = {524289};
        addMenuItems(
                strMenu,
                strFreeCmds.length,
                strFreeCmds,
                new int[]{
                        R.string.StrFree,
                }
        );

        // 524305 is one past the last structure command id, 524304, so the container id does not
        // collide with any command.
        SubMenu strSnapMenu = strMenu.addSubMenu(Menu.NONE, 524305, Menu.NONE, R.string.SubMenuSnap);
        int[] strSnapCmds = {524290, 524291, 524292, 524293, 524294, 524295, 524296, 524297, 524298, 524299, 524300};
        addSubMenuItems(
                strSnapMenu, strSnapCmds.length, strSnapCmds,
                new int[]{
                        R.string.StrPt,
                        R.string.StrPtMid,
                        R.string.StrPtFin,
                        R.string.StrPtPerp,
                        R.string.StrPtInt,
                        R.string.StrCen,
                        R.string.StrQuad,
                        R.string.StrTg,
                        R.string.StrIns,
                        R.string.StrPtVic,
                        R.string.StrInpCoord,
                }
        );

        int[] strCmds = {524301, 524302, 524303, 524304};
        addMenuItems(
                strMenu,
                strCmds.length,
                strCmds,
                new int[]{
                        R.string.StrImp,
                        R.string.StrPosOrto,
                        R.string.StrSnap,
                        R.string.StrClosePoly,
                }
        );
    }

    /**
     * Applies the same enabled rules as the structure toolbar: positions 0 to 11 come from
     * cadView's isSnap...Possible queries and the last four are always enabled.
     */
    private void updateStructureMenu(Menu menu) {
        setMenuItemsEnabled(
                menu, CADMenuStructureItems.length, CADMenuStructureItems,
                new boolean[]{
                        cadView.isSnapFreePossible(), // CAD_BAR_STR_FREE,
                        cadView.isSnapToPointPossible(), // CAD_BAR_STR_PT,
                        cadView.isSnapMidPointPossible(), // CAD_BAR_STR_PT_MID,
                        cadView.isSnapEndPointPossible(), // CAD_BAR_STR_PT_FIN,
                        cadView.isSnapPerpendPossible(), // CAD_BAR_STR_PT_PERP,
                        cadView.isSnapIntersPossible(), // CAD_BAR_STR_PT_INT,
                        cadView.isSnapCenterPossible(), // CAD_BAR_STR_CEN,
                        cadView.isSnapQuadrantPossible(), // CAD_BAR_STR_QUAD,
                        cadView.isSnapTangentPossible(), // CAD_BAR_STR_TG,
                        cadView.isSnapInsertPossible(), // CAD_BAR_ST_INS,
                        cadView.isSnapNearestPossible(), // CAD_BAR_STR_PT_VIC,
                        cadView.isSnapInsCoordPossible(), // CAD_BAR_STR_INP_COORD,
                        true, // CAD_BAR_STR_IMP,
                        true, // CAD_BAR_STR_POS_ORTO,
                        true, // CAD_BAR_STR_SNAP,
                        true, // CAD_BAR_STR_CLOSE_POLY,
                }
        );
    }

    /**
     * Runs right after updateStructureMenu. It sets check marks from cadView's isSnap...Current
     * queries and clears them for 524301 to 524304.
     */
    private void updateStructureCheckedMenu(Menu menu) {
        setMenuItemsChecked(
                menu, CADMenuStructureItems.length,
                CADMenuStructureItems,
                new boolean[]{
                        cadView.isSnapFreeCurrent(), // CAD_BAR_STR_FREE,
                        cadView.isSnapToPointCurrent(), // CAD_BAR_STR_PT,
                        cadView.isSnapMidPointCurrent(), // CAD_BAR_STR_PT_MID,
                        cadView.isSnapEndPointCurrent(), // CAD_BAR_STR_PT_FIN,
                        cadView.isSnapPerpendCurrent(), // CAD_BAR_STR_PT_PERP,
                        cadView.isSnapIntersCurrent(), // CAD_BAR_STR_PT_INT,
                        cadView.isSnapCenterCurrent(), // CAD_BAR_STR_CEN,
                        cadView.isSnapQuadrantCurrent(), // CAD_BAR_STR_QUAD,
                        cadView.isSnapTangentCurrent(), // CAD_BAR_STR_TG,
                        cadView.isSnapInsertCurrent(), // CAD_BAR_ST_INS,
                        cadView.isSnapNearestCurrent(), // CAD_BAR_STR_PT_VIC,
                        cadView.isSnapInsCoordCurrent(), // CAD_BAR_STR_INP_COORD,
                        false, // CAD_BAR_STR_IMP,
                        false, // CAD_BAR_STR_POS_ORTO,
                        false, // CAD_BAR_STR_SNAP,
                        false, // CAD_BAR_STR_CLOSE_POLY,
                }
        );
    }

    /* OPTIONS COMMANDS */
    static final int[] CADMenuOptionsItems = {
            1048577,
            1048578,
            1048580,
            1048581,
            1048582,
            1048583,
            1048584,
            1048585,
            1048599,
            1048587,
            1048589,
            1048590,
            1048588,
            1048591,
            1048592,
            1048593,
            1048594,
            1048595,
            1048596,
    };

    /**
     * Puts the first ten ids of CADMenuOptionsItems directly in the options submenu. Then it adds
     * a nested submenu 1048597 with four ids, a nested submenu 1048598 with four more, and finally
     * 1048596 directly. Together these cover all nineteen ids in the list.
     */
    private void buildOptionsMenu(Menu menu) {
        SubMenu optMenu = menu.addSubMenu(Menu.NONE, 1048576, Menu.NONE, R.string.SubMenuOpz);
        // The literal 10 takes only positions 0 to 9 of CADMenuOptionsItems (1048577 through
        // 1048587 in list order). The other ids are added by later calls with their own arrays, so
        // these ten must stay first in the list.
        addSubMenuItems(
                optMenu, 10, CADMenuOptionsItems,
                new int[]{
                        R.string.OptGen,
                        R.string.OptCur,
                        R.string.OptDraw,
                        R.string.OptLay,
                        R.string.OptLt,
                        R.string.OptText,
                        R.string.OptCol,
                        R.string.OptPtTop,
                        R.string.OptCodes,
                        R.string.OptGis,
                }
        );

        // Holds 1048589, 1048590, 1048588 and 1048591, the same order as positions 10 to 13 of
        // CADMenuOptionsItems.
        SubMenu miscMenu = optMenu.addSubMenu(Menu.NONE, 1048597, Menu.NONE, R.string.SubMenuOptMis);
        int[] optMiscCmds = {1048589, 1048590, 1048588, 1048591};
        addSubMenuItems(
                miscMenu, optMiscCmds.length, optMiscCmds,
                new int[]{
                        R.string.OptDist,
                        R.string.OptPntDist,
                        R.string.OptCoord,
                        R.string.OptArea,
                }
        );

        // * Transfer Submenu
        SubMenu trasMenu = optMenu.addSubMenu(Menu.NONE, 1048598, Menu.NONE, R.string.SubMenuOptTras);
        // Ids 1048592 to 1048595, matching positions 14 to 17 of CADMenuOptionsItems. The menu
        // labels use different string resources from the toolbar buttons for these ids.
        int[] optTrasCmds = {1048592, 1048593, 1048594, 1048595};
        addSubMenuItems(
                trasMenu, optTrasCmds.length, optTrasCmds,
                new int[]{
                        R.string.OptTrasPtTop,
                        R.string.OptTrasPtOr,
                        R.string.OptTrasPtGps,
                        R.string.OptTrasPtNoti,
                }
        );

        int[] optImgCmds = {1048596};
        // Called on optMenu itself, so 1048596 appears after the two nested submenus.
        addSubMenuItems(
                optMenu, optImgCmds.length, optImgCmds,
                new int[]{
                        R.string.OptImage,
                }
        );
    }

    /**
     * Enables every option item except two that depend on native data. Position 14 (1048592) is
     * enabled when at least one station of the current job has Sta_EstValidoXY true. Position 16
     * (1048594) is enabled when at least one group returned by LibGps_GetGrpAt has
     * GrpGps_IsCdElabValid true. The native lookups run on every call.
     */
    private void updateOptionsMenu(Menu menu) {
        boolean enableAll = true;
        // The library returns handles as opaque longs that are passed back to other native calls.
        // The job used is the one at LibCmp_GetCurrJobIndex.
        long HandleLibCmp = NativeLibGmw8flce.GetLibCmp();
        long HandleCmpJob = NativeLibGmw3dtlc.LibCmp_GetJobAt(HandleLibCmp,
                NativeLibGmw3dtlc.LibCmp_GetCurrJobIndex(HandleLibCmp));
        int StaArSize = NativeLibGmw3dtlc.LibCmp_GetStaArSizePtr(HandleLibCmp, HandleCmpJob);
        boolean ImportaAbilitato = false;
        // ORs the result over all stations, so a single valid station is enough; with zero
        // stations the flag stays false.
        for (int s = 0; s < StaArSize; ++s) {
            long HandleCmpSta = NativeLibGmw3dtlc.LibCmp_GetStaAt(HandleLibCmp, HandleCmpJob, s);
            ImportaAbilitato |= NativeLibGmw3dtlc.Sta_EstValidoXY(HandleCmpSta);
        }
        long HandleLibGps = NativeLibGmw8flce.GetLibGps();
        int GrpArSize = NativeLibGmw3dtgp.LibGps_GetGrpArSize(HandleLibGps);
        boolean ElaboraAbilitato = false;
        // With no groups the loop is skipped and the flag stays false; otherwise any valid group
        // sets it.
        if (GrpArSize > 0) {
            for (int i = 0; i < GrpArSize; ++i) {
                long HandleGrpGps = NativeLibGmw3dtgp.LibGps_GetGrpAt(HandleLibGps, i);
                ElaboraAbilitato |= NativeLibGmw3dtgp.GrpGps_IsCdElabValid(HandleGrpGps);
            }
        }

        // The booleans follow CADMenuOptionsItems, so positions 14 and 16 are 1048592 and 1048594,
        // not the toolbar's positions.
        setMenuItemsEnabled(
                menu, CADMenuOptionsItems.length, CADMenuOptionsItems,
                new boolean[]{
                        enableAll, // CAD_BAR_OPT_GEN,
                        enableAll, // CAD_BAR_OPT_CUR,
                        enableAll, // CAD_BAR_OPT_DRAW,
                        enableAll, // CAD_BAR_OPT_LAY,
                        enableAll, // CAD_BAR_OPT_LT,
                        enableAll, // CAD_BAR_OPT_TEXT,
                        enableAll, // CAD_BAR_OPT_COL,
                        enableAll, // CAD_BAR_OPT_PT_TOP,
                        enableAll, // CAD_BAR_OPT_CODES,
                        enableAll, // CAD_BAR_OPT_GIS,
                        enableAll, // CAD_BAR_OPT_DIST,
                        enableAll, // CAD_BAR_OPT_PNT_DIST,
                        enableAll, // CAD_BAR_OPT_COORD,
                        enableAll, // CAD_BAR_OPT_AREA,
                        ImportaAbilitato, // CAD_BAR_OPT_TRA_PT_TOP_CMD,
                        enableAll, // CAD_BAR_OPT_TRA_PT_OR_CMD,
                        ElaboraAbilitato, // CAD_BAR_OPT_TRA_PT_GPS_CMD,
                        enableAll, // CAD_BAR_OPT_TRA_PT_NOTI_CMD,
                        enableAll, // CAD_BAR_OPT_IMG
                }
        );
    }
}
