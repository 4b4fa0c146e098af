/*
 * Plain holder for one store item's fields as read from a network response. Every field is public
 * and mutable, and the class has no logic or validation.
 */
package com.dramerio.redrawkeyboard.net.responses;

public class OnlineItemResponse {
    public int id;
    public String name;
    public long size;
    public String type;
    public String description;
    public int price;
    public int shares;
    public int likes;
    public long timestamp;
    public String preview;
    public String large_preview;
    public String low_quality_preview;
    public String package_name;
    public String resource;
    public String gif;
    public String pack_preview;
    public String tracking;
}
