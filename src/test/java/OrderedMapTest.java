/*
 * Checks that OrderedMap.valuesInOrder follows keyOrder, not the order of insertion.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class OrderedMapTest {
    @Test
    void valuesComeInKeyOrderWithRepeatsAndGaps() {
        OrderedMap map = new OrderedMap();
        map.valuesByKey.put("a", "1");
        map.valuesByKey.put("b", "2");
        map.keyOrder.addElement("b");
        map.keyOrder.addElement("a");
        map.keyOrder.addElement("c");
        map.keyOrder.addElement("b");
        // The keys b, a, c, b give "2", "1", null, "2": a key with no value yields null, and a
        // repeated key repeats its value.
        Vector values = map.valuesInOrder();
        assertEquals(4, values.size());
        assertEquals("2", values.elementAt(0));
        assertEquals("1", values.elementAt(1));
        assertEquals(null, values.elementAt(2));
        assertEquals("2", values.elementAt(3));
    }
}
