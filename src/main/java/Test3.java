/*
 * Runs the stream-based generateProtokoll. The example XML under in is opened as an InputStream
 * and out/Prot123.xml as an OutputStream, and both are passed to the tool together with
 * eingangsstempel. main owns both streams and closes them after the call returns.
 */
import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Test3 {

	public static void main(String[] args) throws GWAPrueftoolException, IOException, TransformerException, SAXException, ParserConfigurationException {
		String eingangsstempel = "";

		GWAPrueftool tool = new GWAPrueftool();
		System.out.println("-----------------------------------------------------------------------------");
		String version = tool.getVersion();
		System.out.println("GWA-Prüftool-Version: "+version+" erstellt am "+tool.getVersionInfo());
		System.out.println("");
		
		// File.separator keeps the path valid on any platform, e.g.
		// in/BeispielSpezifikation_2015.xml on Unix.
		File f = new File("in"+File.separator+"BeispielSpezifikation_2015.xml");
			
			// Erster Start des Prüftools
			System.out.println("Start_1: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+f.getName()+"' ");
			System.out.println("Logs-Verzeichnis:"+tool.getLogsDir());
			Path path = FileSystems.getDefault().getPath(f.getAbsolutePath());
				InputStream inputFile = Files.newInputStream(path);
			// f is reused, so the later getName and getAbsolutePath calls report the protocol
			// file, not the input.
			f = new File("out/Prot123.xml");
			path = FileSystems.getDefault().getPath(f.getAbsolutePath());
			// With no options, Files.newOutputStream creates the file or truncates an existing
			// one. The out directory must already exist, or an IOException is thrown.
			OutputStream outputStream = Files.newOutputStream(path);
			// Protocol File schreiben
			tool.generateProtokoll(inputFile, eingangsstempel, outputStream);
				System.out.println("Schreibe Protokoll "+f.getName());
				System.out.println("      ("+f.getAbsolutePath()+")");
			inputFile.close();
			outputStream.flush();
			outputStream.close();
			System.out.println("Ende_1: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
			System.out.println("");

	}
}
