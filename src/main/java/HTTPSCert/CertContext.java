package HTTPSCert;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Entry point that loads a strategy by class name and runs the whole setup for the current OS.
 */
public class CertContext {

    private CertStrategy strategy;

    public void setStrategy(CertStrategy strategy){
        this.strategy = strategy;
    }

    /**
     * Same depth-first search as the strategies' findFileHelper. It also prints each directory
     * name while unwinding a successful search, deepest first.
     */
    public static boolean findFile(File root, ArrayList<String> arr, String tomcat) {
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

        //search each subdirectory recursively, not following links that may lead back up
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory() && !Files.isSymbolicLink(list[i].toPath())) {
                if(findFile(list[i], arr, tomcat)) {
                    System.out.println(list[i].getName());
                    return true;
                }
            }
        }

        //remove leaf that is given path
        arr.remove(arr.size() - 1);

        return false;
    }

    public static void main(String[] args) throws Exception {

        //get the strategy from commandline
        String className = args[0];
        // args[0] must be the fully qualified name of a CertStrategy subclass with a public no-arg
        // constructor. With no argument this throws ArrayIndexOutOfBoundsException.
        Class<?> certStrategyClass = Class.forName(className);

        //run the program
        CertContext context = new CertContext();
        context.setStrategy((CertStrategy) certStrategyClass.newInstance() );

        // For "Not supported" neither branch below runs, so nothing is done.
        String system = context.strategy.getSystem();

        if(system.equals("Unix")){
            try {
                //get tomcat directory
                String tomcat = context.strategy.getProperty("tomcat_directory_Unix");

                //use these 2 to find tomcat path
                ArrayList<String> arr = new ArrayList<>();
                String path = "";
               
                //find tomcat directory
                boolean found = findFile(new File("/Users/"), arr, tomcat);
                System.out.println(found);
                if (!found) {
                    return;
                }

                //build path and print for confirmation if desired
                for (String p: arr) {
                    // e.g. ["Users", "u", "tomcat"] becomes "/Users/u/tomcat".
                    path += "/" + p;
                }
                System.out.println(path);

                //create certs directory
                System.out.println(context.strategy.createDirectory(path));

                //try generate certificate
                context.strategy.generateCertificate(path);

                //try extract certificate
                context.strategy.extractCertificate(path);

                //attempted add port to server.xml
                context.strategy.addTomcatPort(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(system.equals("Windows")){
            try {
                //get tomcat directory
                String tomcat = context.strategy.getProperty("tomcat_directory_Windows");

                //use these 2 to find tomcat path
                ArrayList<String> arr = new ArrayList<>();
                String path = "";
               
                //find tomcat directory
                boolean found = findFile(new File("C:\\"), arr, tomcat);
                System.out.println(found);
                if (!found) {
                    return;
                }

                //build path and print for confirmation if desired
                for (String p : arr) {
                    path += "\\" + "\\" + p;
                }

                //drop the leading separator and prefix the drive letter
                path = path.substring(2);
                path = "C:" + path;

                System.out.println(path);

                //create certs directory
                System.out.println(context.strategy.createDirectory(path));

                //try generate certificate
                context.strategy.generateCertificate(path);

                //try extract certificate
                context.strategy.extractCertificate(path);

                //attempted add port to server.xml
                context.strategy.addTomcatPort(path);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
