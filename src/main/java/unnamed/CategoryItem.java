/*
 * Holds the title text that MenuAdapter shows in a category header row.
 */
package unnamed;

public class CategoryItem {
  String title;

}
