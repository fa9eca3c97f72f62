/**
 * Checks one input string against a rule picked by a type code and returns a message from Storage,
 * or null when the string passes. Null or empty input is judged only by the required flag. Code 0
 * allows digits only; 1 allows digits with an optional leading plus; 2 needs both '@' and '.'; 3
 * needs 4 to 24 letters, digits, dots or underscores, with no dot at either end; 4 needs 4 to 50
 * characters and also allows '@' and '#'; 5 accepts anything.
 */
final class FieldValidator extends Validator {
   private int type = -1;
   private boolean required = false;

   /**
    * Negative codes fail here, but codes above 5 are accepted and only throw IllegalStateException
    * once validate runs.
    */
   public FieldValidator(int t, boolean req) {
      if (t < 0) {
         throw new IllegalArgumentException("type " + t);
      } else {
         this.type = t;
         this.required = req;
      }
   }

   public final String validate(String str) {
      if (str != null && str.length() != 0) {
         int i;
         switch (this.type) {
            case 0:
               for( i = 0; i < str.length(); ++i) {
                  if (!Links.isDigit(str.charAt(i))) {
                     return Storage.getText(Storage.msgNotDigits, "");
                  }
               }

               return null;
            case 1:
               for( i = 0; i < str.length(); ++i) {
                  // A plus sign is allowed only at index 0, so "+123" passes while "1+23" and
                  // "++1" fail.
                  if (!Links.isDigit(str.charAt(i)) && (i > 0 || str.charAt(i) != '+')) {
                     return Storage.getText(Storage.msgBadPhone, "");
                  }
               }

               return null;
            case 2:
               // Only the presence of both characters is checked, not their order, so "a.b@c"
               // passes.
               if (str.indexOf("@") >= 0 && str.indexOf(".") >= 0) {
                  return null;
               }

               return Storage.getText(Storage.msgBadEmail, "");
            case 3:
               // Length is checked before content, so a 3-character string with bad characters
               // reports too short rather than a bad character.
               if (str.length() < 4) {
                  // The limit goes to Links.format as text, together with the message.
                  return Links.format(Storage.getText(Storage.msgTooShort, ""), "", "" + 4);
               } else if (str.length() > 24) {
                  return Links.format(Storage.getText(Storage.msgTooLong, ""), "", "" + 24);
               } else if (str.startsWith(".") || str.endsWith(".")) {
                  return Storage.getText(Storage.msgDotAtEdge, "");
               }

               i = 0;

               while(true) {
                  if (i >= str.length()) {
                     return null;
                  }

                  char c = str.charAt(i);
                  if (!Links.isDigit(c) && !Links.isLowerLetter(c) && !Links.isUpperLetter(c) && c != '.' && c != '_') {
                     break;
                  }

                  ++i;
               }

               return Storage.getText(Storage.msgBadChar, "");
            case 4:
               if (str.length() < 4) {
                  return Links.format(Storage.getText(Storage.msgTooShort, ""), "", "" + 4);
               } else if (str.length() > 50) {
                  return Links.format(Storage.getText(Storage.msgTooLong, ""), "", "" + 50);
               }

               i = 0;

               while(true) {
                  if (i >= str.length()) {
                     return null;
                  }

                  char c = str.charAt(i);
                  // The allowed set is code 3's plus '@' and '#'. Unlike code 3, a dot at either
                  // end is allowed.
                  if (!Links.isDigit(c) && !Links.isLowerLetter(c) && !Links.isUpperLetter(c) && c != '.' && c != '_' && c != '@' && c != '#') {
                     break;
                  }

                  ++i;
               }

               return Storage.getText(Storage.msgBadChar, "");
            case 5:
               return null;
            default:
               throw new IllegalStateException("type " + this.type);
         }
      } else {
         return this.required ? Storage.getText(Storage.msgRequired, "") : null;
      }
   }
}
