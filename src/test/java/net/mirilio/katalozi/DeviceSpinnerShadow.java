/*
 * Replaces Robolectric's AbsSpinner shadow for setSelection(int). The reflector interface, marked
 * @Direct, calls the framework's own AbsSpinner method on realSpinner, so selection listeners fire
 * as the framework decides.
 */
package net.mirilio.katalozi;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: a spinner reports a selection as a device does, after layout and only when it
 * changes, not at once on every setSelection call with no view.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinnerShadow extends ShadowAbsSpinner {
    /**
     * Robolectric fills this field with the spinner this shadow belongs to.
     */
    @RealObject
    private AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
    }

    @ForType(AbsSpinner.class)
    interface AbsSpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
