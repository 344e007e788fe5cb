/*
 * A WebView that takes part in nested scrolling, so an enclosing bottom sheet can move with it.
 * onTouchEvent starts a vertical nested scroll on down and offers each move to the parent both
 * before and after the page scrolls. It also shifts the events handed to WebView by the distance
 * the parent took. The overscrolling flag, set there and in overScrollBy, decides whether the
 * parent may intercept. attachBottomSheet and onDetachedFromWindow turn the behavior's touch
 * interception on and off.
 */
package webview.bottomsheet

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import com.yandex.pay.inapps.feature.webview.impl.bottomsheet.WebViewBottomSheetBehavior
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.math.max

class NestedScrollWebView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : WebView(context, attrs, defStyleAttr, defStyleRes),
    NestedScrollingChild {

    private val childHelper = NestedScrollingChildHelper(this)
    private val consumed = IntArray(2)
    private val offsetInWindow = IntArray(2)
    /**
     * Vertical distance the parent took during this gesture. It is reset on down and added to each
     * event, so WebView sees coordinates that stay fixed to the content.
     */
    private var nestedScrollOffset = 0
    private var lastTouchY = 0
    private var bottomSheetBehavior: WebViewBottomSheetBehavior? = null
    private var overscrolling = false

    private var scope: CoroutineScope? = null

    init {
        isNestedScrollingEnabled = true
    }

    /**
     * Turns on the behavior's touch interception, which onDetachedFromWindow turns off again.
     */
    fun attachBottomSheet(bottomSheetBehavior: WebViewBottomSheetBehavior) {
        this.bottomSheetBehavior = bottomSheetBehavior.apply { setInterceptTouches(true) }
    }

    /**
     * All NestedScrollingChild methods here forward to childHelper, which tracks the parent found
     * by startNestedScroll.
     */
    override fun dispatchNestedFling(
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean = childHelper.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        return childHelper.dispatchNestedPreFling(
            velocityX,
            velocityY
        )
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean = childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean = childHelper.dispatchNestedScroll(
        dxConsumed,
        dyConsumed,
        dxUnconsumed,
        dyUnconsumed,
        offsetInWindow,
    )

    override fun hasNestedScrollingParent(): Boolean = childHelper.hasNestedScrollingParent()

    override fun isNestedScrollingEnabled(): Boolean = childHelper.isNestedScrollingEnabled

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    /**
     * Undoes attachBottomSheet: the sheet becomes draggable again and stops intercepting, and the
     * scope made on attach is cancelled and dropped.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scope?.cancel()
        bottomSheetBehavior?.isDraggable = true
        bottomSheetBehavior?.setInterceptTouches(false)
        scope = null
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val copy = MotionEvent.obtain(event)
        val action = event.actionMasked
        // This first when only resets nestedScrollOffset on down and yields false for every
        // action. That value is returned only for actions the second when does not list.
        val handled = when(action) {
            MotionEvent.ACTION_DOWN -> {
                nestedScrollOffset = 0
                false
            }
            else -> false
        }.let { result ->
            val y = event.y.toInt()
            // The event is shifted before any super call, while y keeps the raw position used for
            // the move deltas.
            event.offsetLocation(0F, nestedScrollOffset.toFloat())
            when(event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // A down that arrives while overscrolling is still set leaves the parent free
                    // to intercept, so the sheet can take the drag.
                    if (!overscrolling) {
                        parent?.requestDisallowInterceptTouchEvent(true)
                        overscrolling = false
                    }
                    lastTouchY = y
                    startNestedScroll(SCROLL_AXIS_VERTICAL)
                    super.onTouchEvent(event)
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaY = (lastTouchY - y).let { directedDeltaY ->
                        overscrolling = directedDeltaY <= 0 && scrollY < 10
                        if (!overscrolling) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                            overscrolling = false
                        }
                        if (dispatchNestedPreScroll(0, directedDeltaY, offsetInWindow, consumed)) {
                            copy.offsetLocation(0f, consumed[1].toFloat())
                            nestedScrollOffset += consumed[1]
                            directedDeltaY - offsetInWindow[1]
                        } else {
                            directedDeltaY
                        }
                    }
                    lastTouchY = (y - consumed[1])


                    // The page cannot scroll above 0, and the rest is offered to the parent as
                    // unconsumed. For example, at scrollY 5 with deltaY -20, newScrollY is 0,
                    // dyConsumed is -5 and -15 goes unconsumed.
                    val oldY = scrollY
                    val newScrollY = max(0, oldY + deltaY)
                    val dyConsumed = newScrollY - oldY
                    // If the parent moved the view, consumed[1] holds that window shift. It is
                    // taken off lastTouchY and added to the copy and nestedScrollOffset, so the
                    // next move is measured against the moved view.
                    if (dispatchNestedScroll(0, dyConsumed, 0, deltaY - dyConsumed, consumed)) {
                        lastTouchY -= consumed[1]
                        copy.offsetLocation(0f, consumed[1].toFloat())
                        nestedScrollOffset += consumed[1]
                    }
                    super.onTouchEvent(copy).also {
                        copy.recycle()
                    }
                }
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_POINTER_UP,
                MotionEvent.ACTION_POINTER_DOWN -> {
                    stopNestedScroll()
                    overscrolling = false
                    super.onTouchEvent(event)
                }
                else -> result
            }
        }
        // A move recycles its copy after super.onTouchEvent(copy), and every other action recycles
        // it here, so each copy is recycled once.
        if (action != MotionEvent.ACTION_MOVE) {
            copy.recycle()
        }
        return handled
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        // Each call sets the flag again, and it is true only at the very top when pulled down by
        // more than 40. For example, a deltaY of -50 sets it, while -30 clears it.
        overscrolling = run { scrollY == 0 && deltaY < -40 }
        return super.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            maxOverScrollX,
            maxOverScrollY,
            isTouchEvent
        )
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) =
        childHelper.setNestedScrollingEnabled(enabled)

    override fun startNestedScroll(axes: Int): Boolean =
        childHelper.startNestedScroll(axes)

    override fun stopNestedScroll() = childHelper.stopNestedScroll()

}
