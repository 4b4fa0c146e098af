/*
 * A simple holder for one row of the coin shop. Its fixed type selects the row layout, and its
 * title, subtitle and price are set afterwards.
 */
package com.dramerio.redrawkeyboard.app.main.purchase;

/**
 * One row of the coin shop. The type tells which row layout it uses: 0 shop, 1 weekly or monthly
 * coins, 2 video, 3 wheel.
 */
public class CashierItem {

    /**
     * Final, because a row's layout type cannot change once created.
     */
    private final int itemType;
    private String title;
    /**
     * The field and accessor keep the spelling subitle, so callers must use getSubitle and
     * setSubitle.
     */
    private String subitle;
    private String price;

    public CashierItem(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubitle() {
        return subitle;
    }

    public void setSubitle(String subitle) {
        this.subitle = subitle;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
