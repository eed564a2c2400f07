package com.lanrarex.game

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

// Boosts while a pointer is held down, until it is lifted or the gesture is cancelled.
private suspend fun AwaitPointerEventScope.boostGame(game: GameState) {
    val mark = awaitFirstDown()
    // Consuming the down event keeps other pointer handlers from acting on this touch.
    mark.consume()
    game.boostDown()
    // Returns on lift or cancel alike, so boostUp always follows boostDown.
    waitForUpOrCancellation()
    game.boostUp()
}
