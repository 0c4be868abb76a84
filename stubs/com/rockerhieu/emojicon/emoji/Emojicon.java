// Stand-in for rockerhieu emojicon's Emojicon: holds one emoji string.
package com.rockerhieu.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
