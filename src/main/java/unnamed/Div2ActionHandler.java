/*
 * Defines the callbacks a handler receives for events on a Div2View, and ships a ready-made
 * instance, noOp. The interface has no default methods, so every implementer must supply all
 * callbacks. Each callback gets the Div2View first, then its event-specific values. Most callbacks
 * also take an ActionData, and many take the affected View plus an ActionInfo. noOp keeps no
 * state. Each of its methods passes its arguments, in order, to the same-named static method of
 * Div2ActionHandlerDefaults, with the instance itself added as the first argument.
 */
package unnamed;

import android.view.View;

import com.yandex.div.core.view2.Div2View;

/**
 * Only the argument shapes are fixed here. noOp passes every value through untouched, so the
 * meaning of each parameter is settled by whatever receives it.
 */
public interface Div2ActionHandler {
    /**
     * The only callback that carries VariableData. It takes two such values and two strings, but
     * no ActionData and no View.
     */
    void onVariableChanged(Div2View divView, VariableData p1, VariableData p2, String target, String macro);

    void onInputChanged(Div2View divView, ActionData action, int index, ActionInfo info);

    void onRowChanged(Div2View divView, ActionData action, SwipeData swipeModel, int index, String mode);

    void onItemSelected(Div2View divView, ActionData action, int index, String target, ActionInfo info);

    /**
     * This callback and onViewDisposed take nothing but the Div2View. No action, view or info
     * values come with these two events.
     */
    void onViewCreated(Div2View divView);

    void onVisibilityChanged(Div2View divView, ActionData action, View view, ActionInfo info, String mode);

    /**
     * Here mode is a primitive boolean, unlike the String mode of several other callbacks, so it
     * can never be null.
     */
    void onFocusChanged(Div2View divView, ActionData action, View view, ActionInfo info, boolean mode);

    void onTextChanged(Div2View divView, ActionData action, View view, MutationData mutation, String mode);

    void onViewDisposed(Div2View divView);

    /**
     * Besides the PageData it takes two ints, index and targets, in that order. Because both are
     * int, the compiler does not catch a call site that swaps them.
     */
    void onPageChanged(Div2View divView, ActionData action, PageData page, int index, int targets, String target);

    void onTouched(Div2View divView, ActionData action, View view, ActionInfo info, String target);

    void onStateChanged(Div2View divView, ActionInfo info);

    /**
     * mode is a boxed Float and may be null. An implementation must check it before unboxing, or
     * it gets a NullPointerException.
     */
    void onScaleChanged(Div2View divView, View view, Float mode);

    /**
     * Receives only an int mode, with no ActionData and no View.
     */
    void onScrollStateChanged(Div2View divView, int mode);

    void onHoverChanged(Div2View divView, ActionData action, View view, ActionInfo info);

    void onViewBound(Div2View divView, ActionData action, View view, ActionInfo info);

    /**
     * The View parameter is named anchorFrame here, but it is passed along in the same position as
     * the View of the other callbacks.
     */
    void onPreviewClosed(Div2View divView, ActionData action, View anchorFrame, ActionInfo info);

    void onDoubleTap(Div2View divView, ActionData action, View view, ActionInfo info);

    /**
     * This callback and onTextChanged take MutationData; onLongPress gets no ActionInfo and no
     * mode string.
     */
    void onLongPress(Div2View divView, ActionData action, View view, MutationData mutation);

    void onStateReset(Div2View divView, ActionData action, View view, ActionInfo info, String mode);

    /**
     * This callback and onMenuItemSelected take MenuData; only onMenuItemSelected also gets a
     * target string.
     */
    void onGesture(Div2View divView, ActionData action, View view, MenuData menu);

    void onMenuItemSelected(Div2View divView, ActionData action, View view, MenuData menu, String target);

    /**
     * Held in an implicitly public static final field, so every user shares this one object.
     * Whatever the Div2ActionHandlerDefaults helpers do is exactly what noOp does.
     */
    Div2ActionHandler noOp = new Div2ActionHandler() {
        @Override
        public void onVariableChanged(Div2View divView, VariableData p1, VariableData p2, String target, String macro) {
            // Inside this anonymous class, "this" is the same object as Div2ActionHandler.noOp,
            // and that object is what the helper receives first.
            Div2ActionHandlerDefaults.onVariableChanged(this, divView, p1, p2, target, macro);
        }

        @Override
        public void onInputChanged(Div2View divView, ActionData action, int index, ActionInfo info) {
            Div2ActionHandlerDefaults.onInputChanged(this, divView, action, index, info);
        }

        @Override
        public void onRowChanged(Div2View divView, ActionData action, SwipeData swipeModel, int index, String mode) {
            Div2ActionHandlerDefaults.onRowChanged(this, divView, action, swipeModel, index, mode);
        }

        @Override
        public void onItemSelected(Div2View divView, ActionData action, int index, String target, ActionInfo info) {
            Div2ActionHandlerDefaults.onItemSelected(this, divView, action, index, target, info);
        }

        @Override
        public void onViewCreated(Div2View divView) {
            Div2ActionHandlerDefaults.onViewCreated(this, divView);
        }

        @Override
        public void onVisibilityChanged(Div2View divView, ActionData action, View view, ActionInfo info, String mode) {
            Div2ActionHandlerDefaults.onVisibilityChanged(this, divView, action, view, info, mode);
        }

        @Override
        public void onFocusChanged(Div2View divView, ActionData action, View view, ActionInfo info, boolean mode) {
            Div2ActionHandlerDefaults.onFocusChanged(this, divView, action, view, info, mode);
        }

        @Override
        public void onTextChanged(Div2View divView, ActionData action, View view, MutationData mutation, String mode) {
            Div2ActionHandlerDefaults.onTextChanged(this, divView, action, view, mutation, mode);
        }

        @Override
        public void onViewDisposed(Div2View divView) {
            Div2ActionHandlerDefaults.onViewDisposed(this, divView);
        }

        @Override
        public void onPageChanged(Div2View divView, ActionData action, PageData page, int index, int targets, String target) {
            Div2ActionHandlerDefaults.onPageChanged(this, divView, action, page, index, targets, target);
        }

        @Override
        public void onTouched(Div2View divView, ActionData action, View view, ActionInfo info, String target) {
            Div2ActionHandlerDefaults.onTouched(this, divView, action, view, info, target);
        }

        @Override
        public void onStateChanged(Div2View divView, ActionInfo info) {
            Div2ActionHandlerDefaults.onStateChanged(this, divView, info);
        }

        @Override
        public void onScaleChanged(Div2View divView, View view, Float mode) {
            // The Float is passed on as it is, so a null mode reaches the helper unchanged.
            Div2ActionHandlerDefaults.onScaleChanged(this, divView, view, mode);
        }

        @Override
        public void onScrollStateChanged(Div2View divView, int mode) {
            Div2ActionHandlerDefaults.onScrollStateChanged(this, divView, mode);
        }

        @Override
        public void onHoverChanged(Div2View divView, ActionData action, View view, ActionInfo info) {
            Div2ActionHandlerDefaults.onHoverChanged(this, divView, action, view, info);
        }

        @Override
        public void onViewBound(Div2View divView, ActionData action, View view, ActionInfo info) {
            Div2ActionHandlerDefaults.onViewBound(this, divView, action, view, info);
        }

        @Override
        public void onPreviewClosed(Div2View divView, ActionData action, View anchorFrame, ActionInfo info) {
            Div2ActionHandlerDefaults.onPreviewClosed(this, divView, action, anchorFrame, info);
        }

        @Override
        public void onDoubleTap(Div2View divView, ActionData action, View view, ActionInfo info) {
            Div2ActionHandlerDefaults.onDoubleTap(this, divView, action, view, info);
        }

        @Override
        public void onLongPress(Div2View divView, ActionData action, View view, MutationData mutation) {
            Div2ActionHandlerDefaults.onLongPress(this, divView, action, view, mutation);
        }

        @Override
        public void onStateReset(Div2View divView, ActionData action, View view, ActionInfo info, String mode) {
            Div2ActionHandlerDefaults.onStateReset(this, divView, action, view, info, mode);
        }

        @Override
        public void onGesture(Div2View divView, ActionData action, View view, MenuData menu) {
            Div2ActionHandlerDefaults.onGesture(this, divView, action, view, menu);
        }

        @Override
        public void onMenuItemSelected(Div2View divView, ActionData action, View view, MenuData menu, String target) {
            Div2ActionHandlerDefaults.onMenuItemSelected(this, divView, action, view, menu, target);
        }
    };
}
