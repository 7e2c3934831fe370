// Stand-in for the conversion server: FTP on 127.0.0.1:21 (Apache FtpServer) with the user that
// FrmConvertir logs in as, and the SOAP service on 127.0.0.1:80 whose IOSConvertirArchivo reads
// Files/<vnstrPDFOrigen>.pdf with Apache PDFBox and writes its text to Files/<vnstrPDFOrigen>.doc
// as RTF, which Word opens. Start: java conversionserver.ConversionServer <folder>
package conversionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;

public class ConversionServer {
	private final File files;
	private final FtpServer ftp;
	private final HttpServer http;

	public ConversionServer(File root) throws Exception {
		files = new File(root, "Files");
		files.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("FTP_USER");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		ftp = factory.createServer();
		ftp.start();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/WINPHONSERV/WEBSERVICES/WSVCONVERTIDORARCHIVOS.ASMX", this::answer);
		http.start();
	}

	public void stop() {
		ftp.stop();
		http.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String result;
		try {
			result = convert(DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(exchange.getRequestBody()).getElementsByTagName("vnstrPDFOrigen").item(0).getTextContent());
		} catch (Exception e) {
			result = "Error: " + e;
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
				+ "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><IOSConvertirArchivoResponse xmlns="
				+ "\"http://tempuri.org/\"><IOSConvertirArchivoResult>"
				+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</IOSConvertirArchivoResult></IOSConvertirArchivoResponse></soap:Body></soap:Envelope>")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// "0" when Files/<id>.doc is written, else a text that says why not
	private String convert(String id) {
		try (PDDocument pdf = Loader.loadPDF(new File(files, id + ".pdf"))) {
			if (pdf.isEncrypted()) {
				return "The PDF is protected";
			}
			StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Times New Roman;}}\\f0 ");
			for (char c : new PDFTextStripper().getText(pdf).toCharArray()) {
				if (c == '\\' || c == '{' || c == '}') {
					rtf.append('\\').append(c);
				} else if (c == '\n') {
					rtf.append("\\par\n");
				} else if (c > 127) {
					rtf.append("\\u").append((int) (short) c).append('?');
				} else if (c != '\r') {
					rtf.append(c);
				}
			}
			Files.write(new File(files, id + ".doc").toPath(), rtf.append('}').toString().getBytes(StandardCharsets.US_ASCII));
			return "0";
		} catch (InvalidPasswordException e) {
			return "The PDF is protected";
		} catch (IOException e) {
			return "Error: " + e.getMessage();
		}
	}

	public static void main(String[] args) throws Exception {
		new ConversionServer(new File(args.length > 0 ? args[0] : "server"));
		System.out.println("Conversion server: FTP on 127.0.0.1:21, SOAP on 127.0.0.1:80");
	}
}
