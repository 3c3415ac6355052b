package HTTPSCert;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CustomStrategyJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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

        CertStrategyFactoryDemo.main(new String[]{"a", "b", FixedFolderStrategy.class.getName()});

        TestTomcat.certificate(tomcat, "tomcat");
        TestTomcat.assertOneConnector(tomcat);
    }
}
