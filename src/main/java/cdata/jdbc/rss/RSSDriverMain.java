/*
 * Command-line entry point that parses the arguments and runs exactly one action, chosen in this
 * order: print the node id, print the version banner, install a license from standard input, or
 * otherwise run the daemon through CommandLine.run. Any exception prints its message and exits
 * with status -1.
 */
package cdata.jdbc.rss;

import BranoNia.CommandLine;
import BranoNia.LicenseManager;
import BranoNia.CommandLineOptions;

import java.io.InputStreamReader;

public class RSSDriverMain {

  public static void main(String[] args) { 
    try { 
      CommandLineOptions options = CommandLine.parse(args); 
      if (options.hasOption(CommandLine.NODE_ID)) { 
        System.out.println(LicenseManager.LIC_GETNODEID());
      }
      else if (options.hasOption(CommandLine.VERSION)) { 
        System.out.println("\r\nAcme JDBC Driver for RSS 2015" +
                           " (Build: 15.0.5816.0)\r\n" +
                           "Copyright (c) 2015 Acme Corp. - All rights reserved.");
      }
      else if (options.hasOption(CommandLine.INSTALL_LICENSE)) { 
        rss2015LicenseInstaller installer = new rss2015LicenseInstaller();
        // Responses are read from standard input, so the installer can be answered at the console
        // or from piped input.
        java.io.Reader r = new InputStreamReader(System.in);
        installer.setResponseReader(r);
        installer.install();
      }
      else { 
        rss2015Daemon daemon = new rss2015Daemon();
        CommandLine.run(daemon, options, "Acme JDBC Driver For RSS 2015");
      }
    } catch (Exception e) { 
      System.out.println("Error: " + e.getMessage());
      System.exit(-1);
    }
  }
    
}
