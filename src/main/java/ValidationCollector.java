/**
 * Visits text inputs in order, recording each one's text, and clears allValid if any fails
 * validation; menu items are ignored. The first failing field that has a status text supplies
 * errorText, and its value text becomes errorTitle.
 */
final class ValidationCollector implements ItemVisitor {
   String[] values;
   private int count;
   boolean allValid;
   String errorText;
   String errorTitle;

   /**
    * capacity must be at least the number of text inputs visited, or the store into values
    * overflows.
    */
   ValidationCollector(int capacity) {
      this.values = new String[capacity];
      this.count = 0;
      this.allValid = true;
      this.errorText = null;
   }

   public final void visitNode(MenuItem node) {
   }

   public final void visitLeaf(TextInput field) {
      if (!field.validate()) {
         // Only the first failing field with a non-empty status text is kept; later failures only
         // clear allValid.
         if (StringUtil.isEmptyString(this.errorText) && !StringUtil.isEmptyString(field.getStatusText())) {
            this.errorText = field.getStatusText();
            this.errorTitle = field.getValueText();
         }

         this.allValid = false;
      }

      // Text is stored even for a field that fails, so values keeps visit order.
      this.values[this.count++] = field.getText();
   }
}
