/*
 * Groups store items into named chips, each holding a list of items, under three lists: stickers,
 * themes and personalize.
 */
package com.dramerio.redrawkeyboard.net.responses;

import java.util.List;

public class OnlineStoreResponse {

    public static class Chip {
        public String name;
        public List<OnlineItemResponse> items;
    }

    public List<Chip> stickers;

    public List<Chip> themes;

    public List<Chip> personalize;

}
