package com.lanrarex.game

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.sin
import kotlin.random.Random

/**
 * Procedural audio engine. Everything is synthesized in code.
 *
 * One playback thread mixes three layers into a single AudioTrack:
 *   1. Wind — lowpassed noise with a slow LFO swell plus a low sine drone
 *   2. Surf / boost — lowpassed and highpassed noise at their live levels
 *   3. One-shots — jump/land/flip/crash/coin/record, fired from the game
 *      and mixed in on the next buffer.
 */
class Audio {
    private val sr = 44100
    @Volatile private var running = false
    private var track: AudioTrack? = null

    // Live parameters set from outside; the mix thread smooths toward them.
    @Volatile private var surfTarget = 0f      // 0..1 roar intensity
    @Volatile private var windTarget = 0.35f   // 0..1 ambience level
    @Volatile private var boostTarget = 0f     // 0..1 boost bus
    @Volatile var enabled = true
        set(v) { field = v; if (!v) { surfTarget = 0f; boostTarget = 0f } }

    // Pending one-shot voices (sample buffers mixed by the playback thread).
    private class Voice(val buf: FloatArray, val gain: Float) { var pos = 0 }
    private val pending = ConcurrentLinkedQueue<Voice>()

    /**
     * While disabled the target is forced to 0, and the mix thread then fades the level down
     * rather than cutting it.
     */
    fun setSurf(v: Float) { surfTarget = if (enabled) v.coerceIn(0f, 1f) else 0f }
    fun setBoost(v: Float) { boostTarget = if (enabled) v.coerceIn(0f, 1f) else 0f }
    fun setWind(v: Float) { windTarget = v.coerceIn(0f, 1f) }

    private fun fire(buf: FloatArray, gain: Float = 1f) {
        // Voices are refused while stopped, so the queue never grows with no thread draining it.
        if (!enabled || !running) return
        pending.add(Voice(buf, gain))
    }

    fun jump() = fire(genJump())
    /**
     * A land strength of 0 gives gain 0.35; strengths of 0.65 and above reach the 1.0 cap, and the
     * floor is 0.3.
     */
    fun land(strength: Float) = fire(genLand(), (strength + 0.35f).coerceIn(0.3f, 1f))
    fun flip() = fire(genFlip())
    fun crash() = fire(genCrash())
    fun coin() = fire(genCoin())
    fun record() = fire(genRecord())

    fun start() {
        if (running) return
        val minBuf = AudioTrack.getMinBufferSize(
            sr, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setSampleRate(sr)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STREAM)
            // Large buffer = more headroom against underruns on slow devices.
            .setBufferSizeInBytes(maxOf(minBuf, 4096))
            .build()
        track?.play()
        running = true
        thread = Thread { mixLoop() }.apply { isDaemon = true; priority = Thread.MAX_PRIORITY - 1; start() }
    }

    fun stop() {
        running = false
        // The join is bounded to 200 ms so stop() cannot hang on a blocked write; release follows
        // even if the thread is still exiting.
        try { thread?.join(200) } catch (_: InterruptedException) {}
        thread = null
        track?.let { t ->
            try { t.pause(); t.flush(); t.stop() } catch (_: Exception) {}
            t.release()
        }
        track = null
        // Voices queued after the loop's last poll are dropped here so they do not replay on the
        // next start().
        pending.clear()
    }

    private var thread: Thread? = null

    private fun mixLoop() {
        val N = 1024 // frames per write (~23 ms)
        val mix = FloatArray(N)
        val out = ShortArray(N)
        val voices = ArrayList<Voice>()
        val rng = Random(1)

        // The track is captured once; stop() nulls the field, but this loop keeps its own
        // reference and exits when running goes false or a write throws.
        val t = track ?: return

        // Smoothed control levels
        var sLp = 0f
        var boostLp = 0f
        var wLp = 0f
        // Noise lowpass state (current and previous sample)
        var nLp = 0f
        var nLpPrev = 0f
        // Oscillator phases (radians)
        var wLfo = 0.0
        var wPhase = 0.0
        var wPhase2 = 0.0

        while (running) {
            // Pick up newly fired one-shots.
            while (true) {
                val v = pending.poll() ?: break
                voices.add(v)
            }

            // Smooth toward targets to avoid zipper noise.
            sLp += (surfTarget - sLp) * 0.03f
            boostLp += (boostTarget - boostLp) * 0.06f
            wLp += (windTarget - wLp) * 0.01f

            for (i in 0 until N) {
                val n = rng.nextFloat() * 2f - 1f
                // One-pole lowpass with coefficient 0.12; n - nLp is then the complementary
                // highpass used for the boost layer.
                nLp += (n - nLp) * 0.12f
                // The swell LFO advances 0.00007 rad per sample, a full cycle in about 90,000
                // samples (about 2 s).
                wLfo += 0.00007
                val lfo = sin(wLfo) * 0.5
                wPhase += 2 * PI * 55.0 / sr
                wPhase2 += 2 * PI * 82.5 / sr

                // Surf: lowpassed noise at the surf level.
                val surf = nLp * sLp * 0.55f
                // Boost: the high part of the noise left over by the lowpass.
                val boost = (n - nLp) * boostLp * 0.5f
                // Wind: soft hush with a slow LFO swell, plus a low two-sine drone.
                val wind = (nLpPrev * 0.85f + 0.15f * n) * wLp * 0.05f * (lfo + 0.5).toFloat()
                val drone = (sin(wPhase) + sin(wPhase2) * 0.6).toFloat() * wLp * 0.03f

                mix[i] = surf + boost + wind + drone
                nLpPrev = nLp
            }

            // One-shots
            val it = voices.iterator()
            while (it.hasNext()) {
                val v = it.next()
                val remain = v.buf.size - v.pos
                // A voice longer than one buffer is spread across successive buffers by advancing
                // pos.
                val take = minOf(N, remain)
                for (i in 0 until take) mix[i] += v.buf[v.pos + i] * v.gain
                v.pos += take
                if (v.pos >= v.buf.size) it.remove()
            }

            // Soft clip + write
            for (i in 0 until N) {
                val s = kotlin.math.tanh((mix[i] * 1.1f).toDouble()).toFloat()
                // tanh keeps the sample inside -1..1, so scaling by 30000 always stays within
                // Short range with headroom below 32767.
                out[i] = (s * 30000f).toInt().toShort()
            }
            // A write that throws (for example after release in stop()) ends the thread instead of
            // spinning on a dead track.
            try { t.write(out, 0, N) } catch (_: Exception) { return }
        }
    }

    // ---- One-shot synthesis ----

    private fun env(i: Int, len: Int, attack: Float, decay: Float): Float {
        val a = (len * attack).toInt().coerceAtLeast(1)
        // The attack is at least one sample so the ramp never divides by zero; after it the decay
        // is exponential in seconds.
        return if (i < a) i.toFloat() / a else exp(-decay * (i - a) / sr)
    }

    private fun genJump(): FloatArray {
        val len = (sr * 0.14f).toInt()
        val out = FloatArray(len)
        for (i in 0 until len) {
            val f = 320f + 520f * (i.toFloat() / len)
            val t = i.toFloat() / sr
            out[i] = sin(2 * PI * f * t).toFloat() * env(i, len, 0.02f, 12f) * 0.5f
        }
        return out
    }

    private fun genLand(): FloatArray {
        val len = (sr * 0.16f).toInt()
        val out = FloatArray(len)
        // A fixed seed makes every landing sound identical.
        val rng = Random(7)
        for (i in 0 until len) {
            val t = i.toFloat() / sr
            val thump = sin(2 * PI * 95 * t).toFloat() * 0.7f
            val grit = (rng.nextFloat() * 2f - 1f) * 0.3f
            out[i] = (thump + grit) * env(i, len, 0.005f, 22f) * 0.6f
        }
        return out
    }

    private fun genFlip(): FloatArray {
        // Whoosh sweep: rising filtered noise + a pitched sweep.
        val len = (sr * 0.28f).toInt()
        val out = FloatArray(len)
        val rng = Random(3)
        var lp = 0f
        for (i in 0 until len) {
            val t = i.toFloat() / sr
            val k = i.toFloat() / len
            val n = rng.nextFloat() * 2f - 1f
            val cutoff = 0.05f + 0.25f * k
            lp += (n - lp) * cutoff
            val swept = (n - lp) * 0.5f
            val f = 700f + 500f * k
            val chirp = sin(2 * PI * f * t).toFloat() * 0.25f
            out[i] = (swept + chirp) * env(i, len, 0.05f, 7f) * 0.5f
        }
        return out
    }

    private fun genCrash(): FloatArray {
        val len = (sr * 0.36f).toInt()
        val out = FloatArray(len)
        val rng = Random(11)
        var lp = 0f
        for (i in 0 until len) {
            val t = i.toFloat() / sr
            // crunch = broadband noise + low thump
            val n = rng.nextFloat() * 2f - 1f
            lp += (n - lp) * 0.08f
            val crunch = n * 0.5f + lp * 0.3f
            val thump = sin(2 * PI * 70 * t).toFloat() * 0.4f
            out[i] = (crunch + thump) * env(i, len, 0.002f, 9f) * 0.7f
        }
        return out
    }

    // Adds a decaying sine starting at sample startAt into the buffer, clipped to its end.
    private fun tone(freq: Float, dur: Float, decay: Float, amp: Float, startAt: Int, into: FloatArray) {
        val n = (sr * dur).toInt()
        for (i in 0 until n) {
            // Notes that would run past the buffer are truncated rather than overflowing it.
            if (startAt + i >= into.size) break
            val t = i.toFloat() / sr
            into[startAt + i] += sin(2 * PI * freq * t).toFloat() * exp(-decay * t) * amp
        }
    }

    private fun genCoin(): FloatArray {
        val len = (sr * 0.22f).toInt()
        val out = FloatArray(len)
        // Two-note ding: 988Hz then 1319Hz.
        tone(988f, 0.08f, 30f, 0.4f, 0, out)
        // The second note starts 2205 samples (50 ms) in, overlapping the first 80 ms note.
        tone(1319f, 0.16f, 16f, 0.4f, (sr * 0.05f).toInt(), out)
        return out
    }

    private fun genRecord(): FloatArray {
        val len = (sr * 0.62f).toInt()
        val out = FloatArray(len)
        // Ascending fanfare: C5 E5 G5 C6
        val notes = floatArrayOf(523f, 659f, 784f, 1047f)
        // Notes start 90 ms apart, so the last starts at about 0.27 s and its 0.30 s tail ends
        // near 0.57 s, inside the 0.62 s buffer.
        for (k in notes.indices) tone(notes[k], 0.30f, 8f, 0.32f, (sr * 0.09f * k).toInt(), out)
        return out
    }
}
