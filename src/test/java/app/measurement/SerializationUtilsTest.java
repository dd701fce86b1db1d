/*
 * Checks two SerializationUtils helpers. deepCopy should give an equal map whose nested list is a
 * separate instance, and null both for null input and for a list holding a plain Object, which is
 * not Serializable. translate should return the name at the index of the first value that matches.
 */
package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SerializationUtilsTest {

    @Test
    public void deepCopyGivesAnEqualSeparateCopyOrNull() {
        HashMap<String, List<String>> original = new HashMap<>();
        original.put("k", new ArrayList<>(Arrays.asList("a", "b")));
        HashMap<?, ?> copy = (HashMap<?, ?>) SerializationUtils.deepCopy(original);
        assertEquals(original, copy);
        assertNotSame(original.get("k"), copy.get("k"));
        assertNull(SerializationUtils.deepCopy(null));
        assertNull(SerializationUtils.deepCopy(Arrays.asList(new Object())));
    }

    @Test
    public void translateMapsByIndexOverTheShorterArray() {
        // The first match wins: "a" at index 0 maps to "x" and never reaches the duplicate at
        // index 3, and null is matched as a value at index 1, giving "n".
        String[] values = {"a", null, "c", "a"};
        String[] names = {"x", "n", "z"};
        assertEquals("x", SerializationUtils.translate("a", values, names));
        assertEquals("n", SerializationUtils.translate(null, values, names));
        assertEquals("z", SerializationUtils.translate("c", values, names));
        // With only two names, "c" at index 2 lies past the shorter array and yields null, as does
        // a value with no match at all.
        assertNull(SerializationUtils.translate("c", values, new String[]{"x", "n"}));
        assertNull(SerializationUtils.translate("q", values, names));
    }
}
