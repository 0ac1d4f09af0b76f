/*
 * Pairs a display label with the clarity key that a clicked clarity button reports.
 */
package unnamed;

 public final class ClarityItem {
     public String label;
     public String clarityKey;

     public ClarityItem(String label, String clarityKey) {
         this.label = label;
         this.clarityKey = clarityKey;
     }
 }
