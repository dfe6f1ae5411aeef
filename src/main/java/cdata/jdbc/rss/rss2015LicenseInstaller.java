package cdata.jdbc.rss;

import BranoNia.LicenseManager;
import BranoNia.LicenseService;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * Installs a licence: asks for the details on standard output, reads the answers, and asks the
 * licence service to activate the product key for this machine.
 */
public class rss2015LicenseInstaller {

  private BufferedReader responses;

  public void setResponseReader(Reader reader) {
    responses = new BufferedReader(reader);
  }

  private String ask(String question) throws Exception {
    System.out.print(question + ": ");
    System.out.flush();
    String answer = responses.readLine();
    if (answer == null || answer.trim().length() == 0)
      throw new Exception(question + " is required.");
    return answer.trim();
  }

  public void install() throws Exception {
    String name = ask("Name");
    String email = ask("Email");
    String key = ask("Product Key");
    System.out.println("Activating the licence for node " + LicenseManager.LIC_GETNODEID() + "...");
    LicenseManager.installMachineKey(LicenseService.activate("Acme JDBC Driver for RSS 2015", name, email, key, LicenseManager.LIC_GETNODEID()));
    System.out.println("The licence is installed.");
  }
}
