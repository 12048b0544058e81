/*
 * Adds spacing around RecyclerView items laid out in two columns, with a 10dp gap converted to
 * pixels once at construction.
 */
package pl.melrito.railsmobile.coreprovider.adapters;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount = 2;
    /**
     * Computed in the field initializer, so the package context must be available when the
     * decoration is created.
     */
    private int spacingPx = dpToPx(10);
    private boolean leftFirst = true;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // With spacing S and two columns, column 0 gets left S and right S/2, and column 1 gets
        // left S/2 and right S. Outer edges therefore get S and the middle gap S. Integer division
        // can split an odd value unevenly: for S=25, column 1 gets left 13.
        if (leftFirst) {
            outRect.left = spacingPx - column * spacingPx / spanCount; // spacingPx - column * ((1f / spanCount) * spacingPx)
            outRect.right = (column + 1) * spacingPx / spanCount; // (column + 1) * ((1f / spanCount) * spacingPx) 

            // Only the first row gets top spacing; every item gets bottom spacing, which spaces
            // the rows apart.
            if (position < spanCount) { // top edge
                outRect.top = spacingPx;
            }
            outRect.bottom = spacingPx; // item bottom
        } else {
            // Here the outer edges get no spacing: column 0 has left 0 and right S/2, and column 1
            // has left S/2 and right 0. The rows are separated by top spacing on every row after
            // the first.
            outRect.left = column * spacingPx / spanCount; // column * ((1f / spanCount) * spacingPx)
            outRect.right = spacingPx - (column + 1) * spacingPx / spanCount; // spacingPx - (column + 1) * ((1f /    spanCount) * spacingPx)
            if (position >= spanCount) {
                outRect.top = spacingPx; // item top
            }
        }
    } 

    // Converting dp to px
    private int dpToPx(int dp) {
        Resources r = ContextHelper.getPackageContext().getResources();
        
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
