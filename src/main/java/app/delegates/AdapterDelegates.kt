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
import com.hannesdorfmann.adapterdelegates4.dsl.DslViewBindingListAdapterDelegate
import ui.utils.AccessibilityUtils

/**
 * Inflates TitleBinding despite the name and binds nothing. Every layout here is inflated with
 * attachToRoot false, so container supplies LayoutParams but the view comes back unattached.
 */
internal fun createPlusPointsDelegate(
) = DslViewBindingListAdapterDelegate<Any, Any, TitleBinding>(
  { inflater, container -> TitleBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  {},
  { container -> LayoutInflater.from(container.context) }
)

/**
 * Uses PlusPointsBinding; binding its points view never returns normally.
 */
internal fun createBadgeDelegate(
) = DslViewBindingListAdapterDelegate<Any, Any, PlusPointsBinding>(
  { inflater, container -> PlusPointsBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.bind {
      with(holder.binding.pointsView) {
        // Items of this type are never created, so this point is not reached
        android.support.v4.media.a_2.a(holder.item)
        throw NullPointerException()
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)

internal fun createHeadingDelegate(
) = DslViewBindingListAdapterDelegate<Any, Any, HintBinding>(
  { inflater, container -> HintBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.bind {
      // isAccessibilityHeading exists only from API 28; older devices get no heading flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        holder.binding.hintLabel.isAccessibilityHeading = true
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)

internal fun createLabelDelegate(
) = DslViewBindingListAdapterDelegate<Any, Any, HeadingBinding>(
  { inflater, container -> HeadingBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.bind {
      // Same API 28 guard as the hint label.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        holder.binding.headingLabel.isAccessibilityHeading = true
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)

internal fun createActionDelegate(
) = DslViewBindingListAdapterDelegate<Any, Any, LoyaltyBinding>(
  { inflater, container -> LoyaltyBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.bind {
      with(holder.binding.ypayTextLoyaltyConditions) {
        setOnClickListener {
          // Items of this type are never created, so this point is not reached
          android.support.v4.media.a_2.a(holder.item)
          throw NullPointerException()
        }
        // Labelled with Button's class for accessibility services, since the text takes clicks.
        AccessibilityUtils.setAccessibilityLabelFromClass(
          this,
          Button::class.java
        )
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)


internal fun createTextDelegate(
) = DslViewBindingListAdapterDelegate<Any, Any, ExpirationDate>(
  { inflater, container -> ExpirationDate.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.bind {
      with(holder.binding) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          dateLabel.isAccessibilityHeading = true
        }
        // Replaces whatever text the layout declares for dateLabel.
        dateLabel.text = holder.context.getString(StringRes.dateHeading)
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)
