/*
 * Runs CertStrategyFactoryDemo and CertContext with strategies named by class, built on
 * KeytoolCertStrategyUnix. FixedFolderStrategy returns the static tomcat folder from its search,
 * so each test that uses it sets that field before calling main. NoFolderStrategy makes the search
 * match nothing and fails the test if createDirectory is reached.
 */
package HTTPSCert;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomStrategyJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Static because the strategy is named only by its class, which leaves no way to hand it the
     * folder.
     */
    static File tomcat;

    // A user's strategy: the shipped keytool steps with its own search.
    public static class FixedFolderStrategy extends KeytoolCertStrategyUnix {
        @Override
        public String findFile(CertStrategy certStrategy) {
            return tomcat.getPath();
        }
    }

    @Test
    public void demoRunsAStrategyGivenByClassName() throws Exception {
        tomcat = TestTomcat.create(tmp.getRoot(), "tomcat");

        // The strategy's class name is the third argument.
        CertStrategyFactoryDemo.main(new String[]{"a", "b", FixedFolderStrategy.class.getName()});

        // The keytool strategies store the key under the alias tomcat.
        TestTomcat.certificate(tomcat, "tomcat");
        TestTomcat.assertOneConnector(tomcat);
    }

    @Test
    public void demoAddsNoConnectorWhenKeytoolCannotStart() throws Exception {
        tomcat = TestTomcat.create(tmp.getRoot(), "tomcat");
        // A file named certs leaves keytool no folder to start in.
        new File(tomcat, "certs").createNewFile();

        CertStrategyFactoryDemo.main(new String[]{"a", "b", FixedFolderStrategy.class.getName()});

        // No keystore can be made here, so server.xml must not gain an 8443 connector.
        assertFalse(new String(Files.readAllBytes(new File(tomcat, "conf" + File.separator + "server.xml").toPath())).contains("8443"));
    }

    // A strategy whose folder name nothing has: CertContext must stop after the search.
    public static class NoFolderStrategy extends KeytoolCertStrategyUnix {
        @Override
        public String getProperty(String property) {
            return "no-such-tomcat-folder";
        }

        @Override
        public boolean createDirectory(String path) {
            throw new AssertionError("went on without a Tomcat folder: \"" + path + "\"");
        }
    }

    @Test
    public void contextStopsWhenNoTomcatFolderIsFound() throws Exception {
        // Passes only if main returns without calling createDirectory.
        CertContext.main(new String[]{NoFolderStrategy.class.getName()});
    }
}
