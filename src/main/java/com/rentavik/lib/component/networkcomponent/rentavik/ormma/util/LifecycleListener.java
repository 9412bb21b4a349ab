/*
 * Callbacks for hide, show and close events.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.ormma.util;

public interface LifecycleListener {
		   public void onHide();
		   public void onShow();
		   public void onClose();
}
