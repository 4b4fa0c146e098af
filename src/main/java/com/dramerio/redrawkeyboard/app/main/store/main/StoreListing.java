/*
 * A named group of store items; the list starts empty, and add appends items in call order.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import java.util.ArrayList;
import java.util.List;

public class StoreListing {
  public String name;
  public List<StoreItemInfo> items;

  public StoreListing(String name) {
    this.name = name;
    this.items = new ArrayList<>();
  }

  public void add(StoreItemInfo object) {
    this.items.add(object);
  }
}
