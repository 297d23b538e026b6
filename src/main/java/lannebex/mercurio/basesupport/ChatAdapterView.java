/*
 * Builds one chat bubble row: a RelativeLayout holding a vertical panel with the message text
 * above a detail line with an optional read mark and the time. Own messages use the 'mine'
 * background and align right, while others use the other background and align left. The view id is
 * the message id cast to int, so ids beyond int range are truncated.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lannebex.mercurio.main.R;

class ChatAdapterView extends RelativeLayout {

	/**
	 * Leaves the view empty; content is built only by the item constructor.
	 */
	public ChatAdapterView(Context context) {
		super(context);
	}
	
	public ChatAdapterView(Context context, ListAdapterChat.MsgItem a_rItem) {
		super(context);
		
		setId((int)a_rItem.m_iMsgId);
		
		// Padding here and on the panel is in raw pixels, not dp.
		this.setPadding(0, 5, 0, 5);
		
		LinearLayout rMainPanel = new LinearLayout(context);
		rMainPanel.setOrientation(LinearLayout.VERTICAL);		
		rMainPanel.setPadding(10, 0, 10, 0);
		
		int iDrawableId = a_rItem.m_bMine ? R.drawable.lbs_chat_background_mine : R.drawable.lbs_chat_background_notmine;
        Drawable rBackImage = context.getResources().getDrawable(iDrawableId);
        rMainPanel.setBackgroundDrawable(rBackImage);
        
        TextView rText = new TextView(context);
        rText.setTextSize(16.0f);
        rText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        rText.setText(a_rItem.m_sText);
        rMainPanel.addView(rText);
        
        LinearLayout rPanelDetails = new LinearLayout(context);
        rPanelDetails.setOrientation(LinearLayout.HORIZONTAL);
        rPanelDetails.setGravity(Gravity.RIGHT);
        // The read icon appears only on own messages marked read, and it sits before the time.
        if(a_rItem.m_bMine && a_rItem.m_bRead){
        	
        	ImageView rImgRead = new ImageView(context);
        	rImgRead.setImageResource(R.drawable.lbs_ic_read);
        	rPanelDetails.addView(rImgRead);
        }
        
        TextView rTime = new TextView(context);
        rTime.setTextSize(16.0f);
        rTime.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
        rTime.setText(a_rItem.m_sTime);
        rPanelDetails.addView(rTime);
        
        rMainPanel.addView(rPanelDetails);
        
        // Fixed width of 600 pixels, not dp, with full parent height.
        RelativeLayout.LayoutParams rMainParams = new RelativeLayout.LayoutParams(600, LayoutParams.MATCH_PARENT);
        if(a_rItem.m_bMine){
            
        	rMainParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);        	
        }
        else{
        	
        	rMainParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }		
		
		this.addView(rMainPanel, rMainParams);
	}
}
