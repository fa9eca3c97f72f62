final class SelectionMarker implements ItemVisitor {
   private int targetIndex;
   private int visitCount = 0;

   public SelectionMarker(int target) {
      this.targetIndex = target;
   }

   public final void visitNode(MenuItem node) {
      // Only the node at targetIndex in visit order ends up selected; leaves are not counted.
      boolean selected = this.visitCount == this.targetIndex;
      node.selected = selected;
      this.visitCount++;
   }

   public final void visitLeaf(TextInput skipped) {
   }
}
