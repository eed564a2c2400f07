/*
 * Cleanup result for a Compose DisposableEffect: when the effect leaves composition, it detaches
 * the given lifecycle observer and then stops the audio.
 */
package com.lanrarex.game

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LanraRexAppDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val audio: Audio,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        audio.stop()
    }
}
