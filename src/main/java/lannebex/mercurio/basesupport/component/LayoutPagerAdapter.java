/*
 * Pager adapter that inflates one layout per page from an array of layout ids and keeps a holder
 * object per page, so callers can reach page views by index. Subclasses build each holder in
 * createPageHolder. instantiateItem stores the holder at its position, and destroyItem clears that
 * slot. Each page object is the page view itself, so isViewFromObject compares identity.
 */
package lannebex.mercurio.basesupport.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lannebex.mercurio.basesupport.BaseApplication;
import lannebex.mercurio.main.R;

import java.util.ArrayList;

public abstract class LayoutPagerAdapter extends PagerAdapter {
    private Context context;
    private int[] layoutIds;
    /**
     * The list is indexed by page position. A slot is null for a page not yet created, a destroyed
     * page, or a page whose holder was null.
     */
    private ArrayList<ViewWrapper> pageViews;

    public LayoutPagerAdapter(Context context, int[] layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
        this.pageViews = new ArrayList<ViewWrapper>(this.layoutIds.length);
    }

    @Override
    public int getCount() {
        // The page count is fixed at 2 whatever layoutIds.length is, so layoutIds must hold at
        // least two entries.
        return 2;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no state for the pager.
        return null;
    }

    public abstract ViewWrapper createPageHolder(View page, int position);

    @Override
    public Object instantiateItem(View collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int resid = layoutIds[position];
        new View(context);
        View page = inflater.inflate(resid, (ViewGroup) null, false);
        // The background depends on position: the left drawable for page 0, the right one for the
        // last page, and the both-sides one otherwise. With 2 pages, only the first two occur.
        page.setBackgroundResource(
                position == 0? R.drawable.lbs_viewpage_left :
                        (position == getCount() - 1 ? R.drawable.lbs_viewpage_right : R.drawable.lbs_viewpage_both));
        double scaleFactor = ((BaseApplication)context.getApplicationContext()).getScaleFactor();
        // Adds 30 dp of horizontal padding, scaled. This requires the application context to be a
        // BaseApplication.
        int p = DimensionUtils.scaleDimension(context.getResources(), 30, scaleFactor);
        page.setPadding(p, 0, p, 0);
		ViewWrapper pageHolder = createPageHolder(page, position);
		// Only pages with a holder are added to the pager and recorded.
		if(pageHolder!=null) {
	        ((ViewPager) collection).addView(page, 0);
    	    // Holders are stored by page position, which is the index getPageHolder uses.
    	    while (pageViews.size() <= position) {
    	        pageViews.add(null);
    	    }
    	    pageViews.set(position, pageHolder);
    	}
        return page;
    }

    public ViewWrapper getPageHolder(int pageIndex) {
        // Out-of-range indexes give null instead of throwing.
        if (pageIndex >= 0 && pageIndex < pageViews.size()) {
            return pageViews.get(pageIndex);
        }
        return null;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
        // Clears the holder slot but keeps the list's size, so later positions keep their indexes.
        if (position >= 0 && position < pageViews.size()) {
            pageViews.set(position, null);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
