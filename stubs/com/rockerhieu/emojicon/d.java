// Stand-in for rockerhieu emojicon's (obfuscated) listener: a(Emojicon) when an emoji is picked, b() on backspace.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public interface d {
    void a(Emojicon emojicon);

    void b();
}
