/*
 * Turns a resource directory into the binary files of the output directory: an optional settings
 * text becomes a stream of index/value records, each string list and each numbered resource
 * directory becomes one bank. String and resource sources are first reduced to a list of entry
 * byte arrays, and packBank lays every bank out the same way: size, count, offsets, then the data.
 * Each output file is written on its own, named after its source without ".txt" or after its
 * directory, and nothing is shared between them.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Packs the plain resource sources under res/ into the files GameScreen2 reads from the jar root.
 *
 * Usage: java build/Packer.java resDir outDir
 *
 *   res/p.txt                  -> p       settings: records of (1-based index byte, writeUTF value)
 *   res/strings/l<s>_<b>.txt   -> l<s>_<b> string bank, line n (from 0) is string id n, kept as is
 *   res/r<k>/NNN.png|.mid|...  -> r<k>    resource bank, NNN is the entry (id - 65536 * k)
 *
 * A bank is: int total size (including itself), int entry count, count ints of absolute entry
 * offsets, then the entries; ints are big-endian. A string entry is one writeUTF. Resource banks
 * hold at least 100 entries; an entry with no file is empty (0 bytes).
 */
public class Packer {

    /**
     * Resource banks are padded with empty entries up to this count, so every id below it has an
     * offset.
     */
    private static final int MIN_RESOURCE_ENTRIES = 100;

    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java Packer.java <resDir> <outDir>");
            System.exit(2);
        }
        File res = new File(args[0]);
        File out = new File(args[1]);
        if (!res.isDirectory()) {
            throw new IOException("not a directory: " + res);
        }
        out.mkdirs();

        File settings = new File(res, "p.txt");
        if (settings.isFile()) {
            write(new File(out, "p"), packSettings(settings));
        }

        File strings = new File(res, "strings");
        // listFiles gives null when res/strings is absent or not a directory, and then no string
        // bank is written.
        File[] stringFiles = strings.listFiles();
        if (stringFiles != null) {
            for (File f : stringFiles) {
                String name = f.getName();
                if (name.matches("l\\d+_\\d+\\.txt")) {
                    // Drops ".txt", so l3_0.txt is written as l3_0.
                    String bank = name.substring(0, name.length() - 4);
                    write(new File(out, bank), packStrings(f));
                }
            }
        }

        File[] dirs = res.listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                // matches needs the whole name to fit, so r2 is packed but r2old or notes are not.
                if (d.isDirectory() && d.getName().matches("r\\d+")) {
                    write(new File(out, d.getName()), packResources(d));
                }
            }
        }
    }

    private static List<String> readLines(File f) throws IOException {
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        // A leading byte order mark is removed so it does not become part of the first setting or
        // of string id 0.
        if (!lines.isEmpty() && lines.get(0).startsWith("\uFEFF")) {
            lines.set(0, lines.get(0).substring(1));
        }
        return lines;
    }

    private static byte[] packSettings(File f) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bytes);
        for (String line : readLines(f)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0) {
                throw new IOException(f + ": expected index=value: " + line);
            }
            // Only the key is trimmed; the value is everything after the first '=', so "3= a"
            // stores " a" under byte 3. A key that is not a number makes parseInt throw.
            int index = Integer.parseInt(line.substring(0, eq).trim());
            // The index must be a positive value that fits in one signed byte.
            if (index < 1 || index > 127) {
                throw new IOException(f + ": index out of range: " + line);
            }
            dos.writeByte(index);
            dos.writeUTF(line.substring(eq + 1));
        }
        dos.flush();
        return bytes.toByteArray();
    }

    private static byte[] packStrings(File f) throws IOException {
        List<byte[]> entries = new ArrayList<>();
        // Blank lines become entries too, keeping line n equal to string id n.
        for (String line : readLines(f)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            dos.writeUTF(line);
            dos.flush();
            entries.add(bytes.toByteArray());
        }
        return packBank(entries);
    }

    private static byte[] packResources(File dir) throws IOException {
        TreeMap<Integer, File> files = new TreeMap<>();
        File[] list = dir.listFiles();
        if (list != null) {
            for (File f : list) {
                String name = f.getName();
                int dot = name.indexOf('.');
                // Skips directories, names without a dot or starting with one, and names whose
                // part before the first dot is not all digits; "007.png" is entry 7.
                if (!f.isFile() || dot <= 0 || !name.substring(0, dot).matches("\\d+")) {
                    continue;
                }
                int index = Integer.parseInt(name.substring(0, dot));
                // A second file for the same number, such as 5.png and 005.mid, stops the run
                // instead of one silently replacing the other.
                if (files.put(index, f) != null) {
                    throw new IOException(dir + ": two files for entry " + index);
                }
            }
        }
        int count = MIN_RESOURCE_ENTRIES;
        if (!files.isEmpty()) {
            // With a highest entry of 149 the bank holds 150 entries; with a highest of 40 it
            // still holds 100.
            count = Math.max(count, files.lastKey() + 1);
        }
        List<byte[]> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File f = files.get(i);
            // A missing number gives a zero-length entry, whose offset equals the next entry's
            // offset.
            entries.add(f == null ? new byte[0] : Files.readAllBytes(f.toPath()));
        }
        return packBank(entries);
    }

    private static byte[] packBank(List<byte[]> entries) throws IOException {
        // Eight bytes cover the total and the count, then four per offset. With entries of 3 and 5
        // bytes: header 16, total 24, offsets 16 and 19.
        int header = 8 + 4 * entries.size();
        int total = header;
        for (byte[] e : entries) {
            total += e.length;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(total);
        DataOutputStream dos = new DataOutputStream(bytes);
        // The total includes the header, so it equals the length of the returned array.
        dos.writeInt(total);
        dos.writeInt(entries.size());
        int offset = header;
        for (byte[] e : entries) {
            dos.writeInt(offset);
            offset += e.length;
        }
        for (byte[] e : entries) {
            dos.write(e);
        }
        dos.flush();
        return bytes.toByteArray();
    }

    private static void write(File f, byte[] data) throws IOException {
        Files.write(f.toPath(), data);
        System.out.println("Packer: " + f + " (" + data.length + " bytes)");
    }
}
