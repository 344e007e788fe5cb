/*
 * Builds an explicit Intent that targets the given class through the given context.
 */
package util

import android.content.Context
import android.content.Intent

internal inline fun newIntent(ctx: Context, clazz: Class<*>): Intent {
    return Intent(ctx, clazz)
}
