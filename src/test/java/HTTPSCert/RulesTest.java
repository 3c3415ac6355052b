/*
 * Checks small rules of the shared code: the text getProperty returns for a missing key, which
 * names the factory accepts, and how the folder searches record their path. The Search interface
 * lets one loop run both Unix strategies' findFileHelper and CertContext.findFile on the same
 * tree, including symbolic links that point back into the tree or lead outside it.
 */
package HTTPSCert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void getPropertyReportsAMissingKey() {
        // A missing key yields this message, not null.
        assertEquals("Could not retrieve property value", new KeytoolCertStrategyUnix().getProperty("no_such_key"));
    }

    @Test
    public void factoryMatchesBuiltInNamesInAnyCaseOnly() {
        CertStrategyFactory factory = new CertStrategyFactory();
        assertTrue(factory.getStrategy("keytoolcertstrategyunix") instanceof KeytoolCertStrategyUnix);
        assertTrue(factory.getStrategy("BOUNCYCASTLECERTSTRATEGYUNIX") instanceof BouncyCastleCertStrategyUnix);
        assertTrue(factory.getStrategy("keytoolCertStrategyWINDOWS") instanceof KeytoolCertStrategyWindows);
        assertTrue(factory.getStrategy("bouncycastleCertStrategyWindows") instanceof BouncyCastleCertStrategyWindows);
        assertNull(factory.getStrategy(null));
        // A package-qualified name gets null, so the factory matches the short names and not full
        // class names.
        assertNull(factory.getStrategy("HTTPSCert.KeytoolCertStrategyUnix"));
    }

    @Test
    public void contextFindFileKeepsOnlyTheNamesToTheMatch() {
        File root = new File(tmp.getRoot(), "root");
        // a/b is a dead end, and its names must be dropped again once the search backs out of it.
        new File(root, "a" + File.separator + "b").mkdirs();
        new File(root, "c" + File.separator + "tomcat").mkdirs();

        ArrayList<String> arr = new ArrayList<>(Arrays.asList("start"));
        assertTrue(CertContext.findFile(root, arr, "tomcat"));
        // Names are appended after what arr already held, starting with the root folder's own
        // name.
        assertEquals(Arrays.asList("start", "root", "c", "tomcat"), arr);

        arr = new ArrayList<>(Arrays.asList("start"));
        assertFalse(CertContext.findFile(root, arr, "missing"));
        // On a miss, arr is left exactly as it was.
        assertEquals(Arrays.asList("start"), arr);
    }

    /**
     * Matches the shape shared by findFileHelper and findFile, so method references to either can
     * go in one array.
     */
    interface Search {
        boolean find(File root, ArrayList<String> arr, String tomcat);
    }

    @Test
    public void unixSearchesDoNotFollowLinks() throws Exception {
        File root = tmp.newFolder("root");
        new File(root, "opt" + File.separator + "tomcat").mkdirs();
        // loop points back at root, so a search that followed it would walk the same tree again.
        Files.createSymbolicLink(new File(root, "loop").toPath(), root.toPath());
        // other lies outside root and holds elsewhere, which root reaches only through the away
        // link.
        File other = tmp.newFolder("other", "elsewhere").getParentFile();
        Files.createSymbolicLink(new File(root, "away").toPath(), other.toPath());
        Search[] searches = {new KeytoolCertStrategyUnix()::findFileHelper, new BouncyCastleCertStrategyUnix()::findFileHelper, CertContext::findFile};

        for (Search search : searches) {
            ArrayList<String> arr = new ArrayList<>();
            assertTrue(search.find(root, arr, "tomcat"));
            assertEquals(Arrays.asList("root", "opt", "tomcat"), arr);

            // A folder reached only through a link is not found.
            arr = new ArrayList<>();
            assertFalse(search.find(root, arr, "elsewhere"));
            assertTrue(arr.isEmpty());
        }
    }
}
