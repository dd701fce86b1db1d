package app.measurement;

import com.google.android.gms.common.internal.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Holds only static helpers and is abstract so it is not instantiated.
 */
public abstract class SerializationUtils {

    /**
     * Creates a deep copy of the supplied object by serializing and deserializing it.
     * Aborts the copy if an I/O or class error occurs, returning null.
     * @param object Serializable object to deep copy
     * @return an object with the same values, or null if exceptions were thrown
     */
    public static Object deepCopy(Object object) {
        // Declared outside the try so the finally block can close whichever stream was opened.
        ObjectOutputStream outstream = null;
        ObjectInputStream  instream = null;
        try {
            if (object == null) {
                return null;
            }

            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            outstream = new ObjectOutputStream(outstr);
            // The object and everything it references must be Serializable. Otherwise
            // NotSerializableException, an IOException, makes this return null.
            outstream.writeObject(object);
            // Flushing first pushes the stream's buffered data into the byte array before it is
            // copied.
            outstream.flush();

            ByteArrayInputStream inputstr = new ByteArrayInputStream(outstr.toByteArray());
            instream = new ObjectInputStream(inputstr);
            Object copy = instream.readObject();
            // Both streams are closed again in finally, where any IOException is ignored.
            outstream.close();
            instream.close();
            return copy;
        } catch (IOException | ClassNotFoundException ex) {
            return null;
        } finally {
            try {
                if (outstream != null) {
                    outstream.close();
                }
                if (instream != null) {
                    instream.close();
                }
            } catch (IOException ex) {
                //ignore
            }
        }
    }

    /**
     * Translates the input String value into the corresponding type String. The translation happens
     * by matching the index of the input String with the index of values in the input String array.
     * The resulting translated value is the String in the type string array at the matching index.
     * Null values are allowed in input or output string arrays.
     *
     * @param input       String value to match with the input String array.
     * @param values      String array of possible values for matching with the input.
     * @param translation String array of possible translated values for matching with the input.
     * @return String if it exists, null otherwise.
     */
    public static String translate(String input, String[] values, String[] translation) {
        Preconditions.checkNotNull(values);
        Preconditions.checkNotNull(translation);

        // Only the length of the shorter array is searched. For example, with values {"a","b","c"}
        // and translation {"x","y"}, input "c" returns null.
        final int len = Math.min(values.length, translation.length);
        for (int index = 0; index < len; index++) {
            String committedValue = values[index];

            // A null input matches a null entry. If values repeat, the first match wins.
            if ((input == null && committedValue == null) || (input != null && input.equals(committedValue))) {
                return translation[index];
            }
        }
        return null;
    }
}
