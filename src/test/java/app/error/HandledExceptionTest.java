/*
 * Checks HandledException's one-shot handled flag and its toString format.
 */
package app.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HandledExceptionTest {

    @Test
    public void markHandledSucceedsOnceAndToStringNamesTheThrowable() {
        HandledException error = new HandledException(new IllegalStateException("boom"), false);
        assertFalse(error.isHandled());
        assertTrue(error.markHandled());
        // markHandled returns true only for the call that sets the flag. A second call, or a call
        // on an exception built already handled, returns false.
        assertFalse(error.markHandled());
        assertTrue(error.isHandled());
        assertFalse(new HandledException(error.exception, true).markHandled());
        // toString wraps the throwable's own toString, which is its class name plus its message.
        assertEquals("HandledException[java.lang.IllegalStateException: boom]", error.toString());
    }
}
