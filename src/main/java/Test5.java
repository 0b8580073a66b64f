/*
 * Command-line entry point that prints the GWAPrueftool version and then dispatches on the
 * argument count. One argument goes to generateProtokoll, two go to
 * generateProtokollWithProperties with args[0] as the XML file and args[1] as the properties file,
 * and any other count only prints usage. Start and end timestamps around each run show its
 * duration.
 */
import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Test5 {
	
	public static void main(String[] args) throws GWAPrueftoolException, IOException, TransformerException, SAXException, ParserConfigurationException {
		// The opening separator is printed before the tool is built, so anything the constructor
		// prints appears inside the framed block.
		System.out.println("-----------------------------------------------------------------------------");
		GWAPrueftool tool = new GWAPrueftool();
		String version = tool.getVersion();
		System.out.println("GWA-Prüftool-Version: "+version+" erstellt am "+tool.getVersionInfo());
		System.out.println("");
		// The four conditions cover every argument count, so exactly one branch runs.
		if (args.length<1) {
			System.out.println("Achtung: Fehlerhafter Aufruf! - NICHT ausreichende Anzahl der Parameter");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		} else if (args.length==1) {
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			tool.generateProtokoll(args[0]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length==2) {
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			System.out.println("Verwendete Properties-Datei '"+args[1]+"' ");
			tool.generateProtokollWithProperties(args[0], args[1]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length>2) {
			// The message includes the count, e.g. ('3') for three arguments.
			System.out.println("Achtung: Fehlerhafter Aufruf! - es wurden zuviele Parameter ('"+args.length+"') angegeben");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		}
		// This closing separator is printed on every path, including the usage branches.
		System.out.println("-----------------------------------------------------------------------------");
	    System.out.println("");

	}
}
