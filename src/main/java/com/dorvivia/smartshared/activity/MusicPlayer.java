package com.dorvivia.smartshared.activity;

/**
 * The audio twin of MoviePlayer: the same screen, player, controller and playlist rules, reading
 * the extras "audioUrl", "audioTitle" and "audioThumb", or a "playlist"
 * {"list":[{"audioUrl","audioTitle","audioThumb"}]} with a "position". MoviePlayer relaunches
 * itself through getIntent(), so the next and previous items open in this class again.
 */
public class MusicPlayer extends MoviePlayer {

    /**
     * Set in the constructor, before any lifecycle method inherited from MoviePlayer can run.
     */
    public MusicPlayer() {
        urlKey = "audioUrl";
        titleKey = "audioTitle";
        thumbKey = "audioThumb";
    }
}
