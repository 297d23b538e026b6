/*
 * A popup of action items shown next to an anchor view, with an arrow pointing at the anchor. Each
 * added NavItem becomes a row inserted into the tracks group after its first child. Clicking a row
 * gives the action listener its position and id, and unless the item is checked the popup then
 * closes. show lays the window out through PopupBase and measures the content. It centers the
 * popup over the anchor, or drops it below when there is no room above, places the matching arrow,
 * picks an enter animation from the anchor's horizontal position and plays a slide animation on
 * the rows.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import lannebex.mercurio.main.R;

import java.util.ArrayList;
import java.util.List;

public class QuickActionPopup extends PopupBase implements PopupWindow.OnDismissListener {
	//++ Private data
	private List<NavItem> actions = new ArrayList<NavItem>();
	private ActionListener actionListener;
	private DismissListener dismissListener;
	private LayoutInflater inflater;
    private ViewGroup tracks;
    private ImageView arrowUp;
	private ImageView arrowDown;
	private Animation slideAnimation;
    /**
     * When false, a click on an unchecked item still sets pendingDismiss but leaves the popup
     * open.
     */
    private boolean dismissOnClick;
	private int arrowPosition;
	private boolean animated;
	/**
	 * Set when an unchecked item is clicked, so onDismiss skips the dismiss listener; show resets
	 * it to false.
	 */
	private boolean pendingDismiss;
	/**
	 * 0 leaves the popup at its own height.
	 */
	private int popupHeight;
	/**
	 * The position the next added row takes; clearActions resets it to 0.
	 */
	private int nextIndex;
	
    //++ Action listener interface
    public interface ActionListener {
         public void onActionClick(QuickActionPopup source, int pos, int actionId);
    }

    //++ Dismiss listener interface
    public interface DismissListener {
         public void onDismissed();
    }

    //++ Constructor
	public QuickActionPopup(Context context) {
        super(context);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //-- Create animator
        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.lbs_rail);
        // Maps t to 1.2 - (1.55t - 1.1)^2, which is about -0.01 at t = 0, peaks at 1.2 near t =
        // 0.71 and is about 0.9975 at t = 1, so the slide overshoots and then settles back.
        slideAnimation.setInterpolator(new Interpolator() {
            public float getInterpolation(float t) {
                t = t * 1.55f - 1.1f;
                return 1.2f - t * t;
            }
        });
        
        //-- Setup click mode
        dismissOnClick = true;
        
        //-- Create content view
        inflateLayout(R.layout.lbs_quickaction);
        
        //-- Initialize view setting (arrow position chosen from the anchor)
        arrowPosition = 4;
        animated = true;
        nextIndex = 0;
    }

    public NavItem getAction(int pos) {
    	return actions.get(pos);
    }

	public int getActionCount() {
		return actions.size();
	}

	public void inflateLayout(int resource) {
        // Replaces the content view. The new layout must contain tracks, arrow_down and arrow_up,
        // because those fields are looked up again here and used later.
        contentView = (ViewGroup)inflater.inflate(resource, null);;
        this.tracks = (ViewGroup) this.contentView.findViewById(R.id.tracks);
        this.arrowDown = (ImageView) this.contentView.findViewById(R.id.arrow_down);
        this.arrowUp = (ImageView) this.contentView.findViewById(R.id.arrow_up);
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(this.contentView);
	}

	public void clearActions() {
	    // Walks backwards so each removal by index never shifts an entry still waiting to be
	    // removed; child 0 of tracks is kept, because rows start at index 1.
	    for (int loop = actions.size() - 1; loop >= 0; loop--) {
	    	actions.remove(loop);
	    	tracks.removeViewAt(loop + 1);
	    }
	    nextIndex = 0;
	}

	public void addAction(NavItem action) {
		actions.add(action);
		
		//-- Extract elements from action
		String title = action.getLabel();
        Drawable icon = action.getIcon();

        //-- Keep current index
        final int index = nextIndex;
        final int id = action.getItemId();

        //-- Get a new contentview and assign it
        View container = inflater.inflate(R.layout.lbs_action_item, (ViewGroup) this.contentView, false);

        //-- Resolve views and assign images/tags
        ImageView img = (ImageView)container.findViewById(R.id.iv_icon);
        TextView text = (TextView)container.findViewById(R.id.tv_title);

        //-- Assign data
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }
        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        //-- Setup listener
        container.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
            	//-- Notify listener
                if (actionListener != null) {
                    actionListener.onActionClick(QuickActionPopup.this, index, id);
                }
                
                //-- Get action and reset flag
                NavItem action = QuickActionPopup.this.getAction(index);
                // A checked item keeps the popup open. Otherwise the dismiss is posted to the
                // view's queue, so it runs only after this click handler and the listener have
                // returned.
                if (!action.isChecked()) {
                	pendingDismiss = true;
                	
                	// Dismiss after the click has been handled.
                	v.post(new Runnable() {
                	    @Override
                	    public void run() {
                	        if (dismissOnClick) {
                	            dismiss();
                	        }
                	    }
            	    });
                	
                }
            }
        });
        
        //-- Assign states
        container.setFocusable(true);
        container.setClickable(true);

        //-- Add to viewgroup
        tracks.addView(container, nextIndex + 1);
        nextIndex++;
	}

    //++ Assign listeners
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void show(View anchor) {
        //-- Build drawings
		applyLayout();
		// Applied after applyLayout, which sets a wrap-content height, so a positive popupHeight
		// overrides that height.
		if (popupHeight > 0) {
			popupWindow.setHeight(popupHeight);
		}

        //-- Compute absolute position on screen
        int[] location = new int[2];
        boolean onTop;
        int left;
        int top;
        int screenWidth;
        int width;
        int height;
        
        //-- Set initial dismiss status
        pendingDismiss = false;

        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0],
            location[1],
            location[0] + anchor.getWidth(),
            location[1] +anchor.getHeight()
        );

        //-- Get screen dimensions
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        // The content is measured against the smaller of screen width and maxWidth, and the
        // measured size then drives placement.
        width = (screenWidth < maxWidth) ? screenWidth : maxWidth;

        //-- Resolve in order to be able to retrieve dimensions
        contentView.measure(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        width = contentView.getMeasuredWidth();
        height = contentView.getMeasuredHeight();

        //-- Compute x,y
        left = (location[0] + anchor.getWidth()/2) - width/2;
        top = anchorRect.top - height;
        if (left < 0) {
        	left = 0;
        }
        // The clamp uses maxWidth rather than the measured width: a 1080 screen, maxWidth 600 and
        // left 700 give left 480.
        if ((left + maxWidth) > screenWidth) {
        	left = screenWidth - maxWidth;
        }

        //-- Determine which arrow to show and where to position it
        if (anchorRect.top < height) {
        	//-- Don't have space above anchor, need to show quickaction pointing up.
            top = anchorRect.bottom;
            onTop = false;
        }
        else {
            onTop = true;
        }

        //-- Set position of arrow
        positionArrow(onTop ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX() - left);
        
        //-- Setup correct animation
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        //-- Show popup view (the container)
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);

        //-- Show quick action tracks view if animated
        if (animated) {
            // The slide plays on the rows group after the window is shown, and only when animated
            // is true.
            tracks.startAnimation(slideAnimation);
        }
	}
	
	// --------------------------------------------------------------------
	// Private Methods
	// --------------------------------------------------------------------

    //++ Setup correct animation (1 = left, 2 = right, 3 = center, 4 = from anchor position)
	private void applyAnimationStyle(int width, int xPos, boolean onTop) {
        // arrowPos is the anchor center minus half the arrow width, in screen pixels.
        int arrowPos = xPos - arrowUp.getMeasuredWidth()/2;

        switch (arrowPosition) {
            case 4:
                // begin3rd is a quarter of the width: on a 1080-pixel screen, an arrowPos up to
                // 270 picks Left, 271 to 809 picks Center, and 810 or more picks Right.
                int begin3rd = width / 4;
                if (arrowPos <= begin3rd) {
                	popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                }
                else if (arrowPos > begin3rd && arrowPos < (begin3rd * 3)) {
                	popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                }
                else {
                	popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }
                break;

            case 1:
            	popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;

            case 2:
            	popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;

            case 3:
            	popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;
        }
		
	}

    //++ Setup arrow position
	private void positionArrow(int res, int xPos) {
        View arrow = (res == R.id.arrow_up) ? arrowUp : arrowDown;
        View hideArrow = (res == R.id.arrow_up) ? arrowDown : arrowUp;
        // Both arrows are placed using the up arrow's measured width.
        int widthSpec = arrowUp.getMeasuredWidth();

        //-- Display if needed
        arrow.setVisibility(View.VISIBLE);

        //-- Set position
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)arrow.getLayoutParams();
        // The left margin centers the arrow on xPos; xPos 200 with a 40-pixel arrow gives a margin
        // of 180.
        param.leftMargin = xPos - widthSpec / 2;
        hideArrow.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onDismiss() {
		// The listener is skipped when the dismiss follows a row click or when no dismiss listener
		// is set.
		if (!pendingDismiss && dismissListener != null) {
			dismissListener.onDismissed();
		}
    }
	
	//++ Change click mode
	public void setDismissOnClick(boolean dismiss) {
       dismissOnClick = dismiss;
    }

	public void setPopupHeight(int height) {
		popupHeight = height;
	}

	public void setPopupWidth(int width) {
		// This also changes the cap that applyLayout uses for the width and that show uses for
		// measuring and clamping left.
		maxWidth = width;
	}
}
