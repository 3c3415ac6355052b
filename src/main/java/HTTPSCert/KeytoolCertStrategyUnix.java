package HTTPSCert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Strategy that runs the JDK keytool as an external process and searches the whole filesystem from
 * / for the Tomcat directory.
 */
public class KeytoolCertStrategyUnix extends CertStrategy {

    public void generateCertificate(String path) throws IOException {
        // Keytool command: keytool -genkeypair -keyalg RSA -sigalg SHA256withRSA -keysize 2048 -alias tomcat
        // -keystore tomcat.p12 -storetype pkcs12 -storepass mstr123 -dname "CN=<server name>" -ext san=dns:<FQN>
        // -ext bc=ca:true -validity 1000
        String[] command = {"keytool", "-genkeypair", "-keyalg", "RSA", "-sigalg", "SHA256withRSA", "-keysize", "2048", "-alias", "tomcat", "-keystore", "tomcat.p12", "-storetype", "pkcs12", "-storepass", "mstr123", "-dname", "CN=" + super.getServerName(), "-ext", "san=dns:" + super.getFQN(), "-ext", "bc=ca:true", "-validity", "1000"};
        
        // Runs in path/certs, so tomcat.p12 is created there and is valid for 1000 days. keytool
        // refuses to run if alias tomcat already exists in that keystore.
        super.execute(command, path);
    }

    public void extractCertificate(String path) throws IOException {
        // Keytool command: keytool -exportcert -keystore tomcat.p12 -storepass mstr123 -rfc -alias tomcat -file tomcat.cer
        String[] command = {"keytool", "-exportcert", "-keystore", "tomcat.p12", "-storepass", "mstr123", "-rfc", "-alias", "tomcat", "-file", "tomcat.cer"};
        // Needs the keystore made by generateCertificate. Writes the certificate PEM-encoded
        // (-rfc) to tomcat.cer.
        super.execute(command, path);
    }

    /**
     * Returns the separator-joined names from the root to the first match, or "" when none is
     * found.
     */
    public String findFile(CertStrategy certStrategy) throws IOException {
        String tomcat = certStrategy.getProperty("tomcat_directory_Unix");

        ArrayList<String> arr = new ArrayList<>();
        String path = "";

        findFileHelper(new File("/"), arr, tomcat);
        for (String p: arr) {
            path += File.separator + p;
        }
        return path;
    }

    /**
     * Depth-first search. arr holds names from root to the current directory. On true it ends with
     * the matched name; on false it is left as on entry.
     */
    public boolean findFileHelper(File root, ArrayList<String> arr, String tomcat) {
        arr.add(root.getName());
        File[] list = root.listFiles();
        //returns true if given name is found
        if(root.getName().equals(tomcat)){
            return true;
        }
        //runs out of files to search then moves on
        if (list == null) {
            arr.remove(arr.size() - 1);
            return false;
        }

        //search each subdirectory recursively, not following links such as /proc/self/root back to /
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory() && !Files.isSymbolicLink(list[i].toPath())) {
                if(findFileHelper(list[i], arr, tomcat)) {
                    return true;
                }
            }
        } 

        //remove leaf that is given path
        arr.remove(arr.size() - 1);

        return false;
    }

}
