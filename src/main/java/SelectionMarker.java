/**
 * Counts MenuItem visits and marks as selected only the item whose visit order equals the target
 * index, clearing the rest; text inputs are neither marked nor counted.
 */
final class SelectionMarker implements ItemVisitor {
   private int targetIndex;
   private int visitCount = 0;

   public SelectionMarker(int target) {
      this.targetIndex = target;
   }

   public final void visitNode(MenuItem node) {
      node.selected = this.visitCount == this.targetIndex;
      this.visitCount++;
   }

   public final void visitLeaf(TextInput skipped) {
   }
}
