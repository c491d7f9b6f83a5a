package application.womancalendarlite.ui

import android.animation.Animator

/**
 * An Animator.AnimatorListener that does nothing, so that a listener overrides only what it needs.
 */
open class SimpleAnimatorListener : Animator.AnimatorListener {
    /**
     * All four bodies are empty, so a subclass that overrides only onAnimationEnd ignores the
     * other callbacks.
     */
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
