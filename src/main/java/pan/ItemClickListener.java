/*
 * Turns a click on a library card into the next screen. The card is found in the PanHelper's item
 * list by the holder's current adapter position. Folders open a nested listing, and files are
 * routed by type code to a player with that type's extras. Every player intent then gets the
 * session id and whatever PanHelper.fillIntent adds; an unsupported type shows a toast and starts
 * nothing.
 */
package pan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.valdazo.kooping.R;
import com.valdazo.kooping.ui.pan.PanActivity;
import com.valdazo.kooping.ui.pan.PanAdapter;
import com.valdazo.kooping.ui.pan.PanHelper;
import com.valdazo.kooping.ui.player.PdfPlayerActivity;
import com.valdazo.kooping.ui.player.PlayActivity;
import com.valdazo.kooping.ui.player.album.AlbumPlayerActivity;
import com.valdazo.kooping.ui.player.pano.NativePanoActivity;

/**
 * Opens a card: a folder in a new PanActivity, a file in its player. Excel and Word files and
 * unknown types have no viewer.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final PanAdapter.ItemViewHolder holder;
    public final PanAdapter.ItemListener listener;

    public ItemClickListener(PanAdapter.ItemViewHolder holder, PanAdapter.ItemListener listener) {
        this.holder = holder;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener is cast to PanHelper, so only a PanHelper may be passed as the
        // ItemListener.
        PanHelper helper = (PanHelper) listener;
        Activity activity = helper.activity;
        // The position is read at click time, so a recycled card opens the item it shows now.
        PanItem item = helper.items.get(holder.getBindingAdapterPosition());
        Intent intent;
        if (item.isFolder) {
            intent = new Intent(activity, PanActivity.class);
            // The folder's id becomes the child screen's parent id and its title becomes the path
            // indicator, and the library type carries over. Folders get no session id or extra
            // fields.
            intent.putExtra("PID", item.id);
            intent.putExtra("INDICATOR", item.title);
            intent.putExtra("PAN_TYPE", helper.panType);
            activity.startActivity(intent);
            return;
        }
        switch (item.type) {
            case "1":
            // Images and videos share one player screen and differ only by the TYPE extra.
            case "2":
                intent = new Intent(activity, PlayActivity.class);
                intent.putExtra("TYPE", item.type);
                intent.putExtra("URL", item.url);
                intent.putExtra("ITEM_NAME", item.title);
                break;
            case "3":
                intent = new Intent(activity, NativePanoActivity.class);
                intent.putExtra("PANO_ID", item.id);
                // panoType goes along so the panorama screen can pick its endpoint.
                intent.putExtra("PANO_TYPE", item.panoType);
                break;
            case "5":
                intent = new Intent(activity, AlbumPlayerActivity.class);
                // An album is opened by its id and library type, not by a URL.
                intent.putExtra("PID", item.id);
                intent.putExtra("PAN_TYPE", helper.panType);
                break;
            case "8":
                intent = new Intent(activity, PdfPlayerActivity.class);
                intent.putExtra("URL", item.url);
                break;
            default:
                Toast.makeText(activity, R.string.error_unsupported_type, Toast.LENGTH_SHORT).show();
                return;
        }
        // Only file players reach this point, because the folder branch has already returned.
        intent.putExtra("EVENT_ID", helper.sessionId);
        helper.fillIntent(intent, item);
        activity.startActivity(intent);
    }
}
