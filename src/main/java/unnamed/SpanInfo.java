/*
 * Pairs a text with a color resource id for one styled piece of text, and keeps a reference to the
 * BackupFragment it was made for.
 */
package unnamed;

class SpanInfo {
    private int colorRes;
    private String text;
    final BackupFragment fragment;
    SpanInfo(BackupFragment fragment,String text, int colorRes) {
        this.fragment = fragment;
        this.colorRes = colorRes;
        this.text = text;
    }

    public int getColorRes() {
        return colorRes;
    }

    public String getText() {
        return text;
    }
}
