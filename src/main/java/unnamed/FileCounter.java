package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Line-oriented reader of a (decrypted) UTF-8 text file. lineIndex and lineCount both hold the
 * number of lines read or skipped so far (the 0-based index of the next line); eof turns true once
 * a read finds the end. The file is opened on the first read; a file that cannot be read reads as
 * empty.
 */
public class FileCounter {
    public final File file;
    public int lineIndex;
    public int lineCount;
    public boolean eof;
    private BufferedReader reader;

    public FileCounter(File file) {
        this.file = file;
    }

    private BufferedReader reader() throws IOException {
        if (reader == null) {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
        }
        return reader;
    }

    /** The next line, or null at the end (then eof is set). */
    public String readLine() {
        if (eof) {
            return null;
        }
        String line = null;
        try {
            line = reader().readLine();
        } catch (IOException | RuntimeException e) {
            line = null;
        }
        if (line == null) {
            eof = true;
            return null;
        }
        lineIndex++;
        lineCount = lineIndex;
        return line;
    }

    public String readNextLine() {
        return readLine();
    }

    /** The next line cut to at most maxChars characters (the rest of the line is skipped). */
    public String readLine(int maxChars) {
        String line = readLine();
        if (line != null && line.length() > maxChars) {
            return line.substring(0, Math.max(maxChars, 0));
        }
        return line;
    }

    /** Skips n lines from the current one. */
    public void skipLines(int n) {
        for (int i = 0; i < n && readLine() != null; i++) {
            // skip
        }
    }

    /** Moves to line n (0-based) from the start of the file. */
    public void seekToLine(int n) {
        close();
        eof = false;
        lineIndex = 0;
        lineCount = 0;
        skipLines(n);
    }

    /** The number of lines of the whole file (the read position stays where it is). */
    public int getLineCount() {
        if (file == null || !file.isFile()) {
            return 0;
        }
        int count = 0;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            while (r.readLine() != null) {
                count++;
            }
        } catch (IOException e) {
            // counted so far
        }
        return count;
    }

    public int getCount() {
        return getLineCount();
    }

    /** Lines start to end (0-based, both included); the file is closed afterwards. */
    public List<String> readRange(int start, int end) {
        List<String> lines = new ArrayList<>();
        seekToLine(start);
        while (lineIndex <= end) {
            String line = readLine();
            if (line == null) {
                break;
            }
            lines.add(line);
        }
        close();
        return lines;
    }

    public List<String> readLines(int start, int end) {
        return readRange(start, end);
    }

    public void close() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
                // closed anyway
            }
            reader = null;
        }
    }

    public void release() {
        close();
    }
}
