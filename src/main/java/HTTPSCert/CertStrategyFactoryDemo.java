/*
 * Runs the setup in a fixed order: findFile gives the Tomcat root, then createDirectory,
 * generateCertificate and addTomcatPort work beneath it. extractCertificate is not called, so no
 * .cer file is written here. An empty path stops the run before anything is created, and any
 * argument count other than one or three does nothing.
 */
package HTTPSCert;

import java.io.IOException;

/**
 * Command-line runner. One argument selects a built-in strategy; with three arguments args[2] is a
 * built-in name or a class name.
 */
public class CertStrategyFactoryDemo {
        public static void main(String[] args) {
            CertStrategyFactory certStrategyFactory = new CertStrategyFactory();

            //below allows for custom strategies
            if ((args.length) == 3) {
                // Only args[2] is read. A built-in name yields its strategy; any other name is
                // loaded as a class.
                CertStrategy strategy = certStrategyFactory.getStrategy(args[2]);
                try {
                    if (strategy == null) {
                        String className = args[2];
                        // Class.forName needs the fully qualified name, e.g.
                        // HTTPSCert.BouncyCastleCertStrategyUnix, and newInstance needs a
                        // no-argument constructor. A class that is not a CertStrategy throws
                        // ClassCastException, which is not in the catch list.
                        Class<?> certStrategyClass = Class.forName(className);
                        strategy = (CertStrategy) certStrategyClass.newInstance();
                    }
                    System.out.println("Finding working Tomcat directory...");
                    String path = strategy.findFile(strategy);
                    // findFile returns "" when no directory matched.
                    if (path.isEmpty()) {
                        System.out.println("Unable to set up HTTPS");
                        return;
                    }
                    System.out.println("Found working Tomcat directory: " + path + "\n...If incorrect please change to unique directory name");
                    System.out.println("Creating certs directory...");
                    // The boolean is ignored. It is also false when certs already exists, so a
                    // rerun goes on and overwrites the keystore.
                    strategy.createDirectory(path);
                    System.out.println("Generating certificate to /certs/ ...");
                    strategy.generateCertificate(path);
                    System.out.println("Adding Tomcat port to /conf/server.xml ...");
                    strategy.addTomcatPort(path);
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IOException e1) {
                    e1.printStackTrace();
                    System.out.println("Unable to set up HTTPS");
                }
            }


            //this allows for default strategies given as args[0]
            if ((args.length) == 1 && certStrategyFactory.getStrategy(args[0])!= null) {
                CertStrategy strategy = certStrategyFactory.getStrategy(args[0]);
                try {
                    System.out.println("Finding working Tomcat directory...");
                    String path = strategy.findFile(strategy);
                    if (path.isEmpty()) {
                        System.out.println("Unable to set up HTTPS");
                        return;
                    }
                    System.out.println("Found working Tomcat directory: " + path + "\n...If incorrect please change to unique directory name");
                    System.out.println("Creating certs directory...");
                    strategy.createDirectory(path);
                    System.out.println("Generating certificate to /certs/ ...");
                    strategy.generateCertificate(path);
                    System.out.println("Adding Tomcat port to /conf/server.xml ...");
                    strategy.addTomcatPort(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("Unable to set up HTTPS");
                }
            }
        }
    }
