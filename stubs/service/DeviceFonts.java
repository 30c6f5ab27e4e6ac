/*
 * Service stand-in, web part: the widths of the device's fonts, read from the FFSS files the
 * build writes (build/MakeFonts.java, target/classes/fonts/NAME.font), so the web proxy breaks
 * lines where the device would. A char advances its glyph width plus the font's gap; chars the
 * file lacks advance as the space.
 */

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** One device font's metrics: ascent, descent and char widths. */
class DeviceFonts {
    /** The browser's font ids 0-9 (apps.browser.FontMgr). */
    static final String[] kNames = {
        "Bort7", "BortBold7", "BortItalic7", "Bort9", "BortBold9", "BortItalic9",
        "Bort12", "BortBold12", "BortItalic12", "BortBoldItalic12",
    };
    static final String[] kDirs = { "target/classes/fonts", "../classes/fonts", "classes/fonts" };
    static DeviceFonts[] sFonts = new DeviceFonts[kNames.length];

    byte[] mData;
    int mAscent, mDescent, mGap;

    static synchronized DeviceFonts get(int id) {
        if (sFonts[id] == null)
            sFonts[id] = new DeviceFonts(load(kNames[id]), id);
        return sFonts[id];
    }

    static byte[] load(String name) {
        try (InputStream in = DeviceFonts.class.getResourceAsStream("/fonts/" + name + ".font")) {
            if (in != null)
                return in.readAllBytes();
        } catch (Exception e) {
        }
        String[] dirs = kDirs.clone();
        try {
            // next to the stand-in's classes (target/stubs): target/classes/fonts
            dirs[2] = new File(new File(DeviceFonts.class.getProtectionDomain().getCodeSource().getLocation()
                    .toURI()).getParentFile(), "classes/fonts").getPath();
        } catch (Exception e) {
        }
        for (String d : dirs) {
            File f = new File(d, name + ".font");
            try {
                if (f.isFile())
                    return Files.readAllBytes(f.toPath());
            } catch (Exception e) {
            }
        }
        return null;
    }

    DeviceFonts(byte[] data, int id) {
        mData = data;
        if (data != null && data.length > 10 && data[0] == 'F' && data[4] == 1) {
            mAscent = data[5];
            mDescent = data[6];
            mGap = data[7];
        } else {
            // No font file: an estimate from the pixel size.
            mData = null;
            int size = id < 3 ? 7 : id < 6 ? 9 : 12;
            mAscent = size - size / 4;
            mDescent = size / 4;
        }
    }

    int word(int at) {
        return (mData[at] & 0xff) | (mData[at + 1] & 0xff) << 8;
    }

    int charWidth(int c) {
        if (mData == null)
            return (mAscent + mDescent) * 2 / 3;
        int ranges = word(8);
        for (int r = 0; r < ranges; r++) {
            int entry = 10 + 6 * r;
            if (c >= word(entry) && c <= word(entry + 2)) {
                int table = entry + word(entry + 4);
                return (mData[table + word(table + 2 * (c - word(entry)))] & 0xff) + mGap;
            }
        }
        return c == ' ' ? 3 : charWidth(' ');
    }

    int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++)
            w += charWidth(s.charAt(i));
        return w;
    }

    int height() {
        return mAscent + mDescent;
    }
}
