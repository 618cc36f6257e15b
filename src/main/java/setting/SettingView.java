package setting;

import base.BaseView;

/**
 * The settings screen, as its presenter sees it.
 */
public interface SettingView extends BaseView {
}
