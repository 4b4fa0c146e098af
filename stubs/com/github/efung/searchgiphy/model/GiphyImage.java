// Stand-in for searchgiphy's GiphyImage model (the library is not served): one rendition of a GIF.
package com.github.efung.searchgiphy.model;

public class GiphyImage {
    public String url;
    public int width;
    public int height;
}
