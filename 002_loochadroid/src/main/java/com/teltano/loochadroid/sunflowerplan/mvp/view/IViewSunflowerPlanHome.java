/*
 * View contract for the main sunflower screen: a presenter redraws it from a SunFlower, asks for
 * open confirmation or watering, and opens or closes dialogs tagged by requestCode. The showDialog
 * overloads differ only in which of icon, title, text, button and cancel option they pass.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SunFlower;
import com.teltano.mvp.view.IViewDataLoading;

public interface IViewSunflowerPlanHome extends IViewDataLoading {
    void refreshUI(SunFlower sunFlower);

    void confirmOpen();

    void waterFlower();

    void showDialog(int requestCode, String text);

    void showDialog(int requestCode, int icon, String title, String text, String button);

    void showDialog(int requestCode, int icon, String title, String text);

    void showDialog(int requestCode, String title, String text, int icon);

    void showDialog(int requestCode, String title, String text, String button, boolean showCancel);

    void showDialog(int requestCode, String title, String text, String button);

    void closeDialog(int requestCode);

    void showDialog(int requestCode, String title, String text, String button, int dIcon);
}
