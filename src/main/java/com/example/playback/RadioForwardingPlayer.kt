/*
 * Wraps a Player so that playback commands go to RadioPlaybackManager instead of the wrapped
 * player, and play state, metadata and the current item are built from the manager's
 * playbackState. Each listener added here is stored in playerListeners and also registered with
 * the wrapped player, together with a CommandsListener that reports this player's wider command
 * set. Every next, previous and seek request becomes a step through favorites. Nothing in this
 * class observes playbackState, so listeners learn of new track tags only when
 * dispatchLiveMetadataUpdate is called from outside.
 */
package com.example.playback

import android.net.Uri
import androidx.media3.common.ForwardingPlayer
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import com.example.R
import java.util.concurrent.CopyOnWriteArrayList

class RadioForwardingPlayer(
    player: Player,
    private val playbackManager: RadioPlaybackManager
) : ForwardingPlayer(player) {

    /**
     * Listeners are kept here as well as in the wrapped player so dispatchLiveMetadataUpdate can
     * reach them directly; copy-on-write lets a listener add or remove itself while that loop
     * runs.
     */
    private val playerListeners = CopyOnWriteArrayList<Player.Listener>()

    override fun addListener(listener: Player.Listener) {
        playerListeners.add(listener)
        // The listener still gets every other event from the wrapped player directly, including
        // the raw onAvailableCommandsChanged, which the CommandsListener also answers with this
        // player's set.
        super.addListener(listener)
        super.addListener(CommandsListener(listener))
    }

    override fun removeListener(listener: Player.Listener) {
        playerListeners.remove(listener)
        super.removeListener(listener)
        super.removeListener(CommandsListener(listener))
    }

    /**
     * Registered after each listener: when the wrapped player's commands change, it tells that
     * listener this player's commands as well, so the ones that are always available below stay
     * available to listeners such as the media session. Equal for the same listener, so
     * removeListener finds it.
     */
    private inner class CommandsListener(private val listener: Player.Listener) : Player.Listener {
        override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
            // The argument is ignored; getAvailableCommands below adds the always-on commands on
            // top of the wrapped player's set.
            listener.onAvailableCommandsChanged(this@RadioForwardingPlayer.availableCommands)
        }

        override fun equals(other: Any?) = other is CommandsListener && other.listener == listener

        override fun hashCode() = listener.hashCode()
    }

    /**
     * These eight commands are reported as available whatever the wrapped player says, because
     * each one is handled below by playbackManager.
     */
    override fun isCommandAvailable(command: Int): Boolean {
        return when (command) {
            Player.COMMAND_PLAY_PAUSE,
            Player.COMMAND_STOP,
            Player.COMMAND_SEEK_TO_NEXT,
            Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
            Player.COMMAND_SEEK_TO_PREVIOUS,
            Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
            Player.COMMAND_SEEK_FORWARD,
            Player.COMMAND_SEEK_BACK -> true
            else -> super.isCommandAvailable(command)
        }
    }

    override fun getAvailableCommands(): Player.Commands {
        // The same eight commands as isCommandAvailable, so both views agree; adding a command
        // that is already present changes nothing.
        return super.getAvailableCommands().buildUpon()
            .add(Player.COMMAND_PLAY_PAUSE)
            .add(Player.COMMAND_SEEK_TO_NEXT)
            .add(Player.COMMAND_SEEK_TO_NEXT_MEDIA_ITEM)
            .add(Player.COMMAND_SEEK_TO_PREVIOUS)
            .add(Player.COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM)
            .add(Player.COMMAND_SEEK_FORWARD)
            .add(Player.COMMAND_SEEK_BACK)
            .add(Player.COMMAND_STOP)
            .build()
    }

    override fun getMediaMetadata(): MediaMetadata {
        val state = playbackManager.playbackState.value
        val currentStation = state.currentStation
        val stationName = currentStation?.name ?: "zonq"
        val liveDefault = playbackManager.context.getString(R.string.live_stream_default)

        // Trimming and turning empty text into null makes whitespace-only tags count as missing.
        val liveArtist = state.trackArtist?.trim()?.takeIf { it.isNotEmpty() }
        val liveTitle = state.trackTitle?.trim()?.takeIf { it.isNotEmpty() }

        val effectiveTitle = when {
            // Example with station "Jazz FM": artist "Miles" and title "So What" give "Miles - So
            // What"; artist "Jazz FM" and title "Night Set" skip this branch and the next gives
            // "Night Set"; no usable title falls back to the station subtitle, then the live
            // default string.
            !liveArtist.isNullOrBlank() && !liveTitle.isNullOrBlank() &&
                    !liveArtist.equals(stationName, ignoreCase = true) ->
                "$liveArtist - $liveTitle"
            !liveTitle.isNullOrBlank() && !liveTitle.equals(stationName, ignoreCase = true) ->
                liveTitle
            else -> currentStation?.getDisplaySubtitle(playbackManager.context)
                ?.takeIf { it.isNotBlank() } ?: liveDefault
        }

        val favicon = currentStation?.favicon

        val fallbackUri = Uri.parse(
            "android.resource://${playbackManager.context.packageName}/${R.mipmap.ic_launcher}"
        )

        // Album art from the stream wins, then the station favicon, then the launcher icon as a
        // resource URI, so artworkUri is never null.
        val artworkUri: Uri = if (!state.albumArtUrl.isNullOrBlank()) {
            Uri.parse(state.albumArtUrl)
        } else if (!favicon.isNullOrBlank()) {
            Uri.parse(favicon)
        } else {
            fallbackUri
        }

        // The station name fills every text field except the two titles, so controllers that show
        // artist, subtitle or album still show the station.
        return MediaMetadata.Builder()
            .setTitle(effectiveTitle)
            .setDisplayTitle(effectiveTitle)
            .setArtist(stationName)
            .setSubtitle(stationName)
            .setAlbumArtist(stationName)
            .setAlbumTitle(stationName)
            .setDescription(stationName)
            .setStation(stationName)
            .setArtworkUri(artworkUri)
            .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
            .setIsPlayable(true)
            .build()
    }

    /**
     * `mediaMetadata` resolves to the override above; the wrapped player's item is kept with only
     * its metadata replaced, otherwise one is built from the station, and null comes back only
     * when neither exists.
     */
    override fun getCurrentMediaItem(): MediaItem? {
        val superItem = super.getCurrentMediaItem()
        if (superItem != null) {
            return superItem.buildUpon().setMediaMetadata(mediaMetadata).build()
        }

        val station = playbackManager.playbackState.value.currentStation
        return if (station != null) {
            MediaItem.Builder()
                .setMediaId(station.id)
                .setUri(station.url)
                .setMediaMetadata(mediaMetadata)
                .build()
        } else null
    }

    /**
     * Only a PLAYING status reads as true; any other status reads as false, whatever the wrapped
     * player's own flag.
     */
    override fun getPlayWhenReady(): Boolean {
        return playbackManager.playbackState.value.status == PlaybackStatus.PLAYING
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        if (playWhenReady) playbackManager.resume() else playbackManager.pause()
    }

    override fun play() {
        playbackManager.resume()
    }

    override fun pause() {
        playbackManager.pause()
    }

    override fun stop() {
        playbackManager.stop()
    }

    /**
     * Both always true so controllers keep next and previous enabled; indices count from the
     * wrapped player's index, e.g. at 0 next is 1 and previous is clamped to 0.
     */
    override fun hasNextMediaItem(): Boolean = true
    override fun hasPreviousMediaItem(): Boolean = true
    override fun getNextMediaItemIndex(): Int = currentMediaItemIndex + 1
    override fun getPreviousMediaItemIndex(): Int = (currentMediaItemIndex - 1).coerceAtLeast(0)

    override fun seekToNext() {
        playbackManager.playNextFavorite()
    }

    override fun seekToNextMediaItem() {
        playbackManager.playNextFavorite()
    }

    override fun seekToPrevious() {
        playbackManager.playPreviousFavorite()
    }

    override fun seekToPreviousMediaItem() {
        playbackManager.playPreviousFavorite()
    }

    /**
     * Seeking forward or back changes station rather than moving within the stream.
     */
    override fun seekForward() {
        playbackManager.playNextFavorite()
    }

    override fun seekBack() {
        playbackManager.playPreviousFavorite()
    }

    override fun seekToDefaultPosition() {
        playbackManager.playNextFavorite()
    }

    /**
     * Only the direction counts: from index 2, target 5 moves one favorite forward, not three, and
     * a target equal to the current index does nothing.
     */
    override fun seekToDefaultPosition(mediaItemIndex: Int) {
        if (mediaItemIndex > currentMediaItemIndex) playbackManager.playNextFavorite()
        else if (mediaItemIndex < currentMediaItemIndex) playbackManager.playPreviousFavorite()
    }

    /**
     * positionMs is ignored; like seekToDefaultPosition(mediaItemIndex), only the direction of
     * mediaItemIndex counts.
     */
    override fun seekTo(mediaItemIndex: Int, positionMs: Long) {
        if (mediaItemIndex > currentMediaItemIndex) playbackManager.playNextFavorite()
        else if (mediaItemIndex < currentMediaItemIndex) playbackManager.playPreviousFavorite()
    }

    fun dispatchLiveMetadataUpdate() {
        // Built once so every listener receives the same object, sent both as media and as
        // playlist metadata.
        val updatedMetadata = mediaMetadata
        for (listener in playerListeners) {
            try {
                listener.onMediaMetadataChanged(updatedMetadata)
                listener.onPlaylistMetadataChanged(updatedMetadata)
            } catch (e: Exception) {
                // A failing listener must not stop the others from being notified
            }
        }
    }
}
