/*
 * Builds one chat bubble for a list item: a vertical box with a bold title over a right-aligned
 * italic subtitle row, placed in a fixed-width slot. Highlighted items get the mine background and
 * sit against the right edge. When they are also enabled, they show the read icon before the
 * subtitle. All other items get the other background and sit against the left edge.
 */
package lannebex.mercurio.basesupport;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lannebex.mercurio.main.R;

class ChatBubbleView extends RelativeLayout
{
	public ChatBubbleView(Context context, ItemListAdapter.ListItem item)
	{
		super(context);
		
		// item.id is a long cast to int, so only its low 32 bits become the view id.
		setId((int)item.id);
		setPadding(0, 5, 0, 5);
		
	    LinearLayout bubbleBox = new LinearLayout(context);
	    bubbleBox.setOrientation(LinearLayout.VERTICAL);
	    bubbleBox.setPadding(10, 0, 10, 0);
	    
	    int bkgResId;
	    if(item.highlighted)
	    	bkgResId = R.drawable.lbs_chat_background_mine;
	    else
	    	bkgResId = R.drawable.lbs_chat_background_notmine;
	    
	    bubbleBox.setBackgroundDrawable(context.getResources().getDrawable(bkgResId));
	    
	    TextView title = new TextView(context);
	    title.setTextSize(16); 
	    title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
	    title.setText(item.title);
	    bubbleBox.addView(title);
	    
	    LinearLayout subtitleBox = new LinearLayout(context);
	    subtitleBox.setOrientation(LinearLayout.HORIZONTAL);
	    subtitleBox.setGravity(Gravity.RIGHT);
	    
	    if((item.highlighted)&&(item.enabled))
	    {
	    	//aggiungo l'icona
	    	ImageView img = new ImageView(context);
	    	img.setImageResource(R.drawable.lbs_ic_read);
	    	subtitleBox.addView(img);
	    }
	    
	    TextView subtitle = new TextView(context);
	    subtitle.setTextSize(16); 
	    subtitle.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
	    subtitle.setText(item.subtitle);
	    subtitleBox.addView(subtitle);
	    
	    bubbleBox.addView(subtitleBox);
	    
	    android.widget.RelativeLayout.LayoutParams params;
	    if(item.highlighted)
	    {
			// The bubble is 600 pixels wide on either side; the two branches differ only in the
			// alignment rule.
			params = new RelativeLayout.LayoutParams(600, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	    }
	    else
	    {
			params = new RelativeLayout.LayoutParams(600, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    }
	    
	    addView(bubbleBox, params);
	}
}
