package com.teltano.mvp.view;

/**
 * A view whose host tells it about the device it runs on.
 */
public interface DeviceInfo extends IView {
}
