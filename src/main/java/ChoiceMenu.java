/**
 * Builds a vertical menu with one MenuItem per option, each wired to an action that makes it the
 * only selected item, in a column as wide as the widest item. The menu takes the column's size and
 * needs at least one option, since item 0 is marked selected.
 */
public final class ChoiceMenu extends Panel {
   public ChoiceMenu(String[] options) {
      super(0, 0);
      MenuItem[] itemList = new MenuItem[options.length];
      int maxWidth = 0;

      for (int i = 0; i < options.length; i++) {
         itemList[i] = new MenuItem(options[i], new MarkSelectionAction(this, i, this));
         maxWidth = Math.max(itemList[i].getWidth(), maxWidth);
      }

      // the first option starts out selected
      itemList[0].selected = true;
      ItemColumn column = new ItemColumn(maxWidth);

      for (int i = 0; i < itemList.length; i++) {
         column.add(itemList[i]);
      }

      this.add(column);
      this.width = column.getWidth();
      this.height = column.getHeight();
   }

   public final boolean isFocusable() {
      return Settings.menusFocusable;
   }
}
