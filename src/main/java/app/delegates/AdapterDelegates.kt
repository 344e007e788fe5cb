/*
 * Builds AdapterDelegates4 view-binding delegates, each inflating one binding class with an
 * inflater taken from the parent's context. Every delegate's item predicate returns false, so the
 * library never picks it for an item and none of the bind blocks run. Where bind blocks exist,
 * they set accessibility heading flags, a click listener or label text.
 */
package app.delegates

import android.os.Build
import android.view.LayoutInflater
import android.widget.Button
import app.binding.ExpirationDate
import app.binding.HeadingBinding
import app.binding.HintBinding
import app.binding.LoyaltyBinding
import app.binding.PlusPointsBinding
import app.binding.TitleBinding
import lb.StringRes
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import ui.utils.setAccessibilityLabelFromClass

/**
 * Inflates TitleBinding and has no bind block, so the row shows its layout unchanged.
 */
internal fun createPlusPointsDelegate(
) = adapterDelegateViewBinding<Any, Any, TitleBinding>(
  { inflater, container -> TitleBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { container -> LayoutInflater.from(container.context) }
) {}

internal fun createBadgeDelegate(
) = adapterDelegateViewBinding<Any, Any, PlusPointsBinding>(
  { inflater, container -> PlusPointsBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { container -> LayoutInflater.from(container.context) }
) {
    bind {
      with(binding.pointsView) {
        // Items of this type are never created, so this point is not reached
        throw NullPointerException()
      }
    }
}

/**
 * Inflates HintBinding and marks its hintLabel as a heading on each bind.
 */
internal fun createHeadingDelegate(
) = adapterDelegateViewBinding<Any, Any, HintBinding>(
  { inflater, container -> HintBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { container -> LayoutInflater.from(container.context) }
) {
    bind {
      // isAccessibilityHeading exists only from API 28 (P), so older devices skip the flag and the
      // label is read as plain text.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        binding.hintLabel.isAccessibilityHeading = true
      }
    }
}

/**
 * Inflates HeadingBinding and applies the same API 28 guard to headingLabel.
 */
internal fun createLabelDelegate(
) = adapterDelegateViewBinding<Any, Any, HeadingBinding>(
  { inflater, container -> HeadingBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { container -> LayoutInflater.from(container.context) }
) {
    bind {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        binding.headingLabel.isAccessibilityHeading = true
      }
    }
}

internal fun createActionDelegate(
) = adapterDelegateViewBinding<Any, Any, LoyaltyBinding>(
  { inflater, container -> LoyaltyBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { container -> LayoutInflater.from(container.context) }
) {
    bind {
      with(binding.ypayTextLoyaltyConditions) {
        // The listener is attached on every bind and replaces any earlier listener on the same
        // view.
        setOnClickListener {
        // Items of this type are never created, so this point is not reached
          throw NullPointerException()
        }
        setAccessibilityLabelFromClass(Button::class.java)
      }
    }
}


internal fun createTextDelegate(
) = adapterDelegateViewBinding<Any, Any, ExpirationDate>(
  { inflater, container -> ExpirationDate.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { container -> LayoutInflater.from(container.context) }
) {
    bind {
      with(binding) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          dateLabel.isAccessibilityHeading = true
        }
        // The string is resolved through the item view's context, so it follows that context's
        // locale and resources.
        dateLabel.text = context.getString(StringRes.dateHeading)
      }
    }
}
