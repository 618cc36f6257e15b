/*
 * Adds the same margin on all four sides of every card, so neighbouring cards sit two margins
 * apart.
 */
package pan;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valdazo.kooping.R;

/**
 * Keeps the cards of the library grids apart.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The dimension is read on every call, so it follows the current resource configuration.
        int space = parent.getResources().getDimensionPixelSize(R.dimen.pan_spacing);
        outRect.set(space, space, space, space);
    }
}
