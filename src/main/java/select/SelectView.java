package select;

import base.BaseView;

/**
 * The mode select screen, as its presenter sees it.
 */
public interface SelectView extends BaseView {
}
