/*
 * Hides or shows the soft keyboard for a view via its context's input method service.
 */
package ui.keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

internal object KeyboardUtils {

	private fun getInputMethodManager(view: View): InputMethodManager {
		return view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
	}

	fun hideKeyboard(view: View) {
		getInputMethodManager(view).hideSoftInputFromWindow(view.windowToken, 0)
	}

	fun showKeyboard(view: View) {
		// Deferred with post, so the request runs later from the view's message queue.
		view.post { getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT) }
	}

}
