/**
 * Dispatches event 5 and then shows the stored page on the main screen; activate does exactly what
 * execute does.
 */
final class NavigateAction implements ItemAction {
   private final Page screen;

   NavigateAction(Page screen) {
      this.screen = screen;
   }

   public final boolean execute() {
      Events.dispatch(5);
      MainScreen.instance.show(this.screen);
      return true;
   }

   public final boolean activate() {
      return this.execute();
   }
}
