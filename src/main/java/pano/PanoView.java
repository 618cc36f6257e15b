package pano;

import base.BaseView;

/**
 * The panorama screen, as its presenter sees it.
 */
public interface PanoView extends BaseView {
}
