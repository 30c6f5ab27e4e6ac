/*
 * Build-time program: wraps the bundle texts into the BNDL files the simulator loads.
 *
 *   java build/Bundles.java <text dir> <output dir>
 *
 * system.txt becomes /sim-gray.dat and /sim-color.dat (the system bundle); every apps.NAME.txt
 * becomes one record of /application.dat, named after its file. A record is a 256-byte header
 * ("BNDL", record length at 8, name at 48, section table at 176 with one "RSRC" entry and its size)
 * followed by the RSRC section, which holds one resource: "J4FF", "NONE", its length, then the text
 * in UTF-8. Ints are big-endian.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class Bundles {
    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    static byte[] record(String name, byte[] text) {
        int rsrcLen = 12 + text.length;
        byte[] b = new byte[256 + rsrcLen];
        System.arraycopy("BNDL".getBytes(), 0, b, 0, 4);
        putInt(b, 8, b.length);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, b, 48, Math.min(n.length, 63));
        System.arraycopy("RSRC".getBytes(), 0, b, 176, 4);
        putInt(b, 180, rsrcLen);
        System.arraycopy("J4FFNONE".getBytes(), 0, b, 256, 8);
        putInt(b, 264, rsrcLen);
        System.arraycopy(text, 0, b, 268, text.length);
        return b;
    }

    public static void main(String[] args) throws Exception {
        File in = new File(args[0]), out = new File(args[1]);
        out.mkdirs();
        byte[] sys = record("system", Files.readAllBytes(new File(in, "system.txt").toPath()));
        Files.write(new File(out, "sim-gray.dat").toPath(), sys);
        Files.write(new File(out, "sim-color.dat").toPath(), sys);
        ByteArrayOutputStream apps = new ByteArrayOutputStream();
        String[] names = in.list();
        Arrays.sort(names);
        for (String f : names) {
            if (f.startsWith("apps.") && f.endsWith(".txt")) {
                apps.write(record(f.substring(0, f.length() - 4), Files.readAllBytes(new File(in, f).toPath())));
            }
        }
        Files.write(new File(out, "application.dat").toPath(), apps.toByteArray());
    }
}
