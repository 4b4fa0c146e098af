// Stand-in for searchgiphy's ImagesMetadata model (the library is not served): a search result with
// the renditions the keyboard shows and sends.
package com.github.efung.searchgiphy.model;

public class ImagesMetadata {

    public Images images;

    public static class Images {
        public GiphyImage original;
        public GiphyImage fixed_height_small;
    }
}
