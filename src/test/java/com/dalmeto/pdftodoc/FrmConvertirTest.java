/*
 * Robolectric tests of FrmConvertir, built from the intent FrmPrincipal queues when a PDF is
 * opened with the app. Each test runs a local ConversionServer rooted in a temporary folder and
 * fixes the device id, which names the upload on the server as 358240051111110.pdf and its result
 * as .doc. Tests click a button, run the main looper with waitFor while background work talks to
 * the server, then check toasts, dialogs, started activities and files on both sides, for success,
 * a protected PDF, an oversized file, server faults, no network, the back key and the PDF viewer.
 */
package com.dalmeto.pdftodoc;

import static com.dalmeto.pdftodoc.Helpers.dialog;
import static com.dalmeto.pdftodoc.Helpers.download;
import static com.dalmeto.pdftodoc.Helpers.openWith;
import static com.dalmeto.pdftodoc.Helpers.pdf;
import static com.dalmeto.pdftodoc.Helpers.started;
import static com.dalmeto.pdftodoc.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalmeto.pdftodoclite.R;

import conversionserver.ConversionServer;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FrmConvertirTest {
	/**
	 * A fresh server root for each test, deleted afterwards, so files left by one test never reach
	 * the next.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ConversionServer server;

	@Before
	public void phone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The permission and device id are set before any activity is built, since the server file
		// names the tests check come from this id.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		server = new ConversionServer(folder.getRoot());
	}

	@After
	public void stopServer() {
		// Null when serverFailuresAskToTryAgainAndLeaveNoDoc has already stopped it, which avoids
		// a second stop.
		if (server != null) {
			server.stop();
		}
	}

	/** FrmConvertir as FrmPrincipal starts it when the PDF is opened with the app. */
	private Activity convertir(File pdf) {
		// started(openWith(pdf)) takes the FrmConvertir intent that FrmPrincipal queued, and
		// setup() drives the activity through create, start and resume.
		return Robolectric.buildActivity(FrmConvertir.class, started(openWith(pdf))).setup().get();
	}

	private File serverFile(String name) {
		// With an empty name this is the server's Files folder itself, which
		// aPdfOver500KbIsNotUploaded lists.
		return new File(folder.getRoot(), "Files/" + name);
	}

	@Test
	public void convertUploadsConvertsAndDownloadsTheDoc() throws Exception {
		Activity activity = convertir(pdf(new File(download(), "Mi informe.pdf"), false, "Primera pagina", "Segunda pagina"));
		activity.findViewById(R.id.imbConvertir).performClick();
		// peekNextStartedActivity leaves the intent queued, so started(activity) below still finds
		// it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(FrmVisorArchivos.class.getName(), started(activity).getComponent().getClassName());
		assertEquals("File successfully converted!", ShadowToast.getTextOfLatestToast());
		assertTrue(serverFile("358240051111110.pdf").exists());
		// The .doc keeps the PDF's base name, and the server writes its RTF as US-ASCII, so
		// decoding the same way reads the text back unchanged.
		String doc = new String(Files.readAllBytes(new File(download(), "Mi informe.doc").toPath()), "US-ASCII");
		assertTrue(doc.startsWith("{\\rtf1"));
		assertTrue(doc.contains("Primera pagina") && doc.contains("Segunda pagina"));
	}

	@Test
	public void aProtectedPdfIsReported() throws Exception {
		Activity activity = convertir(pdf(new File(download(), "secreto.pdf"), true, "Secreto"));
		activity.findViewById(R.id.imbConvertir).performClick();
		waitFor(() -> dialog("PDF is protected!") != null);
		// No started activity means the app stayed on this screen instead of opening the file
		// list.
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void aPdfOver500KbIsNotUploaded() throws Exception {
		File big = pdf(new File(download(), "grande.pdf"), false, "Grande");
		try (FileWriter padding = new FileWriter(big, true)) {
			// Appends 600 × 1024 = 614,400 spaces as a PDF comment line, pushing the file past 500
			// KB whether a KB is taken as 1000 or 1024 bytes.
			padding.write("%" + " ".repeat(600 * 1024) + "\n");
		}
		Activity activity = convertir(big);
		activity.findViewById(R.id.imbConvertir).performClick();
		// Asserted straight after the click without waitFor, so the size check must show its
		// dialog before any background work.
		assertNotNull(dialog("For files larger than 500Kb you must buy PDFtoDoc."));
		Thread.sleep(1000);
		// The one-second sleep plus an idle looper gives a stray upload time to arrive; an empty
		// Files folder then shows nothing was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, serverFile("").list().length);
	}

	private Activity convert(File pdf) {
		Activity activity = convertir(pdf);
		activity.findViewById(R.id.imbConvertir).performClick();
		return activity;
	}

	private void asksToTryAgainWithNoDoc(Activity activity, String doc) throws Exception {
		waitFor(() -> dialog("Try again latter!") != null);
		// Dismissing matters because dialog() returns the first showing match, so a left-over
		// dialog would satisfy the next wait at once.
		dialog("Try again latter!").dismiss();
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertFalse(new File(download(), doc).exists());
	}

	@Test
	public void serverFailuresAskToTryAgainAndLeaveNoDoc() throws Exception {
		// the server can't store the upload
		assertTrue(serverFile("358240051111110.pdf").mkdir());
		// A directory under the upload's file name blocks the FTP store.
		asksToTryAgainWithNoDoc(convert(pdf(new File(download(), "uno.pdf"), false, "Uno")), "uno.doc");
		// only "Please wait...": the conversion was not asked for
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).count());
		// Removing the directory lets the later cases upload again.
		assertTrue(serverFile("358240051111110.pdf").delete());

		// the converted file is gone before the download
		Activity activity = convert(pdf(new File(download(), "dos.pdf"), false, "Dos"));
		waitFor(() -> serverFile("358240051111110.doc").exists());
		assertTrue(serverFile("358240051111110.doc").delete());
		asksToTryAgainWithNoDoc(activity, "dos.doc");

		// the service can't convert a damaged PDF, and an earlier .doc is still on the server
		Files.write(serverFile("358240051111110.doc").toPath(), "antiguo".getBytes());
		File damaged = new File(download(), "tres.pdf");
		// Only a header with no PDF body, so the service's conversion cannot return "0".
		Files.write(damaged.toPath(), "%PDF-1.4 damaged".getBytes());
		asksToTryAgainWithNoDoc(convert(damaged), "tres.doc");

		server.stop();
		// Null so stopServer skips it; with nothing listening the app's connections are refused.
		server = null;
		asksToTryAgainWithNoDoc(convert(pdf(new File(download(), "cuatro.pdf"), false, "Cuatro")), "cuatro.doc");
	}

	@Test
	public void noNetworkIsReported() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the dialog is checked without waitFor, so the app must report it
		// before contacting the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity activity = convertir(pdf(new File(download(), "informe.pdf"), false, "Texto"));
		activity.findViewById(R.id.imbConvertir).performClick();
		assertNotNull(dialog("No internet connection detected!"));
	}

	@Test
	public void backKeyAsksToCancelAndYesReturnsToTheMainScreen() throws Exception {
		Activity activity = convertir(new File(download(), "informe.pdf"));
		// The key event goes straight to onKeyDown, where the activity asks whether to cancel.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog("Are you sure you want to cacell all process?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the Yes button posted, so the started intent and the finishing
		// state are in place.
		shadowOf(Looper.getMainLooper()).idle();
		Intent principal = started(activity);
		assertEquals(FrmPrincipal.class.getName(), principal.getComponent().getClassName());
		// FrmPrincipalTest shows that an intent with this extra starts no conversion, so returning
		// here does not loop back into FrmConvertir.
		assertEquals("No hay ruta", principal.getStringExtra("SinRuta"));
		assertTrue(activity.isFinishing());
	}

	private Bitmap page(ViewGroup viewer) {
		// Child 1 is the ImageView holding the rendered page, since PdfViewerActivity adds its
		// button row first.
		return ((BitmapDrawable) ((ImageView) viewer.getChildAt(1)).getDrawable()).getBitmap();
	}

	@Test
	public void viewPdfShowsItsPagesOneAtATime() throws Exception {
		Activity activity = convertir(pdf(new File(download(), "Mi informe.pdf"), false, "Uno", "Dos dos dos"));
		activity.findViewById(R.id.ibtVerPdf).performClick();
		// started(activity) takes the intent the ibtVerPdf click queued, which the viewer reads
		// for its file.
		Activity visor = Robolectric.buildActivity(FrmVisorPDF.class, started(activity)).setup().get();
		// The content frame's child is the viewer's vertical layout: the button row at 0 and the
		// page image at 1.
		ViewGroup viewer = (ViewGroup) ((ViewGroup) visor.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup buttons = (ViewGroup) viewer.getChildAt(0);

		Bitmap first = page(viewer);
		int dark = 0;
		for (int x = 0; x < first.getWidth(); x++) {
			for (int y = 0; y < first.getHeight(); y++) {
				// getPixel returns ARGB and & 0xff keeps the blue byte: white paper gives 255 and
				// black text 0, so a value under 100 counts one dark pixel.
				dark += (first.getPixel(x, y) & 0xff) < 100 ? 1 : 0;
			}
		}
		// More than 50 dark pixels means the first page's text was drawn, not a blank image.
		assertTrue(dark > 50);
		// Button 1 is next and button 0 previous; sameAs compares pixels, so forward then back
		// must land on the same first page.
		buttons.getChildAt(1).performClick();
		assertTrue(!page(viewer).sameAs(first));
		buttons.getChildAt(0).performClick();
		assertTrue(page(viewer).sameAs(first));
	}
}
