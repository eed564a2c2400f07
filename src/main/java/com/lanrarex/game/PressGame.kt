package com.lanrarex.game

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

private suspend fun AwaitPointerEventScope.pressGame(game: GameState) {
    // The down event is not consumed, so other handlers can still see it.
    awaitFirstDown()
    game.press()
    // Release also runs on cancellation, so a press never stays stuck on.
    waitForUpOrCancellation()
    game.release()
}
