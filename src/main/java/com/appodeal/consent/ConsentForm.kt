package com.appodeal.consent

import android.content.Context

import com.appodeal.consent.internal.ConsentManagerImpl

import kotlinx.coroutines.launch

/**
 * A consent form to be shown.
 *
 * A consent form can be loaded and then shown. Consider checking [isLoaded] and [isShowing]
 * before calling loading or showing methods.
 *
 * See [listener] for help with callbacks.
 *
 * See also [ConsentManager].
 *
 * @param context The *current* activity context.
 * @param listener Your implementation of [IConsentFormListener]. Will receive callbacks about form state and user actions.
 */
@Suppress("MemberVisibilityCanBePrivate")
class ConsentForm @JvmOverloads constructor(
    context: Context,
    val listener: IConsentFormListener = ConsentFormListener(),
) : ConsentManagerImpl.Delegate {

    /**
     * Passing this as the delegate routes every form event from impl to listener through the
     * overrides below.
     */
    private val impl = ConsentManagerImpl(context, this)

    /**
     * Whether this form has been loaded and is ready to be shown.
     */
    // State 3 means the form is loaded.
    fun isLoaded(): Boolean = impl.state == 3

    /**
     * Whether this form is currently being shown.
     */
    // State 4 means the form is showing.
    fun isShowing(): Boolean = impl.state == 4

    /**
     * Asynchronously load this form, preparing it to be shown in the future.
     */
    fun load() {
        // The call returns at once; the outcome arrives later through onLoaded or onError, so
        // check isLoaded only after onLoaded fires.
        impl.scope.launch { impl.load() }
    }

    /**
     * Show this consent form.
     */
    fun show() {
        impl.scope.launch { impl.show() }
    }

    override fun onLoaded() {
        // The form itself is passed along so the listener can call show on it.
        listener.onConsentFormLoaded(this)
    }

    override fun onError(error: ConsentManagerError) {
        listener.onConsentFormError(error)
    }

    override fun onOpened() {
        listener.onConsentFormOpened()
    }

    override fun onClosed() {
        // The listener receives the consent value read when the form closes, so it reflects the
        // user's latest choice.
        listener.onConsentFormClosed(ConsentManager.consent)
    }
}
