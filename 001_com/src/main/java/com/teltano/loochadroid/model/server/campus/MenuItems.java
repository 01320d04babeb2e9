/*
 * Holds a list of MenuItemCount entries, which stays null until setItems is called.
 */
package com.teltano.loochadroid.model.server.campus;

import java.util.List;

public class MenuItems{

    private List<MenuItemCount> items;

    public void setItems(List<MenuItemCount> items) {
        this.items = items;
    }

    public List<MenuItemCount> getItems() {
        return items;
    }


}
