/*
 * Declares one operation that applies an action to a View. The kind of action is given by an
 * instance of one of the empty ActionMarker subclasses nested here, and perform reports its
 * outcome as a boolean.
 */
package app.action;

import android.view.View;

/**
 * Interface for performing actions on views.
 */
public interface ActionPerformer {

    abstract class ActionMarker {}

    abstract class CheckAction extends ActionMarker {}

    abstract class ToggleAction extends ActionMarker {}

    abstract class TypeTextAction extends ActionMarker {}

    abstract class SwipeAction extends ActionMarker {}

    abstract class ScrollAction extends ActionMarker {}

    abstract class LongClickAction extends ActionMarker {}

    abstract class ClickAction extends ActionMarker {}

    boolean perform(View view, ActionMarker actionMarker);
}
