/*
 * Turns a parsed PanoJson into the panorama screen. showScenes builds the bottom thumbnail bar and
 * the overlay, then loadFaces gets the six cube faces of the first scene. Faces are downloaded to
 * local paths given by ConfigProvider. loadCachedFaces applies them only once all six are on disk,
 * then starts background downloads of the other scenes' faces. The view is cast to
 * NativePanoActivity throughout, so this presenter works only with that activity.
 */
package com.valdazo.kooping.ui.player.pano;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.BasePresenter;

import util.ConfigProvider;
import util.Downloader;

import callback.DownloadCallback;

import click.IndexClickListener;

import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar;
import com.bumptech.glide.Glide;
import com.valdazo.kooping.R;
import com.valdazo.kooping.common.App;
import com.panoramagl.PLImage;
import com.panoramagl.utils.PLUtils;

import java.util.ArrayList;
import java.util.List;

import pano.PanoFaceStep;
import pano.PanoView;

public class NativePanoPresenter extends BasePresenter<PanoView> {

    /**
     * Order matters: each suffix's position is the face index passed to setImage, and every URL
     * template is expanded with all six.
     */
    public final String[] faceSuffixes = {"f", "b", "l", "r", "u", "d"};
    public int faceIndex = 0;

    public NativePanoPresenter(Activity activity, PanoView view) {
        super(activity, view);
    }

    public PanoJson.Scene[] scenes;

    // 拼接单个立方体面的图片地址
    public final String buildFaceUrl(String baseUrl, String suffix) {
        // Replaces each %s in the template with the suffix and appends a resize request for 1024
        // px width. For example, "pano_%s.jpg" with "f" becomes
        // "pano_f.jpg?x-oss-process=image/resize,w_1024". This string is also the ConfigProvider
        // cache key, so downloads and lookups must build it the same way.
        return baseUrl.replace("%s", suffix) + "?x-oss-process=image/resize,w_1024";
    }

    public final void showScenes(PanoJson json) {
        // Kept for loadCachedFaces, which prefetches scene 1 onward.
        this.scenes = json.getPanoScenes();

        ArrayList<String> thumbs = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (PanoJson.Scene scene : json.getPanoScenes()) {
            thumbs.add(scene.getThumbUrl());
            titles.add(scene.getTitle());
        }

        NativePanoActivity activity = (NativePanoActivity) view;
        activity.thumbnailBar.setBackgroundColor(0x50000000);
        // Clearing first lets a repeated call rebuild the bar, since a HorizontalScrollView
        // accepts only one direct child.
        activity.thumbnailBar.removeAllViews();
        int ThumbBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.pano_thumbbar_h);
        int ThumbnailBarPadding = activity.getResources().getDimensionPixelSize(R.dimen.pano_thumbbar_padding);

        LinearLayout thumbLayout = new LinearLayout(activity);
        thumbLayout.setOrientation(LinearLayout.HORIZONTAL);
        thumbLayout.setPadding(ThumbnailBarPadding, ThumbnailBarPadding, ThumbnailBarPadding, ThumbnailBarPadding);
        activity.thumbnailBar.addView(thumbLayout, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ThumbBarHeight));

        RelativeLayout.LayoutParams thumbnailBarLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, ThumbBarHeight);
        thumbnailBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // 加载缩略图
        for (int i = 0; i < titles.size(); i++) {
            int ThumbnailPadding = activity.getResources().getDimensionPixelSize(R.dimen.pano_thumb_padding);
            // 背景+焦点框布局
            FrameLayout itemLayout = new FrameLayout(activity);
            itemLayout.setFocusable(true);
            itemLayout.setBackground(activity.getResources().getDrawable(R.drawable.focused_border));

            // 内部缩略图
            ImageView thumbView = new ImageView(activity);
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(App.getContext()).load(thumbs.get(i)).into(thumbView);
            // The thumbnail is square, sized to the bar height minus the top and bottom padding,
            // so it fits inside the padded bar.
            itemLayout.addView(thumbView,
                    new LinearLayout.LayoutParams(ThumbBarHeight - ThumbnailBarPadding * 2, ThumbBarHeight - ThumbnailBarPadding * 2));

            // 叠加名字标签
            TextView label = new TextView(activity);
            label.setText(titles.get(i));
            label.setTextColor(0xFF333333);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;  // 居中叠加
            itemLayout.addView(label, params);

            // 设置布局间距
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemParams.setMarginEnd(ThumbnailBarPadding);
            itemLayout.setPadding(ThumbnailPadding, ThumbnailPadding, ThumbnailPadding, ThumbnailPadding);
            thumbLayout.addView(itemLayout, itemParams);
            // 设置缩略图的点击事件
            itemLayout.setOnClickListener(new IndexClickListener(activity, i));
        }

        // Removing before adding avoids Android's exception for adding a view that already has a
        // parent. The bar ends up pinned to the bottom of rootLayout.
        activity.rootLayout.removeView(activity.thumbnailBar);
        activity.rootLayout.addView(activity.thumbnailBar, thumbnailBarLayoutParams);

        // Any previous overlay is removed so that only one is ever attached.
        if (activity.overlayView != null) {
            activity.rootLayout.removeView(activity.overlayView);
        }
        activity.overlayView = activity.getLayoutInflater().inflate(R.layout.view_overlay, activity.rootLayout, false);
        activity.rootLayout.addView(activity.overlayView);

        // Assumes at least one scene; scene 0 is shown first.
        String url = scenes[0].getImage().getCube().getUrl();
        loadFaces(url);
    }

    public final void loadFaces(final String url) {
        // When all six faces are already on disk, they are applied and no download starts.
        if (this.loadCachedFaces(url)) return;

        ArrayList<String> urls = new ArrayList<>();
        List<String> _paths = new ArrayList<>();
        // Only uncached faces are queued. Each URL is paired with its local target path at the
        // same list position.
        for (String suffix : faceSuffixes) {
            String itemUrl = buildFaceUrl(url, suffix);
            if (!ConfigProvider.getInstance().isCached(itemUrl)) {
                urls.add(itemUrl);
                _paths.add(ConfigProvider.getInstance().getLocalPath(itemUrl));
            }
        }
        Downloader.download(urls, _paths, new DownloadCallback() {
            @Override
            public void onProgress(String path, int speed, int loaded, int total) {
                final int index = _paths.indexOf(path);
                // The overall percent treats every file as having the same total. With 3 queued
                // files, index 1 at 512 of 1024 bytes gives (1024*1 + 512)*100/(1024*3) = 50. The
                // result is capped at 100.
                float progress = ((total * index) + loaded) * 100.0f / (total * _paths.size());
                if (progress > 100f) progress = 100f;

                String speedText = String.format("%sKB/s", speed);
                NativePanoActivity activity = (NativePanoActivity) NativePanoPresenter.this.view;
                View progressView = activity.findViewById(R.id.video_progress);
                // The progress bar is revealed on the first progress report if it was hidden.
                if (progressView != null && progressView.getVisibility() == View.GONE) {
                    progressView.setVisibility(View.VISIBLE);
                }
                TextRoundCornerProgressBar progressBar = activity.findViewById(R.id.video_progress);
                progressBar.setProgress(progress);
                progressBar.setProgressText(speedText);
            }

            @Override
            public void onSuccess(String path) {
                // Whenever this fires, the faces are applied only if all six are now cached.
                // Otherwise loadCachedFaces returns false and nothing changes.
                NativePanoPresenter.this.loadCachedFaces(url);
            }

            @Override
            public void onError(Throwable t) {
                // The panorama is still shown if all six faces are cached despite the error.
                // Otherwise the user sees a toast and the activity closes, unless it is already
                // destroyed.
                if (NativePanoPresenter.this.loadCachedFaces(url)) return;

                Activity activity = (Activity) NativePanoPresenter.this.view;
                if (activity.isDestroyed()) return;
                Toast.makeText(activity, "网络错误，全景图加载失败，请重试", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    public final boolean loadCachedFaces(final String url) {
        ArrayList<String> faces = new ArrayList<>();
        for (String suffix : this.faceSuffixes) {
            String itemUrl = this.buildFaceUrl(url, suffix);
            if (ConfigProvider.getInstance().isCached(itemUrl)) {
                faces.add(ConfigProvider.getInstance().getLocalPath(itemUrl));
            }
        }

        // faces holds paths in suffix order, so reaching six means every face is present and
        // faces.get(i) belongs to face index i.
        if (faces.size() != faceSuffixes.length) return false;

        final NativePanoActivity activity = (NativePanoActivity) this.view;
        // Clears the previous panorama's faces before the new ones are set.
        activity.panorama.clear();
        // 设置全景图像
        if (!activity.isDestroyed()) {
            if (!activity.musicPlayer.isPlaying()) {
                activity.musicPlayer.start();
            }
            for (int i = 0; i < faces.size(); i++) {
                // Each face bitmap is decoded from its downloaded local file.
                Bitmap bmp = PLUtils.getBitmap(activity, "file://" + faces.get(i));
                activity.panorama.setImage(new PLImage(bmp, false), i);
            }
            activity.yawOffset = 0;
            activity.autoRotate = true;
            // 延时执行
            new Handler().postDelayed(new PanoFaceStep(activity), 300);
            activity.thumbnailBar.setVisibility(View.GONE);
            activity.hideLoading();
        }

        // With a single scene there is nothing to prefetch. Otherwise, the uncached faces of every
        // other scene are downloaded with no callback, so later scene switches can load from disk.
        if (scenes.length < 2) return true;
        ArrayList<String> faceUrls = new ArrayList<>();
        for (int i = 1; i < scenes.length; i++) {
            faceUrls.add(scenes[i].getImage().getCube().getUrl());
        }

        ArrayList<String> _urls = new ArrayList<>();
        ArrayList<String> _paths = new ArrayList<>();
        for (String baseUrl : faceUrls) {
            for (String suffix : this.faceSuffixes) {
                String itemUrl = this.buildFaceUrl(baseUrl, suffix);
                if (!ConfigProvider.getInstance().isCached(itemUrl)) {
                    _urls.add(itemUrl);
                    _paths.add(ConfigProvider.getInstance().getLocalPath(itemUrl));
                }
            }
        }
        if (_urls.isEmpty()) {
            return true;
        }

        // 后台加载剩余照片
        Downloader.download(_urls, _paths, null);
        return true;
    }
}
