/*
 * Binds PanItem entries into pan_card views for the library and search grids. Each bind hides the
 * card's optional views, then a file shows either a loaded thumbnail or a bundled icon chosen by
 * its type code, while a folder shows a colored folder icon chosen by labelType that a cover image
 * replaces when coverUrl is set. setItems copies the given list into the adapter's own list. Every
 * holder sends focus changes to ItemFocusListener and clicks to ItemClickListener with the
 * listener given here, which both activities supply as a PanHelper.
 */
package com.valdazo.kooping.ui.pan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.valdazo.kooping.R;
import com.valdazo.kooping.common.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pan.ItemClickListener;
import pan.ItemFocusListener;
import pan.PanItem;

import util.AppUtils;

public class PanAdapter extends RecyclerView.Adapter {
    /**
     * Cleared by PanActivity.onDestroy; nothing in this class writes it.
     */
    public View currentView;
    /**
     * The adapter's own copy, filled only by setItems, so later changes to a caller's list do not
     * show until setItems runs again.
     */
    public final List<PanItem> items = new ArrayList<>();
    public final LayoutInflater inflater;
    public final ItemListener listener;

    public PanAdapter(Context context, ItemListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pan_card, parent, false);
        return new ItemViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every optional view is hidden first, so a card shows only what the branches below turn
        // back on.
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        PanItem item = items.get(position);
        viewHolder.titleView.setText(item.title);
        viewHolder.durationView.setVisibility(View.GONE);
        viewHolder.iconView.setVisibility(View.GONE);
        viewHolder.thumbView.setVisibility(View.GONE);

        viewHolder.sizeView.setVisibility(View.GONE);
        viewHolder.sizeIconView.setVisibility(View.GONE);

        viewHolder.badgeLayout.setVisibility(View.GONE);
        viewHolder.badgeIcon.setVisibility(View.GONE);
        viewHolder.badgeText.setVisibility(View.GONE);

        // Corner radius in pixels for the thumbnail's two top corners.
        int paddingSize = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.padding_size_half);

        // Center-crop with only the top corners rounded
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new GranularRoundedCorners(paddingSize, paddingSize, 0, 0));

        // The type codes handled here are the same six that PanHelper.supportedTypes lists; any
        // other code gets the unsupported-type title instead of a preview.
        if (!item.isFolder) {
            viewHolder.thumbView.setVisibility(View.VISIBLE);

            switch (item.type) {
                case "1":
                    // Image files load through AppUtils.thumbnailUrl at size 300.
                    Glide.with(App.getContext()).load(AppUtils.thumbnailUrl(item.url, 300)).apply(options).into(viewHolder.thumbView);
                    break;
                case "2":
                    // The preview URL is the item url with a fixed snapshot query appended, and
                    // the duration badge shows durationSeconds as minutes and seconds: 125 gives
                    // "02:05", and 3725 gives "62:05" because hours are not split out.
                    String videoUrl = String.format("%s?ci-process=snapshot&time=1&format=jpg",
                            item.url);
                    Glide.with(App.getContext()).load(videoUrl).apply(options).into(viewHolder.thumbView);
                    viewHolder.durationView.setVisibility(View.VISIBLE);
                    int time = item.durationSeconds;
                    viewHolder.durationView.setText(String.format(Locale.CHINESE, "%02d:%02d", time/60, time%60));
                    break;
                case "5":
                    // Same thumbnail as type 1, with the size field also shown.
                    Glide.with(App.getContext()).load(AppUtils.thumbnailUrl(item.url, 300)).apply(options).into(viewHolder.thumbView);
                    viewHolder.sizeView.setVisibility(View.VISIBLE);
                    break;
                case "6":
                    // Types 6, 7 and 8 use bundled document icons and start no image load.
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setImageResource(R.drawable.file_excel);
                    break;
                case "7":
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setImageResource(R.drawable.file_word);
                    break;
                case "8":
                    viewHolder.iconView.setVisibility(View.VISIBLE);
                    viewHolder.iconView.setImageResource(R.drawable.file_pdf);
                    break;
                default:
                    viewHolder.titleView.setText(R.string.error_unsupported_type);
                    break;
            }
        } else {

            // Folders start with the icon; the cover branch below swaps it for a thumbnail.
            viewHolder.iconView.setVisibility(View.VISIBLE);
            String imageUrl = null;
            try{
                imageUrl = item.coverUrl;
            }catch (Exception e){
                e.printStackTrace();
            }

            // labelType 0, 1 and 2 pick the red, yellow or green folder icon, label background and
            // label text; any other value sets no icon, background or text.
            switch (item.labelType){
                case 0:
                    viewHolder.iconView.setImageResource(R.drawable.file_red);
                    viewHolder.badgeLayout.setBackgroundResource(R.drawable.file_red_label);
                    viewHolder.badgeIcon.setVisibility(View.VISIBLE);
                    viewHolder.badgeText.setText(R.string.txt_must_read);
                    break;
                case 1:
                    viewHolder.iconView.setImageResource(R.drawable.file_yellow);
                    viewHolder.badgeLayout.setBackgroundResource(R.drawable.file_yellow_label);
                    viewHolder.badgeIcon.setVisibility(View.VISIBLE);
                    viewHolder.badgeText.setText(R.string.txt_important);
                    break;
                case 2:
                    viewHolder.iconView.setImageResource(R.drawable.file_green);
                    viewHolder.badgeLayout.setBackgroundResource(R.drawable.file_green_label);
                    viewHolder.badgeIcon.setVisibility(View.VISIBLE);
                    viewHolder.badgeText.setText(R.string.txt_recommended);
                    break;
            }

            // The label only becomes visible when a cover exists; without one the badge settings
            // above are applied but badgeLayout stays hidden and the folder icon remains.
            if(imageUrl != null && !"".equals(imageUrl)){
                viewHolder.badgeLayout.setVisibility(View.VISIBLE);
                viewHolder.badgeText.setVisibility(View.VISIBLE);
                viewHolder.badgeIcon.setVisibility(View.VISIBLE);
                viewHolder.thumbView.setVisibility(View.VISIBLE);
                viewHolder.iconView.setVisibility(View.GONE);

                Glide.with(App.getContext()).load(AppUtils.thumbnailUrl(imageUrl, 300)).apply(options).into(viewHolder.thumbView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was created for.
        return position;
    }

    /**
     * A null list is ignored. Otherwise the old range is reported removed and the new one inserted
     * from index 0: 3 old and 5 new items give a removal of positions 0 to 2 and an insertion of 0
     * to 4.
     */
    public void setItems(List<PanItem> newItems) {
        if (null != newItems) {
            int previousLength = items.size();
            items.clear();
            notifyItemRangeRemoved(0, previousLength);
            items.addAll(newItems);
            notifyItemRangeInserted(0, newItems.size());
        }
    }

    /**
     * Declares no methods; PanHelper implements it, and each holder passes it on to
     * ItemClickListener.
     */
    public interface ItemListener {
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbView;
        public final TextView titleView;
        public final TextView sizeView;
        public final TextView durationView;
        public final ImageView iconView;
        public final ImageView sizeIconView;
        public final LinearLayout badgeLayout;
        public final ImageView badgeIcon;
        public final TextView badgeText;

        @SuppressLint("UseCompatLoadingForDrawables")
        public ItemViewHolder(View view, ItemListener listener) {
            super(view);
            titleView = view.findViewById(R.id.card_title);
            thumbView = view.findViewById(R.id.card_thumb);
            durationView = view.findViewById(R.id.card_duration);
            iconView = view.findViewById(R.id.card_icon);
            sizeView = view.findViewById(R.id.card_ext_size);
            sizeIconView = view.findViewById(R.id.card_ext_size_icon);

            badgeLayout = view.findViewById(R.id.label_layout);
            badgeIcon = view.findViewById(R.id.label_icon);
            badgeText = view.findViewById(R.id.label_text);
            View container = view.findViewById(R.id.card_container);
            container.setOnFocusChangeListener(new ItemFocusListener(this, view));
            container.setOnClickListener(new ItemClickListener(this, listener));
        }
    }
}
