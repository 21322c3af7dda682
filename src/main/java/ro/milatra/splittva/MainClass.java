/*
 * Command-line entry point. It takes an input DBF path, an output CSV path and an optional "sep=X"
 * argument. It loads the companies, queries ANAF for their split-VAT status and writes the CSV
 * only when the recorded response code is 200.
 */
package ro.milatra.splittva;

public class MainClass {

    public static void main(String[] args) throws Exception {

        if (args.length > 3 || args.length < 2) {
            System.err.println("Eroare nr parametri. Exemplu rulare splitTva.jar abc.dbf def.csv");
            return;
        }
        String pathInput = args[0];
        String pathOutput = args[1];

        FirmaRepository firmaRepo = new FirmaRepository(pathInput);

        // The separator is applied after loading but before printing, which is the only point
        // where it is read.
        if (args.length == 3) { 
            firmaRepo.setCsvSeparator(args[2]);
        }
        SplitTvaChecker splitTvaChecker = new SplitTvaChecker(firmaRepo);
        splitTvaChecker.obtainSpliTvaStatusFromAnaf();
        if (splitTvaChecker.getResponseCode() == 200) {
            firmaRepo.printToFile(pathOutput);
        } else {
            // Codes outside 400–599 that are not 200, such as -1 after an exception, print nothing
            // here and no file is written.
            if (splitTvaChecker.getResponseCode() < 500 && splitTvaChecker.getResponseCode() >= 400) {
                System.out.println("Eroare interogare ANAF WS. HTTP Client error: " + splitTvaChecker.getResponseCode() + " '" + splitTvaChecker.getResponseErrorMessage() + "' , detalii: https://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html");
            }
            if (splitTvaChecker.getResponseCode() >= 500) {
                System.out.println("Eroare interogare ANAF WS. HTTP Server error: " + splitTvaChecker.getResponseCode() + " '" + splitTvaChecker.getResponseErrorMessage() + "'," +
                        "\ndetalii: https://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html");
            }
        }
    }

}
