package g6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The stand-in image disk cache (stubs/java/g6/b_2.java). */
public class DiskCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedImageIsReadBackUnderItsUri() throws Exception {
        File dir = new File(tmp.getRoot(), "images");
        b_2 cache = new b_2(dir);
        assertTrue(dir.isDirectory());
        byte[] data = "png-bytes".getBytes(StandardCharsets.UTF_8);
        assertTrue(cache.save("http://x/a.png", new ByteArrayInputStream(data)));
        File f = cache.get("http://x/a.png");
        assertTrue(f.exists());
        assertArrayEquals(data, Files.readAllBytes(f.toPath()));
        assertNotEquals(f, cache.get("http://x/b.png"));
        assertFalse(cache.get("http://x/b.png").exists());
        // no temporary file is left behind
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void removeAndClearDeleteFiles() throws Exception {
        b_2 cache = new b_2(tmp.getRoot());
        cache.save("a", new ByteArrayInputStream(new byte[] {1}));
        cache.save("b", new ByteArrayInputStream(new byte[] {2}));
        assertTrue(cache.remove("a"));
        assertFalse(cache.get("a").exists());
        assertTrue(cache.get("b").exists());
        cache.clear();
        assertEquals(0, tmp.getRoot().listFiles().length);
    }
}
