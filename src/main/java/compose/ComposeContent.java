/*
 * Function object that captures a padding scope, a navigator, a set of callbacks and three
 * integers, and renders the team profile edit content when it is invoked. Its two-argument invoke
 * receives a Composer and an Integer. It forwards every captured value, followed by those two
 * arguments, to TeamProfileEditContentKt.TeamProfileEditContent in a fixed order. Because all
 * captured values are held in final fields, every invocation passes the same arguments apart from
 * the Composer and the Integer.
 */
package compose;

import androidx.compose.runtime.Composer;

import app.teamprofile.viewdata.Navigator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import layout.PaddingValues;

public final class ComposeContent implements Function2 {
    /**
     * Passed through unchanged as the first argument of the content call.
     */
    public final PaddingValues scope;
    public final Navigator navigator;
    /**
     * One-argument callbacks; the raw Function1 type does not fix their parameter or return types.
     */
    public final Function1 onSelect;
    /**
     * Zero-argument callbacks; like the others, they are only stored and forwarded and are never
     * called here.
     */
    public final Function0 onDismiss;
    public final Function0 onBack;
    public final Function1 onChange;
    public final Function1 onSubmit;
    public final Function1 onRefresh;
    public final Function1 onLoad;
    public final Function1 onSearch;
    public final Function1 onClear;
    public final Function1 onEdit;
    public final Function1 onDelete;
    public final Function1 onRetry;
    public final Function0 onStart;
    public final Function0 onStop;
    public final Function0 onAttach;
    public final Function0 onDetach;
    public final Function0 onFocus;
    public final Function0 onHide;
    public final Function0 onShow;
    public final Function0 onPause;
    public final Function0 onResume;
    /**
     * These three integers are passed after all the callbacks and before the Composer.
     */
    public final int flags;
    public final int count;
    public final int mode;

    /**
     * The constructor and invoke are both positional, so this parameter order must line up with
     * the field order used in invoke; otherwise callbacks end up in the wrong slots.
     */
    public ComposeContent(PaddingValues scope,
                          Navigator navigator,
                          Function1 onSelect,
                          Function0 onDismiss,
                          Function0 onBack,
                          Function1 onChange,
                          Function1 onSubmit,
                          Function1 onRefresh,
                          Function1 onLoad,
                          Function1 onSearch,
                          Function1 onClear,
                          Function1 onEdit,
                          Function1 onDelete,
                          Function1 onRetry,
                          Function0 onStart,
                          Function0 onStop,
                          Function0 onAttach,
                          Function0 onDetach,
                          Function0 onFocus,
                          Function0 onHide,
                          Function0 onShow,
                          Function0 onPause,
                          Function0 onResume,
                          int flags,
                          int count,
                          int mode) {
        // Assignments only; no argument is checked, so null callbacks are stored and forwarded as
        // given.
        this.scope = scope;
        this.navigator = navigator;
        this.onSelect = onSelect;
        this.onDismiss = onDismiss;
        this.onBack = onBack;
        this.onChange = onChange;
        this.onSubmit = onSubmit;
        this.onRefresh = onRefresh;
        this.onLoad = onLoad;
        this.onSearch = onSearch;
        this.onClear = onClear;
        this.onEdit = onEdit;
        this.onDelete = onDelete;
        this.onRetry = onRetry;
        this.onStart = onStart;
        this.onStop = onStop;
        this.onAttach = onAttach;
        this.onDetach = onDetach;
        this.onFocus = onFocus;
        this.onHide = onHide;
        this.onShow = onShow;
        this.onPause = onPause;
        this.onResume = onResume;
        this.flags = flags;
        this.count = count;
        this.mode = mode;
    }

    /**
     * p1 must be a Composer and p2 an Integer, or the casts below throw ClassCastException. The
     * return value of the content call is returned unchanged.
     */
    public Object invoke(Object p1, Object p2) {
        // Arguments follow the exact field order. Swapping two callbacks of the same type would
        // still compile but would wire the wrong handler.
        return TeamProfileEditContentKt.TeamProfileEditContent(
                this.scope,
                this.navigator,
                this.onSelect,
                this.onDismiss,
                this.onBack,
                this.onChange,
                this.onSubmit,
                this.onRefresh,
                this.onLoad,
                this.onSearch,
                this.onClear,
                this.onEdit,
                this.onDelete,
                this.onRetry,
                this.onStart,
                this.onStop,
                this.onAttach,
                this.onDetach,
                this.onFocus,
                this.onHide,
                this.onShow,
                this.onPause,
                this.onResume,
                this.flags,
                this.count,
                this.mode,
                (Composer) p1,
                (Integer) p2
        );
    }
}
