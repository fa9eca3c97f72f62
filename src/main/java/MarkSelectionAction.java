/**
 * ChoiceMenu item action: execute walks the menu with a SelectionMarker so that only the item at
 * index ends up selected; activate does nothing.
 */
final class MarkSelectionAction implements ItemAction {
   private final int index;
   private final ChoiceMenu menu;
   private final ChoiceMenu owner;

   MarkSelectionAction(ChoiceMenu owner, int index, ChoiceMenu menu) {
      this.owner = owner;
      this.index = index;
      this.menu = menu;
   }

   public final boolean execute() {
      SelectionMarker marker = new SelectionMarker(this.index);
      this.menu.accept(marker);
      return true;
   }

   public final boolean activate() {
      return false;
   }
}
