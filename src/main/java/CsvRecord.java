/**
 * Holds a list of items that loadItems reads from the Strings entry for a key and splits at
 * commas. isFinished and canHandleKey report true only after a load finds at least one non-empty
 * item. Empty items are stored as null. getItemAt returns null as shown.
 */
public abstract class CsvRecord implements ModalScreen {
    String name = null;

    private String[] items = null;

    public boolean isFinished() {
        if (items != null) return true;
        return false;
    }

    public boolean canHandleKey(int key) {
        boolean res = false;
        try {
            // A negative or too-large key throws, and the exception is caught here, so the result
            // is false.
            res = items != null && items[key] != null;
        } catch (Exception ignored) {
        }
        return res;
    }

    public String getItemAt(int key) {
        return null;
    }

    public String getTitle() {
        return name;
    }

    protected final boolean loadItems(String key) {
        // A failed parse stores null, so a list that was loaded earlier is dropped.
        items = parseItems(key);
        if (items != null) return true;
        return false;
    }

    private static String[] parseItems(String name) {

        String[] res = null;
        String itemList;

        if (name == null) return null;

        itemList = Strings.get(name);
        if (itemList == null) return null;

        try {
            String[] items = Links.split(itemList, ',');

            // treat items that are 0-length strings as nulls
            boolean foundItem = false;
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && items[i].length() > 0) foundItem = true;
                else items[i] = null;
            }

            // If every piece is empty, as for ",,", the method returns null instead of an array of
            // nulls.
            if (foundItem) res = items;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }
}
