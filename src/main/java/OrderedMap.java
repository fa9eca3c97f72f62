import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Pairs a Hashtable with a Vector of its keys, so values can be read back in the order of that Vector.
 */
public final class OrderedMap {
    public Hashtable valuesByKey = new Hashtable();
    public Vector keyOrder = new Vector();

    /**
     * Returns one entry per element of keyOrder. Duplicate keys repeat their value, and keys
     * absent from the table give null entries.
     */
    public final Vector valuesInOrder() {
        Vector res = new Vector();
        for (Enumeration e = keyOrder.elements(); e.hasMoreElements(); ) {
            res.addElement(valuesByKey.get(e.nextElement()));
        }
        return res;
    }
}
