/**
 * Submits the fields found in nextScreen: it gathers them with a ValidationCollector and, when all
 * are valid, stores their values and moves on to nextScreen. Otherwise it shows the first error as
 * an alert, when there is one.
 */
final class SubmitFormAction implements ItemAction {
   private final int fieldCount;
   private final Page nextScreen;
   private final InputField[] fields;
   private final Page screen;

   SubmitFormAction(Page screen, int fieldCount, Page nextScreen, InputField[] fields) {
      this.screen = screen;
      this.fieldCount = fieldCount;
      this.nextScreen = nextScreen;
      this.fields = fields;
   }

   public final boolean execute() {
      ValidationCollector collector = new ValidationCollector(this.fieldCount);
      // The walk covers nextScreen; the screen field is only stored.
      this.nextScreen.accept(collector);
      if (collector.allValid) {
         InputField[] targets = this.fields;
         String[] values = collector.values;

         // Copies by position, so fields needs at least fieldCount entries.
         for (int i = 0; i < values.length; i++) {
            targets[i].value = values[i];
         }

         Events.dispatch(5, this.fields);
         MainScreen.instance.show(this.nextScreen);
      } else {
         String[] message = null;
         // No alert is shown when no failing field gave a status text.
         if (!StringUtil.isEmptyString(collector.errorText)) {
            message = new String[]{collector.errorTitle, collector.errorText};
         }

         if (message != null) {
            Events.showAlert(message[0], message[1]);
         }
      }

      return true;
   }

   public final boolean activate() {
      return false;
   }
}
