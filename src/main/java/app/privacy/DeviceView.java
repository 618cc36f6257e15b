/*
 * Marker view interface for the device screen; it adds nothing to the base view.
 */
package app.privacy;

import base.BaseView;

public interface DeviceView extends BaseView {

}
