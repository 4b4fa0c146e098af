/*
 * Kinds of store item, each with an int code; StoreItemInfo stores them by name.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

public enum StoreType {
  THEME(0),
  STICKER(1),
  PERSONALIZE(2);

  private int value;

  StoreType(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

}
