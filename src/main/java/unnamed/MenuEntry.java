package unnamed;

/**
 * A drawer row's title and drawable resource id, read by MenuAdapter.
 */
public class MenuEntry {
  String title;
  int iconRes;

  public MenuEntry(String title, int iconRes) {
    this.title = title;
    this.iconRes = iconRes;
  }
}
