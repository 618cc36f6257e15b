/*
 * Handles a fetched panorama. It serialises the result back to JSON text and stores it in
 * PanoCache under its id and type, then asks the presenter to show the scenes.
 */
package result;

import com.valdazo.kooping.ui.player.pano.NativePanoPresenter;
import com.valdazo.kooping.ui.player.pano.PanoJson;

import io.reactivex.functions.Consumer;
import json.JsonHelper;
import util.PanoCache;

/**
 * A fetched panorama: kept in PanoCache, then its scenes are shown.
 */
public class PanoResultHandler implements Consumer<PanoJson> {
    public final NativePanoPresenter presenter;
    public final String id;
    public final String type;

    public PanoResultHandler(NativePanoPresenter presenter, String id, String type) {
        this.presenter = presenter;
        this.id = id;
        this.type = type;
    }

    @Override
    public void accept(PanoJson json) {
        // Caching comes first, so the text is stored even if showScenes throws. PanoCache keys it
        // as id + "_" + type.
        PanoCache.put(id, type, JsonHelper.getInstance().toJson(json));
        presenter.showScenes(json);
    }
}
