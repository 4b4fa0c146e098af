/*
 * Holds one loaded sticker pack as an ordered list of stickers, each with png and gif drawables
 * and their relative file names. Positions are indexes in the order addSticker was called.
 */
package com.dramerio.redrawkeyboard.stickers;

import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

public class StickerPack {

    private String packName;
    private List<Sticker> stickers;



    class Sticker {
        Drawable png;
        Drawable gif;
        String pngName;
        String gifName;

        Sticker (String pngName, String gifName, Drawable png, Drawable gif) {
            this.pngName = pngName;
            this.gifName = gifName;
            this.png = png;
            this.gif = gif;
        }
    }

    public StickerPack(String packName) {
        this.packName = packName;
        // LinkedList.get walks the list, so each positional lookup costs time in proportion to the
        // position.
        this.stickers = new LinkedList<>();
    }

    public void addSticker(String pngKey, String gifKey, Drawable png, Drawable gif){
        stickers.add(new Sticker(pngKey, gifKey, png, gif ));
    }

    /**
     * pos must be between 0 and getPackSize() - 1. Otherwise the list throws
     * IndexOutOfBoundsException.
     */
    public Drawable getPng(int pos){
        return stickers.get(pos).png;
    }

    public Drawable getGif(int pos){
        return stickers.get(pos).gif;
    }

    public int getPackSize(){
        return stickers.size();
    }

    public String getPngPath(int stickerPosition){
        // Returns the stored relative name, which StickerManager appends to the app files
        // directory to build a full path.
        return stickers.get(stickerPosition).pngName;
    }

    public String getGifPath(int stickerPosition){
        return stickers.get(stickerPosition).gifName;
    }

}
