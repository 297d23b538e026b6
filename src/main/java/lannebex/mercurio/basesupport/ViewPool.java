/*
 * Keeps one stack of spare views for each view type so they can be reused.
 */
package lannebex.mercurio.basesupport;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

public class ViewPool {
	private Stack<View>[] viewPools;
 
    @SuppressWarnings("unchecked")
    public ViewPool(int typeCount) {
        //-- Create stack of stacks
        viewPools = new Stack[typeCount];
        for (int index = 0; index < typeCount; index++) {
        	viewPools[index] = new Stack<View>();
        }
    }

    public void recycle(View scrap, int viewType) {
        // viewType must be between 0 and typeCount - 1, or the array access throws.
        viewPools[viewType].push(scrap);
    }

    public View obtainView(int viewType) {
        try {
            // An empty stack returns null, which tells the caller to create a new view.
            return viewPools[viewType].pop();
        } catch (EmptyStackException e) {
            return null;
        }
    }
}
