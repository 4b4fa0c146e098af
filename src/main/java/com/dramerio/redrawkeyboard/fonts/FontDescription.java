/*
 * Identifies a keyboard font by file name, with a null name standing for the system default font.
 */
package com.dramerio.redrawkeyboard.fonts;

public class FontDescription {
  public static final FontDescription DEFAULT = new FontDescription(null);
  private final String mFontFileName;
  
  FontDescription(String fontFileName) {
    mFontFileName = fontFileName;
  }

  public String getFileName() {
    return mFontFileName;
  }

  public boolean isDefault() {
    return mFontFileName == null;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) return false;
    if (!(o instanceof FontDescription)) return false;
    FontDescription that = (FontDescription) o;
    // A default equals only another default; this also keeps the equals call below from seeing a
    // null name.
    if (that.isDefault() || this.isDefault()) return that.isDefault() && this.isDefault();
    return that.mFontFileName.equals(this.mFontFileName);
  }
}
