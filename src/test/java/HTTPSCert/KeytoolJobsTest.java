/*
 * Runs both keytool strategies against a temporary tree with root/home and root/opt/<name>, where
 * the name is read from each strategy's own properties. First it calls findFileHelper by
 * reflection to check that the search finds the folder and records its path names. Then it runs
 * the setup steps, and finally calls addTomcatPort again to check that the connector is not added
 * twice.
 */
package HTTPSCert;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeytoolJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void keytoolStrategiesSetUpHttpsInTheFolderTheyFind() throws Exception {
        for (String name : new String[]{"KeytoolCertStrategyUnix", "KeytoolCertStrategyWindows"}) {
            CertStrategy strategy = new CertStrategyFactory().getStrategy(name);
            // Unix strategies read tomcat_directory_Unix and Windows strategies read
            // tomcat_directory_Windows, so the folder made below has the name that each search
            // looks for.
            String tomcatName = strategy.getProperty(name.endsWith("Unix") ? "tomcat_directory_Unix" : "tomcat_directory_Windows");
            File root = tmp.newFolder(name);
            // An empty home folder is a branch with no match, and it must leave no names in arr.
            new File(root, "home").mkdirs();
            File tomcat = TestTomcat.create(new File(root, "opt"), tomcatName);

            // findFileHelper is declared by each strategy, not by CertStrategy.
            ArrayList<String> arr = new ArrayList<>();
            Object found = strategy.getClass().getMethod("findFileHelper", File.class, ArrayList.class, String.class)
                    .invoke(strategy, root, arr, tomcatName);
            assertEquals(true, found);
            // arr holds each folder name from root down to the match: the strategy name (root's
            // folder), then opt, then the Tomcat name.
            assertEquals(Arrays.asList(name, "opt", tomcatName), arr);

            TestTomcat.setUp(strategy, tomcat);
            TestTomcat.assertExported(tomcat, TestTomcat.certificate(tomcat, "tomcat"));
            // A second run finds the keystore already named and adds no second connector.
            strategy.addTomcatPort(tomcat.getPath());
            TestTomcat.assertOneConnector(tomcat);
        }
    }
}
