/*
 * Shows a text banner that grows from zero to a fixed dimension height, stays for ten seconds,
 * then shrinks away. show collapses any banner already up, showInternal expands and schedules
 * hideRunnable, and hideInternal cancels that timer and collapses. When a height animation ends,
 * handleAnimationEnd sets the view GONE only if shown is false. animateToHeight cancels the
 * running set before it starts a new one, so only one height animation runs at a time.
 */
package application.womancalendarlite.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import application.WomanCalendarLite.R
import application.womancalendarlite.ui.SimpleAnimatorListener

class CaptureNotificationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Set true by showInternal and false by hideInternal; handleAnimationEnd reads it to tell an
     * ended collapse from an ended expand.
     */
    private var shown = false
    private val hideRunnable = Runnable { this.hide() }
    private val targetHeight = resources.getDimension(R.dimen.capture_notification_height).toInt()
    private var animatorSet = AnimatorSet()

    fun show(message: String) {
        // A banner already up is collapsed first; showInternal then sets shown back to true before
        // it starts its own animation, so an end callback from the cancelled collapse does not set
        // the view to GONE.
        if (this.shown) {
            this.hide()
        }
        this.showInternal(message)
    }

    private fun showInternal(message: String) {
        shown = true
        visibility = VISIBLE
        text = message
        animateToHeight(0, targetHeight)
        postDelayed(hideRunnable, NOTIFICATION_DURATION_MS)
    }

    private fun hide() {
        this.hideInternal()
    }

    private fun hideInternal() {
        shown = false
        // Removing the pending runnable keeps an older timer from collapsing a banner shown later.
        removeCallbacks(hideRunnable)
        animateToHeight(targetHeight, 0)
    }

    private fun handleAnimationEnd() {
        if (!shown) {
            visibility = GONE
            text = null
        }
    }

    private fun animateToHeight(fromHeight: Int, toHeight: Int) {
        if (this.animatorSet.isRunning) {
            this.animatorSet.cancel()
        }

        val params = this.layoutParams

        // The height is reset to the start value first, so a run cancelled halfway never becomes
        // the new starting point; expanding always starts from 0.
        params.height = fromHeight
        this.requestLayout()

        val animator = ValueAnimator.ofInt(fromHeight, toHeight)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val value = valueAnimator.animatedValue as Int
            this@CaptureNotificationView.layoutParams.height = value
            this@CaptureNotificationView.requestLayout()
        }
        animator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                this@CaptureNotificationView.handleAnimationEnd()
            }
        })
        AnimatorSet().apply {
            interpolator = AccelerateDecelerateInterpolator()
            this.play(animator)
            this.start()
        }.also { this.animatorSet = it }
    }

    companion object {
        private const val NOTIFICATION_DURATION_MS = 10000L
    }
}
