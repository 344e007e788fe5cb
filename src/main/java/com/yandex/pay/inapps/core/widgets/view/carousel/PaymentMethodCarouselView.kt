/*
 * Hosts a RecyclerView of payment-method carousel items and turns item taps into a hot stream of
 * clicked items. The adapter is given a click callback and a shared selection StateFlow. render
 * pushes new items into the adapter, publishes the selected item through that flow, and sets
 * clickability with an alpha animation. Taps reach onItemClicked, which emits only while the view
 * is clickable, so rendering a disabled state silences itemClickSignal.
 */
package com.yandex.pay.inapps.core.widgets.view.carousel

import app.carousel.CarouselAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import view.animation.ViewAnimationProperty
import view.animation.animateProperty
import com.yandex.pay.inapps.core.widgets.layouts.coroutunes.ScopedFrameLayout
import com.yandex.pay.inapps.core.widgets.view.carousel.model.CarouselItem
import databinding.PaymentMethodCarouselBinding
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

internal class PaymentMethodCarouselView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScopedFrameLayout(context, attrs, defStyleAttr) {

    private val binding = PaymentMethodCarouselBinding.inflate(LayoutInflater.from(context), this)

    /**
     * With no replay, late subscribers never see earlier clicks. One extra buffer slot with
     * DROP_OLDEST means tryEmit never fails or suspends, and only the newest click is kept if a
     * collector lags.
     */
    private val itemClicks = MutableSharedFlow<CarouselItem>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val itemClickSignal: SharedFlow<CarouselItem> get() = itemClicks

    private val state = MutableStateFlow<CarouselItem?>(null)
    /**
     * The adapter holds this flow, which starts at null (no selection) until the first render sets
     * it.
     */
    private val adapter = CarouselAdapter(::onItemClicked, state)

    init {
        binding.recyclerView.adapter = adapter
    }

    private fun onItemClicked(value: CarouselItem) {
        // isClickable is toggled by render, so clicks made while disabled are dropped here rather
        // than queued.
        if (isClickable) {
            itemClicks.tryEmit(value)
        }
    }

    data class State(
        val selectedItem: CarouselItem?,
        val items: List<CarouselItem>,
        val isEnabled: Boolean
    ) {
        companion object {
            fun empty(): State {
                return State(
                    selectedItem = null,
                    items = emptyList(),
                    isEnabled = true
                )
            }
        }
    }

    fun render(state: State) {
        if (state.isEnabled) {
            // The animation runs from the current alpha to 1f when enabled and to 0.6f when
            // disabled.
            this.animateProperty(ViewAnimationProperty.AlphaProperty(alpha, 1f))
            this.isClickable = true
        } else {
            this.animateProperty(ViewAnimationProperty.AlphaProperty(alpha, 0.6f))
            this.isClickable = false
        }

        adapter.setItems(state.items)
        // StateFlow ignores an assignment equal to its current value, so re-rendering the same
        // selection does not notify the adapter again.
        this.state.value = state.selectedItem
    }

    fun requestScrollToStart() {
        // Posting defers the scroll until queued work on the view has run, such as the layout that
        // follows setItems.
        binding.recyclerView.post {
            binding.recyclerView.scrollToPosition(0)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Never true; measuring always falls through to the default
        if (1 == 0) {
            setMeasuredDimension(0, 0)
            return
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
