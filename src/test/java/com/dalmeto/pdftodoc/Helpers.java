package com.dalmeto.pdftodoc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the tests share: the app's folders, PDFs made here, and waiting for background work. */
class Helpers {
	static File download() {
		return new File(Environment.getExternalStorageDirectory(), "Download");
	}

	/** A PDF with one page for each text; with a protection policy when protect is true. */
	static File pdf(File file, boolean protect, String... pages) throws Exception {
		try (PDDocument document = new PDDocument()) {
			for (String text : pages) {
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
					content.newLineAtOffset(72, 700);
					content.showText(text);
					content.endText();
				}
			}
			if (protect) {
				document.protect(new StandardProtectionPolicy("owner", "", new AccessPermission()));
			}
			file.getParentFile().mkdirs();
			document.save(file);
		}
		return file;
	}

	/** Runs the main looper until the condition holds, while the AsyncTasks work in the background. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}

	/** The shown alert dialog that says this message, or null. */
	static AlertDialog dialog(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** FrmPrincipal opened on a VIEW of this file, as the system opens the app. */
	static Activity openWith(File file) {
		return Robolectric.buildActivity(FrmPrincipal.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
	}

	static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
