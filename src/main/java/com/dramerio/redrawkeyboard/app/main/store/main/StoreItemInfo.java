/*
 * Holds one store item's data and moves it between JSON, Android parcels and a JSON export.
 * createNewItem fills in defaults for missing keys and calls the full constructor. That
 * constructor, like the parcel constructor, rejects items that are not PERSONALIZE when a preview
 * URI is null. writeToParcel and the parcel constructor must keep the same field order, and
 * CREATOR lets Android rebuild items. Items sort by name.
 */
package com.dramerio.redrawkeyboard.app.main.store.main;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreItemInfo implements Parcelable, Comparable<StoreItemInfo> {
  public int id;
  public String name;
  public String type;
  public boolean isLiked;
  public boolean isPremium;
  public boolean isPurchased;
  /**
   * Not read from JSON, a parcel or any constructor; only direct assignment sets it.
   */
  public boolean isLocked;
  public int likes;
  public int shares;
  public String path;
  public Uri lowResImagePreview;
  public Uri imagePreview;
  public Uri imagePreviewStickers;
  public Uri imageStickersTab;
  public String description;
  public long timeStamp;
  public int full_cost;
  public int cost;
  public StoreType storeType;
  public String branded_cost;
  public String package_name;
  public long size;
  public String marketUrl;


  public StoreItemInfo() {
  }

  /**
   * Each missing key falls back to a default: zero, false, an empty string, or an empty-string URI
   * for the previews.
   */
  public static StoreItemInfo createNewItem(JSONObject json) {
    int id = json.optInt("id", 0);
    String name = json.optString("name", "");
    String type = json.optString("type", "");
    boolean isLiked = json.optBoolean("isLiked", false);
    boolean isPremium = json.optBoolean("isPremium", false);
    boolean isPurchased = json.optBoolean("isPurchased", false);
    int likes = json.optInt("likes", 0);
    int shares = json.optInt("shares", 0);
    String path = json.optString("path", "");
    Uri lowResImagePreview = Uri.parse(json.optString("lowResImagePreview", ""));
    Uri imagePreview = Uri.parse(json.optString("imagePreview", ""));
    Uri imagePreviewLarge = Uri.parse(json.optString("imagePreviewLarge", ""));
    Uri imagePreviewStickers = Uri.parse(json.optString("imagePreviewStickers", ""));
    Uri imageStickersTab = Uri.parse(json.optString("imageStickersTab", ""));
    String description = json.optString("description", "");
    long timeStamp = json.optLong("timestamp", 0);
    int cost = json.optInt("cost", 0);
    int full_cost = json.optInt("full_cost", 0);
    // The string must match a constant name exactly: a missing key gives THEME, "STICKER" gives
    // STICKER, and an unknown name such as "sticker" makes valueOf throw IllegalArgumentException.
    StoreType storeType = StoreType.valueOf(json.optString("storeType", StoreType.THEME.toString()));
    String branded_cost = json.optString("branded_cost", "");
    // Unlike the other strings, marketUrl stays null when the key is absent.
    String marketUrl = json.optString("marketUrl", null);
    String package_name = json.optString("package_name", "");
    long size = json.optLong("size", 0);


    // May throw IllegalArgumentException carrying the item name if the constructor's preview check
    // fails.
    return new StoreItemInfo(id, name, type, isLiked, isPremium, isPurchased, likes, shares, path, lowResImagePreview, imagePreview, imagePreviewLarge, imagePreviewStickers, imageStickersTab, description, timeStamp, cost, full_cost, storeType, branded_cost, package_name, size, marketUrl);
  }

  /**
   * Copies only the like flag and the like count from the other item.
   */
  public void setLikes(StoreItemInfo item) {
    this.isLiked = item.isLiked;
    this.likes = item.likes;
  }

  /**
   * Toggles the flag and moves the count with it: false with 5 likes becomes true with 6, and a
   * second call gives false with 5.
   */
  public void reverseLike() {
    isLiked = !isLiked;

    if (isLiked) {
      incrementLikes();
    } else {
      decrementLikes();
    }
  }

  private void incrementLikes() {
    likes++;
  }

  private void decrementLikes() {
    likes--;
  }

  public StoreItemInfo(int id, String name, String type, boolean isLiked, boolean isPremium, boolean isPurchased, int likes, int shares, String path, Uri lowResImagePreview, Uri imagePreview, Uri imagePreviewLarge, Uri imagePreviewStickers, Uri imageStickersTab, String description, long timeStamp, int cost, int full_cost, StoreType storeType, String
    branded_cost, String package_name, long size, String marketUrl) {

    // Items other than PERSONALIZE need both a low-res and a full preview URI; a null one stops
    // construction, with the item name as the message.
    if (storeType != StoreType.PERSONALIZE) {
      if (lowResImagePreview == null || imagePreview == null) {
        throw new IllegalArgumentException(name);
      }
    }

    this.id = id;
    this.name = name;
    this.type = type;
    this.isLiked = isLiked;
    this.isPremium = isPremium;
    this.isPurchased = isPurchased;
    this.likes = likes;
    this.shares = shares;
    this.path = path;
    this.lowResImagePreview = lowResImagePreview;
    this.imagePreview = imagePreview;
    this.imagePreviewStickers = imagePreviewStickers;
    this.imageStickersTab = imageStickersTab;
    this.description = description;
    this.timeStamp = timeStamp;
    this.cost = cost;
    this.full_cost = full_cost;
    this.storeType = storeType;
    this.branded_cost = branded_cost;
    this.package_name = package_name;
    this.size = size;
    this.marketUrl = marketUrl;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; a change to one side must be
   * mirrored in the other, or later values are read from the wrong bytes.
   */
  public StoreItemInfo(Parcel in) {
    id = in.readInt();
    name = in.readString();
    type = in.readString();
    isLiked = in.readByte() != 0;
    isPremium = in.readByte() != 0;
    isPurchased = in.readByte() != 0;
    likes = in.readInt();
    shares = in.readInt();
    path = in.readString();
    lowResImagePreview = in.readParcelable(Uri.class.getClassLoader());
    imagePreview = in.readParcelable(Uri.class.getClassLoader());
    imagePreviewStickers = in.readParcelable(Uri.class.getClassLoader());
    imageStickersTab = in.readParcelable(Uri.class.getClassLoader());
    description = in.readString();
    timeStamp = in.readLong();
    cost = in.readInt();
    full_cost = in.readInt();
    // Expects the constant name that writeToParcel wrote.
    storeType = StoreType.valueOf(in.readString());
    branded_cost = in.readString();
    package_name = in.readString();
    size = in.readLong();
    marketUrl = in.readString();

    // Same preview rule as the full constructor; it runs last because storeType is read after the
    // preview URIs.
    if (storeType != StoreType.PERSONALIZE) {
      if (lowResImagePreview == null || imagePreview == null) {
        throw new IllegalArgumentException();
      }
    }

  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(name);
    dest.writeString(type);
    // Booleans go out as one byte, 1 or 0, which the parcel constructor turns back with != 0.
    dest.writeByte((byte) (isLiked ? 1 : 0));
    dest.writeByte((byte) (isPremium ? 1 : 0));
    dest.writeByte((byte) (isPurchased ? 1 : 0));
    dest.writeInt(likes);
    dest.writeInt(shares);
    dest.writeString(path);
    dest.writeParcelable(lowResImagePreview, flags);
    dest.writeParcelable(imagePreview, flags);
    dest.writeParcelable(imagePreviewStickers, flags);
    dest.writeParcelable(imageStickersTab, flags);
    dest.writeString(description);
    dest.writeLong(timeStamp);
    dest.writeInt(cost);
    dest.writeInt(full_cost);
    // The enum is written by name, not by its int code.
    dest.writeString(storeType.toString());
    dest.writeString(branded_cost);
    dest.writeString(package_name);
    dest.writeLong(size);
    dest.writeString(marketUrl);
  }

  /**
   * Uses the same key names that createNewItem reads, including the lowercase "timestamp"; returns
   * null if any put throws JSONException.
   */
  public JSONObject getJsonFromTheme() {
    try {
      JSONObject json = new JSONObject();

      json.put("id", id);
      json.put("name", name);
      json.put("type", type);
      json.put("isLiked", isLiked);
      json.put("isPremium", isPremium);
      json.put("isPurchased", isPurchased);
      json.put("likes", likes);
      json.put("shares", shares);
      json.put("path", path);
      json.put("lowResImagePreview", lowResImagePreview);
      json.put("imagePreview", imagePreview);
      json.put("imagePreviewStickers", imagePreviewStickers);
      json.put("imageStickersTab", imageStickersTab);
      json.put("description", description);
      json.put("timestamp", timeStamp);
      json.put("cost", cost);
      json.put("full_cost", full_cost);
      json.put("storeType", storeType.toString());
      json.put("branded_cost", branded_cost);
      json.put("package_name", package_name);
      json.put("size", size);
      json.put("marketUrl", marketUrl);

      return json;
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * Android uses this factory to rebuild items, and arrays of them, from a parcel.
   */
  @SuppressWarnings("unused")
  public static final Creator CREATOR = new Creator<StoreItemInfo>() {
    @Override
    public StoreItemInfo createFromParcel(Parcel in) {
      return new StoreItemInfo(in);
    }

    @Override
    public StoreItemInfo[] newArray(int size) {
      return new StoreItemInfo[size];
    }
  };

  /**
   * String.compareTo is case-sensitive, so "Zebra" sorts before "apple" because uppercase letters
   * have lower code points.
   */
  @Override
  public int compareTo(StoreItemInfo another) {
    return name.compareTo(another.name);
  }
}
