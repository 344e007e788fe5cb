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
import s3.b_2
import ui.utils.AccessibilityUtils

/**
 * Inflates TitleBinding despite the name and binds nothing. Every layout here is inflated with
 * attachToRoot false, so container supplies LayoutParams but the view comes back unattached.
 */
internal fun createPlusPointsDelegate(
) = b_2<Any, TitleBinding>(
  { inflater, container -> TitleBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  {},
  { container -> LayoutInflater.from(container.context) }
)

/**
 * Uses PlusPointsBinding; binding its points view never returns normally.
 */
internal fun createBadgeDelegate(
) = b_2<Any, PlusPointsBinding>(
  { inflater, container -> PlusPointsBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.b {
      with(holder.c().pointsView) {
        // Items of this type are never created, so this point is not reached
        android.support.v4.media.a_2.a(holder.f())
        throw NullPointerException()
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)

internal fun createHeadingDelegate(
) = b_2<Any, HintBinding>(
  { inflater, container -> HintBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.b {
      // isAccessibilityHeading exists only from API 28; older devices get no heading flag.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        holder.c().hintLabel.isAccessibilityHeading = true
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)

internal fun createLabelDelegate(
) = b_2<Any, HeadingBinding>(
  { inflater, container -> HeadingBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.b {
      // Same API 28 guard as the hint label.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        holder.c().headingLabel.isAccessibilityHeading = true
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)

internal fun createActionDelegate(
) = b_2<Any, LoyaltyBinding>(
  { inflater, container -> LoyaltyBinding.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.b {
      with(holder.c().ypayTextLoyaltyConditions) {
        setOnClickListener {
          // Items of this type are never created, so this point is not reached
          android.support.v4.media.a_2.a(holder.f())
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
) = b_2<Any, ExpirationDate>(
  { inflater, container -> ExpirationDate.inflate(inflater, container, false) },
  { _, _, _ -> false },
  { holder ->
    holder.b {
      with(holder.c()) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          dateLabel.isAccessibilityHeading = true
        }
        // Replaces whatever text the layout declares for dateLabel.
        dateLabel.text = holder.e().getString(StringRes.dateHeading)
      }
    }
  },
  { container -> LayoutInflater.from(container.context) }
)
