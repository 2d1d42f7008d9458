/*
 * Drives the lexers directly in this JVM. Both token managers are used through static methods, so
 * a stream is installed first and tokens are then pulled one at a time. The last test checks
 * lexical error reports by running util.Main in a child JVM. It expects the file name, line number
 * and error count on standard error.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LexerTest {

    @Test
    void lexesKindsImagesAndPositions() throws Exception {
        String text = "class A {\n  int x = 42; // note\n  String s = \"a\\n\" ;\n}";
        SourceInfo.setSource("a.src");
        // The new object is discarded: getNextToken is called statically, so building the manager
        // is what installs the stream it reads from.
        new JavaTokenManager(new PositionedCharStream(
            new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null, 1, 1));
        // Each row holds kind, begin line and begin column. The last row, kind 0, has no entry in
        // images, so the loop checks only its kind.
        int[][] expected = {
            {33, 1, 1}, {44, 1, 7}, {13, 1, 9},
            {44, 2, 3}, {44, 2, 7}, {20, 2, 9}, {41, 2, 11}, {15, 2, 13},
            {44, 3, 3}, {44, 3, 10}, {20, 3, 12}, {43, 3, 14}, {15, 3, 20},
            {14, 4, 1}, {0, 4, 1}};
        String[] images = {"class", "A", "{", "int", "x", "=", "42", ";",
                           "String", "s", "=", "\"a\\n\"", ";", "}"};
        for (int i = 0; i < expected.length; i++) {
            Token t = JavaTokenManager.getNextToken();
            assertEquals(expected[i][0], t.kind, "kind of token " + i);
            if (t.kind != 0) {
                assertEquals(images[i], t.image);
                assertEquals(expected[i][1], t.beginLine, "line of " + t.image);
                assertEquals(expected[i][2], t.beginColumn, "column of " + t.image);
            }
        }
    }

    @Test
    void escapedCharStreamKeepsEncodingAndStartPosition() throws Exception {
        EscapedCharStream stream = new EscapedCharStream(
            new ByteArrayInputStream("class \u00e9t\u00e9".getBytes(StandardCharsets.UTF_16)), "UTF-16", 5, 3);
        TokenManager.setCharStream(stream);
        Token t = TokenManager.getNextToken();
        assertEquals("class 5:3", t.image + " " + t.beginLine + ":" + t.beginColumn);
        assertEquals("\u00e9t\u00e9", TokenManager.getNextToken().image);
        // ReInit replaces the input and the start position. The next token reports 7:2, not a
        // position continuing from the old input.
        stream.ReInit(new ByteArrayInputStream("x".getBytes(StandardCharsets.UTF_16)), "UTF-16", 7, 2);
        t = TokenManager.getNextToken();
        assertEquals("x 7:2", t.image + " " + t.beginLine + ":" + t.beginColumn);
        // This overload takes no encoding name, and the single ASCII letter is read correctly from
        // UTF-8 bytes.
        stream.ReInit(new ByteArrayInputStream("y".getBytes(StandardCharsets.UTF_8)), 9, 4);
        t = TokenManager.getNextToken();
        assertEquals("y 9:4", t.image + " " + t.beginLine + ":" + t.beginColumn);
    }

    @Test
    void reportsLexicalErrorsWithFileAndLine(@TempDir Path dir) throws Exception {
        String file = ProgramRun.write(dir, "bad.src", "class Main {\n    String s = \"abc;\n}\n");
        ProgramRun run = ProgramRun.main(dir, "", "-int", file);
        assertEquals(1, run.status);
        assertTrue(run.err.startsWith("bad.src:2:lexical error: unterminated string constant"), run.err);
        // a backslash run at the end of the input is read once, with nothing before it read again
        run = ProgramRun.main(dir, "", "-int", ProgramRun.write(dir, "bs.src", "class Main {\n}\n#\\\\"));
        assertTrue(run.err.startsWith("bs.src:3:lexical error: unsupported character ('#')"), run.err);
        // The total error count is printed last on standard error.
        assertTrue(run.err.endsWith("3 error(s)\n"), run.err);
    }
}
