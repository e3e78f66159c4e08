package com.brinetix.sender.player;

import com.peldazo.eshowmedia.Casting;
import com.peldazo.eshowmedia.state.PreferenceStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.Robolectric;

import standin.MediaProvider;

/** A media folder served by the media provider stand-in, and the library opened on it. */
final class Library {

    /**
     * A 44.1 kHz 16-bit stereo WAV of this many ms whose n-th 4-byte sample frame holds n, so
     * that its PCM shows its own order.
     */
    static File wav(File dir, String name, int ms) throws IOException {
        int frames = 44100 * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        b.order(ByteOrder.BIG_ENDIAN);
        for (int i = 0; i < frames; i++) {
            b.putInt(i);
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /** Grants the media permission as the start does, serves the folder and opens the library. */
    static MediaLibraryActivity open(File folder, boolean permission) {
        Casting.init(10000);
        PreferenceStore.getInstance().setPermission(permission);
        MediaProvider.folder = folder;
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return Robolectric.buildActivity(MediaLibraryActivity.class).setup().get();
    }
}
